/*
 * Models a ticket of 14 matches, with tips drawn from "1", "X" and "2"; each row is a String[14][]
 * holding one array of tips per match. The ticket is either several rows with one tip per match,
 * written as "TO", or a single row with several tips for some matches, written as "TK".
 * hasMultiSelect decides which form serialize uses and whether appendDraw separates the matches.
 * drawIndex gives each week two draw keys, ending in 1 and in 2.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalnero.lotto.net.Draw;
import jalnero.lotto.net.TotoDraw;
import jalnero.lotto.ui.NText;

public class Toto extends Game {
	private List<String[][]> rows;
	
	public Toto() {
		rows = new ArrayList<String[][]>();
		// The ticket starts with one row of 14 empty tip arrays.
		rows.add(new String[14][0]);
	}
	
	Toto(String toto) {
		Parser parser = new Parser(toto);
		rows = new ArrayList<String[][]>();
		if (parser.consume("TO")) {
			while (true) {
				parser.skipComma();
				if (parser.atEnd()) return;
				if (parser.consume("T")) return;
				// Each "TO" row is a run of tip characters, and the first 14 are spread one per
				// match.
				String[] jeltippek = parser.readCharsFrom("1X2");
				String[][] sor = new String[14][1];
				for (int mérkőzés = 0; mérkőzés < 14; mérkőzés++) {
					sor[mérkőzés][0] = jeltippek[mérkőzés];
				}
				rows.add(sor);
				parser.skipComma();
			}
		} else if (parser.consume("TK")) {
			// A "TK" ticket holds exactly 14 comma-led groups, each listing one match's tips; for
			// example, ",1X" plays both 1 and X.
			String[][] selections = new String[14][];
			for (int i = 0; i < 14; i++) {
				parser.skipComma();
				selections[i] = parser.readCharsFrom("1X2");
			}
			rows.add(selections);
		} else {
			throw new RuntimeException();
		}
	}
	
	public static int drawIndex(Date date) {
		// This tries the Monday 5:00 and Wednesday 19:45 pair first and appends 1; failing that,
		// it tries the Thursday 5:00 and Saturday 15:15 pair and appends 2; it returns -1 if
		// neither gives a key.
		int codeHétközi = findDrawKey(date, Calendar.MONDAY, 5, 0, Calendar.WEDNESDAY, 19, 45);
		if (codeHétközi != -1) return codeHétközi * 10 + 1;
		int codeHetvégi = findDrawKey(date, Calendar.THURSDAY, 5, 0, Calendar.SATURDAY, 15, 15);
		if (codeHetvégi != -1) return codeHetvégi * 10 + 2;
		return -1;
	}
	
	public static boolean isDrawOn(Date date, int draw) {
		return drawIndex(date) == draw;
	}
	
	private boolean hasMultiSelect() {
		// Only a single-row ticket can count as multi-select, and it does so when any match has
		// more than one tip.
		if (rows.size() == 1)
		for (String[] column : rows.get(0)) {
			if (column.length > 1) return true;
		}
		return false;
	}
	
	@Override
	public int countCombinations() {
		// Each of several rows counts as one combination; a single row gives the product of its
		// tip counts, so two matches with 2 tips and one with 3 give 12, and any empty match gives
		// 0.
		if (rows.size() > 1) return rows.size();
		int count = 1;
		for (int i = 0; i < 14; i++) {
			count *= rows.get(0)[i].length;
		}
		return count;
	}
	
	public boolean isRemovable(int index) {
		return !isRowEmpty(index) || rows.size() > 1;
	}
	
	@Override
	public String getDrawName(Context context, Date date) {
		return Draw.formatTotoDrawId(context, drawIndex(date));
	}

	public void setSelection(int row, int column, String[] selection) {
		rows.get(row)[column] = selection;
	}
	
	@Override
	public void appendDraw(Context context, NText text, Draw draw) {
		boolean multiSelect = hasMultiSelect();
		char[] results = null;
		if (draw != null) {
			results = ((TotoDraw) draw).getSymbols();
		}
		for (String[][] sor : rows) {
			text.appendNewline();
			for (int mérkőzés = 0; mérkőzés < 14; mérkőzés++) {
				if (multiSelect) {
					// Separators appear only in multi-select mode, where a match can show several
					// tips.
					if (mérkőzés != 0) text.appendText((CharSequence) " • ");
				}
				for (String tipp : sor[mérkőzés]) {
					// A tip is marked when the draw's symbol for that match equals its character.
					text.appendNumber(tipp, results != null && results[mérkőzés] == tipp.charAt(0));
				}
			}
		}
	}
	
	public boolean isRowEmpty(int index) {
		String[][] row = rows.get(index);
		for (int mérkozés = 0; mérkozés < 14; mérkozés++) {
			if (row[mérkozés].length != 0) return false;
		}
		return true;
	}

	@Override
	public String serialize() {
		StringBuffer buffer = new StringBuffer();
		// Multi-select writes "TK"; otherwise "TO" writes column[0] of each match, so every match
		// must hold a tip before serializing.
		if (hasMultiSelect()) {
			buffer.append("TK");
			for (int i = 0; i < 14; i++) {
				buffer.append(",");
				for (String selection : rows.get(0)[i]) {
					buffer.append(selection);
				}
			}
		} else {
			buffer.append("TO");
			for (int i = 0; i < rows.size(); i++) {
				buffer.append(i == 0 ? "," : ",,");
				for (String[] column : rows.get(i)) {
					buffer.append(column[0]);
				}
			}
		}
		return buffer.toString();
	}

	public void addRow() {
		rows.add(new String[14][0]);
	}

	public void removeRow(int index) {
		rows.remove(index);
	}

	public boolean canAddRow() {
		// A row can be added only while there are fewer than 4 rows and every match of every row
		// has exactly one tip.
		if (rows.size() >= 4) return false;
		for (String[][] row : rows) for (String[] column : row) {
			if (column.length != 1) return false;
		}
		return true;
	}

	public boolean isComplete() {
		for (int i = 0, iEnd = rows.size(); i < iEnd; i++) {
			String[][] row = rows.get(i);
			int count = 1;
			for (String[] column : row) {
				count *= column.length;
			}
			// A lone row must give at least 2 combinations, so one tip per match is not enough;
			// with several rows, each row must give exactly 1.
			if (iEnd == 1 ? count < 2 : count != 1) return false;
		}
		return true;
	}
}
