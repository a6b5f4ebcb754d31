/*
 * Decodes one draw of five numbers with four prize tiers from a stream, and renders them as NText
 * or as a debug string; readBody must run first.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.ui.NText;

public class OtosLottoDraw extends Draw {
	private int drawNumber;
	private int date;
	private int[] numbers;
	private int[] tierCounts;
	private long[] tierPrizes;

	public OtosLottoDraw(Context context, Draw.Listener listener) {
		super(context, listener, "otoslotto");
	}
	@Override
	protected void readBody(DataInputStream in) throws IOException {
		drawNumber = in.readInt();
		date = in.readInt();
		numbers = readUnsignedBytes(in, 5);
		tierCounts = new int[4];
		tierPrizes = new long[tierCounts.length];
		// The prize long is read only after a nonzero count, so each tier takes 4 or 12 bytes in
		// the stream.
		for (int i = 0; i < tierCounts.length; i++) {
			if ((tierCounts[i] = in.readInt()) == 0)
				continue;
			tierPrizes[i] = in.readLong();
		}
	}
	
	public NText buildText(Context context) {
		NText text = buildLastDraw(context, 0xFF4CAF50, formatDrawId(context, drawNumber), date);
		appendNumbers(text, numbers);
		int pos = text.length();
		for (int i = 0; i < tierCounts.length; i++)
			if (tierCounts[i] != 0)
				appendTierLine(text, String.valueOf(5-i), tierCounts[i], tierPrizes[i], true, true);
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
