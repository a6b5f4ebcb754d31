/*
 * Models one six-number lotto ticket: either plain rows of six numbers, or a single combined row
 * whose fixed numbers sit in picks.get(0) and whose combined numbers sit in extras. The string
 * constructor reads the text serialize writes, so the two must change together. That text is an L6
 * or K6 prefix, an optional 5 for five weeks, comma-separated fields and an optional J with six
 * joker characters. setRow, addRow and removeRow edit the rows, while isComplete, canAddRow,
 * getNumberCount and describeRules check sizes against the rules table of allowed fixed/combined
 * pairs.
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
import jalnero.lotto.net.HatosLottoDraw;
import jalnero.lotto.ui.NText;

public class HatosLotto extends Game {
    public static final int[] multipliers = { 1, 5 };
    public static final int[] multiplierLabels =
            { R.string.egyhetes, R.string.othetes };

    public static int drawNumberOf(Date date) {
        return findDrawKey(date, Calendar.SUNDAY, 17, 0, Calendar.SUNDAY, 14, 30);
    }

    private int multiplier;

    /**
     * For a combined ticket only row 0 is used and holds the fixed numbers; for a plain ticket
     * each entry is one row, kept as the strings parsed or set.
     */
    private List<String[]> picks;
    /**
     * Non-null is the only test for a combined ticket in this class; setRow stores null instead of
     * an empty array to keep that test meaningful.
     */
    String[] extras; /* only when one row and has extras */
    private String joker;

    public HatosLotto() {
        picks = new ArrayList<String[]>();
        picks.add(new String[0]);
        multiplier = 1;
    }

    /* fixed count * 100 + combined count */
    private final short[] rules = {
            7, 8, 9, 10, 11, 12, 107, 108, 109, 110, 111, 206, 207, 208, 209, 210, 211, 212, 213,
            305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 405, 406, 407, 408, 409, 410, 411,
            412, 413, 414, 415, 416, 417, 418, 540
        };

    /**
     * Throws RuntimeException unless data starts with K6 or L6; anything after a T field or after
     * the joker is never read.
     */
    public HatosLotto(String data) {
        Parser parser = new Parser(data);

        picks = new ArrayList<String[]>();
        boolean kotott = parser.consume("K6");
        if (!kotott && !parser.consume("L6"))
            throw new RuntimeException();
        multiplier = parser.consume("5") ? 5 : 1;
        parser.skipComma();
        if (kotott)
        {
            List<String> fix = new ArrayList<String>();
            List<String> kot = new ArrayList<String>();
            // Numbers count as fixed until a K field switches to combined, and an F field switches
            // back.
            boolean egyes = true;
            while (true)
            {
                // End of data or a T field ends the list; a J field reads the joker and ends it as
                // well.
                if (parser.atEnd() || parser.consume("T"))
                    break;
                if (parser.consume("J")) {
                    joker = parser.readSixChars();
                    break;
                }

                if (parser.consume("F"))
                    egyes = true;
                else if (parser.consume("K"))
                    egyes = false;
                else {
                    String number = parser.readNumber(1, 45);
                    if (egyes)
                        fix.add(number);
                    else
                        kot.add(number);
                }
                parser.skipComma();
            }
            // Both lists are stored even when empty, so a parsed K6 ticket always has non-null
            // extras, unlike setRow, which turns an empty array into null.
            picks.add(fix.toArray(new String[fix.size()]));
            extras = kot.toArray(new String[kot.size()]);
            return;
        }
        while (true)
        {
            if (parser.atEnd() || parser.consume("T"))
                return;
            if (parser.consume("J")) {
                joker = parser.readSixChars();
                return;
            }

            String[] numbers = new String[6];
            for (int i = 0; i < numbers.length; ++i)
            {
                numbers[i] = parser.readNumber(1, 45);
                parser.skipComma();
            }
            picks.add(numbers);
            /* rows are separated by an empty field */
            parser.skipComma();
        }
    }

    @Override
    public int countCombinations() {
        // A combined ticket counts binomial(combined count, 6 - fixed count), e.g. 2 fixed and 8
        // combined give binomial(8, 4); a plain ticket counts one per row. The weeks multiply the
        // total, so three plain rows on five weeks give 15.
        int combinations = 0;
        if (extras != null) {
            int sz1 = picks.get(0).length;
            int sz2 = extras.length;
            combinations += binomial(sz2, 6 - sz1);
        } else
            combinations = picks.size();
        return combinations * multiplier;
    }

    /**
     * From the current size of one side of row 0, returns the count for the other side from the
     * first rules entry that fits; with rules ascending, 2 fixed numbers give 6 (rule 206) and 8
     * combined numbers give 1 (rule 108, as r > 100 skips rule 8). No matching rule gives 0; other
     * rows, or the extra side of a plain ticket, give 6.
     */
    public int getNumberCount(int rowIndex, boolean extra) {
        if (rowIndex == 0 && (!extra || extras != null))
        {
            if (extra) {
                int sz = extras.length;
                for (short r : rules)
                    if (r > 100 && r % 100 == sz)
                        return r / 100;
            } else {
                int sz = picks.get(0).length;
                for (short r : rules)
                    if (r / 100 == sz)
                        return r % 100;
            }
            return 0;
        }
        return 6;
    }

    @Override
    public String getDrawName(Context context, Date date) {
        return Draw.formatDrawId(context, drawNumberOf(date));
    }

    /**
     * Asked about fixed numbers it lists the combined counts that pair with them, and the reverse
     * for combined numbers: 3 fixed gives 5 to 18 from rules 305 to 318, 8 combined gives 0, 1, 2,
     * 3, 4 from rules 8 to 408. Several rows, or no match, give the generic text.
     */
    public String describeRules(Resources resources, boolean extra) {
        if (picks.size() != 1)
            return getFormattedString(resources, R.string.hatosszabaly);
        int size;
        if (extra)
            size = extras != null ? extras.length : 0;
        else
            size = picks.get(0).length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rules.length; i++) {
            int fixed = rules[i] / 100;
            int combined = rules[i] % 100;
            if (size == (extra ? combined : fixed)) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(extra ? fixed : combined);
            }
        }
        return sb.length() == 0
            ? getFormattedString(resources, R.string.hatosszabaly)
            : getFormattedString(resources, extra ? R.string.szabalyfix
                    : R.string.szabalykombi, size, sb.toString());
    }

    /**
     * For row 0 the combined numbers are replaced too, and an empty extra array makes the ticket
     * plain again; rowIndex must exist and extra must be non-null for row 0.
     */
    public void setRow(int rowIndex, String[] row, String[] extra) {
        picks.set(rowIndex, row);
        if (rowIndex == 0)
            extras = extra.length == 0 ? null : extra;
    }

    /**
     * A non-null draw must be a HatosLottoDraw. Each row goes on its own line with numbers marked
     * against the draw, and combined numbers follow the last row after a bullet.
     */
    @Override
    public void appendDraw(Context context, NText text, Draw draw) {
        if (multiplier != 1)
            text.newLine().appendResourceText(context, R.string.othetes);

        int[] draws = draw != null ? ((HatosLottoDraw) draw).getNumbers() : null;
        for (String[] numbers : picks)
        {
            text.newLine();
            for (String number : numbers)
                text.appendMarked(number, draws).bold();
        }
        if (extras != null)
        {
            text.appendCharSequence(" \u2022 ");
            for (String number : extras)
                text.appendMarked(number, draws).bold();
        }
    }

    @Override
    public void appendExtras(NText text) {
        Joker.renderJokerNumbers(text, joker);
    }

    /**
     * False only for an empty row that is the sole row, so at least one row stays.
     */
    public boolean isRemovable(int rowIndex) {
        return !isEmptyRow(rowIndex) || picks.size() > 1;
    }

    /**
     * The date's own key always matches and a draw below it never does. With five weeks, when d %
     * 100 is 10, 15 < 52 holds and keys d+1 to d+4 match too. Otherwise the date is moved 7 *
     * multiplier - 7 days (28 for five weeks) and every key up to that date's key matches.
     */
    public boolean matchesDraw(Date date, int draw) {
        int d = drawNumberOf(date);
        if (d == draw)
            return true;
        if (multiplier == 1 || d > draw)
            return false;
        if ((d % 100) + multiplier < 52)
            return d + multiplier > draw;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, 7 * multiplier - 7);
        return drawNumberOf(c.getTime()) >= draw;
    }    

    /**
     * A five-week combined ticket with fixed 3, 7 and combined 10 to 14 becomes
     * K65,F,3,7,K,10,11,12,13,14; plain rows follow L6 with a doubled comma marking the empty
     * separator between rows, and ,J plus the joker ends either form.
     */
    @Override
    public String serialize() {
        StringBuffer b = new StringBuffer();
        b.append(extras != null ? "K6" : "L6");
        if (multiplier == 5)
            b.append("5");
        if (this.extras != null) {
            b.append(",F");
            for (String pick : picks.get(0)) {
                b.append(",");
                b.append(pick);
            }
            b.append(",K");
            for (String extra : extras) {
                b.append(",");
                b.append(extra);
            }
        } else
            for (int i = 0; i < picks.size(); i++) {
                if (i != 0)
                    b.append(",");
                for (String pick : picks.get(i)) {
                    b.append(",");
                    b.append(pick);
                }
            }
        if (joker != null) {
            b.append(",J");
            b.append(joker);
        }
        return b.toString();
    }

    @Override
    public void appendResult(Context context, NText text, Draw draw) {
        Joker.renderNumbers(context, text, draw, 0xfff44336, R.string.hatos,
                joker, multiplier);
    }

    public void setJoker(String joker) {
        this.joker = joker;
    }

    public boolean isSingleRowShort(int rowIndex) {
        return rowIndex == 0 && picks.size() == 1 && picks.get(0).length <= 5;
    }

    public void addRow() {
        picks.add(new String[0]);
    }

    /**
     * Row 0 of a combined ticket is never empty, even with no fixed numbers, because its combined
     * numbers remain.
     */
    public boolean isEmptyRow(int rowIndex) {
        return (rowIndex != 0 || extras == null) &&
                picks.get(rowIndex).length == 0;
    }

    /**
     * Removing row 0 also clears extras, which belong to that row; later rows shift down.
     */
    public void removeRow(int index) {
        picks.remove(index);
        if (index == 0)
            extras = null;
    }

    public String[] getExtras() {
        return extras;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplierIndex(int index) {
        multiplier = multipliers[index];
    }

    public String getJoker() {
        return joker;
    }

    public List<String[]> getPicks() {
        return picks;
    }

    /**
     * Only a plain ticket with fewer than six rows, each already holding six numbers, can grow.
     */
    public boolean canAddRow() {
        return extras == null && picks.size() < 6 && isComplete();
    }

    /**
     * A combined ticket needs exactly one row whose fixed and combined sizes match a rules entry,
     * e.g. 2 fixed with 8 combined (rule 208); a plain ticket needs six numbers in every row,
     * which a ticket with no rows also meets.
     */
    public boolean isComplete() {
        if (extras != null) {
            if (picks.size() != 1)
                return false;
            int length = picks.get(0).length;
            int extra = extras.length;
            for (short r : rules)
                if (length == r / 100 && extra == r % 100)
                    return true;
            return false;
        }
        for (String[] pick : picks)
            if (pick.length != 6)
                return false;
        return true;
    }
}
