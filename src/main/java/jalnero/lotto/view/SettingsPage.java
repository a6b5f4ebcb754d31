/*
 * Shows the settings page, which holds a single theme row. ChoiceMenu keeps a boolean preference,
 * shows its value and lets the user pick it in a single-choice dialog. When the stored value
 * changes it calls back to the page, which restarts the app; the back button pops the page.
 */
package jalnero.lotto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.StyledTextBuilder;
import app.text.ToolbarRow;

import jalnero.lotto.R;

public class SettingsPage extends AbstractPage implements View.OnClickListener {
	private IconView backButton;
	private ChoiceMenu themeMenu;

	public SettingsPage(Context context) {
		super(context, 0);
		addView(new ToolbarRow(context, backButton = new IconView(context, R.raw.ic_back, this),
				createLabel(R.raw.ic_settings, R.string.settings)));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(themeMenu = new ChoiceMenu(context, "theme", R.raw.ic_theme, R.string.theme, R.string.light, R.string.dark, this));
		content.addView(createSpacer());
		content.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, content));
	}
	
	@Override
	public void onClick(View view) {
		if (view == backButton) {
			getApp().popPage();
		} else if (view == themeMenu) {
			// The menu calls back only after saving a changed value, so every call here restarts
			// with the new theme already stored.
			getApp().restart();
		} 
	}
	
	/**
	 * Menu row bound to a boolean preference under key. A missing preference reads as the
	 * system's theme (true unless in night mode), as at the start. True
	 * shows onLabelRes and is dialog item 0; false is item 1. iconRes is an icon resource and
	 * titleRes the title text.
	 */
	private class ChoiceMenu extends LabelView
			implements View.OnClickListener, DialogInterface.OnClickListener {
		private int titleRes, iconRes, onLabelRes, offLabelRes;
		private String key;
		private View.OnClickListener listener;
		
		private ChoiceMenu(Context context, String key,
				int iconRes, int titleRes, int onLabelRes, int offLabelRes, View.OnClickListener listener) {
			super(context);
			this.key = key;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.onLabelRes = onLabelRes;
			this.offLabelRes = offLabelRes;
			this.listener = listener;
			updateText(context, readPreference());
			setOnClickListener(this);
			withUniformPadding();
		}
		
		private void updateText(Context context, boolean on) {
			setText(new StyledTextBuilder().appendIconDefault(context, iconRes).appendSpace().appendResourceText(context, titleRes).bold().appendText(": ").appendResourceText(context, on ? onLabelRes : offLabelRes));
		}
		
		private boolean readPreference() {
			return getApp().getPrefs().getBoolean(key, getApp().isLightTheme());
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == 0 == readPreference()) return;
			getApp().savePreferences(key, which == 0);
			updateText(getContext(), which == 0);
			if (listener != null) listener.onClick(this);
		}

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(getContext()).
					setTitle(titleRes).
					setSingleChoiceItems(new CharSequence[] { getResources().getText(onLabelRes), getResources().getText(offLabelRes) }, readPreference() ? 0 : 1, this).
					create().show();
		}
	}
}
