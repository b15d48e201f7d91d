/*
 * Binds a list of strings to a grid through BaseDynamicGridAdapter, showing the first segment of
 * each string as the tile title. A close icon appears on each tile only while
 * HomeFragment.isShowClose is set, and tapping it removes that item through the base adapter's
 * remove. arr keeps the same list reference given to the base class.
 */
package com.zenravik.videodownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.dynamicgrid.BaseDynamicGridAdapter;
import com.zenravik.videodownloader.fragment.HomeFragment;
import com.zenravik.videodownloader.utils.URL_CONSTANT;

import java.util.ArrayList;

public class DynamicAdapter extends BaseDynamicGridAdapter {
    private ArrayList<String> arr;

    public DynamicAdapter(Context context, ArrayList<String> webs, int columnCount) {
        super(context, webs, columnCount);
        arr = webs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheeseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_home, null);
            holder = new CheeseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheeseViewHolder) convertView.getTag();
        }
        // split treats URL_CONSTANT.element as a regular expression, and a string without it is
        // shown whole.
        holder.build(getItem(position).toString().split(URL_CONSTANT.element)[0]);
        // The flag is read on every bind, so a change shows once the tiles are redrawn.
        if(HomeFragment.isShowClose)
            holder.img_close.setVisibility(View.VISIBLE);
        else
            holder.img_close.setVisibility(View.GONE);
        holder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is reset on every bind, so position names the item this tile
                // currently shows.
                remove(getItem(position));
            }
        });
        return convertView;
    }

    public class CheeseViewHolder {
        private TextView titleText;
        private ImageView image;
        public ImageView img_close;

        private CheeseViewHolder(View view) {
            this.titleText =  view.findViewById(R.id.txt_page);
            this.image =  view.findViewById(R.id.item_img);
            this.img_close =  view.findViewById(R.id.ic_close);
        }

        void build(String title) {
            this.titleText.setText(title);
        }
    }

}
