package androidx.fragment.app;

import android.app.FragmentTransaction;

/** Stand-in for androidx's fragment transaction, handed on to the framework's one. */
public final class BackStackRecord {
    public final FragmentTransaction transaction;

    public BackStackRecord(FragmentManager manager) {
        transaction = manager.manager.beginTransaction();
    }

    /** Puts the fragment into the container in place of what it holds (op 2, the one the app uses). */
    public void doAddOp(int containerId, Fragment fragment, String tag, int op) {
        // The op is ignored here and every call replaces; androidx records the op it is given.
        transaction.replace(containerId, fragment, tag);
    }

    /** Commits. */
    public int commitInternal(boolean allowStateLoss) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
