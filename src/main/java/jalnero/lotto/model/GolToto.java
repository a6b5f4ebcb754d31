/*
 * Holds a GolToto bet over 14 matches, each with two pick arrays stored flat in picks at slots 2i
 * and 2i+1. Parsed picks are one-character strings from "012+". The text constructor reads exactly
 * six match entries, and serialize writes back every match whose first array is non-empty.
 * appendDraw marks picks equal to the draw's symbol in the same slot. isMultiBet and
 * countCombinations both multiply pick counts across matches.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.Date;

import jalnero.lotto.net.Draw;
import jalnero.lotto.net.GolTotoDraw;
import jalnero.lotto.ui.NText;

public class GolToto extends Game
{
	private String[][] picks = new String[28][0];

	public GolToto()
	{
	}

	public GolToto(String input)
	{
		Game.Parser parser = new Game.Parser(input);
		if (!parser.consume("GT"))
			throw new RuntimeException();
		for (int i = 0; i < 6; i++)
		{
			parser.skipComma();
			// The 1-based match number becomes a slot pair. Example: the entry ",3,1,2+" puts
			// {"1"} in picks[4] and {"2", "+"} in picks[5]. Numbers outside 1 to 14 overrun the 28
			// slots and throw.
			int idx = (parser.readInt() - 1) * 2;
			parser.skipComma();
			picks[idx] = parser.readCharsFrom("012+");
			parser.skipComma();
			picks[idx + 1] = parser.readCharsFrom("012+");
		}
	}

	@Override
	public String getDrawName(Context ctx, Date date)
	{
		return Draw.formatTotoDrawId(ctx, getDrawWeek(date));
	}

	@Override
	public String serialize()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("GT");
		// Picks are written without separators, and readCharsFrom splits them back into
		// one-character strings. A match with only its second array filled is left out.
		for (int i = 0; i != 14; i++)
			if (picks[2 * i].length != 0)
			{
				buffer.append(",");
				buffer.append(i + 1);
				buffer.append(",");
				for (String cell : picks[2 * i])
					buffer.append(cell);
				buffer.append(",");
				for (String cell : picks[2 * i + 1])
					buffer.append(cell);
			}
		return buffer.toString();
	}

	@Override
	public void appendDraw(Context ctx, NText text, Draw draw)
	{
		char[] drawSigns = draw == null ? null :
			((GolTotoDraw)draw).getSymbols();
		text.newLine();
		boolean hasItem = false;
		for (int r = 0; r < 14; r++)
			if (picks[2 * r].length != 0 ||
					picks[2 * r + 1].length != 0)
			{
				if (hasItem)
					text.appendText((CharSequence) " \u2022 ");
				hasItem = true;
				// Index 13, the fourteenth match, is labelled "+1".
				text.appendText((CharSequence) (r < 13 ? (r + 1) + ": " : "+1: ")).appendSpace();
				for (String cell : picks[2 * r])
					text.appendNumber(cell, drawSigns != null &&
							drawSigns[2 * r] == cell.charAt(0));
				text.appendText((CharSequence) " : ");
				for (String cell : picks[2 * r + 1])
					text.appendNumber(cell, drawSigns != null &&
							drawSigns[2 * r + 1] == cell.charAt(0));
			}
	}

	public void setPicks(int row, boolean regular, String[] picks)
	{
		this.picks[2 * row + (regular ? 0 : 1)] = picks;
	}
	public boolean isMultiBet()
	{
		int count = 0, product = 1;
			for (int i = 0; i < 14; i++)
		{
			int n = picks[2 * i].length,
					m = picks[2 * i + 1].length;
			if (n != 0 || m != 0)
			{
				// A match with only one side filled rules out a multi bet.
				if (n == 0 || m == 0)
					return false;
				count++;
				product *= n * m;
			}
		}
		// Example: six filled matches, one of them with two picks on one side and the rest with
		// single picks, give product 2, so the result is true.
		return count == 6 && product > 1;
	}
	public static int getDrawWeek(Date date)
	{
		// Delegates to Toto, so both games share the Toto draw numbering.
		return Toto.drawIndex(date);
	}
	public static boolean isDrawOn(Date date, int draw)
	{
		return Toto.isDrawOn(date, draw);
	}
	@Override
	public int countCombinations()
	{
		int count = 1;
		for (int i = 0; i < 28; i++)
			count *= Math.max(picks[i].length, 1);
		return count;
	}
}
