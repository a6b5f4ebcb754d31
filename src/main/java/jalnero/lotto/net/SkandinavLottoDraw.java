/*
 * Decodes one draw of 14 numbers and four prize tiers from a stream, renders them in NText as two
 * rows of seven, and builds a debug string; readBody must run before the other methods.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.ui.NText;

public class SkandinavLottoDraw extends Draw {
	private int drawNumber;
	private int date;
	private int[] numbers;
	private int[] tierCounts;
	private long[] tierPrizes;

	public SkandinavLottoDraw(Context context, Draw.Listener listener) {
		super(context, listener, "skandinavlotto");
	}
	@Override
	protected void readBody(DataInputStream in) throws IOException {
		drawNumber = in.readInt();
		date = in.readInt();
		numbers = readUnsignedBytes(in, 14);
		tierCounts = new int[4];
		tierPrizes = new long[tierCounts.length];
		// A tier's long prize follows its int count only when the count is nonzero; otherwise the
		// prize stays 0.
		for (int i = 0; i < tierCounts.length; i++) {
			if ((tierCounts[i] = in.readInt()) == 0)
				continue;
			tierPrizes[i] = in.readLong();
		}
	}
	
	public NText buildText(Context context) {
		NText text = buildLastDraw(context, 0xFF2196F3, formatDrawId(context, drawNumber), date);
		// Indexes 0..6 form the first row and 7..13 the second, so numbers must hold all 14
		// values.
		appendNumbers(text, numbers, 0, 7);
		text.appendNewline();
		appendNumbers(text, numbers, 7, 14);
		int pos = text.length();
		for (int i = 0; i < tierCounts.length; i++) {
			if (tierCounts[i] == 0)
				continue;
			// The labels run 7-i, giving "7", "6", "5" and "4"; tiers with zero winners are
			// skipped.
			appendTierLine(text, String.valueOf(7-i), tierCounts[i], tierPrizes[i], true, true);
		}
		text.smallerFrom(pos);
		return text;
	}
	public int[] getNumbers() { return numbers; }
	public int getDrawNumber() { return drawNumber; }
	public boolean hasPrizes() { return tierPrizes != null; }
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" " + drawNumber + " " + date + " ");
		for (int i = 0; i < numbers.length; i++)
			sb.append(" " + numbers[i]);
		for (int i = 0; i < tierCounts.length; i++)
			sb.append(" " + tierCounts[i] + ": " + tierPrizes[i]);
		return sb.toString();
	}
}
