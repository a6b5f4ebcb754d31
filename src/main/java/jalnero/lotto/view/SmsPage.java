/*
 * Builds a page that shows a ready-made SMS text and hands it to the device's messaging app. Both
 * public constructors first run the private one, which creates the toolbar and the scrollable
 * rowContainer, then each adds its own message label and send button through addSmsButton. One
 * form sends a fixed account message built from a name and account; the other serializes a Game
 * ticket, shows its combination count and can offer to save it as a favourite. onClick tells the
 * buttons apart by identity; sending a ticket also records it in History and notifies every open
 * History.Listener page.
 */
package jalnero.lotto.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.ui.NText;

public class SmsPage extends AbstractPage implements View.OnClickListener
{
	private IconView backButton;
	private ButtonWidget smsButton;
	private ButtonWidget favoriteButton;
	private ButtonWidget accountButton;
	private LinearLayout rowContainer;
	private Game game;
	private String smsBody;

	/**
	 * Account form: only the back and account buttons are created, so game, smsButton and
	 * favoriteButton stay null and their onClick branches never match.
	 */
	public SmsPage(Context context, String name, String account)
	{
		this(context, 0, R.string.bank);
		showHintOnce("smscount", rowContainer, R.string.smssender);
		accountButton = addSmsButton(formatString(R.string.sendaccount, name, account), R.raw.ic_sms, R.string.opensms);
		// Body sent by the account button: name and account joined with '*', ending in '*'.
		smsBody = "UTAL*" + name + "*" + account + "*";
		rowContainer.addView(new LabelView(context).withTextRes(R.string.footer).withTextSize(13).withLinks(NStyle.accentColor).withUniformPadding());
	}

	/**
	 * Ticket form: the label text joins the game's draw, its extras and a line with the
	 * combination count and serialized ticket, and the same serialized ticket is what onClick
	 * later sends.
	 */
	public SmsPage(Context context, Game game, int gameColor, int nameId, boolean allowFavorite)
	{
		this(context, gameColor, nameId);
		this.game = game;
		showHintOnce("smsokcount", rowContainer, R.string.smsok);
		NText smsText = new NText();
		game.appendDraw(context, smsText, null);
		game.appendExtras(smsText);
		int combinations = game.countCombinations();
		smsText.newLine().appendText(formatString(R.string.kuldszoveg, combinations, game.serialize()));
		// Only tickets above five combinations get the highlighted warning, so 6 combinations show
		// it and 5 do not.
		if (combinations > 5)
		{
			smsText.newLine().appendResourceText(context, R.string.factorwarning).backgroundColor(NStyle.highlightColor);
		}
		smsButton = addSmsButton(smsText, R.raw.ic_sms, R.string.opensms);
		if (allowFavorite)
		{
			Favorites favorites = new Favorites(context);

			// The favourite button appears only for a ticket not yet saved; otherwise
			// favoriteButton stays null.
			if (!favorites.isFavourite(game.serialize()))
			{
				// addSmsButton wraps smsButton in a row, so this parent is that row and the
				// divider and favourite button sit beside the send button.
				ViewGroup parent = (ViewGroup) smsButton.getParent();

				parent.addView(createDivider());
				parent.addView(favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, R.string.addfavorite, this));
			}
		}
		rowContainer.addView(new LabelView(context).withTextRes(R.string.footer).withTextSize(13).withLinks(NStyle.accentColor).withUniformPadding());
	}

	/**
	 * Shared layout, which must run first because it creates rowContainer, which both public
	 * constructors fill right after.
	 */
	private SmsPage(Context context, int color, int nameId)
	{
		super(context, color);
		addView(new ToolbarRow(context, backButton = new IconView(context, R.raw.ic_back, this), createLabel(R.raw.ic_confirm, nameId)));
		LinearLayout scrollContainer = new LinearLayout(context);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		rowContainer = new LinearLayout(context);
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.addView(rowContainer);
		scrollContainer.addView(createSpacer());
		scrollContainer.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, scrollContainer));
	}

	/**
	 * Adds the message label, then a row holding the button, filled with the page colour; the row
	 * has no top padding so it sits directly under its label. The returned button is what onClick
	 * compares against.
	 */
	private ButtonWidget addSmsButton(CharSequence messageText, int iconId, int labelId)
	{
		LabelView label = new LabelView(getContext()).withText(messageText).withUniformPadding();

		rowContainer.addView(label);
		ButtonWidget result = new ButtonWidget(getContext(), iconId, labelId, this).setFillColor(getColor());

		rowContainer.addView(buildRow(padding, 0, padding, padding, result));
		return result;
	}

	/**
	 * Tries a SENDTO intent with an smsto: URI, then a VIEW intent with an sms: URI; each attempt
	 * returns as soon as startActivity succeeds, and any Throwable moves on to the next step,
	 * ending with the clipboard copy.
	 */
	private void sendSms(Context context, String phoneNumber, String text)
	{
		try
		{
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO);

			smsIntent.setType("text/plain");
			smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
			smsIntent.putExtra("sms_body", text);
			context.startActivity(smsIntent);
			return;
		}
		catch (Throwable t)
		{
			;
		}

		try
		{
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);

			smsIntent.setType("text/plain");
			smsIntent.setData(Uri.parse("sms:" + phoneNumber));
			smsIntent.putExtra("sms_body", text);
			context.startActivity(smsIntent);
			return;
		}
		catch (Throwable t)
		{
			;
		}

		// No SMS app could be opened: leave the text on the clipboard and tell the user
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
		rowContainer.addView(new LabelView(getContext()).withUniformPadding().withTextRes(R.string.smserror).withBold());
	}

	@Override
	public void onClick(View view)
	{
		if (view == backButton)
		{
			getApp().popPage();
		}
		else if (view == smsButton)
		{
			// Disabling the button first lets each page send its ticket once.
			smsButton.setEnabled(false);
			SharedPreferences preferences = getApp().getPrefs();
			// The "inner" preference defaults to true and then both picks the first number and
			// skips the code; otherwise a non-empty smscode is appended as ",T" plus the code, so
			// body "X" with code "42" becomes "X,T42".
			boolean inner = preferences.getBoolean("inner", true);
			String smsCode = inner ? null : preferences.getString("smscode", null);
			String smsBody = game.serialize();

			if (!inner && smsCode != null && !"".equals(smsCode))
			{
				smsBody += ",T" + smsCode;
			}
			sendSms(getContext(), inner ? "1756" : "+36707007007", smsBody);
			// History stores exactly the body that was sent, timestamped now, before listener
			// pages are told to reload.
			new History(getContext()).addEntry(System.currentTimeMillis(), smsBody);
			getApp().onSmsSent();
			for (View page : getApp().findPagesOf(History.Listener.class))
			{
				((History.Listener) page).onChanged();
			}
		}
		else if (view == accountButton)
		{
			accountButton.setEnabled(false);
			getApp().onSmsSent();
			sendSms(getContext(), "1756", smsBody);
		}
		else if (view == favoriteButton)
		{
			// The button was only shown for a ticket not yet saved, so this toggle adds it;
			// disabling the button stops a second tap from toggling it back.
			new Favorites(getContext()).toggle(game.serialize());
			favoriteButton.setEnabled(false);
			for (View page : getApp().findPagesOf(Favorites.Listener.class))
			{
				((Favorites.Listener) page).onFavoritesChanged();
			}
		}
	}
}
