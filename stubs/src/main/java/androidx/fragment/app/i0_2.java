package androidx.fragment.app;

import android.app.FragmentManager;

/** Stand-in for androidx's FragmentManager: the framework's one does the work. */
public final class i0_2 {
    public final FragmentManager manager;

    public i0_2(FragmentManager manager) {
        this.manager = manager;
    }
}
