/*
 * Base for grid adapters whose list can shrink and be reordered: it keeps the caller's list by
 * reference and answers count and item lookups from it. Each change goes through remove or
 * reorderItems, each followed by notifyDataSetChanged so the grid redraws. Every position may be
 * reordered, and the column count is fixed at construction.
 */
package com.zenravik.videodownloader.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Holds the items of a dynamic grid, which may be removed and moved; subclasses draw them.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    private Context mcontext;
    private List items;
    private int columnCount;

    protected BaseDynamicGridAdapter(Context context, List items, int columnCount) {
        this.mcontext = context;
        this.items = items;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return mcontext;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are moved or removed.
        return position;
    }

    public void remove(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Remove, then insert into the shortened list: for [A, B, C, D], moving 0 to 2 gives [B,
        // C, A, D].
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }
}
