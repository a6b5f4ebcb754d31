/*
 * Builds the navigation drawer: a header with the launcher icon and the app name, followed by the
 * version name when it can be read, then a scrollable vertical list of icon-and-label buttons.
 * Every button reports to this page's single View click handler, which first closes the drawer.
 * Game buttons replace the current page and record a "page" preference, and tool buttons stack a
 * page on top. The store and share buttons hand off to ShareUtils, and the mail button opens a
 * two-item dialog whose choice arrives in the DialogInterface click handler, which sends the mail.
 */
package jalnero.lotto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ads.ShareUtils;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.StyledTextBuilder;
import app.text.Theme;

import jalnero.lotto.R;

/**
 * Implements both click interfaces, so the two onClick overloads are told apart only by their
 * parameter types: one handles the menu buttons and the other handles the mail dialog's item
 * choice.
 */
public class NavigationPage extends AbstractPage implements View.OnClickListener, DialogInterface.OnClickListener {

    private View kenoButton;
    private View otosButton;
    private View hatosButton;
    private View skandinavButton;
    private View euroJackpotButton;
    private View puttoButton;
    private View totoButton;
    private View golTotoButton;
    private View luxorButton;
    private View jokerButton;
    /**
     * bankButton and paymentButton stay null unless the constructor's time-and-history condition
     * holds; onClick compares them by identity against a real view, so a null field simply never
     * matches.
     */
    private View bankButton;
    private View paymentButton;
    private View settingsButton;
    private View helpButton;
    private View marketButton;
    private View shareButton;
    private View mailButton;

    public NavigationPage(Context context) {
        // Passes 0 as the page color, where the game pages pass their own color.
        super(context, 0);

        LinearLayout headerPane = new LinearLayout(context);
        headerPane.setGravity(Gravity.CENTER_VERTICAL);
        addView(headerPane);

        ImageView logoView = new ImageView(context);
        logoView.setImageResource(R.mipmap.ic_launcher);
        int shadow = Theme.shadowHeight;
        // The box is 48dp plus one shadow on each side, and the same shadow is used as padding, so
        // the icon itself gets the 48dp. For example, with 144px for 48dp and a 4px shadow, the
        // box is 152px square.
        int size = Theme.getInstance().dpToPx(48) + shadow * 2;
        logoView.setPadding(shadow, shadow, shadow, shadow);
        headerPane.addView(logoView, new LinearLayout.LayoutParams(size, size));

        StyledTextBuilder builder = new StyledTextBuilder()
                .appendResourceText(context, R.string.app_name)
                .bold();
        // The version comes from PackageManager. Any Throwable is swallowed, and then the header
        // shows the app name without a version after the newline.
        try {
            builder.appendText("\n")
                    .appendText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Throwable ignored) {
        }

        headerPane.addView(new LabelView(context)
                .withText(builder));

        LinearLayout buttonPane = new LinearLayout(context);
        buttonPane.setOrientation(LinearLayout.VERTICAL);
        this.otosButton = createGameButton(context, R.raw.ic_game, R.string.otos, 0xff4caf50);
        buttonPane.addView(this.otosButton);

        this.hatosButton = createGameButton(context, R.raw.ic_game, R.string.hatos, 0xfff44336);
        buttonPane.addView(this.hatosButton);

        this.skandinavButton = createGameButton(context, R.raw.ic_game, R.string.skandinav, 0xff2196f3);
        buttonPane.addView(this.skandinavButton);

        this.kenoButton = createGameButton(context, R.raw.ic_game, R.string.keno, 0xff009688);
        buttonPane.addView(this.kenoButton);

        this.euroJackpotButton = createGameButton(context, R.raw.ic_game, R.string.euro, 0xffffa000);
        buttonPane.addView(this.euroJackpotButton);

        this.puttoButton = createGameButton(context, R.raw.ic_game, R.string.putto, 0xffe91e63);
        buttonPane.addView(this.puttoButton);

        this.totoButton = createGameButton(context, R.raw.ic_game, R.string.toto, 0xff673ab7);
        buttonPane.addView(this.totoButton);

        this.golTotoButton = createGameButton(context, R.raw.ic_game, R.string.goltoto, 0xff795548);
        buttonPane.addView(this.golTotoButton);

        this.luxorButton = createGameButton(context, R.raw.ic_game, R.string.luxor, 0xff00bcd4);
        buttonPane.addView(this.luxorButton);

        this.jokerButton = createGameButton(context, R.raw.ic_game, R.string.joker, 0xff9c27b0);
        buttonPane.addView(this.jokerButton);

        // The bank and payment entries appear only after a fixed epoch-millisecond moment, and
        // only when the inherited hasHistory() is true. Otherwise neither the views nor their
        // fields are created.
        if (System.currentTimeMillis() > 1580511600000L && hasHistory()) { // 2020.02.01.
            this.bankButton = createGameButton(context, R.raw.ic_bank, R.string.bank, 0);
            buttonPane.addView(this.bankButton);

            this.paymentButton = createGameButton(context, R.raw.ic_payment, R.string.payment, 0);
            buttonPane.addView(this.paymentButton);
        }

        this.settingsButton = createGameButton(context, R.raw.ic_settings, R.string.settings, 0);
        buttonPane.addView(this.settingsButton);

        this.helpButton = createGameButton(context, R.raw.ic_help, R.string.help, 0);
        buttonPane.addView(this.helpButton);

        // An empty, shadow-high view with weight 1 takes any spare height in the vertical pane.
        // This sets the store, share and mail buttons apart from the buttons above them.
        buttonPane.addView(new View(context), new LinearLayout.LayoutParams(0, shadow, 1));

        this.marketButton = createGameButton(context, R.raw.ic_market, R.string.market, 0);
        buttonPane.addView(this.marketButton);

        this.shareButton = createGameButton(context, R.raw.ic_share, R.string.share, 0);
        buttonPane.addView(this.shareButton);

        this.mailButton = createGameButton(context, R.raw.ic_mail, R.string.mail, 0);
        buttonPane.addView(this.mailButton);

        addView(new ShadowScrollView(context, buttonPane));
    }

    /**
     * A color of 0 means no page color, and the icon then gets a fixed default tint. Every button
     * registers this page as its listener, which is why onClick tells the buttons apart by
     * reference.
     */
    private LabelView createGameButton(Context context, int iconId, int labelId, int color) {
        StyledTextBuilder builder = new StyledTextBuilder()
                .appendIcon(context, iconId, color != 0 ? color : 0xff607d8b)
                .appendSpace().appendResourceText(context, labelId);
        LabelView buttonView = new LabelView(context)
                .withText(builder)
                .withUniformPadding();
        buttonView.setOnClickListener(this);
        return buttonView;
    }

    /**
     * If popPagesAbove reports that it handled the class, nothing else happens. Otherwise the
     * preference value is saved under "page" and the given page replaces the current one. The page
     * argument is built by the caller before this check, so its constructor runs even when it is
     * not used.
     */
    private void openPageIfAbsent(Class<?> clazz, String preferenceValue, View page) {
        if (!getApp().popPagesAbove(clazz)) {
            getApp().savePreferences("page", preferenceValue);
            getApp().setPage(page);
        }
    }

    /**
     * Works like openPageIfAbsent but pushes the page on top of the stack and saves no preference.
     */
    private void addPageIfAbsent(Class<?> clazz, View page) {
        if (!getApp().popPagesAbove(clazz)) {
            getApp().addPage(page);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the mail intent is sent.
        dialog.dismiss();

        // which is the index of the chosen dialog item. Index 0, the first item built in onClick,
        // picks the first address and the mail_sms string, and any other index picks the second
        // address and the app name.
        ShareUtils.sendEmail(getContext(),
                which == 0 ? "ugyfelszolgalat@szerencsejatek.hu" : "support@app.example",
                getResources().getString(which == 0 ? R.string.mail_sms : R.string.app_name));
    }

    @Override
    public void onClick(View v) {
        // The drawer closes on every button click, even one that opens no page.
        getApp().closeDrawer();
        if (v == this.otosButton) {
            openPageIfAbsent(OtosLottoPage.class, "otos", new OtosLottoPage(getContext()));
        } else if (v == this.hatosButton) {
            openPageIfAbsent(HatosLottoPage.class, "hatos", new HatosLottoPage(getContext()));
        } else if (v == this.skandinavButton) {
            openPageIfAbsent(SkandinavLottoPage.class, "skandinav", new SkandinavLottoPage(getContext()));
        } else if (v == this.kenoButton) {
            openPageIfAbsent(KenoPage.class, "keno", new KenoPage(getContext()));
        } else if (v == this.euroJackpotButton) {
            openPageIfAbsent(EuroJackpotPage.class, "eurojackpot", new EuroJackpotPage(getContext()));
        } else if (v == this.puttoButton) {
            openPageIfAbsent(PuttoPage.class, "putto", new PuttoPage(getContext()));
        } else if (v == this.totoButton) {
            openPageIfAbsent(TotoPage.class, "toto", new TotoPage(getContext()));
        } else if (v == this.golTotoButton) {
            openPageIfAbsent(GolTotoPage.class, "goltoto", new GolTotoPage(getContext()));
        } else if (v == this.luxorButton) {
            openPageIfAbsent(LuxorPage.class, "luxor", new LuxorPage(getContext()));
        } else if (v == this.jokerButton) {
            openPageIfAbsent(JokerPage.class, "joker", new JokerPage(getContext()));
        } else if (v == this.bankButton) {
            addPageIfAbsent(BankPage.class, new BankPage(getContext()));
        } else if (v == this.paymentButton) {
            addPageIfAbsent(PaymentPage.class, new PaymentPage(getContext()));
        } else if (v == this.settingsButton) {
            addPageIfAbsent(SettingsPage.class, new SettingsPage(getContext()));
        } else if (v == this.helpButton) {
            addPageIfAbsent(HelpPage.class, new HelpPage(getContext()));
        } else if (v == this.marketButton) {
            // The store page and the share text both use the package name given as a literal
            // string.
            ShareUtils.openStorePage(getContext(), "jalnero.lotto");
        } else if (v == this.shareButton) {
            ShareUtils.shareApp(getContext(), getResources().getString(R.string.app_name), "jalnero.lotto");
        } else if (v == this.mailButton) {
            // The order of the two items decides the index that onClick(DialogInterface, int)
            // receives: mailto_office is 0 and mailto_app is 1.
            new AlertDialog.Builder(getContext())
                        .setTitle(R.string.mail)
                        .setItems(new CharSequence[] { getResources().getText(R.string.mailto_office), getResources().getText(R.string.mailto_app) }, this)
                        .create().show();
        }
    }
}
