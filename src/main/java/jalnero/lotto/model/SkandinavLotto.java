/*
 * Models an entry of rows of seven numbers from 1 to 35, played for 1 or 5 weeks, with an optional
 * joker string. The string constructor reads the "LS" form that serialize writes, with rows split
 * by a double comma and the joker after "J". The draw supplies fourteen numbers in two sets of
 * seven, and appendDraw marks each row against whichever set it matches more often. isWithinWeeks
 * uses drawIndex to decide whether a week key falls within the weeks the entry covers.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.SkandinavLottoDraw;
import jalnero.lotto.ui.NText;

public class SkandinavLotto extends Game {
	/**
	 * setWeeks stores weekCounts[index], so index 1 means five weeks; weekLabelIds has the same
	 * order.
	 */
	public static final int[] weekCounts = { 1, 5 };
	public static final int[] weekLabelIds = { R.string.egyhetes, R.string.othetes };
	
	private List<String[]> rows;
	private int weeks;
	private String joker;
	
	public SkandinavLotto() {
		rows = new ArrayList<String[]>();
		rows.add(new String[0]);
		weeks = 1;
	}
	
	public SkandinavLotto(String ls) {
		Parser parser = new Parser(ls);
		if (!parser.consume("LS")) throw new RuntimeException();
		// A "5" straight after "LS" marks five weeks.
		weeks = parser.consume("5") ? 5 : 1;
		rows = new ArrayList<String[]>();
		while (true) {
			parser.skipComma();
			if (parser.atEnd()) return;
			if (parser.consume("T")) return;
			// Only the "J" path breaks out to read the joker, while end of input or "T" returns
			// with joker still null.
			if (parser.consume("J")) break;
			// Each row takes exactly seven numbers.
			String[] row = new String[7];
			for (int i = 0; i < row.length; i++) {
				row[i] = parser.readNumber(1, 35);
				parser.skipComma();
			}
			rows.add(row);
		}
		joker = parser.readSixChars();
	}
	
	public static int drawIndex(Date date) {
		// Passes Wednesday 21:30 and Wednesday 18:00 to findDrawKey.
		return findDrawKey(date, Calendar.WEDNESDAY, 21, 30, Calendar.WEDNESDAY, 18, 0);
	}
	
	@Override
	public int countCombinations() {
		// There is one bet per row per week.
		return rows.size() * weeks;
	}
	
	@Override
	public String getDrawName(Context context, Date date) {
		return Draw.formatDrawId(context, drawIndex(date));
	}
	
	public void setRow(int index, String[] numbers) {
		rows.set(index, numbers);
	}

	@Override
	public void appendDraw(Context context, NText text, Draw draw) {
		if (weeks != 1) {
			text.appendNewline().appendResourceText(context, R.string.othetes);
		}
		int[] drawNumbers = null, drawN1 = null, drawN2 = null;
		if (draw != null) {
			drawNumbers = ((SkandinavLottoDraw) draw).getNumbers();
		}
		if (drawNumbers != null) {
			// The first fourteen draw values are split into two sets of seven, so the draw must
			// hold at least fourteen numbers.
			drawN1 = new int[7];
			System.arraycopy(drawNumbers, 0, drawN1, 0, 7);
			drawN2 = new int[7];
			System.arraycopy(drawNumbers, 7, drawN2, 0, 7);
		}
		for (String[] row : rows) {
			text.appendNewline();
			int[] matches = new int[2];
			// For each row, this counts hits in each set: j / 7 is 0 for the first seven draw
			// values and 1 for the next seven.
			if (drawNumbers != null) for (String number : row) for (int j = 0; j < 14; j++) {
				if (number.equals(String.valueOf(drawNumbers[j]))) {
					matches[j / 7]++;
				}
			}
			for (String number : row) {
				// A tie goes to the first set, so 3 hits in each set mark the row against the
				// first.
				text.appendMarked(number, matches[0] >= matches[1] ? drawN1 : drawN2).bold();
			}
		}
	}
	
	@Override
	public void appendExtras(NText text) {
		Joker.renderJokerNumbers(text, joker);
	}
	
	public boolean isRemovable(int index) {
		return !isRowEmpty(index) || rows.size() > 1;
	}
	
	public boolean isWithinWeeks(Date date, int weekId) {
		int drawId = drawIndex(date);
		if (drawId == weekId) return true;
		if (weeks == 1 || drawId > weekId) return false;
		// This works the same way as in OtosLotto: within a year, keys from drawId to drawId +
		// weeks - 1 count.
		if (drawId % 100 + weeks < 52) return drawId + weeks > weekId;
		// near the year end the week key wraps, so take the key of the last week's date
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, weeks * 7 - 7);
		return drawIndex(cal.getTime()) >= weekId;
	}

	@Override
	public String serialize() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("LS");
		if (weeks== 5) buffer.append("5");
		for (int i = 0; i < rows.size(); i++) {
			if (i != 0) buffer.append(",");
			for (String number : rows.get(i)) {
				buffer.append(",").append(number);
			}
		}
		if (joker != null) {
			buffer.append(",J").append(joker);
		}
		return buffer.toString();
	}
	
	@Override
	public void appendResult(Context context, NText text, Draw draw) {
		Joker.renderNumbers(context, text, draw, 0xff2196f3, R.string.skandinav, joker, weeks);
	}

	public void setJoker(String joker) {
		this.joker = joker;
	}

	public boolean isRowEmpty(int index) {
		return rows.get(index).length == 0;
	}

	public void addRow() {
		rows.add(new String[0]);
	}

	public void removeRow(int index) {
		rows.remove(index);
	}

	public int getWeeks() {
		return weeks;
	}

	public void setWeeks(int weeks) {
		this.weeks = weekCounts[weeks];
	}

	public String getJoker() {
		return joker;
	}

	public List<String[]> getRows() {
		return rows;
	}

	public boolean canAddRow() {
		// At most 6 rows are allowed, and a new one only once every row has all seven numbers.
		return rows.size() < 6 && isComplete();
	}

	public boolean isComplete() {
		for (String[] row : rows) {
			if (row.length != 7) return false;
		}
		return true;
	}
}
