/*
 * Builds the start screen, which lists each game as a tappable line with a coloured icon between a
 * description and a linked footer. A click on the menu icon toggles the navigation drawer. A click
 * on a game line stores that game's key under the "page" preference and replaces the current page
 * with a newly built page for that game. Each game button maps to one key and one page class in
 * onClick.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.StyledTextBuilder;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.ui.NStyle;

public class LaunchPage extends AbstractPage implements View.OnClickListener {

	// Fields
	private IconView menuButton;
	private LabelView otosButton;
	private LabelView hatosButton;
	private LabelView skandinavButton;
	private LabelView kenoButton;
	private LabelView euroButton;
	private LabelView puttoButton;
	private LabelView totoButton;
	private LabelView golTotoButton;
	private LabelView luxorButton;
	private LabelView jokerButton;

	public LaunchPage(Context context) {
		// Passes 0 as the page colour, unlike the game pages.
		super(context, 0);
		addView(new ToolbarRow(context,
			menuButton = new IconView(context, R.raw.ic_menu, this),
			createTitle(R.string.app_name)));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new LabelView(context).withUniformPadding().withTextRes(R.string.description));
		// Each colour value here equals the one the matching game page passes to its superclass;
		// for example, -6543440 is also used by JokerPage.
		layout.addView(otosButton = createGameButton(context, R.raw.ic_game, R.string.otos, -11751600));
		layout.addView(hatosButton = createGameButton(context, R.raw.ic_game, R.string.hatos, -769226));
		layout.addView(skandinavButton = createGameButton(context, R.raw.ic_game, R.string.skandinav, -14575885));
		layout.addView(kenoButton = createGameButton(context, R.raw.ic_game, R.string.keno, -16738680));
		layout.addView(euroButton = createGameButton(context, R.raw.ic_game, R.string.euro, -24576));
		layout.addView(puttoButton = createGameButton(context, R.raw.ic_game, R.string.putto, -1499549));
		layout.addView(totoButton = createGameButton(context, R.raw.ic_game, R.string.toto, -10011977));
		layout.addView(golTotoButton = createGameButton(context, R.raw.ic_game, R.string.goltoto, -8825528));
		layout.addView(luxorButton = createGameButton(context, R.raw.ic_game, R.string.luxor, -16728876));
		layout.addView(jokerButton = createGameButton(context, R.raw.ic_game, R.string.joker, -6543440));
		// Footer text at size 13, with its links coloured NStyle.accentColor.
		layout.addView(new LabelView(context)
			.withUniformPadding()
			.withTextRes(R.string.footer)
			.withTextSize(13)
			.withLinks(NStyle.accentColor));
		layout.addView(createSpacer());
		addView(new ShadowScrollView(context, layout));
	}

	/**
	 * Builds one game line: the icon tinted with the given colour, a space, then the label; taps
	 * go to onClick on this page.
	 */
	private LabelView createGameButton(Context context, int iconRes, int label, int color)
	{
		StyledTextBuilder text = new StyledTextBuilder()
			.appendIcon(context, iconRes, color).appendSpace()
			.appendResourceText(context, label);
		LabelView button = new LabelView(getContext()).withText(text).withUniformPadding();
		button.setOnClickListener(this);
		return button;
	}

	private void openPage(String page, View view)
	{
		// The preference is written before the page is swapped; setPage is used here, while the
		// game pages open sub-pages with addPage.
		getApp().savePreferences("page", page);
		getApp().setPage(view);
	}

	///////////////////////// Implementation ///////////////////////

	@Override
	public void onClick(View view) {
		if (view == menuButton)
		{
			getApp().toggleDrawer();
		} else if (view == otosButton)
		{
			// A new page instance is built on every tap.
			openPage("otos", new OtosLottoPage(getContext()));
		} else if (view == hatosButton)
		{
			openPage("hatos", new HatosLottoPage(getContext()));
		} else if (view == skandinavButton)
		{
			openPage("skandinav", new SkandinavLottoPage(getContext()));
		} else if (view == kenoButton)
		{
			openPage("keno", new KenoPage(getContext()));
		} else if (view == euroButton)
		{
			// The stored key for this game is "eurojackpot".
			openPage("eurojackpot", new EuroJackpotPage(getContext()));
		} else if (view == puttoButton)
		{
			openPage("putto", new PuttoPage(getContext()));
		} else if (view == totoButton)
		{
			openPage("toto", new TotoPage(getContext()));
		} else if (view == golTotoButton)
		{
			openPage("goltoto", new GolTotoPage(getContext()));
		} else if (view == luxorButton)
		{
			openPage("luxor", new LuxorPage(getContext()));
		} else if (view == jokerButton)
		{
			openPage("joker", new JokerPage(getContext()));
		}
	}
}
