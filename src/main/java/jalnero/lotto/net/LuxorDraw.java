/*
 * Decodes one draw with a variable count of numbers and six named prize tiers from a stream, and
 * renders it as NText or as a debug string. readBody must run before buildText or toString,
 * because both read the arrays it creates.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.ui.NText;

public class LuxorDraw extends Draw {
	private int drawNumber;
	private int date;
	private int[] numbers;
	private int[] tierCounts;
	private long[] tierPrizes;
	private int[] tierFlags;

	public LuxorDraw(Context context, Draw.Listener listener) {
		super(context, listener, "luxor");
	}
	
	@Override
	protected void readBody(DataInputStream in) throws IOException {
		drawNumber = in.readInt();
		date = in.readInt();
		// The count comes from a leading unsigned byte, so a draw may carry anywhere from 0 to 255
		// numbers.
		numbers = readUnsignedBytes(in, in.readUnsignedByte());
		tierFlags = new int[6];
		tierCounts = new int[6];
		tierPrizes = new long[tierCounts.length];
		for (int i = 0; i < tierCounts.length; i++) {
			// Each tier record starts with a flag byte, which is read before the count so that the
			// fields after it stay aligned.
			tierFlags[i] = in.readUnsignedByte();
			if ((tierCounts[i] = in.readInt()) == 0)
				continue;
			tierPrizes[i] = in.readLong();
		}
	}
	
	public NText buildText(Context context) {
		NText text = buildLastDraw(context, 0xFF00BCD4, formatDrawId(context, drawNumber), date);
		appendNumbers(text, numbers);
		int pos = text.length();
		// The names follow tier index order, so tierNames[i] must line up with the i-th tier read
		// in readBody.
		String[] tierNames = new String[6];
		tierNames[0] = "Jackpot";
		tierNames[1] = "Luxor";
		tierNames[2] = "Els\u0151 keret";
		tierNames[3] = "Els\u0151 k\u00e9p";
		tierNames[4] = "\u00d6sszes keret";
		tierNames[5] = "\u00d6sszes k\u00e9p";
		for (int i = 0; i < tierCounts.length; i++) {
			if (tierCounts[i] == 0)
				continue;
			appendTierLine(text, tierNames[i], tierCounts[i], tierPrizes[i], false, true);
		}
		text.smallerFrom(pos);
		return text;
	}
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
