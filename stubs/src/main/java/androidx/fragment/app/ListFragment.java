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
 * Stand-in for androidx's ListFragment: a list mList with its empty text mStandardEmptyView; a tap on
 * a row reaches onListItemClick(position).
 */
public class ListFragment extends Fragment {
    public ListView mList;
    public TextView mStandardEmptyView;
    /** The empty text set so far. */
    public CharSequence mEmptyText;

    @Override
    public View o(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(getContext());
        mList = new ListView(getContext());
        mList.setOnItemClickListener((parent, view, position, id) -> onListItemClick(position));
        // This text is never made the list's empty view here, so it shows even over a list with
        // rows; androidx's ListFragment shows it only while the list is empty.
        mStandardEmptyView = new TextView(getContext());
        mStandardEmptyView.setGravity(Gravity.CENTER);
        root.addView(mList);
        root.addView(mStandardEmptyView);
        return root;
    }

    /** Makes sure the list is there: it is made with the view. */
    public final void ensureList() {
        if (mList == null) {
            throw new IllegalStateException("Content view not yet created");
        }
    }

    public final void setListAdapter(ListAdapter adapter) {
        ensureList();
        mList.setAdapter(adapter);
    }

    public void onListItemClick(int position) {
    }
}
