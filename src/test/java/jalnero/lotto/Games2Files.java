package jalnero.lotto;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Writes the draw files of Puttó, Totó, Góltotó, Luxor and Joker in the layout Draw.loadFile reads
 */
class Games2Files {
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    static void draw(File folder, String name, long from, int id, long next, long prize, Body body) throws IOException {
        try(DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, name + "draw.db")))) {
            out.writeLong(from);
            out.writeInt(id);
            out.writeLong(next);
            body.write(out);
            out.writeLong(prize);
        }
    }

    /** Pairs of count and prize; a prize follows only a non-zero count */
    static void tiers(DataOutputStream out, long... pairs) throws IOException {
        for(int i = 0; i < pairs.length; i += 2) {
            out.writeInt((int) pairs[i]);
            if(pairs[i] != 0)
                out.writeLong(pairs[i + 1]);
        }
    }

    static void strings(DataOutputStream out, String prefix) throws IOException {
        for(int i = 0; i < 28; i++)
            out.writeUTF(prefix + i);
    }

    static void bytes(DataOutputStream out, int... values) throws IOException {
        for(int value : values)
            out.writeByte(value);
    }

    /** @return The day at the hour in CET, at least a day ahead (or back, for negative days) */
    static long day(int days, int weekday, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while(c.get(Calendar.DAY_OF_WEEK) != weekday)
            c.add(Calendar.DAY_OF_MONTH, days > 0 ? 1 : -1);
        return c.getTimeInMillis();
    }

    static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }
}
