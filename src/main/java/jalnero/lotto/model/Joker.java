/*
 * Supplies draw keys and rendering for the joker, a six-digit string carried by other tickets. It
 * holds no picks, so countCombinations returns 0 and serialize null, and its draw keys are those
 * of OtosLotto.drawIndex.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.Date;

import jalnero.lotto.R;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.JokerDraw;
import jalnero.lotto.ui.NText;

public class Joker extends Game {
    public static int drawNumberOf(Date date) {
        return OtosLotto.drawIndex(date);
    }

    public static boolean matchesDraw(Date date, int draw) {
        return drawNumberOf(date) == draw;
    }

    /**
     * Draws nothing unless joker has six characters. Digits are compared from the last position
     * backwards, stopping at the first mismatch, and only that trailing run is marked: joker
     * 123456 against drawn 9,9,9,4,5,6 marks 456. A non-null draw must be a JokerDraw with at
     * least six numbers.
     */
    public static void renderNumbers(Context context, NText text, Draw draw,
            int color, int gameName, String joker, int multiplier) {
        if (joker == null || joker.length() != 6)
            return;
        if (multiplier != 1)
            text.newLine().appendResourceText(context, R.string.othetes);
        int[] draws = draw != null ? ((JokerDraw) draw).getNumbers() : null;
        int matches = 0;
        if (draws != null)
            for (int i = 5; i >= 0 && draws[i] == joker.charAt(i) - '0'; --i)
                ++matches;
        text.newLine().appendIcon(context, R.raw.ic_game, color).appendText(" ");
        for (int i = 0; i < 6; ++i) {
            String d = String.valueOf(joker.charAt(i));
            text.appendNumber(d, 5 - i < matches).bold();
        }
    }

    public static void renderJokerNumbers(NText text, String joker) {
        if (joker == null || joker.length() != 6)
            return;
        text.newLine();
        for (int i = 0; i < 6; ++i)
            text.appendText(String.valueOf(joker.charAt(i)));
    }

    @Override
    public int countCombinations() {
        return 0;
    }

    @Override
    public String serialize() {
        return null;
    }

    @Override
    public String getDrawName(Context context, Date date) {
        return Draw.formatDrawId(context, drawNumberOf(date));
    }
}
