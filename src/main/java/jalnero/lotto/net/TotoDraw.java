/*
 * Decodes one draw of 14 paired rows, each with one result symbol, and five prize tiers from a
 * stream, and renders it as NText or as a debug string. readBody fills all fields and buildText,
 * toString and the getters read them, so it must run first; hasLabels and hasPrizes tell whether
 * it has. Row i uses teamNames and labels at 2*i and 2*i+1 but symbols at i, and row 14 is shown
 * as "+1".
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.R;
import jalnero.lotto.ui.NText;

public class TotoDraw extends Draw {
	private String[] labels;
	private int drawNumber;
	private int date;
	private String[] teamNames;
	private char[] symbols;
	private int[] tierCounts;
	private long[] tierPrizes;

	public TotoDraw(Context context, Draw.Listener listener) {
		super(context, listener, "toto");
	}
	
	public String getLabel(int index) { return labels[index]; }

	@Override
	public NText toText(Context context) {
		return buildSummary(context, 'P', R.string.nextprice, true);
	}

	public NText buildText(Context context, boolean details) {
		NText text = buildLastDraw(context, 0xFF673AB7, formatTotoDrawId(context, drawNumber), date);
		if (details) {
			for (int i = 0; i < 14; i++) {
				if (i != 0)
					text.appendNewline();
				// Rows 1 to 13 are numbered and the fourteenth is labelled "+1"; the cast makes
				// both branches of the ternary a CharSequence.
				text.appendText(i < 13 ? (CharSequence) ((1+i) + ": ") : "+1: ").bold()
					.appendText(teamNames[2*i] + " \u2013 " + teamNames[2*i+1]).appendText(": ")
					.appendText(String.valueOf(symbols[i])).bold();
			}
			// Indexed like tierCounts, so tierNames[i] names the i-th tier read; all five must
			// stay in this order.
			String[] tierNames = { "13+1", "13", "12", "11", "10" };
			int pos = text.length();
			for (int i = 0; i < tierCounts.length; i++)
				if (tierCounts[i] != 0)
					appendTierLine(text, tierNames[i], tierCounts[i], tierPrizes[i], true, true);
			text.smallerFrom(pos);
		} else {
			for (int i = 0; i < 14; i++)
				text.appendText(String.valueOf(symbols[i]));
		}
		return text;
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		// Reads labels, draw number, date, team names, symbols, then tiers. The order must match the
		// stream.
		labels = new String[28];
		for (int i = 0; i < labels.length; i++)
			labels[i] = in.readUTF();
		drawNumber = in.readInt();
		date = in.readInt();
		teamNames = new String[28];
		for (int i = 0; i < teamNames.length; i++)
			teamNames[i] = in.readUTF();
		// One symbol per row here, 14 in all, unlike the 28 that GolTotoDraw reads.
		symbols = new char[14];
		for (int i = 0; i < symbols.length; i++)
			symbols[i] = in.readChar();
		tierCounts = new int[5];
		tierPrizes = new long[tierCounts.length];
		for (int i = 0; i < tierCounts.length; i++) {
			if ((tierCounts[i] = in.readInt()) == 0)
				continue;
			tierPrizes[i] = in.readLong();
		}
	}
	
	public char[] getSymbols() { return symbols; }
	public boolean hasPrizes() { return tierPrizes != null; }
	public boolean hasLabels() { return labels != null; }
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" " + drawNumber + " " + date + " ");
		for (int i = 0; i < 14; i++)
			sb.append(" " + labels[2*i] + "-" + labels[2*i+1]);
		for (int i = 0; i < 14; i++)
			sb.append(" " + teamNames[2*i] + "-" + teamNames[2*i+1] + ":" + symbols[i]);
		for (int i = 0; i < tierCounts.length; i++)
			sb.append(" " + tierCounts[i] + ":" + tierPrizes[i]);
		return sb.toString();
	}
}
