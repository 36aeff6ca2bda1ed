package androidx.fragment.app;

import android.app.FragmentTransaction;

/** Stand-in for androidx's fragment transaction, handed on to the framework's one. */
public final class a_2 {
    public final FragmentTransaction transaction;

    public a_2(i0_2 manager) {
        transaction = manager.manager.beginTransaction();
    }

    /** Puts the fragment into the container in place of what it holds (op 2, the one the app uses). */
    public void e(int containerId, r_2 fragment, String tag, int op) {
        transaction.replace(containerId, fragment, tag);
    }

    /** Commits. */
    public int d(boolean allowStateLoss) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
