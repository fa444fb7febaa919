/*
 * Adapts a flat list of LiveCourse rows for a ListView and picks one of two row layouts per item
 * from its memo: "2" gives a section row, anything else a chapter row. Reporting two view types
 * lets the ListView recycle each layout only into rows of the same kind.
 */
package com.talrilix.kuaikao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.model.LiveCourse;

import java.util.ArrayList;

/**
 * A course outline: chapter rows (memo "1") and section rows (memo "2") look different.
 */
public class ChapterAdapter extends BaseAdapter {
    private static final int CHAPTER = 0;
    private static final int SECTION = 1;
    private final LayoutInflater inflater;
    private final ArrayList<LiveCourse> list;

    public ChapterAdapter(Context context, ArrayList<LiveCourse> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LiveCourse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any memo other than "2", including "1" or null, falls back to the chapter layout.
        return "2".equals(list.get(position).getMemo()) ? SECTION : CHAPTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean section = getItemViewType(position) == SECTION;
        if (convertView == null) {
            convertView = inflater.inflate(section ? R.layout.section_item : R.layout.chapter_item, parent, false);
        }
        // Recycling respects the view type, so a reused convertView is of the same kind and holds
        // the text view id looked up here.
        TextView name = (TextView) convertView.findViewById(section ? R.id.tv_section_name : R.id.tv_chapter_name);
        name.setText(list.get(position).getName());
        return convertView;
    }
}
