/*
 * Backs a grid with the list of trashed entries it is given, holding that same list, so a cell's
 * position is the entry's index. Selections made here are read back through the same ImageEntry
 * objects. getView reuses recycled cells through a ViewHolder kept in the view's tag. It shows the
 * entry's appData as the thumbnail, which the thumbnail task must have filled, and sets the check
 * box from the entry's selected flag.
 */
package com.ixvorix.isweep;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixvorix.utils.LogUtil;

import java.util.ArrayList;

/**
 * One grid cell per trashed entry: its thumbnail (the Bitmap in the entry's appData) and whether it
 * is selected for deletion. A tap on the thumbnail toggles the selection.
 */
public class TrashGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ImageEntry> trashEntries;

    /**
     * Caches the cell's two child views, so a recycled cell is rebound without another
     * findViewById.
     */
    class ViewHolder {
        ImageView imageview;
        CheckBox selected;
    }

    public TrashGridAdapter(Context c, ArrayList<ImageEntry> trashEntries) {
        LogUtil.Log("TrashGridAdapter()");
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.trashEntries = trashEntries;
    }

    public int getCount() {
        return trashEntries.size();
    }

    public Object getItem(int position) {
        return trashEntries.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids aren't stable if the list changes.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_trash_item, null);
            // Padding is in raw pixels, 8 on each side, not density-scaled.
            view.setPadding(8, 8, 8, 8);
            view.setTag(holder);
            holder.imageview = (ImageView) view.findViewById(R.id.trashThumbImage);
            holder.selected = (CheckBox) view.findViewById(R.id.trashSelected);
        } else {
            view = convertView;
            // A recycled cell already carries the holder stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageEntry entry = trashEntries.get(position);
        // appData has to be a Bitmap or null; null leaves the cell without an image.
        holder.imageview.setImageBitmap((Bitmap) entry.getAppData());
        holder.selected.setChecked(entry.isSelected());
        // The listener is set again on every bind, so a recycled cell toggles the entry now at its
        // position, not the one it was first built for.
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The entry holds the state, and the check box is redrawn from it, so a later
                // rebind shows the same choice.
                entry.setSelected(!entry.isSelected());
                LogUtil.Log("Trash entry " + position + " selected=" + entry.isSelected());
                holder.selected.setChecked(entry.isSelected());
            }
        });
        return view;
    }
}
