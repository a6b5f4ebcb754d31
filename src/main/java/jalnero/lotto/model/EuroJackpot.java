/*
 * Holds a EuroJackpot bet as a list of rows, each a pair of string arrays (main numbers 1 to 50,
 * then euro numbers 1 to 10), plus an optional six-character joker. The text constructor and
 * serialize read and write the same comma format. That format is prefixed KEJ for a single row
 * with more than seven numbers and EJ otherwise. appendDraw marks row numbers against a
 * EuroJackpotDraw, and countCombinations counts the lines played.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.EuroJackpotDraw;
import jalnero.lotto.ui.NText;

public class EuroJackpot extends Game
{
	private String joker;
	private List<String[][]> rows = new ArrayList<String[][]>();

	public EuroJackpot()
	{
		// Starts with one empty row, so isEmptyRow(0) is true and canClearRow(0) is false until
		// numbers are set.
		rows.add(new String[2][0]);
	}

	/**
	 * Example: "EJ,1,2,3,4,5,B,3,7,,6,7,8,9,10,B,1,2,J123456" gives two rows and joker 123456. Any
	 * bad token throws, which Game.parse turns into null.
	 */
	public EuroJackpot(String input)
	{
		Game.Parser parser = new Game.Parser(input);
		rows = new ArrayList<String[][]>();
		if (!parser.consume("EJ") && !parser.consume("KEJ"))
			throw new RuntimeException();
		parser.skipComma();
		List<String> main = new ArrayList<String>();
		List<String> euro = new ArrayList<String>();
		// "B" switches to the euro numbers, an empty field ends a row, "J" holds the joker
		boolean done;
		do
		{
			boolean normal = true;
			for (;;)
			{
				if (parser.consume("B"))
				{
					parser.skipComma();
					normal = false;
					continue;
				}
				// "T" ends parsing the same way the end of input does.
				done = parser.atEnd() || parser.consume("T");
				if (!done && parser.consume("J"))
				{
					joker = parser.readSixChars();
					done = true;
				}
				// A comma where a number is expected is an empty field: it ends the row, and the
				// outer loop starts the next one.
				if (done || parser.skipComma())
					break;
				if (normal)
					main.add(parser.readNumber(1, 50));
				else
					euro.add(parser.readNumber(1, 10));
				parser.skipComma();
			}
			// The row is added even when empty, so every parsed bet has at least one row.
			rows.add(new String[][] {
				main.toArray(new String[main.size()]),
				euro.toArray(new String[euro.size()])
			});
			main.clear();
			euro.clear();
		}
		while (!done);
	}

	@Override
	public void appendExtras(NText text)
	{
		Joker.renderJokerNumbers(text, joker);
	}

	@Override
	public void appendDraw(Context context, NText text, Draw draw)
	{
		// The draw's first five numbers are the main ones and the next two the euro ones; with no
		// draw, both arrays stay null.
		int[] drawNumbers = draw == null ? null :
			((EuroJackpotDraw)draw).getNumbers();
		int[] main = drawNumbers == null ? null : new int[5];
		int[] euro = drawNumbers == null ? null : new int[2];
		if (drawNumbers != null)
		{
			System.arraycopy(drawNumbers, 0, main, 0, 5);
			System.arraycopy(drawNumbers, 5, euro, 0, 2);
		}
		for (String[][] row : rows)
		{
			text.newLine();
			for (String cell : row[0])
				text.appendMarked(cell, main).appendSpace();
			text.appendText((CharSequence) " \u2022 ");
			for (String cell : row[1])
				text.appendMarked(cell, euro).appendSpace();
		}
	}

	@Override
	public void appendResult(Context ctx, NText text, Draw draw)
	{
		Joker.renderNumbers(ctx, text, draw, -24576, R.string.euro, joker, 1);
	}

	@Override
	public String getDrawName(Context ctx, Date date)
	{
		return Draw.formatDrawId(ctx, getDrawWeek(date));
	}

	public boolean canClearRow(int row) {
		// Returns false only for an empty row that is also the sole row.
		return !isEmptyRow(row) || rows.size() > 1;
	}
	@Override
	public String serialize()
	{
		StringBuffer buffer = new StringBuffer();
		// Example: one row of 6 main and 2 euro numbers totals 8 > 7, so KEJ; two rows of 5 + 2
		// give EJ.
		buffer.append(rows.size() == 1 &&
				(rows.get(0)[0].length + rows.get(0)[1].length) > 7 ?
						"KEJ" : "EJ");
		for (int r = 0, e = rows.size(); r != e; r++)
		{
			if (r != 0)
				buffer.append(",");
			for (String cell : rows.get(r)[0])
				(buffer.append(',')).append(cell);
			buffer.append(",B");
			for (String cell : rows.get(r)[1])
				(buffer.append(',')).append(cell);
		}
		if (joker != null)
			(buffer.append(",J")).append(joker);
		return buffer.toString();
	}

	public void addRow()
	{
		rows.add(new String[2][0]);
	}
	public void removeRow(int index)
	{
		rows.remove(index);
	}
	public boolean isEmptyRow(int index)
	{
		String[][] row = rows.get(index);
		return row[0].length == 0 && row[1].length == 0;
	}

	public void setJoker(String code)
	{
		joker = code;
	}
	public String getJoker()
	{
		return joker;
	}
	public void setNumbers(int index, boolean main, String[] numbers)
	{
		rows.get(index)[main ? 0 : 1] = numbers;
	}

	public List<String[][]> getRows()
	{
		// Returns the live list, so changes made by callers edit this bet.
		return rows;
	}
	public boolean isSimple()
	{
		// True for fewer than five rows that are each exactly 5 + 2, and also when there are no
		// rows at all.
		if (rows.size() >= 5)
			return false;
		for (String[][] row : rows)
			if (row[0].length != 5 ||
					row[1].length != 2)
				return false;
		return true;
	}
	public boolean isFullCoupon()
	{
		// Only a single row may hold extra numbers: 5 + 2, or 8 to 13 in all with at least 5 main
		// and 2 euro. With several rows, each must be exactly 5 + 2. Example: 7 + 3 = 10 passes,
		// but 10 + 4 = 14 fails.
		int e = rows.size();
		for (String[][] row : rows)
		{
			int n = row[0].length, s = row[1].length;
			if (e == 1)
				return n == 5 && s == 2 ||
						n >= 5 && s >= 2 && n + s >= 8 && n + s <= 13;
			if (n != 5 || s != 2)
				return false;
		}
		return true;
	}
	public static int getDrawWeek(Date date)
	{
		// Between Friday 19:00 and 22:30 this gives -1; at any other time, the key of the week of
		// the next Friday 19:00.
		return Game.findDrawKey(date, Calendar.FRIDAY, 22, 30, Calendar.FRIDAY, 19, 0);
	}
	public static boolean isDrawOn(Date date, int week)
	{
		return getDrawWeek(date) == week;
	}
	@Override
	public int countCombinations()
	{
		// With several rows, each row counts as one line.
		if (rows.size() > 1)
			return rows.size();
		else
		{
			// Entry [n - 5][s - 2] is C(n, 5) * C(s, 2), covering n from 5 to 11 and s from 2 up
			// to 13 - n. Example: 7 main and 3 euro give t[2][1] = 21 * 3 = 63.
			int[][] t = new int[][] {
				{ 1, 3, 6, 10, 15, 21, 28 },
				{ 6, 18, 36, 60, 90, 126 },
				{ 21, 63, 126, 210, 315 },
				{ 56, 168, 336, 560 },
				{ 126, 378, 756 },
				{ 252, 756 },
				{ 462 }
			};
			return t[rows.get(0)[0].length - 5][rows.get(0)[1].length - 2];
		}
	}
}
