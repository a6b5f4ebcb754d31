/*
 * Holds saved tickets as timestamped strings and keeps them in history.db among the app's private
 * files. The constructor loads the file, and addEntry and removeItem change the list and then
 * rewrite the whole file, while list methods inherited from ArrayList change memory only. Each
 * Item parses its string with Game.parse to render text. The filters pick items by the string's
 * prefix, and filterByDraw also re-parses each recent item into its game class to test a draw.
 */
package jalnero.lotto.model;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jalnero.lotto.net.Draw;
import jalnero.lotto.ui.NText;

public class History extends ArrayList<History.Item> {
    public static class Item {
        /**
         * Built once with the default locale and shared by every item; DateFormat is not
         * synchronized, so it suits use from one thread at a time.
         */
        private static DateFormat dateFormat =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        private long timestamp;
        private String data;

        private Item(long timestamp, String data) {
            this.timestamp = timestamp;
            this.data = data;
        }

        public String getData() {
            return data;
        }

        /**
         * joker selects appendResult (joker) over appendDraw (rows). The summary flag is not read
         * here.
         */
        private NText buildText(Context context, boolean joker, boolean summary, Draw draw) {
            // The draw name in bold and a bullet come first when the string parses and the game
            // names a draw, then the date; when Game.parse gives null the raw string is shown
            // instead of any rows.
            NText text = new NText();
            Game game = Game.parse(data);
            Date date = new Date(timestamp);
            if (game != null) {
                String drawName = game.getDrawName(context, date);
                if (drawName != null)
                    text.appendCharSequence(drawName).bold().appendText(" \u2022 ");
            }
            text.appendCharSequence(dateFormat.format(date));
            if (game == null)
                text.newLine().appendText(data);
            else
                if (joker)
                    game.appendResult(context, text, draw);
                else
                    game.appendDraw(context, text, draw);
            return text;                
        }

        public NText toText(Context context) {
            return buildText(context, true, false, null);
        }

        public NText toTextWithDraw(Context context, Draw draw) {
            return buildText(context, true, true, draw);
        }

        public NText toResultText(Context context) {
            return buildText(context, false, false, null);
        }

        public NText toResultTextWithDraw(Context context, Draw draw) {
            return buildText(context, false, true, draw);
        }

        /**
         * game is compared by reference, so it must be one of these string literals, which are
         * interned; any other value, even equal text built at runtime, throws
         * IllegalArgumentException. For joker the prefix must be one listed and a J must occur at
         * index 3 or later.
         */
        private boolean matchesGame(String game) {
            if (game == "otos")
                return data.startsWith("L5") || data.startsWith("K5");
            if (game == "hatos")
                return data.startsWith("L6") || data.startsWith("K6");
            if (game == "skandi")
                return data.startsWith("LS");
            if (game == "keno")
                return data.startsWith("KN") || data.startsWith("KK");
            if (game == "eurojackpot")
                return data.startsWith("EJ") || data.startsWith("KEJ");
            if (game == "putto")
                return data.startsWith("PT");
            if (game == "toto")
                return data.startsWith("TO") || data.startsWith("TK");
            if (game == "goltoto")
                return data.startsWith("GT");
            if (game == "joker")
                return (data.startsWith("L5") || data.startsWith("K5") ||
                        data.startsWith("L6") || data.startsWith("K6") ||
                        data.startsWith("LS") || data.startsWith("KN") ||
                        data.startsWith("KK") || data.startsWith("EJ") ||
                        data.startsWith("KEJ")) && data.indexOf('J', 3) != -1;
            throw new IllegalArgumentException(game);
        }
    }

    public interface Listener {
        public void onChanged();
    }

    /**
     * Kept so save can locate history.db again.
     */
    private Context context;

    /**
     * Reads a long timestamp and a modified-UTF string per item until no bytes remain; any failure
     * is printed and the items read before it are kept.
     */
    public History(Context context) {
        this.context = context;

        File file = context.getFileStreamPath("history.db");
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(
                        new BufferedInputStream(new FileInputStream(file)))) {
                while (in.available() > 0)
                    add(new Item(in.readLong(), in.readUTF()));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file with every item in list order, in the format the constructor reads;
     * failures are only printed, and writeUTF throws for a string whose encoding exceeds 65535
     * bytes.
     */
    private void save() {
        try (DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(
                            context.getFileStreamPath("history.db"))))) {
            for (Item item : this) {
                out.writeLong(item.timestamp);
                out.writeUTF(item.data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public List<Item> filterByGame(String game) {
        List<Item> result = new ArrayList<Item>();
        for (Item item : this)
            if (item.matchesGame(game))
                result.add(item);
        return result;
    }

    /**
     * Returns null rather than an empty list when nothing matches. Items at least 49 days old are
     * skipped before parsing, and the 49L keeps the 4,233,600,000 ms product in long range. Each
     * remaining item of the game is parsed into its game class and asked about draw; one that
     * fails to parse or check is skipped.
     */
    public List<Item> filterByDraw(String game, int draw) {
        List<Item> result = null;
        long time = System.currentTimeMillis() - 49L * 24 * 3600 * 1000;
        for (Item item : this) {
            if (item.timestamp <= time)
                continue;
            if (!item.matchesGame(game))
                continue;
            try {
                Date date = new Date(item.timestamp);
                boolean matched;
                if (game == "otos")
                    matched = new OtosLotto(item.data).isWithinWeeks(date, draw);
                else if (game == "hatos")
                    matched = new HatosLotto(item.data).matchesDraw(date, draw);
                else if (game == "skandi")
                    matched = new SkandinavLotto(item.data).isWithinWeeks(date, draw);
                else if (game == "keno")
                    matched = new Keno(item.data).matchesDraw(date, draw);
                else if (game == "eurojackpot")
                    matched = EuroJackpot.isDrawOn(date, draw);
                else if (game == "putto")
                    matched = Putto.isDrawOn(date, draw);
                else if (game == "toto")
                    matched = Toto.isDrawOn(date, draw);
                else if (game == "goltoto")
                    matched = GolToto.isDrawOn(date, draw);
                else if (game == "joker")
                    matched = Joker.matchesDraw(date, draw);
                else
                    continue;
                if (matched) {
                    if (result == null)
                        result = new ArrayList<Item>();
                    result.add(item);
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * Inserts at the front, so findFirstByGame returns the most recently added item of a game.
     */
    public void addEntry(long timestamp, String data) {
        add(0, new Item(timestamp, data));
        save();
    }

    /**
     * Item does not override equals, so only this exact instance is removed.
     */
    public void removeItem(Item item) {
        this.remove(item);
        save();
    }

    public Item findFirstByGame(String game) {
        for (Item item : this)
            if (item.matchesGame(game))
                return item;
        return null;
    }
}
