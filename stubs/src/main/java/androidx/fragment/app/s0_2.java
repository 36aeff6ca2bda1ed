package androidx.fragment.app;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for androidx's ListFragment: a list W with its empty text Y; a tap on a row reaches
 * H(position).
 */
public class s0_2 extends r_2 {
    public ListView W;
    public TextView Y;
    /** The empty text set so far. */
    public CharSequence b0;

    @Override
    public View o(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(i());
        W = new ListView(i());
        W.setOnItemClickListener((parent, view, position, id) -> H(position));
        Y = new TextView(i());
        Y.setGravity(Gravity.CENTER);
        root.addView(W);
        root.addView(Y);
        return root;
    }

    /** Makes sure the list is there: it is made with the view. */
    public final void G() {
        if (W == null) {
            throw new IllegalStateException("Content view not yet created");
        }
    }

    public final void I(ListAdapter adapter) {
        G();
        W.setAdapter(adapter);
    }

    public void H(int position) {
    }
}
