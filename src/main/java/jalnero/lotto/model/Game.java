/*
 * Base class for bet types. Subclasses parse their comma-separated text through the nested Parser,
 * override the rendering and naming hooks, and implement serialize and countCombinations. Static
 * helpers turn a date into a draw week key (findDrawKey, then getWeekKey) and compute binomials.
 * parse picks the subclass from the serialized prefix.
 */
package jalnero.lotto.model;

import android.content.Context;
import android.content.res.Resources;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import jalnero.lotto.net.Draw;
import jalnero.lotto.ui.NText;

public abstract class Game
{
	public interface Listener
	{
		void onGameChanged(Game game);
	}

	/**
	 * A forward-only cursor over one string: each read advances pos, and failed reads throw rather
	 * than return an error value.
	 */
	protected static class Parser
	{
		private String input;
		private int pos;

		public Parser(String input)
		{
			this.input = input;
		}

		private String readDigits()
		{
			// Returns an empty string when no digit is at pos.
			int start = pos, e = input.length();
			while (pos < e && Character.isDigit(input.charAt(pos)))
				pos++;
			return input.substring(start, pos);
		}
		public String readNumber(int min, int max)
		{
			String text = readDigits();
			// Integer.parseInt throws NumberFormatException on an empty string, so a missing
			// number fails here.
			int n = Integer.parseInt(text);
			if (n < min || n > max)
				throw new RuntimeException();
			return text;
		}
		public int readInt()
		{
				return Integer.parseInt(readDigits());
		}
		public String[] readCharsFrom(String charset)
		{
			int start = pos, e = input.length();
			// Example: at "1+2,5" with charset "012+", this returns {"1", "+", "2"} and stops at
			// the comma.
			while (pos < e && charset.indexOf(input.charAt(pos)) != -1)
				pos++;
			String[] res = new String[pos - start];
			for (int i = start; i != pos; i++)
				res[i - start] = input.substring(i, i + 1);
			return res;
		}
		public String readSixChars()
		{
			// The begin index is read before pos += 6 runs; fewer than six remaining characters
			// throw StringIndexOutOfBoundsException.
			return input.substring(pos, pos += 6);
		}
		public boolean consume(String str)
		{
			final int len = str.length();
			// regionMatches returns false, rather than throwing, when the text would run past the
			// end.
			if (input.regionMatches(pos, str, 0, len))
				pos += len;
			else
				return false;
			return true;
		}
		public boolean skipComma()
		{
			if (pos < input.length() && input.charAt(pos) == ',')
			{
				pos++;
				return true;
			}
			return false;
		}
		public boolean atEnd()
		{
			return pos == input.length();
		}
	}

	public String getDrawName(Context ctx, Date date)
	{
		return null;
	}
	public void appendDraw(Context ctx, NText text, Draw draw)
	{
	}
	public void appendExtras(NText text)
	{
	}
	public void appendResult(Context ctx, NText text, Draw draw)
	{
	}
	public abstract int countCombinations();
	public abstract String serialize();
	protected static int binomial(int n, int m)
	{
		// The factorials are BigIntegers, so intermediate values can't overflow. Example:
		// binomial(7, 5) = 5040 / 120 / 2 = 21. intValue truncates a result too large for an int.
		return factorial(n).divide(factorial(m)).divide(factorial(n - m)).intValue();
	}
	private static BigInteger factorial(int n)
	{
		BigInteger f = BigInteger.valueOf(1);
		for (int i = 2; i <= n; i++)
			f = f.multiply(BigInteger.valueOf(i));
		return f;
	}
	/**
	 * Gives year * 100 + week, with weeks starting on Monday. This moves the passed Calendar to 1
	 * January or earlier, or to 31 December.
	 */
	protected static int getWeekKey(Calendar cal)
	{
		final int year = cal.get(Calendar.YEAR);
		int doy = cal.get(Calendar.DAY_OF_YEAR);
		cal.set(year, Calendar.JANUARY, 1); // first of YYYY
		// day of week of 1 January, Monday being 0
		final int firstDow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Week 1 is the week that holds the first Thursday. Example: with 1 January on a Wednesday
		// (firstDow 2), 6 January, a Monday, gets doy 6 + 8 = 14, which is week 2. With 1 January
		// on a Friday (firstDow 4), 4 January, a Monday, gets 4 + 3 = 7, which is week 1.
		if (firstDow < 4)
			doy += 6 + firstDow; // 1 January falls into week 1
		else if (doy <= 7 - firstDow)
		{
			// the day belongs to the last week of the previous year
			cal.add(Calendar.DAY_OF_MONTH, -1);
			// The recursion runs on 31 December of the previous year, so the key carries that
			// year.
			return getWeekKey(cal);
		}
		else
			doy += firstDow - 1;
		if (doy / 7 == 53)
		{
			// with 31 December on a Monday to Wednesday the week is week 1 of the next year
			cal.set(year, Calendar.DECEMBER, 31);
			if ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 < 3)
				return (year + 1) * 100 + 1;
		}
		return year * 100 + doy / 7;
	}
	protected static int findDrawKey(Date start, int fromDay, int fromHour, int fromMinute, int toDay, int toHour, int toMinute)
	{
		// A null start means the current time.
		Calendar cal = Calendar.getInstance();
		if (start != null)
			cal.setTime(start);
		// Times are minutes of the week, with Sunday as day 1 as Calendar counts it; seconds are
		// ignored.
		final int from = fromDay * 24 * 60 + fromHour * 60 + fromMinute;
		final int to = toDay * 24 * 60 + toHour * 60 + toMinute;
		final int now = cal.get(Calendar.DAY_OF_WEEK) * 24 * 60 +
				cal.get(Calendar.HOUR_OF_DAY) * 60 +
				cal.get(Calendar.MINUTE);
		// Gives -1 when now lies in the span running forward from to up to from, which wraps past
		// Saturday when from < to.
		if (from < to ? now < from || now >= to : now >= to && now < from)
			return -1;
		int diff = to - now;
		// Moves to the next moment matching to, adding a week when that time has already passed
		// this week. Example: Saturday 10:00 with to at Friday 19:00 gives diff -900, so the
		// calendar moves forward 9180 minutes.
		cal.add(Calendar.MINUTE, diff < 0 ? diff + 7 * 24 * 60 : diff);
		return getWeekKey(cal);
	}
	protected static final int lookup(int[] keys, int[] values, int key)
	{
		// Linear search over parallel arrays; a missing key throws IllegalArgumentException.
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == key)
				return values[i];
		throw new IllegalArgumentException();
	}
	protected static String getFormattedString(Resources res, int id, Object... args)
	{
		// MessageFormat runs only when args are given, so quotes and braces in an argument-free
		// string come back unchanged.
		return args.length == 0 ? res.getString(id) :
				MessageFormat.format(res.getString(id), args);
	}

	public static Game parse(String serialized)
	{
		try
		{
			// An unknown prefix, a null input or a subclass constructor that throws all yield
			// null.
			if (serialized.startsWith("L5") || serialized.startsWith("K5"))
				return new OtosLotto(serialized);
			else if (serialized.startsWith("L6") || serialized.startsWith("K6"))
				return new HatosLotto(serialized);
			else if (serialized.startsWith("LS"))
				return new SkandinavLotto(serialized);
			else if (serialized.startsWith("KN") || serialized.startsWith("KK"))
				return new Keno(serialized);
			else if (serialized.startsWith("PT"))
				return new Putto(serialized);
			else if (serialized.startsWith("TO") || serialized.startsWith("TK"))
				return new Toto(serialized);
			else if (serialized.startsWith("GT"))
				return new GolToto(serialized);
			else if (serialized.startsWith("EJ") || serialized.startsWith("KEJ"))
				return new EuroJackpot(serialized);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
}
