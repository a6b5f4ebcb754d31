/*
 * Decodes one draw of six values and five prize tiers from a stream, and renders them as NText or
 * as a debug string. readBody sets all fields, so the other methods need it to be called first.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.ui.NText;

public class JokerDraw extends Draw {
	private int drawNumber;
	private int date;
	private int[] numbers;
	private int[] tierCounts;
	private long[] tierPrizes;

	public JokerDraw(Context context, Draw.Listener listener) {
		super(context, listener, "joker");
	}
	
	@Override
	protected void readBody(DataInputStream in) throws IOException {
		drawNumber = in.readInt();
		date = in.readInt();
		numbers = readUnsignedBytes(in, 6);
		tierCounts = new int[5];
		tierPrizes = new long[tierCounts.length];
		// Each tier is an int count, followed by a long prize only when that count is nonzero.
		for (int i = 0; i < tierCounts.length; i++) {
			if ((tierCounts[i] = in.readInt()) == 0)
				continue;
			tierPrizes[i] = in.readLong();
		}
	}
	
	public NText buildText(Context context) {
		NText text = buildLastDraw(context, 0xFF9C27B0, formatDrawId(context, drawNumber), date);
		// The values are appended one by one in bold with no separator added here, unlike the
		// appendNumbers call used by the other draws.
		for (int i = 0; i < numbers.length; i++)
			text.appendText(String.valueOf(numbers[i])).bold();
		int pos = text.length();
		for (int i = 0; i < tierCounts.length; i++) {
			if (tierCounts[i] == 0)
				continue;
			// The five tiers are labelled 6-i, so they read "6" down to "2"; smallerFrom shrinks
			// only this tier block.
			appendTierLine(text, String.valueOf(6-i), tierCounts[i], tierPrizes[i], true, true);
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
			sb.append(" " + tierCounts[i] + ":" + tierPrizes[i]);
		return sb.toString();
	}
	
}
