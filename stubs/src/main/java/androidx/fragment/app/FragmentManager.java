package androidx.fragment.app;

/** Stand-in for androidx's FragmentManager: the framework's one does the work. */
public final class FragmentManager {
    public final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
