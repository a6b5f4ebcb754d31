/*
 * Lays out an ad container that centers its first child and sizes itself from that child, or from
 * the configured ad size when no child is visible. The getters and setters for listener, size and
 * unit id all forward to the field a. onMeasure reads the size through getAdSize, so it handles a
 * NullPointerException from that path.
 */
package com.google.android.gms.ads.s;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ads.d6;
import com.google.android.gms.internal.ads.s9;

public final class b_2 extends ViewGroup {
  private s9 a;

  protected b_2() {
    super(null);
  }

  public final AdListener getAdListener() {
    return a.b();
  }

  public final AdSize getAdSize() {
    return a.c();
  }

  public final String getAdUnitId() {
    return a.e();
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    // Only child 0 is positioned, and the bounds are relative to this view, so r - l is its width.
    // Example: width 320 and a child 300 wide give childLeft (320 - 300) / 2 = 10.
    View view = getChildAt(0);
    if (view != null && view.getVisibility() != View.GONE) {
      int w = view.getMeasuredWidth();
      int h = view.getMeasuredHeight();
      int childLeft = (r - l - w) / 2;
      int childTop = (b - t - h) / 2;
      view.layout(childLeft, childTop, childLeft + w, childTop + h);
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width and height stay 0 when neither a visible child nor an ad size is available, which
    // leaves only the suggested minimums.
    int width = 0;
    int height = 0;
    View view = getChildAt(0);

    if (view != null && view.getVisibility() != GONE) {
      measureChild(view, widthMeasureSpec, heightMeasureSpec);
      width = view.getMeasuredWidth();
      height = view.getMeasuredHeight();
    } else {
      AdSize adSize = null;
      try {
        adSize = getAdSize();
      } catch (NullPointerException e) {
        // The exception goes to d6.b and adSize stays null, so the ad-size fallback below is
        // skipped.
        d6.b("Unable to retrieve ad size.", e);
      }
      if (adSize != null) {
        Context context = getContext();
        // AdSize converts its dimensions to pixels using this context's display density.
        width = adSize.getWidthInPixels(context);
        height = adSize.getHeightInPixels(context);
      }
    }
    width = Math.max(width, getSuggestedMinimumWidth());
    height = Math.max(height, getSuggestedMinimumHeight());
    // resolveSize lets an EXACTLY spec override the wanted size and caps it under an AT_MOST spec.
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  public final void setAdListener(AdListener adListener) {
    a.a(adListener);
  }

  public final void setAdSize(AdSize adSize) {
    // The single size is wrapped in a one-element array for the array-taking overload of a.
    a.a(new AdSize[] {adSize});
  }

  public final void setAdUnitId(String adUnitId) {
    a.a(adUnitId);
  }
}
