/*
 * A ViewPager whose pages are plain views held in a list, with an optional strip of tab labels or
 * a thin indicator bar that follows swiping. The inline adapter reads the page list directly, so
 * adding a page is just an append followed by notifyDataSetChanged. Scroll progress from
 * onPageScrolled moves the strip's indicator. Page selection goes through dispatchPageSelected to
 * the listener and to the label colors. getHeader creates the strip lazily but never attaches it
 * to a layout, so a caller must place it.
 */
package app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPager extends ViewPager {
    private List<View> pages;
    private TabStrip header;
    private OnPageSelectedListener listener;

    public TabPager(Context context, OnPageSelectedListener listener) {
        super(context);
        this.listener = listener;
        setOffscreenPageLimit(0);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view is both what is shown and the key object, which isViewFromObject
                // compares by identity.
                View page = getPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in pages, so instantiateItem can add it again
                // later.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dispatchPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void dispatchPageSelected(int position) {
        if(listener != null)
            listener.onPageSelected(position);
        if(header != null)
            header.updateSelection(position);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Passes the page index and the fraction moved toward the next page; halfway from page 1
        // to 2 gives 1 and 0.5.
        if(header != null)
            header.setScrollPosition(position, positionOffset);
    }

    public void addPageWithTitle(int titleId, View page) {
        // The tab is added before its page, so tab index i matches page index i, which onClick and
        // updateSelection rely on.
        getHeader().addTab(titleId);
        addPage(page);
    }

    public void addPage(View page) {
        if(pages == null)
            pages = new ArrayList<View>();
        pages.add(page);
        getAdapter().notifyDataSetChanged();
    }

    public View getPage(int position) {
        return pages.get(position);
    }

    public void selectLastPage() {
        setCurrentItem(getPageCount()-1);
    }

    public TabStrip getHeader() {
        if(header == null)
            header = new TabStrip(getContext());
        return header;
    }

    public int getPageCount() {
        return pages != null ? pages.size() : 0;
    }

    public void setTabColor(int primaryColor) {
        getHeader().setIndicatorColor(primaryColor);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public class TabStrip extends LinearLayout implements OnClickListener {
        private int selectedPosition,
                indicatorColor;
        private Paint indicatorPaint;
        private float positionOffset;

        private TabStrip(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {
            for(int i = getChildCount()-1; i >= 0; i--)
                if(v == getChildAt(i)) {
                    // This is the enclosing pager's setCurrentItem, smooth-scrolling to the
                    // clicked tab's index.
                    setCurrentItem(i, true);
                    break;
                }
        }

        private void addTab(int titleId) {
            // The first tab starts in the indicator color as the initial selection. setTabColor
            // must therefore run before the first titled page, or indicatorColor is still 0.
            LabelView label = new LabelView(getContext())
                    .withText(getResources().getString(titleId))
                    .withBold()
                    .withTextColor(getChildCount() == 0 ? indicatorColor : Theme.foregroundColor)
                    .withClickListener(TabStrip.this);
            int padding = Theme.shadowHeight;
            label.withPadding(padding, padding, padding, padding);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setSingleLine();
            label.setEllipsize(TextUtils.TruncateAt.END);
            addView(label, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // Without tabs, a bar one page-width wide slides across the full width. For example,
            // width 300 and 3 pages give a 100 px bar; at page 1 with offset 0.5, left is 1.5 ×
            // 200 / 2 = 150.
            if(indicatorPaint != null && getChildCount() == 0) {
                int pageCount = getPageCount(),
                        width = getWidth(),
                        height = getHeight(),
                        baseLeft = width / pageCount,
                        left = (int) ((selectedPosition + positionOffset) * (width-baseLeft)
                        / (pageCount-1)),
                        scrollX = getScrollX();
                // Shifting by the scroll offset keeps the bar placed against the visible area.
                canvas.translate(scrollX, 0);
                canvas.drawRect(left, height - Theme.shadowHeight / 4,
                        left + baseLeft, height, indicatorPaint);
                canvas.translate(-scrollX, 0);
            } else if(indicatorPaint != null) {
                View selectedView = getChildAt(selectedPosition);
                float left = selectedView.getLeft(),
                        width = selectedView.getRight() - left;
                int height = getHeight();
                // Mid-swipe, the bar moves toward the next tab and its width blends between the
                // two. For example, tab 0 at left 0 with width 100 and tab 1 with width 140, at
                // offset 0.5, give left 50 and width 120.
                if(positionOffset != 0f) {
                    left += positionOffset * width;
                    width += (getChildAt(selectedPosition+1).getWidth()
                            - width) * positionOffset;
                }
                // The bar sits on the bottom edge, a quarter of the shadow height tall.
                canvas.drawRect(left, height - Theme.shadowHeight / 4, left + width, height,
                        indicatorPaint);
            }
        }

        private void setScrollPosition(int position, float positionOffset) {
            this.selectedPosition = position;
            this.positionOffset = positionOffset;
            invalidate();
        }

        private void updateSelection(int position) {
            // Each child is cast to LabelView, which holds because addTab adds only labels.
            for(int i = getChildCount() - 1; i >= 0; i--)
                ((LabelView) getChildAt(i)).withTextColor(i == position ? indicatorColor
                        : Theme.foregroundColor);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if(getChildCount() == 0) {
                // With no tabs the strip is only the indicator bar: the full offered width and a
                // quarter of the shadow height tall.
                setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), Theme.shadowHeight / 4);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        private void setIndicatorColor(int color) {
            this.indicatorColor = color;
            indicatorPaint = new Paint();
            indicatorPaint.setColor(color);
            // LinearLayout is marked not to draw itself by default, in which case the framework
            // can skip this class's draw override and draw only the children.
            setWillNotDraw(false);
        }
    }
}
