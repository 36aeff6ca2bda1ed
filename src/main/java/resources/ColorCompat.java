/*
 * Theme-aware color lookup; Resources.getColor with a theme needs API 23.
 */
package resources;

import android.content.res.Resources;

public final class ColorCompat {
    public static int getColor(Resources resources, int id, Resources.Theme theme) {
        return resources.getColor(id, theme);
    }
}
