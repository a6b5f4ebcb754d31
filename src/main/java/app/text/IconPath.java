package app.text;

import android.content.Context;
import android.graphics.Path;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Global cache for icons
 */
public class IconPath extends Path {
    /**
     * Keyed by pixel size and then by resource id. Entries live as long as the class and are never
     * evicted.
     */
    private static Map<Float, SparseArray<IconPath>> iconCache = new HashMap<Float, SparseArray<IconPath>>();

    /**
     * System icon.
     * Instances may be obtained using {@link #getIcon(Context, int, float)}.
     * @param context
     * @param iconId
     * @param iconSize Size in pixels
     */
    private IconPath(Context context, int iconId, float iconSize) {
        try {
            InputStream input = new BufferedInputStream(context.getResources()
                    .openRawResource(iconId));
            int type;
            // Each command byte is followed by one byte per coordinate: M and L take 2, Q takes 4,
            // C takes 6 and Z takes none. Any other byte throws.
            while((type = input.read()) != -1) {
                if(type == 'M')
                    moveTo(readCoordinate(input, iconSize), readCoordinate(input, iconSize));
                else if(type == 'L')
                    lineTo(readCoordinate(input, iconSize), readCoordinate(input, iconSize));
                else if(type == 'C')
                    cubicTo(readCoordinate(input, iconSize), readCoordinate(input, iconSize),
                            readCoordinate(input, iconSize), readCoordinate(input, iconSize),
                            readCoordinate(input, iconSize), readCoordinate(input, iconSize));
                else if(type == 'Q')
                    quadTo(readCoordinate(input, iconSize), readCoordinate(input, iconSize),
                            readCoordinate(input, iconSize), readCoordinate(input, iconSize));
                else if(type == 'Z')
                    close();
                else
                    throw new IllegalArgumentException(iconId + " " + iconSize + " " + type);
            }
            input.close();
        } catch(Exception e) {
            // Every failure is rethrown with the icon id and size.
            throw new RuntimeException(iconId + " " + iconSize, e);
        }
    }

    private final float readCoordinate(InputStream input, float iconSize) throws IOException {
        // A byte in 0..255 maps to -0.5..+0.5 of iconSize, so the path is centered on the origin.
        // At size 48, byte 0 gives -24 and byte 255 gives 24.
        return (input.read() / 255f - 0.5f) * iconSize;
    }

    /**
     * Gets or creates a cached path for the given icon
     * @param context
     * @param iconId Resource id
     * @param iconSize Size in pixels, use {@link Theme#getInstance()}
     * @return Cached or new {@link IconPath}
     */
    public static IconPath getIcon(Context context, int iconId, float iconSize) {
        SparseArray<IconPath> iconSizeCache = iconCache.get(iconSize);
        if(iconSizeCache == null)
            iconCache.put(iconSize, iconSizeCache = new SparseArray<IconPath>());
        IconPath path = iconSizeCache.get(iconId);
        if(path == null)
            iconSizeCache.put(iconId, path = new IconPath(context, iconId, iconSize));
        return path;
    }
}
