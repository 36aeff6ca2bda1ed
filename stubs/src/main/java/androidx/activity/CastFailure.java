package androidx.activity;

import java.util.Iterator;

/** Stand-in for androidx's outlined cast failure: the exception for an element of the wrong type. */
public final class CastFailure {
    public static RuntimeException of(Iterator<?> iterator) {
        return iterator.next() == null ? new NullPointerException() : new ClassCastException();
    }
}
