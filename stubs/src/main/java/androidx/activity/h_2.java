package androidx.activity;

import java.util.Iterator;

/** Stand-in for androidx's outlined cast failure: the exception for an element of the wrong type. */
public final class h_2 {
    public static RuntimeException a(Iterator<?> iterator) {
        return iterator.next() == null ? new NullPointerException() : new ClassCastException();
    }
}
