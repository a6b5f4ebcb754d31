/*
 * Extends the shared draw state with the last EuroJackpot result: readBody decodes the numbers and
 * a variable-length tier table, describeWithTiers renders them, and toText reuses buildSummary
 * with euro amounts.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.R;
import jalnero.lotto.ui.NText;

public class EuroJackpotDraw extends Draw {

	private int drawNumber;
	private int[] numbers;
	private long[] prizes;
	private int[] hitCounts;
	private int date;

	public EuroJackpotDraw(Context context, Listener listener) {
		super(context, listener, "eurojackpot");
	}

	@Override
	public NText toText(Context context) {
		return buildSummary(context, 'W', R.string.nextprice, false);
	}

	public NText describeWithTiers(Context context, boolean payoutShown) {
		NText result = buildLastDraw(context, -0x6000, formatDrawId(context, drawNumber), date);

		appendNumbers(result, numbers, 0, 5);
		result.appendText((CharSequence) " • ");
		appendNumbers(result, numbers, 5, 7);

		if (payoutShown) {
			int fromIndex = result.length();
			String[] tierNames = { "5+2", "5+1", "5+0", "4+2", "4+1", "4+0", "3+2", "2+2", "3+1", "3+0", "1+2", "2+1" };

			for (int i = 0; i < hitCounts.length; i++) {
				if (hitCounts[i] != 0) {
					appendTierLine(result, tierNames[i], hitCounts[i], prizes[i], true, i > 1);
				}
			}

			result.smallerFrom(fromIndex);
		}

		return result;
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		// This runs from the Draw constructor, before this class's own field initialisers would
		// run, so these fields must stay without initialisers or they would overwrite what was
		// read. Each of the 12 tiers stores a count and, only when that count is nonzero, a prize;
		// a zero count leaves that prize at 0 and reads no long.
		drawNumber = in.readInt();
		date = in.readInt();
		numbers = readUnsignedBytes(in, 7);
		hitCounts = new int[12];
		prizes = new long[12];

		for (int i = 0; i < 12; i++) {
			hitCounts[i] = in.readInt();

			if (hitCounts[i] != 0) {
				prizes[i] = in.readLong();
			}
		}
	}

	public int[] getNumbers() {
		return numbers;
	}

	public int getDrawNumber() {
		return drawNumber;
	}

	/**
	 * True once readBody has allocated the arrays, even if every tier count was zero.
	 */
	public boolean hasPrizes() {

		return prizes != null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString()).append(" ").append(drawNumber).append(" ").append(date).append(" ");

		for (int number : numbers) {
			sb.append(" ").append(number);
		}

		for (int i = 0; i < hitCounts.length; i++) {
			sb.append(" ").append(hitCounts[i]).append(": ").append(prizes[i]);
		}
		return sb.toString();
	}
}
