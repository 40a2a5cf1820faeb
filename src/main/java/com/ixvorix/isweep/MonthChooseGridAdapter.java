/*
 * Supplies the month-choice grid. Each cell shows up to three thumbnails and the month's image
 * count, and tapping the first thumbnail ends the activity with that month's iteration number.
 * Views are recycled through a ViewHolder stored in the view's tag. Thumbnails come from bitmap
 * fields filled in by MonthBitmapWorkerTask.
 */
package com.ixvorix.isweep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvorix.utils.LogUtil;

import java.util.ArrayList;

public class MonthChooseGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MainActivity.MonthChooseEntry> monthEntries;

    class ViewHolder {
        ImageView[] imageview = new ImageView[3];
        int id;
    }

    public MonthChooseGridAdapter(Context c, ArrayList<MainActivity.MonthChooseEntry> monthEntries) {
        LogUtil.Log("MonthChooseGridAdapter()");
        mContext = c;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.monthEntries = monthEntries;
    }

    public int getCount() {
        LogUtil.Log("SIZE=" + monthEntries.size());
        return monthEntries.size();
    }

    public Object getItem(int position) {
        // Items are identified only by position; getView reads the entry itself from monthEntries.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        LogUtil.Log("convertView=" + convertView + " position=" + position);
        if (convertView == null) {

            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_month_choose, null);
            // Padding is in raw pixels, not dp.
            view.setPadding(8, 8, 8, 8);
            view.setTag(holder);
            holder.imageview[0] = (ImageView) view.findViewById(R.id.thumbImage1);
            holder.imageview[1] = (ImageView) view.findViewById(R.id.thumbImage2);
            holder.imageview[2] = (ImageView) view.findViewById(R.id.thumbImage3);

        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // The click listener is replaced on every bind, so it captures the current position rather
        // than one left over from a recycled cell.
        holder.id = position;
        holder.imageview[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtil.Log("Pressed " + position);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", monthEntries.get(position).iterationNumber);
                ((Activity)mContext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity)mContext).finish();
            }
        });


        // the extra thumbnails borrow bitmaps from neighbouring entries
        for (int j = 0 ; j < 3 ; j++) {
            // A recycled cell may still show another month's thumbnail, so each slot starts empty.
            holder.imageview[j].setImageBitmap(null);
            // numOfImages limits how many slots are filled. With 2 images, slot 2 stays empty.
            if (j < monthEntries.get(position).numOfImages ) {
                if (j == 0){
                    // A null bitmap, whether from a failed or unfinished decode, leaves the slot
                    // empty.
                    if (monthEntries.get(position).bitmap != null) holder.imageview[j].setImageBitmap(monthEntries.get(position).bitmap);
                } else {
                    // Slot j uses the entry j places ahead. Near the end of the list it uses the
                    // entry j places back, clamped at 0. With 4 entries at position 3, slot 1
                    // shows entry 2 and slot 2 shows entry 1.
                    if (monthEntries.size() > position + j ) {
                        if ( monthEntries.get(position + j).bitmap != null)  holder.imageview[j].setImageBitmap(monthEntries.get(position + j).bitmap);
                    } else {
                        if ( monthEntries.get(Math.max(position-j,0)).bitmap != null)  holder.imageview[j].setImageBitmap(monthEntries.get(Math.max(position-j,0)).bitmap);
                    }
                }
            }
        }
        // The counter is looked up on every bind instead of being kept in the ViewHolder.
        TextView counterView=(TextView)view.findViewById(R.id.textViewCounter);
        LogUtil.Log("monthEntries.get(position).numOfImages=" + monthEntries.get(position).numOfImages);
        counterView.setText(String.valueOf(monthEntries.get(position).numOfImages));
        return view;
    }

}
