/*
 * Decodes one draw of this game from a DataInputStream and renders it as NText or as a debug
 * string. readBody fills every field in one pass, so buildText, toString and the getters rely on
 * it having run; hasLabels and hasPrizes report whether it has. Each of the 14 rows uses a pair of
 * entries in labels, teamNames and symbols, at indexes 2*i and 2*i+1, and the last row is shown as
 * "+1" instead of 14.
 */
package jalnero.lotto.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;

import jalnero.lotto.R;
import jalnero.lotto.ui.NText;

public class GolTotoDraw extends Draw {
	private String[] labels;
	private int drawNumber;
	private int date;
	private String[] teamNames;
	/**
	 * Holds two characters per row, unlike TotoDraw's one, so 28 entries cover 14 rows.
	 */
	private char[] symbols;
	private int[] tierCounts;
	private long[] tierPrizes;

	public GolTotoDraw(Context context, Draw.Listener listener) {
		super(context, listener, "goltoto");
	}
	
	public String getLabel(int index) { return labels[index]; }

	@Override
	public NText toText(Context context) {
		return buildSummary(context, 'P', R.string.nextprice, true);
	}

	public NText buildText(Context context, boolean details) {
		NText text = buildLastDraw(context, 0xFF795548, formatTotoDrawId(context, drawNumber), date);
		if (details) {
			for (int i = 0; i < 14; i++) {
				if (i != 0)
					text.appendNewline();
				text.appendText(i < 13 ? (CharSequence) ((1+i) + ": ") : "+1: ").bold()
					.appendText(teamNames[2*i] + " \u2013 " + teamNames[2*i+1]).appendText(": ")
					.appendText(symbols[2*i] + " : " + symbols[2*i+1]).bold();
			}
			// Only what is appended from pos onward, the tier lines, is shrunk by smallerFrom; the
			// match rows above keep their normal size.
			int pos = text.length();
			for (int i = 0; i < tierCounts.length; i++)
				if (tierCounts[i] != 0)
					appendTierLine(text, String.valueOf(6-i), tierCounts[i], tierPrizes[i], true, true);
			text.smallerFrom(pos);
		} else {
			for (int i = 0; i < 14; i++) {
				text.appendText(i < 13 ? (CharSequence) ((1+i) + ": ") : "+1: ").bold();
				// The compact form puts both symbols side by side with a bullet between rows, and
				// passes null instead of a separator after the last row.
				text.appendText(String.valueOf(symbols[2*i])).appendText(String.valueOf(symbols[2*i+1]))
						.appendText(i < 13 ? " \u2022 " : (CharSequence) null);
			}
		}
		return text;
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		// Reads labels, draw number, date, team names, symbols, then tiers. This order must match the
		// stream exactly.
		labels = new String[28];
		for (int i = 0; i < labels.length; i++)
			labels[i] = in.readUTF();
		drawNumber = in.readInt();
		date = in.readInt();
		teamNames = new String[28];
		for (int i = 0; i < teamNames.length; i++)
			teamNames[i] = in.readUTF();
		symbols = new char[28];
		for (int i = 0; i < symbols.length; i++)
			symbols[i] = in.readChar();
		tierCounts = new int[3];
		tierPrizes = new long[tierCounts.length];
		// A prize long follows a count only when the count is nonzero, so a zero count leaves that
		// tier's prize at 0 and the next int read is the next tier's count.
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
			sb.append(" " + teamNames[2*i] + "-" + teamNames[2*i+1] + ":" + symbols[2*i] + "-" + symbols[2*i+1]);
		for (int i = 0; i < tierCounts.length; i++)
			sb.append(" " + tierCounts[i] + ":" + tierPrizes[i]);
		return sb.toString();
	}

	
}
