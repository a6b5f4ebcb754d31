/*
 * Builds a scrollable help page: a toolbar with a back button and a help-titled label, then the
 * help text with links, a spacer and a banner ad placeholder. Tapping back returns through the
 * app's popPage.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.ui.NStyle;

public class HelpPage extends AbstractPage
	implements View.OnClickListener {
	private IconView backButton;

	public HelpPage(Context context) {
		super(context, 0);

		addView(new ToolbarRow(context,
			backButton = new IconView(context, R.raw.ic_back, this),
			createLabel(R.raw.ic_help, R.string.faq)
		));

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Links in the help text use the shared accent color, not the page color.
		contentLayout.addView(
			new LabelView(context).
				withTextRes(R.string.helptext).
				withUniformPadding().
				withLinks(NStyle.accentColor)
		);
		contentLayout.addView(createSpacer());
		contentLayout.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, contentLayout));
	}

	@Override public void onClick(View view) {
		// Only the back button registers this page as its click listener.
		if(view == backButton) {
			getApp().popPage();
		}
	}
}
