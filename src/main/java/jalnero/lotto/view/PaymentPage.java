/*
 * Lets the user pick between two SMS payment options in a radio group. The choice is stored as the
 * boolean preference "inner" and the typed code as "smscode". The code field is visible only while
 * the second option is checked. Switching options hides the soft keyboard, or focuses the field
 * and shows the keyboard. The saved state is applied before the change listener is attached, so
 * restoring it writes nothing back.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.Theme;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.ui.EditField;
import jalnero.lotto.ui.NStyle;

public class PaymentPage extends AbstractPage implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, EditField.Listener {

    private IconView backButton;
    private RadioGroup paymentGroup;
    private EditField smsCodeField;

    public PaymentPage(Context context) {
        super(context, 0);
        this.backButton = new IconView(context, R.raw.ic_back, this);

        addView(new ToolbarRow(context,
                this.backButton,
                createLabel(R.raw.ic_payment, R.string.payment)));

        LinearLayout centerPane = new LinearLayout(context);
        centerPane.setOrientation(LinearLayout.VERTICAL);

        centerPane.addView(new LabelView(context)
                .withTextRes(R.string.paymenthelp)
                .withUniformPadding());

        this.paymentGroup = new RadioGroup(context);
        this.paymentGroup.setPadding(this.padding, this.padding, this.padding, 0);

        // The fixed ids 1 and 2 are what check() and getCheckedRadioButtonId() compare against, so
        // they must not change independently of those calls.
        this.paymentGroup.addView(createRadioButton(1, R.string.sms1756));
        this.paymentGroup.addView(createRadioButton(2, R.string.sms7007007));

        this.smsCodeField = new EditField(context, R.string.smskod, this);
        // The code field sits inside the RadioGroup, directly under the second option.
        this.paymentGroup.addView(this.smsCodeField);

        centerPane.addView(this.paymentGroup);

        centerPane.addView(new LabelView(context)
                .withUniformPadding()
                .withTextRes(R.string.settingsref)
                .withTextSize(13)
                .withLinks(NStyle.accentColor));

        SharedPreferences prefs = getApp().getPrefs();
        // With no saved preference, the first option is checked.
        boolean inner = prefs.getBoolean("inner", true);
        String smsCode = prefs.getString("smscode", null);

        this.paymentGroup.check(inner ? 1 : 2);
        this.smsCodeField.setVisibility(inner ? View.GONE : View.VISIBLE);
        this.smsCodeField.setText(smsCode);
        // Attached only after the initial check() so that restoring the state fires no save and no
        // keyboard change.
        this.paymentGroup.setOnCheckedChangeListener(this);

        centerPane.addView(createSpacer());
        centerPane.addView(BannerAd.createPlaceholder(context));

        addView(new ShadowScrollView(context, centerPane));
    }

    private RadioButton createRadioButton(int id, int labelId) {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setId(id);
        radioButton.setText(labelId);
        radioButton.setTextSize(Theme.getInstance().scaleByFactor(16));
        radioButton.setTextColor(Theme.foregroundColor);

        return radioButton;
    }

    @Override
    public void onTextChanged(EditField editField, String text) {
        // Each text change is saved at once, so the stored code always matches the field.
        getApp().savePreferences("smscode", text);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == this.paymentGroup) {
            // Any checked id other than 1 counts as the second option.
            boolean inner = this.paymentGroup.getCheckedRadioButtonId() == 1;
            getApp().savePreferences("inner", inner);
            this.smsCodeField.setVisibility(inner ? GONE : VISIBLE);

            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inner) {
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else {
                // Focusing and selecting all before showing the keyboard means that typing
                // replaces the stored code rather than appending to it.
                this.smsCodeField.requestFocus();
                this.smsCodeField.selectAll();
                inputMethodManager.showSoftInput(this.smsCodeField, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            getApp().popPage();
        }
    }
}
