/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the stand-in RecyclerView always
 * lays its rows out vertically, so this only marks that choice.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
