package jalnero.lotto;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Games area (games1): writes {@code <name>draw.db} in the layout Draw.loadFile and readBody read
 */
class DrawFiles {
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    static File write(File folder, String name, long from, int drawId, long next, long prize, Body body)
            throws IOException {
        File file = new File(folder, name + "draw.db");
        try(DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(from);
            out.writeInt(drawId);
            out.writeLong(next);
            body.write(out);
            out.writeLong(prize);
        }
        return file;
    }

    /** Key and date ints, numbers as bytes, count and prize pairs (a 0 count has no prize) */
    static Body body(int key, int date, int[] numbers, long... tiers) {
        return out -> {
            out.writeInt(key);
            out.writeInt(date);
            for(int number : numbers)
                out.writeByte(number);
            for(int i = 0; i < tiers.length; i += 2) {
                out.writeInt((int) tiers[i]);
                if(tiers[i] != 0)
                    out.writeLong(tiers[i + 1]);
            }
        };
    }
}
