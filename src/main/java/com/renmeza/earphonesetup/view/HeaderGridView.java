/*
 * Puts full-width header rows above a GridView's items by wrapping the real adapter. addHeaderView
 * only collects wrapped views; setAdapter decides whether to wrap, and HeaderAdapter then reserves
 * columns() positions per header and shifts each item position by that amount before delegating.
 * If no header exists when setAdapter runs, the adapter is used unwrapped and headers added later
 * do not show.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items. Each header spans a whole row, so it takes up
 * getNumColumns() positions: with 3 columns and one header, the first item is at position 3.
 * Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {
    private final List<FrameLayout> mHeaders = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        // The holder is as wide as the grid's content, not as one column.
        FrameLayout holder = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The grid's measured width minus its padding makes the header span every column;
                // before the grid is measured this width is 0.
                int width = HeaderGridView.this.getMeasuredWidth()
                        - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        holder.addView(view);
        mHeaders.add(holder);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed straight through, so the grid can still be cleared while
        // headers exist.
        if (mHeaders.isEmpty() || adapter == null) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderAdapter(adapter));
        }
    }

    private int columns() {
        // getNumColumns can be below 1 before the grid lays out; clamping to 1 keeps the division
        // and modulo in getView valid.
        return Math.max(1, getNumColumns());
    }

    /**
     * Puts numColumns cells before the items for every header: the header itself, then invisible
     * fillers as tall as it so the row keeps its height.
     */
    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerCells() {
            // Example: 2 headers in 3 columns give 6 cells, so wrapped item 0 is at position 6.
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            // position / columns() picks the header row: with 3 columns, positions 3 to 5 belong
            // to header 1.
            final FrameLayout header = mHeaders.get(position / columns());
            // The first cell of a row returns the header holder itself, the same instance each
            // time, never convertView.
            if (position % columns() == 0) {
                return header;
            }
            View filler = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The filler takes the header's measured height so its row is as tall as the
                    // header.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps headers and fillers out of view recycling, so a header
            // holder is never passed to the wrapped adapter as convertView.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use the ignored type, so no extra type is added to the wrapped
            // adapter's count.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled, so not all items are enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and filler positions are never enabled, so they cannot be selected or
            // clicked.
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notifications refresh
            // the grid; adding a header raises no notification.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
