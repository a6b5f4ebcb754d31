/*
 * Models an entry of five numbers from 1 to 90, held either as plain rows of five or as one row of
 * fixed numbers plus a list of partner numbers, with a week count of 1 or 5 and an optional joker
 * string. A non-null extraNumbers marks the fixed/partner mode, and in that mode only row 0 is
 * used, so the editing, counting and rule methods all read rows and extraNumbers together. The
 * string constructor parses exactly the compact form that serialize writes, so a change to one
 * needs the same change in the other. The rendering methods pass the numbers to NText and mark
 * those found in a given draw.
 */
package jalnero.lotto.model;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.OtosLottoDraw;
import jalnero.lotto.ui.NText;

public class OtosLotto extends Game {
	/**
	 * setWeeks maps a choice index into this table, so index 0 means 1 week and index 1 means 5;
	 * weekLabelIds holds the labels in the same order.
	 */
	public static final int[] weekCounts = { 1, 5 };
	public static final int[] weekLabelIds = { R.string.egyhetes, R.string.othetes };
	/**
	 * Each code packs an allowed fixed count in its hundreds and a partner count in its last two
	 * digits, and isComplete, ruleValue and describeRule all read it that way; for example, 207
	 * allows 2 fixed numbers with 7 partners, and codes below 100 such as 6 have no fixed numbers.
	 */
	private static final short[] ruleCodes = { 6, 7, 8, 9, 10, 11, 12, 106,
		107, 108, 109, 110, 111, 112, 113, 114, 207, 208, 209, 210, 211, 212,
		213, 214, 215, 305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315 };
	
	private List<String[]> rows;
	/**
	 * This field is non-null only in fixed/partner mode, where it holds the partners that belong
	 * to row 0.
	 */
	String[] extraNumbers;
	private int weeks;
	private String joker;

	/**
	 * The entry starts with one empty row, so that row 0 exists for setRow and the other
	 * index-based methods.
	 */
	public OtosLotto() {
		rows = new ArrayList<String[]>();
		rows.add(new String[0]);
		weeks = 1;
	}
	
	public OtosLotto(String lotto) {
		Parser parser = new Parser(lotto);
		rows = new ArrayList<String[]>();
		// In the plain form, each group of five numbers becomes a row, and rows are split by a
		// double comma that the loop's leading skipComma consumes; parsing stops at the end of
		// input, at "T", or at "J" followed by six characters for the joker.
		if (parser.consume("L5")) {
			// A "5" straight after the prefix, before any comma, marks five weeks, so it cannot be
			// read as a number.
			weeks = parser.consume("5") ? 5 : 1;
			while (true) {
				parser.skipComma();
				if (parser.atEnd()) return;
				if (parser.consume("T")) return;
				if (parser.consume("J")) {
					joker = parser.readSixChars();
					return;
				}
				String[] row = new String[5];
				for (int i = 0; i < row.length; i++) {
					row[i] = parser.readNumber(1, 90);
					parser.skipComma();
				}
				rows.add(row);
			}
		} else if (parser.consume("K5")) {
			weeks = parser.consume("5") ? 5 : 1;
			parser.skipComma();
			List<String> fixed = new ArrayList<String>();
			List<String> partners = new ArrayList<String>();
			boolean fix = true;
			while (true) {
				if (parser.atEnd()) break;
				if (parser.consume("T")) break;
				if (parser.consume("J")) {
					joker = parser.readSixChars();
					break;
				}
				if (parser.consume("F")) {
					fix = true;
				} else if (parser.consume("K")) {
					fix = false;
				} else {
					String number = parser.readNumber(1, 90);
					(fix ? fixed : partners).add(number);
				}
				parser.skipComma();
			}
			// The fixed numbers become the only row, and the partner list becomes extraNumbers,
			// which switches the entry into fixed/partner mode.
			rows.add(fixed.toArray(new String[fixed.size()]));
			extraNumbers = partners.toArray(new String[partners.size()]);
		} else {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Passes Saturday 20:30 and Saturday 17:30 to findDrawKey; the key it returns is used by
	 * getDrawName and isWithinWeeks.
	 */
	public static int drawIndex(Date date) {
		return findDrawKey(date, Calendar.SATURDAY, 20, 30, Calendar.SATURDAY, 17, 30);
	}
	
	@Override
	public int countCombinations() {
		if (extraNumbers != null) {
			// Each combination fills the 5 - fixed free places from the partners, so 2 fixed
			// numbers and 7 partners over 5 weeks give binomial(7, 3) * 5.
			return binomial(extraNumbers.length, 5 - rows.get(0).length) * weeks;
		} else {
			// There is one bet per row per week, so 3 rows over 5 weeks give 15.
			return rows.size() * weeks;
		}
	}
	
	/**
	 * For row 0 with fix false, this returns the partner count from the first code whose hundreds
	 * equal the fixed count; with 2 fixed numbers it finds 207 and returns 7. With fix true in
	 * partner mode, it returns the hundreds of the first code above 100 whose last two digits
	 * equal the partner count; 9 partners find 109 and return 1. It returns 0 when no code
	 * matches, and 5 in every other case.
	 */
	public int ruleValue(int row, boolean fix) {
		if (row == 0 && (!fix || extraNumbers != null)) {
			if (!fix) {
				int count = rows.get(0).length;
				for (short ruleCode : ruleCodes) {
					if (ruleCode / 100 == count) return ruleCode % 100;
				}
				return 0;
			} else {
				int count = extraNumbers.length;
				for (short ruleCode : ruleCodes) {
					// The test ruleCode > 100 skips codes with no fixed numbers, so 7 partners
					// match 107 and give 1 instead of matching 7 and giving 0.
					if (ruleCode > 100 && ruleCode % 100 == count) return ruleCode / 100;
				}
				return 0;
			}
		} else {
			return 5;
		}
	}
	
	@Override
	public String getDrawName(Context context, Date date) {
		return Draw.formatDrawId(context, drawIndex(date));
	}
	
	public String describeRule(Resources res, boolean fix) {
		// An entry with several rows has no fixed/partner rule to describe, so the general text is
		// used.
		if (rows.size() != 1) {
			return getFormattedString(res, R.string.otosszabaly);
		}
		int count = 0;
		if (fix) {
			if (extraNumbers != null) count = extraNumbers.length;
		} else {
			count = rows.get(0).length;
		}
		StringBuffer buffer = new StringBuffer();
		// This lists every counterpart count allowed for the current count, separated by commas;
		// with fix false and 3 fixed numbers, codes 305 to 315 give "5, 6, …, 15". With fix true
		// and no partners, count stays 0, no code matches, and the general text is used instead.
		for (int i = 0; i < ruleCodes.length; i++) {
			int fixedCount = ruleCodes[i] / 100;
			int extraCount = ruleCodes[i] % 100;
			if (count == (fix ? extraCount : fixedCount)) {
				if (buffer.length() > 0)
					buffer.append(", ");
				buffer.append(fix ? fixedCount : extraCount);
			}
		}
		if (buffer.length() == 0) {
			return getFormattedString(res, R.string.otosszabaly);
		} else {
			return getFormattedString(res, fix ? R.string.szabalyfix : R.string.szabalykombi, count, buffer.toString());
		}
	}

	/**
	 * The extra array must be non-null when index is 0: an empty one clears extraNumbers and
	 * returns to plain mode, and any other array enters fixed/partner mode.
	 */
	public void setRow(int index, String[] numbers, String[] extra) {
		rows.set(index, numbers);
		if (index == 0) extraNumbers = (extra.length == 0) ? null : extra;
	}

	@Override
	public void appendDraw(Context context, NText text, Draw draw) {
		if (weeks != 1) {
			text.appendNewline().appendResourceText(context, R.string.othetes);
		}
		int[] drawNumbers = null;
		if (draw != null) {
			// The cast requires the draw to belong to this game.
			drawNumbers = ((OtosLottoDraw) draw).getNumbers();
		}
		for (String[] row : rows) {
			text.appendNewline();
			for (String number : row) {
				text.appendMarked(number, drawNumbers).bold();
			}
		}
		if (extraNumbers != null) {
			text.appendText((CharSequence) " • ");
			for (String number : extraNumbers) {
				text.appendMarked(number, drawNumbers).bold();
			}
		}
	}

	@Override
	public void appendExtras(NText text) {
		Joker.renderJokerNumbers(text, joker);
	}
	
	public boolean isRemovable(int index) {
		// An empty row can be removed only while other rows remain.
		return !isRowEmpty(index) || rows.size() > 1;
	}
	
	public boolean isRowEmpty(int index) {
		// Row 0 counts as non-empty when it has partners, even if it has no fixed numbers yet.
		return index == 0 && extraNumbers != null ? false : rows.get(index).length == 0;
	}

	/**
	 * Here drawId % 100 is treated as the week within the key; when weeks added to it stays below
	 * 52, the covered keys are drawId through drawId + weeks - 1. For example, with weeks = 5, the
	 * keys drawId to drawId + 4 match.
	 */
	public boolean isWithinWeeks(Date date, int weekId) {
		int drawId = drawIndex(date);
		if (drawId == weekId) return true;
		if (weeks == 1 || drawId > weekId) return false;
		if (drawId % 100 + weeks < 52) return drawId + weeks > weekId;
		// near the year end the week key wraps, so take the key of the last week's date
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// This moves ahead to the last covered week, 28 days later for five weeks, and compares
		// its key, so every key up to that one counts.
		cal.add(Calendar.DATE, weeks * 7 - 7);
		return drawIndex(cal.getTime()) >= weekId;
	}

	@Override
	public String serialize() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(extraNumbers != null ? "K5" : "L5");
		if (weeks== 5) buffer.append("5");

		if (extraNumbers != null) {
			buffer.append(",F");
			for (String number : rows.get(0)) {
				buffer.append(",").append(number);
			}
			buffer.append(",K");
			for (String number : extraNumbers) {
				buffer.append(",").append(number);
			}
		} else {
			for (int i = 0; i < rows.size(); i++) {
				if (i != 0) buffer.append(",");
				for (String number : rows.get(i)) {
					buffer.append(",").append(number);
				}
			}
		}
		if (joker != null) {
			buffer.append(",J").append(joker);
		}
		return buffer.toString();
	}

	@Override
	public void appendResult(Context context, NText text, Draw draw) {
		Joker.renderNumbers(context, text, draw, 0xff4caf50, R.string.otos, joker, weeks);
	}

	public void setJoker(String joker) {
		this.joker = joker;
	}

	public boolean isSimpleRow(int index) {
		// This is true only for a lone first row that holds at most three fixed numbers.
		return index == 0 && rows.size() == 1 && rows.get(0).length <= 3;
	}

	public void addRow() {
		rows.add(new String[0]);
	}

	public void removeRow(int index) {
		rows.remove(index);
		// The partners belong to row 0, so they are dropped along with it.
		if (index == 0) extraNumbers = null;
	}
	
	public String[] getExtraNumbers() {
		return extraNumbers;
	}

	public int getWeeks() {
		return weeks;
	}

	public void setWeeks(int weeks) {
		// The argument is an index into weekCounts, not a week count; any value outside 0 to 1
		// throws.
		this.weeks = weekCounts[weeks];
	}

	public String getJoker() {
		return joker;
	}

	public List<String[]> getRows() {
		return rows;
	}

	public boolean canAddRow() {
		// Partner mode allows only one row, and plain mode allows up to 6 rows, added only once
		// every existing row is full.
		return extraNumbers == null && rows.size() < 6 && isComplete();
	}

	public boolean isComplete() {
		// In partner mode the entry needs exactly one row and a (fixed, partner) pair listed in
		// ruleCodes; for example, 2 fixed numbers with 9 partners match 209. In plain mode every
		// row needs exactly 5 numbers.
		if (extraNumbers != null) {
			if (rows.size() != 1) return false;
			int row1c = rows.get(0).length;
			int row2c = extraNumbers.length;
			for (short ruleCode : ruleCodes) {
				if (row1c == ruleCode / 100 && row2c == ruleCode % 100) return true;
			}
			return false;
		} else {
			for (String[] row : rows) {
				if (row.length != 5) return false;
			}
			return true;
		}
	}
}
