/*
 * Adapts a list of BookmarkBean to grid cells, each showing its title and a close icon whose
 * visibility follows the static HomeFragment.isShowClose flag. The adapter keeps the caller's list
 * itself rather than a copy, so a removal through the close icon changes that same list object and
 * then redraws the grid.
 */
package com.zenravik.videodownloader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.HomeFragment;
import com.zenravik.videodownloader.model.BookmarkBean;

import java.util.ArrayList;

/**
 * The home grid of bookmarks. In edit mode each cell shows a close icon that removes it from the
 * list it was given, so that saving writes the list without it.
 */
public class BookmarkAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference; getCount, getItem and getView all read it live.
     */
    private ArrayList<BookmarkBean> arr_bookmark;

    public BookmarkAdapter(Activity activity, ArrayList<BookmarkBean> arr_bookmark) {
        this.activity = activity;
        this.arr_bookmark = arr_bookmark;
    }

    @Override
    public int getCount() {
        return arr_bookmark.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_bookmark.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when an earlier bookmark is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            // Inflated only when no recycled cell is offered; a recycled cell gets its title, icon
            // visibility and listener rebound below.
            vi = LayoutInflater.from(activity).inflate(R.layout.layout_item_home, null);
        }
        ((TextView) vi.findViewById(R.id.txt_page)).setText(arr_bookmark.get(position).getTitle());
        ImageView img_close = (ImageView) vi.findViewById(R.id.ic_close);
        // The flag is read at bind time, so toggling it shows or hides the icons only after the
        // grid redraws.
        img_close.setVisibility(HomeFragment.isShowClose ? View.VISIBLE : View.GONE);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was fixed at bind time, but the redraw rebinds every cell: for [A, B,
                // C], closing B leaves [A, C], and C's icon then removes index 1.
                arr_bookmark.remove(position);
                notifyDataSetChanged();
            }
        });
        return vi;
    }
}
