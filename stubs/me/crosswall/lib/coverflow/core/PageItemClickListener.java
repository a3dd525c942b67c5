// Stand-in for the cover flow library: tap on a page of a PagerContainer.
package me.crosswall.lib.coverflow.core;

import android.view.View;

public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
