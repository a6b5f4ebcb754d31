/*
 * Decodes a variable-length list of entries, each with a time slot, eight numbers and a one-byte
 * prize, and renders either one entry or up to the first six as NText. readBody gives times,
 * entryNumbers and tierPrizes the same length, and appendEntry and getCount rely on that.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.R;
import jalnero.lotto.ui.NText;

public class PuttoDraw extends Draw {
	private int drawNumber;
	private int date;
	private int[] times;
	private int[][] entryNumbers;
	private int[] tierPrizes;

	public PuttoDraw(Context context, Draw.Listener listener) {
		super(context, listener, "putto");
	}
	
	/**
	 * An index past the last entry appends nothing, so buildEntry returns empty text for it.
	 */
	private void appendEntry(NText text, int index) {
		if (index >= times.length)
			return;
		// Each slot is 5 minutes: a stored slot of 72 gives 360 minutes, shown as 6:00, and
		// minutes under 10 get a leading zero.
		int minute = times[index] * 5;
		int hour = minute / 60;
		minute %= 60;
		text.appendText((CharSequence) (times[index] + ". ")).bold()
			.appendText(hour + (minute < 10 ? ":0" : ":") + minute + ": ");
		appendNumbers(text, entryNumbers[index]);
		text.appendText((CharSequence) " \u2022 ");
		text.appendText(String.valueOf(tierPrizes[index])).bold();
	}
	public NText buildEntry(int index) {
		NText text = new NText();
		appendEntry(text, index);
		return text;
	}

	@Override
	public NText toText(Context context) {
		return buildSummary(context, 'D', R.string.max5price, true);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		drawNumber = in.readInt();
		date = in.readInt();
		int len = in.readUnsignedByte();
		times = readUnsignedBytes(in, len);
		for (int i = 0; i < len; i++)
			times[i] += 6*12;
		entryNumbers = new int[len][];
		for (int i = 0; i < len; i++)
			entryNumbers[i] = readUnsignedBytes(in, 8);
		// The prizes are single unsigned bytes here, so each one lies between 0 and 255.
		tierPrizes = readUnsignedBytes(in, len);
	}

	public NText buildText(Context context) {
		NText text = buildLastDraw(context, 0xFFE91E63, formatDrawDate(context, drawNumber), date);
		// Shows at most six entries, even when more were read.
		int len = Math.min(6, times.length);
		for (int i = 0; i < len; i++) {
			if (i != 0)
				text.appendNewline();
			appendEntry(text, i);
		}
		return text;
	}
	public int getCount() { return times != null ? times.length : 0; }
	public boolean hasPrizes() { return tierPrizes != null; }
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" " + drawNumber + " " + date);
		for (int i = 0; i < Math.min(times.length, 5); i++) {
			sb.append("  " + times[i] + ":");
			for (int t : entryNumbers[i])
				sb.append(" " + t);
			sb.append(" - " + tierPrizes[i]);
		}
		return sb.toString();
	}
}
