/*
 * Reports how many tabs there are and builds the TextView for each tab position under a SwipeyTabs
 * root.
 */
package vn.zenberel.extra.discuss;

import android.widget.TextView;

public interface SwipeyTabsAdapter {
    public int getCount();
    public TextView getTab(final int position, SwipeyTabs root);
}
