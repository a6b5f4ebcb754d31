/*
 * Supplies only the draw key and draw name for this game, passing Sunday 5:00 and Saturday 14:00
 * to findDrawKey; it holds no picks, so countCombinations returns 0 and serialize null.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import jalnero.lotto.net.Draw;

public class Luxor extends Game {
    public static int drawNumberOf(Date date) {
        return findDrawKey(date, Calendar.SUNDAY, 5, 0, Calendar.SATURDAY, 14, 0);
    }

    @Override
    public String getDrawName(Context context, Date date) {
        return Draw.formatDrawId(context, drawNumberOf(date));
    }

    @Override
    public int countCombinations() {
        return 0;
    }

    @Override
    public String serialize() {
        return null;
    }
}
