/*
 * Form page for a name and a bank account number that enables its submit button only when both
 * pass checks. Every edit reruns onTextChanged, which strips non-digits from the account and
 * requires a non-empty name, a length of 16 or 24 digits and a valid checksum for the first 8
 * digits and for the rest. Submitting pushes an SmsPage with the name and the digits-only account;
 * the back icon pops this page.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.EditField;
import jalnero.lotto.ui.NStyle;

/* package */ class BankPage extends AbstractPage implements EditField.Listener, View.OnClickListener {

	private IconView backButton;
	private EditField nameField;
	private EditField accountField;
	private ButtonWidget submitButton;

	public BankPage(Context context) {
		super(context, 0);

		// Title
		addView(new ToolbarRow(context,
				backButton = new IconView(context, R.raw.ic_back, this),
				createLabel(R.raw.ic_bank, R.string.bank)
				));

		// Instruction text
		LinearLayout paneLayout = new LinearLayout(context);
		paneLayout.setOrientation(LinearLayout.VERTICAL);
		paneLayout.addView(new LabelView(context)
			.withTextRes(R.string.bankhelp)
			.withUniformPadding());

		// Editable form
		LinearLayout valueLayout = new LinearLayout(context);
		valueLayout.setOrientation(LinearLayout.VERTICAL);
		valueLayout.setPadding(padding, padding, 0, 0);
		nameField = new EditField(context, R.string.name, this);
		valueLayout.addView(nameField);
		nameField.addInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		nameField.setMinEms(10);
		valueLayout.addView(createDivider());
		accountField = new EditField(context, R.string.account, this);
		valueLayout.addView(accountField);
		accountField.addInputType(InputType.TYPE_CLASS_NUMBER);
		accountField.setMinEms(14);
		valueLayout.addView(createDivider());
		submitButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor());
		valueLayout.addView(submitButton);
		// Starts disabled until onTextChanged finds valid input.
		submitButton.setEnabled(false);
		paneLayout.addView(valueLayout);

		paneLayout.addView(new LabelView(context)
			.withTextRes(R.string.bankref)
			.withTextSize(13)
			.withTextColor(NStyle.accentColor)
			.withUniformPadding());
		paneLayout.addView(createSpacer());
		paneLayout.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, paneLayout));
	}

	/**
	 * Weights 9, 7, 3, 1 repeat from the start of the given part, and the part is valid when the
	 * weighted sum ends in 0. Example: "10000001" gives 1·9 + 1·1 = 10, so it passes.
	 */
	private static boolean isValidChecksum(String accountPart) {

		int checksum = 0;
		for (int i = 0; i < accountPart.length(); i++) {
			int digit = accountPart.charAt(i) - '0'; // must be numeric.
			checksum += digit * (new int[] { 9, 7, 3, 1 })[i % 4];
		}
		return (checksum % 10) == 0;
	}

	private static String digitsOnly(String value) {
		StringBuffer result = new StringBuffer();
		for (int i = 0, len = value.length(); i < len; i++) {
			char chr = value.charAt(i);
			if (Character.isDigit(chr)) {
				result.append(chr);
			}
		}
		return result.toString();
	}

	@Override
	public void onTextChanged(EditField edit, String newValue) {
		// An absent field counts as empty text, which leaves the form invalid.
		String name = (nameField != null) ? nameField.getText().toString() : "";
		String account = (accountField != null) ? digitsOnly(accountField.getText().toString()) : "";
		int length = account.length();
		// The length test comes first, so both substring calls only run on 16 or 24 digits; the
		// second part is 8 or 16 digits long and restarts the weight cycle at 9.
		boolean valid = (name.length() > 0) // name is valid
			&& ((length == 16) || (length == 24)) // account length is 16 or 24 digits
			&& isValidChecksum(account.substring(0, 8)) // each part good checksum
			&& isValidChecksum(account.substring(8));
		submitButton.setEnabled(valid);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			getApp().popPage();
		} else if (view == submitButton) {
			String name = nameField.getText().toString();
			// The same digit stripping as in validation, so the next page receives exactly the
			// digits that were checked.
			String account = digitsOnly(accountField.getText().toString());
			getApp().addPage(new SmsPage(getContext(), name, account));
		}
	}

}
