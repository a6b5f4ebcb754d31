/*
 * Models an entry of rows, each with eight main numbers from 1 to 20, one or more bonus numbers
 * from 1 to 4 and its own repeat factor, plus a stake shared by all rows. rows and repeats are
 * parallel lists that addRow and removeRow keep in step, so index i of one belongs to index i of
 * the other. The string constructor reads the form serialize writes: "PT" and the stake, then for
 * each row its repeat, eight numbers, "B" and the bonus numbers, with rows split by a double
 * comma. setStake and setRepeat take indexes into amounts and repeatFactors, and lookup maps the
 * stored values back to their labels by position.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.net.Draw;
import jalnero.lotto.ui.NText;

public class Putto extends Game {
	/**
	 * This table and the next line up position by position with the two label arrays below them.
	 */
	public static final int[] amounts = { 1, 2, 5, 10, 20, 50 };
	public static final int[] repeatFactors = { 1, 2, 3, 4, 5 };
	public static final int[] amountLabelIds = { R.string.sorsol1, R.string.sorsol2, R.string.sorsol5, R.string.sorsol10, R.string.sorsol20, R.string.sorsol50 };
	public static final int[] repeatLabelIds = { R.string.egyszeres, R.string.ketszeres, R.string.haromszoros, R.string.negyszeres, R.string.otszoros };

	/**
	 * Each entry is a pair of arrays: [0] holds the main numbers and [1] holds the bonus numbers.
	 */
	private List<String[][]> rows;
	private List<Integer> repeats;
	private int stake;

	public Putto() {
		rows = new ArrayList<String[][]>();
		// Both arrays start empty rather than null, so the length checks in isRowEmpty and
		// isComplete work right away.
		rows.add(new String[2][0]);
		repeats = new ArrayList<Integer>();
		repeats.add(1);
		stake = 1;
	}

	public Putto(String putto) {
		Parser parser = new Parser(putto);
		if (parser.consume("PT")) {
			// The stake is read as a plain integer and is not checked against amounts.
			stake = parser.readInt();
			parser.skipComma();
		} else {
			throw new RuntimeException();
		}
		rows = new ArrayList<String[][]>();
		repeats = new ArrayList<Integer>();
		while (true) {
			if (parser.atEnd()) break;
			if (parser.consume("T")) break;
			repeats.add(parser.readInt());
			parser.skipComma();
			// Each row takes exactly eight main numbers, followed by a required "B" marker.
			String[] mainNumbers = new String[8];
			for (int i = 0; i < mainNumbers.length; i++) {
				mainNumbers[i] = parser.readNumber(1, 20);
				parser.skipComma();
			}
			if (parser.consume("B")) {
				parser.skipComma();
			} else {
				throw new RuntimeException();
			}
			List<String> bonusNumbers = new ArrayList<String>();
			// a second comma starts the next row, the end of input finishes parsing
			boolean last;
			while (true) {
				bonusNumbers.add(parser.readNumber(1, 4));
				parser.skipComma();
				// The first skipComma takes the comma after a bonus number, so a second comma
				// found here is the row separator, for example ",3,,2," ends one row and starts
				// the next with repeat 2.
				if (parser.skipComma()) {
					last = false;
					break;
				}
				// Anything else is read as one more bonus number of the same row.
				if (parser.atEnd() || parser.consume("T")) {
					last = true;
					break;
				}
			}
			rows.add(new String[][] { mainNumbers, bonusNumbers.toArray(new String[bonusNumbers.size()]) });
			if (last) return;
		}
	}

	public static int drawIndex(Date date) {
		// The draw window runs from 7:00 to 22:00 on days other than Sunday, and from 8:00 to
		// 20:30 on Sunday.
		return computeDrawIndex(date, 7, 0, 22, 0, 8, 0, 20, 30);
	}

	private static int computeDrawIndex(Date date, int workStartHour, int workStartMinute, int workEndHour, int workEndMinute, int sundayStartHour, int sundayStartMinute, int sundayEndHour, int sundayEndMinute) {
		Calendar cal = Calendar.getInstance();
		if (date != null) cal.setTime(date);
		boolean work = cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
		int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		// The start time is inclusive and the end time exclusive, so 22:00 on a weekday gives -1.
		if (minutes < (work ? workStartHour * 60 + workStartMinute : sundayStartHour * 60 + sundayStartMinute) ||
			minutes >= (work ? workEndHour * 60 + workEndMinute : sundayEndHour * 60 + sundayEndMinute)) {
			return -1;
		} else {
			// (DAY_OF_WEEK + 5) % 7 + 1 renumbers the days so that Monday is 1 and Sunday is 7:
			// Monday (2) gives 7 % 7 + 1 = 1, and Sunday (1) gives 6 + 1 = 7. The day fills the
			// last digit, and the week key goes above it.
			return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 + getWeekKey(cal) * 10;
		}
	}

	public static boolean isDrawOn(Date date, int draw) {
		return drawIndex(date) == draw;
	}

	@Override
	public int countCombinations() {
		int count = 0;
		for (int i = 0, iEnd = rows.size(); i < iEnd; i++) {
			// Only the bonus numbers and repeats count: rows with 2 bonus numbers at repeat 3 and
			// 1 bonus number at repeat 1, at a stake of 5, give (6 + 1) * 5 = 35.
			count += rows.get(i)[1].length * repeats.get(i);
		}
		return count * stake;
	}
	
	public int getRepeat(int index) {
		return repeats.get(index);
	}
	
	@Override
	public String getDrawName(Context context, Date date) {
		return Draw.formatDrawDate(context, drawIndex(date));
	}

	public void setNumbers(int rowIndex, boolean main, String[] numbers) {
		rows.get(rowIndex)[main ? 0 : 1] = numbers;
	}

	@Override
	public void appendDraw(Context context, NText text, Draw draw) {
		// A label is shown only for a stake other than 1, found by the stake's position in
		// amounts.
		if (stake != 1) {
			text.appendNewline().appendResourceText(context, lookup(amounts, amountLabelIds, stake));
		}
		for (int i = 0; i < rows.size(); i++) {
			String[][] row = rows.get(i);
			int repeat = repeats.get(i);
			text.appendNewline();
			for (int j = 0; j < row.length; j++) {
				if (j != 0) text.appendText((CharSequence) " • ");
				for (String number : row[j]) {
					text.appendText(number).bold();
				}
			}
			if (repeat != 1) {
				text.appendNewline().appendResourceText(context, lookup(repeatFactors, repeatLabelIds, repeat));
			}
		}
	}

	@Override
	public String serialize() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PT").append(stake);
		for (int i = 0, iEnd = rows.size(); i < iEnd; i++) {
			// The first row follows a single comma and each later row a double comma, as the
			// constructor expects; stake 2 gives "PT2,1," then the eight numbers, ",B" and the
			// bonus numbers.
			buffer.append(i == 0 ? "," : ",,").append(repeats.get(i));
			for (String number : rows.get(i)[0]) {
				buffer.append(',').append(number);
			}
			buffer.append(",B");
			for (String number : rows.get(i)[1]) {
				buffer.append(',').append(number);
			}
		}
		return buffer.toString();
	}

	public void setRepeat(int index, int repeat) {
		// The argument is an index into repeatFactors, so 0 stores 1 and 4 stores 5.
		repeats.set(index, repeatFactors[repeat]);
	}

	public boolean isRemovable(int index) {
		return !isRowEmpty(index) || rows.size() > 1;
	}
	
	public void addRow() {
		rows.add(new String[2][0]);
		repeats.add(1);
	}

	public boolean isRowEmpty(int index) {
		String[][] row = rows.get(index);
		return row[0].length == 0 && row[1].length == 0;
	}

	public int getStake() {
		return stake;
	}

	public void removeRow(int index) {
		rows.remove(index);
		repeats.remove(index);
	}

	public List<String[][]> getRows() {
		return rows;
	}

	public void setStake(int stake) {
		// The argument is an index into amounts, so 3 stores a stake of 10.
		this.stake = amounts[stake];
	}

	public boolean canAddRow() {
		// A row can be added only while there are fewer than 4 rows and every existing row is
		// complete.
		return rows.size() < 4 && isComplete();
	}

	public boolean isComplete() {
		// Each row needs all eight main numbers and at least one bonus number.
		for (String[][] row : rows) {
			if (row[0].length != 8) return false;
			if (row[1].length == 0) return false;
		}
		return true;
	}
}
