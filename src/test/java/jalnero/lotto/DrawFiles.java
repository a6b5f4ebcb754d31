/*
 * Writes the binary files the app reads with DataOutputStream, so ints, longs, chars and UTF
 * strings come out big-endian and at fixed widths. write lays down from, drawId and next, then the
 * body from a Body callback, then a trailing prize. body, tiers, strings and bytes are the pieces
 * that callers combine into those callbacks. day and at compute CET instants for the times stored
 * in the files.
 */
package jalnero.lotto;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Writes draw files ({@code <name>draw.db}, in the layout Draw.loadFile and readBody read) and
 * archives ({@code <game>archive.db}, gzip)
 */
class DrawFiles {
    /**
     * Writes a file's contents, and any IOException passes through to the caller of writeFile.
     */
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Writes a file, gzip-compressed when gzip is set (archives), plain otherwise (draw files)
     */
    static File writeFile(File file, boolean gzip, Body body) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // Closing the DataOutputStream also closes the gzip stream and the file. The close is also
        // what writes the gzip trailer the archive reader needs.
        try(DataOutputStream data = new DataOutputStream(gzip ? new GZIPOutputStream(out) : out)) {
            body.write(data);
        }
        return file;
    }

    static File write(File folder, String name, long from, int drawId, long next, long prize, Body body)
            throws IOException {
        // The name gets draw.db appended, and a draw file is always written uncompressed.
        return writeFile(new File(folder, name + "draw.db"), false, out -> {
            out.writeLong(from);
            out.writeInt(drawId);
            out.writeLong(next);
            body.write(out);
            // The prize follows whatever the body wrote, so it sits at the very end of the file.
            out.writeLong(prize);
        });
    }

    /** Key and date ints, numbers as bytes, count and prize pairs (a 0 count has no prize) */
    static Body body(int key, int date, int[] numbers, long... tiers) {
        return out -> {
            out.writeInt(key);
            out.writeInt(date);
            bytes(out, numbers);
            tiers(out, tiers);
        };
    }

    /**
     * Writes a Totó (symbols 14, tiers 5) or Góltotó (28, 3) draw file with sales open: labels
     * "a0".."a27", team names "t0".."t27", all symbols '1', no prizes won
     */
    static void totoDraw(File folder, String name, int symbols, int tiers) throws IOException {
        long now = System.currentTimeMillis();
        // One hour before and one day after the current clock, both measured when the call runs.
        write(folder, name, now - 3600000L, 202512, now + 86400000L, 0, out -> {
            strings(out, "a");
            out.writeInt(202511);
            out.writeInt(20250101);
            strings(out, "t");
            // writeChar writes each symbol as two bytes.
            for(int i = 0; i < symbols; i++)
                out.writeChar('1');
            // One 0 count per tier; following the tiers rule, no prize follows a 0 count.
            for(int i = 0; i < tiers; i++)
                out.writeInt(0);
        });
    }

    /** Pairs of count and prize; a prize follows only a non-zero count */
    static void tiers(DataOutputStream out, long... pairs) throws IOException {
        for(int i = 0; i < pairs.length; i += 2) {
            // The count is narrowed to int. For example, tiers(out, 1, 500, 0, 0) writes int 1,
            // long 500 and int 0, and the second prize is skipped.
            out.writeInt((int) pairs[i]);
            if(pairs[i] != 0)
                out.writeLong(pairs[i + 1]);
        }
    }

    static void strings(DataOutputStream out, String prefix) throws IOException {
        // Always 28 strings, whatever the game, and writeUTF puts a two-byte length before each
        // one.
        for(int i = 0; i < 28; i++)
            out.writeUTF(prefix + i);
    }

    static void bytes(DataOutputStream out, int... values) throws IOException {
        for(int value : values)
            out.writeByte(value);
    }

    /** @return The day at the hour in CET, at least a day ahead (or back, for negative days) */
    static long day(int days, int weekday, int hour) {
        // Moves days away from today, sets the hour with minutes and below cleared, then steps one
        // day at a time until the weekday matches. The step goes forward for positive days and
        // back otherwise, so days 0 searches backward from today.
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
        // The month is 1-based here and converted to Calendar's 0-based month; the clear
        // beforehand zeroes the seconds and milliseconds.
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }
}
