/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView as the app's obfuscated build names it
 * (the view holder is BypassHandler): a vertical list that makes one row for every item of its
 * adapter, bound by position, and rebuilds the rows on notifyDataSetChanged().
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // Rows are always laid out vertically, as LinearLayoutManager's default does.
    }

    public void setAdapter(Adapter<?> newAdapter) {
        if (adapter != null) adapter.host = null;
        adapter = newAdapter;
        if (adapter != null) adapter.host = this;
        rebuildRows();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void rebuildRows() {
        removeAllViews();
        if (adapter == null) return;
        Adapter rows = adapter;
        for (int position = 0; position < rows.getItemCount(); position++) {
            BypassHandler holder = rows.onCreateViewHolder(this, 0);
            rows.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends BypassHandler> {

        private RecyclerView host;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (host != null) host.rebuildRows();
        }
    }

    /** The view holder: one row's view. */
    public abstract static class BypassHandler {

        public final View itemView;

        public BypassHandler(View itemView) {
            this.itemView = itemView;
        }
    }
}
