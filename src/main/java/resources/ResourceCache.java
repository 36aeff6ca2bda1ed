package resources;

import android.util.TypedValue;

public final class ResourceCache {
    /** A TypedValue per thread, for resource look-ups. */
    public static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();
}
