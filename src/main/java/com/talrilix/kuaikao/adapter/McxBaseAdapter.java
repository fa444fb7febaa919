/*
 * A base adapter that owns its item list and one row layout. addAll appends items and notifies the
 * ListView, getView reuses or inflates a row, and subclasses fill each row in initListCell.
 */
package com.talrilix.kuaikao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are all inflated from one layout and filled by initListCell.
 */
public abstract class McxBaseAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final int layout;

    public McxBaseAdapter(Context context, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    public void addAll(List<T> list) {
        // Items are appended, never replaced, so calling addAll twice shows both batches.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous item's content, so initListCell has to set every
        // view it uses.
        View listCell = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        initListCell(position, listCell, parent);
        return listCell;
    }

    protected abstract void initListCell(int position, View listCell, ViewGroup parent);
}
