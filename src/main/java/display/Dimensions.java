/*
 * Converts dp to pixels with the system density, rounded; at density 2, dp(10) gives 20.
 */
package display;

import android.content.res.Resources;

public final class Dimensions {
    /** Density-independent pixels in pixels of this display. */
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
