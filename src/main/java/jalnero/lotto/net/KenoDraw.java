/*
 * Decodes one draw of 20 numbers from a stream and renders them in NText as two lines of ten, plus
 * a summary through toText and a debug string. There are no prize tiers; hasNumbers tells whether
 * readBody has run.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.R;
import jalnero.lotto.ui.NText;

public class KenoDraw extends Draw {
	private int drawNumber;
	private int date;
	private int[] numbers;

	public KenoDraw(Context context, Draw.Listener listener) {
		super(context, listener, "keno");
	}
	
	@Override
	protected void readBody(DataInputStream in) throws IOException {
		drawNumber = in.readInt();
		date = in.readInt();
		numbers = readUnsignedBytes(in, 20);
	}
	
	@Override
	public NText toText(Context context) {
		return buildSummary(context, 'D', R.string.maxprice, true);
	}

	public NText buildText(Context context) {
		// drawNumber is passed to formatDrawDate here, not to formatDrawId as in most of the other
		// draws.
		NText text = buildLastDraw(context, 0xFF009688, formatDrawDate(context, drawNumber), date);
		// Indexes 0..9 go on the first line and 10..19 on the second, so numbers must hold all 20
		// values.
		appendNumbers(text, numbers, 0, 10);
		text.appendNewline();
		appendNumbers(text, numbers, 10, 20);
		return text;
	}
	public int[] getNumbers() { return numbers; }
	public int getDrawNumber() { return drawNumber; }
	public boolean hasNumbers() { return numbers != null; }
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" " + drawNumber + " " + date + " ");
		for (int i = 0; i < numbers.length; i++)
			sb.append(" " + numbers[i]);
		return sb.toString();
	}
}
