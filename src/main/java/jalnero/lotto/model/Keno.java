/*
 * Models one keno ticket: either plain rows stored in KN form, each with its own count of numbers
 * from 1 to 80 and its own row multiplier, or a single row whose picks.get(0) and extras are
 * stored together in KK form. rowMultipliers runs parallel to picks, and the constructors, addRow
 * and removeRow keep the two lists the same length. The ticket multiplier scales countCombinations
 * and, in matchesDraw, the span of covered draws. The string constructor reads the text serialize
 * writes, so both must change together.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.KenoDraw;
import jalnero.lotto.ui.NText;

public class Keno extends Game {
    public static final int[] multipliers = { 1, 2, 3, 4, 5, 6, 7, 14 };
    /**
     * Index-aligned with rowMultiplierLabels; setRowMultiplier stores the value and appendDraw
     * maps it back to a label through lookup.
     */
    public static final int[] rowMultiplierValues = { 1, 2, 3, 4, 5 };
    public static final int[] multiplierLabels = { R.string.nap1, R.string.nap2,
            R.string.nap3, R.string.nap4, R.string.nap5, R.string.nap6,
            R.string.nap7, R.string.nap14 };
    public static final int[] rowMultiplierLabels = { R.string.egyszeres,
            R.string.ketszeres, R.string.haromszoros, R.string.negyszeres,
            R.string.otszoros, };

    /**
     * Uses the current time when date is null. Up to the closing time (16:00 on Sunday, 19:00
     * otherwise) the key is that day's; from the rollover (17:30 on Sunday, 21:00 otherwise) it is
     * the next day's, and in between it is -1. The key is getWeekKey(c) * 10 plus a day digit,
     * Monday 1 to Sunday 7: Tuesday 21:15 gives Wednesday, digit 3, while Tuesday 20:00 gives -1.
     */
    public static int drawNumberOf(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null)
            c.setTime(date);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int min = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        boolean sun = dayOfWeek == Calendar.SUNDAY;
        if (min >= (sun ? 17 * 60 + 30 : 21 * 60)) {
            ++dayOfWeek;
            c.add(Calendar.DATE, 1);
        } else if (min > (sun ? 16 * 60 : 19 * 60))
            return -1;
        return getWeekKey(c) * 10 + (dayOfWeek + 5) % 7 + 1;
    }

    private List<String[]> picks;
    /**
     * One entry per row in picks, holding the multiplier value rather than an index.
     */
    private List<Integer> rowMultipliers;
    private int multiplier;
    String[] extras; /* only when one row and has extras */
    private String joker;

    public Keno() {
        picks = new ArrayList<String[]>();
        picks.add(new String[0]);
        rowMultipliers = new ArrayList<Integer>();
        rowMultipliers.add(1);
        multiplier = 1;
    }

    /**
     * Throws RuntimeException unless data starts with KN or KK. KK text gives the multiplier, the
     * row's count, the total count, the row multiplier, the row numbers and then the extras, and
     * throws when the counts disagree.
     */
    public Keno(String data) {
        Parser parser = new Parser(data);

        picks = new ArrayList<String[]>();
        rowMultipliers = new ArrayList<Integer>();
        boolean normal = parser.consume("KN");
        if (!normal && !parser.consume("KK"))
            throw new RuntimeException();

        // Read as a whole integer, so a 14-day multiplier is read in one piece.
        this.multiplier = parser.readInt();
        parser.skipComma();

        if (!normal) {
            int ksize = parser.readInt();
            parser.skipComma();
            int size = parser.readInt();
            parser.skipComma();
            rowMultipliers.add(parser.readInt());

            String[] numbers = new String[ksize];
            for (int j = 0; j < ksize; ++j) {
                parser.skipComma();
                numbers[j] = parser.readNumber(1, 80);
            }

            List<String> fix = new ArrayList<String>();
            while (true) {
                parser.skipComma();
                if (parser.atEnd() || parser.consume("T"))
                    break;
                if (parser.consume("J")) {
                    joker = parser.readSixChars();
                    break;
                }
                fix.add(parser.readNumber(1, 80));
            }

            picks.add(numbers);
            extras = fix.toArray(new String[fix.size()]);
            if (ksize + extras.length != size)
                throw new RuntimeException();
            return;
        }
        while (true) {
            if (parser.atEnd() || parser.consume("T"))
                return;
            if (parser.consume("J")) {
                joker = parser.readSixChars();
                return;
            }

            int size = parser.readInt();
            parser.skipComma();
            rowMultipliers.add(parser.readInt());

            String[] numbers = new String[size];
            for (int j = 0; j < size; ++j) {
                parser.skipComma();
                numbers[j] = parser.readNumber(1, 80);
            }

            picks.add(numbers);
            // This comma ends the row's last number; the next one is the separator below.
            parser.skipComma();
            /* rows are separated by an empty field */
            parser.skipComma();
        }
    }

    @Override
    public int countCombinations() {
        // KK counts the row multiplier times binomial(all numbers, row numbers), e.g. 2 row
        // numbers and 3 extras give rowMultipliers.get(0) * binomial(5, 2). KN sums the row
        // multipliers, so rows at 1 and 3 give 4, which 14 days turn into 56.
        int combinations = 0;
        if (extras != null) {
            int sz = picks.get(0).length;
            combinations += rowMultipliers.get(0)
                    * binomial(sz + extras.length, sz);
        } else {
            int sz = picks.size();
            for (int i = 0; i < sz; ++i)
                combinations += rowMultipliers.get(i);
        }
        return combinations * multiplier;
    }

    public int getRowMultiplier(int rowIndex) {
        return rowMultipliers.get(rowIndex);
    }

    /**
     * For row 0 returns 10 minus the current size of the side asked for, extras when extra is true
     * and the row's own numbers otherwise, so 3 extras give 7; other rows get 10.
     */
    public int getNumberCount(int rowIndex, boolean extra) {
        if (rowIndex == 0) {
            int size;
            if (extra)
                size = extras == null ? 0 : extras.length;
            else
                size = picks.get(0).length;
            return 10 - size;
        }
        return 10;
    }

    @Override
    public String getDrawName(Context context, Date date) {
        return Draw.formatDrawDate(context, drawNumberOf(date));
    }

    /**
     * rowMultipliers is left unchanged; an empty extra array on row 0 makes the ticket plain
     * again, and extra must be non-null there.
     */
    public void setRow(int rowIndex, String[] row, String[] extra) {
        picks.set(rowIndex, row);
        if (rowIndex == 0)
            extras = extra.length == 0 ? null : extra;
    }

    /**
     * A non-null draw must be a KenoDraw. Multiplier labels are found by value, a row's own label
     * shows only when its multiplier is not 1, and extras follow each row after a bullet.
     */
    @Override
    public void appendDraw(Context context, NText text, Draw draw) {
        if (multiplier != 1)
            text.newLine().appendResourceText(context, lookup(multipliers, multiplierLabels, multiplier));

        int[] draws = draw != null ? ((KenoDraw) draw).getNumbers() : null;
        for (int i = 0; i < picks.size(); ++i) {
            String[] numbers = picks.get(i);
            int multi = rowMultipliers.get(i);
            text.newLine();
            for (String number : numbers)
                text.appendMarked(number, draws).bold();
            if (extras != null) {
                text.appendCharSequence(" \u2022 ");
                for (String number : extras)
                    text.appendMarked(number, draws).bold();
            }
            if (multi != 1)
                text.newLine().appendResourceText(context, lookup(rowMultiplierValues, rowMultiplierLabels, multi));
        }
    }

    @Override
    public void appendExtras(NText text) {
        Joker.renderJokerNumbers(text, joker);
    }

    /**
     * Matches the key of date itself, never a draw below it, and with a multiplier above 1 every
     * later key up to that of the last covered day, reached by moving multiplier - 1 days from the
     * first covered day.
     */
    public boolean matchesDraw(Date date, int draw) {
        int d = drawNumberOf(date);
        if (d == draw)
            return true;
        if (multiplier == 1 || d > draw)
            return false;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Counted from noon of the first covered day, clear of the cut-offs: they differ on
        // Sundays, so the purchase time moved by days could pass one or fall in a closed window.
        c.set(Calendar.HOUR_OF_DAY, 12);
        // Noon having another key means date lay past the rollover or in the closed window (d is
        // -1), so coverage starts the next day.
        if (drawNumberOf(c.getTime()) != d)
            c.add(Calendar.DATE, 1);
        c.add(Calendar.DAY_OF_MONTH, multiplier - 1);
        return drawNumberOf(c.getTime()) >= draw;
    }

    /**
     * Gives KK2,2,3,3,5,9,12 for multiplier 2, row multiplier 3, row numbers 5, 9 and extra 12,
     * and KN1,2,1,5,9,,1,1,7 for two plain rows, the doubled comma being the separator field.
     */
    @Override
    public String serialize() {
        StringBuffer b = new StringBuffer();
        if (this.extras != null) {
            b.append("KK");
            b.append(multiplier);
            b.append(",");
            int ksize = picks.get(0).length;
            b.append(ksize);
            b.append(",");
            b.append(ksize + extras.length);
            b.append(",");
            b.append(rowMultipliers.get(0));
            for (String number : picks.get(0)) {
                b.append(",");
                b.append(number);
            }
            for (String extra : extras) {
                b.append(",");
                b.append(extra);
            }
        } else {
            b.append("KN");
            b.append(multiplier);
            for (int i = 0, sz = picks.size(); i < sz; ++i) {
                b.append(i == 0 ? "," : ",,");
                b.append(picks.get(i).length);
                b.append(",");
                b.append(rowMultipliers.get(i));
                for (String number : picks.get(i)) {
                    b.append(",");
                    b.append(number);
                }
            }
        }
        if (joker != null) {
            b.append(",J");
            b.append(joker);
        }
        return b.toString();
    }

    public void setRowMultiplier(int rowIndex, int index) {
        // Stores the row multiplier, not the index.
        rowMultipliers.set(rowIndex, rowMultiplierValues[index]);
    }

    @Override
    public void appendResult(Context context, NText text, Draw draw) {
        Joker.renderNumbers(context, text, draw, 0xff009688, R.string.keno,
                joker, 1);
    }

    public void setJoker(String joker) {
        this.joker = joker;
    }

    public boolean isRowDeletable(int rowIndex) {
        return !isEmptyRow(rowIndex) || picks.size() > 1;
    }

    /**
     * Adds a row multiplier of 1 with each row so the two lists stay parallel.
     */
    public void addRow() {
        picks.add(new String[0]);
        rowMultipliers.add(1);
    }

    public boolean isSimple(int rowIndex) {
        return rowIndex == 0 && picks.size() == 1 && picks.get(0).length <= 9;
    }

    public boolean isEmptyRow(int rowIndex) {
        return (rowIndex != 0 || extras == null) &&
                picks.get(rowIndex).length == 0;
    }

    public String[] getExtras() {
        return extras;
    }

    public int getMultiplier() {
        return multiplier;
    }

    /**
     * Also drops that row's multiplier, and clears extras when row 0 goes.
     */
    public void removeRow(int index) {
        picks.remove(index);
        if (index == 0)
            extras = null;
        rowMultipliers.remove(index);
    }

    public String getJoker() {
        return joker;
    }

    public void setMultiplierIndex(int index) {
        multiplier = multipliers[index];
    }

    public List<String[]> getPicks() {
        return picks;
    }    

    /**
     * Only a plain ticket with fewer than three complete rows can grow.
     */
    public boolean canAddRow() {
        return extras == null && picks.size() < 3 && isComplete();
    }

    /**
     * A combined ticket needs one row with at least one row number and at most 10 numbers in all;
     * each plain row needs 1 to 10 numbers.
     */
    public boolean isComplete() {
        if (extras != null) {
            if (picks.size() != 1)
                return false;
            int a = picks.get(0).length;
            return a > 0 && a + extras.length <= 10;
        }
        for (String[] pick : picks) {
            int a = pick.length;
            if (a == 0 || a > 10)
                return false;
        }
        return true;
    }
}
