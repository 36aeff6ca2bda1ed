/*
 * Maps 1-based int enum values to 0-based ordinals: 1 gives 0.
 */
package enums;

/** Enums that the code keeps as ints count from 1. */
public final class Ordinals {
    /** The ordinal of an int-kept enum value. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
