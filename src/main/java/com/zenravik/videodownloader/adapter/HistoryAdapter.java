/*
 * Shows saved history entries, each with a title and a link, from a list whose rows match the
 * tbl_history table of the given database. Tapping a row opens BrowserActivity on that link,
 * passing it through static fields. Tapping the row's delete area removes the database row by id,
 * then the list entry, then refreshes the list through the adapter held in
 * HomeFragment.historyAdapter.
 */
package com.zenravik.videodownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.HomeFragment;
import com.zenravik.videodownloader.model.HistoryBean;
import com.zenravik.videodownloader.view.BrowserActivity;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<HistoryBean> {
    private Context mcontext;
    private ArrayList<HistoryBean> arr_history;
    /**
     * Static, so every construction replaces it for all instances; getView inflates with whichever
     * inflater was set last.
     */
    private static LayoutInflater inflater = null;
    private SQLiteDatabase db;
    private HistoryBean historyBean;

    /**
     * Set to true just before a history row launches BrowserActivity; nothing in this adapter sets
     * it back to false.
     */
    public static boolean isUrlHistory = false;
    /**
     * Holds the three child views on the row's tag so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private TextView txt_title;
        private TextView txt_link;
        private LinearLayout layout_delete;
    }

    public HistoryAdapter(Context context, int resource, ArrayList<HistoryBean> arr_history, SQLiteDatabase db) {
        super(context, resource, arr_history);
        mcontext = context;
        this.arr_history = arr_history;
        this.db = db;
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A null convertView means a new row, which is inflated and tagged with a fresh holder;
        // otherwise the holder stored on the recycled view is reused.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_item_history, null);
            holder = new ViewHolder();
            holder.txt_title = (TextView) vi.findViewById(R.id.txt_title_history);
            holder.txt_link = (TextView) vi.findViewById(R.id.txt_link_history);
            holder.layout_delete = (LinearLayout) vi.findViewById(R.id.layout_delete);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        if (arr_history.size() > 0) {
            holder.txt_title.setText(arr_history.get(position).getTitle());
            holder.txt_link.setText(arr_history.get(position).getLink());
            holder.layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The id is bound as a parameter, turned into a string, instead of being
                        // joined into the SQL text.
                        String sql = "delete from tbl_history where id=?";
                        Log.d("test_db", "" + sql);
                        db.execSQL(sql, new Object[]{"" + arr_history.get(position).getId()});
                        // The list entry is removed only after execSQL returns; if the delete
                        // throws, the catch logs it and the entry stays in both the table and the
                        // list.
                        arr_history.remove(position);
                        HomeFragment.historyAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.d("Error: ", "" + e.getMessage());
                    }
                }
            });
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mcontext, BrowserActivity.class);
                    // The link is handed over in a static field, not an Intent extra, and it is
                    // set before startActivity.
                    BrowserActivity.link = arr_history.get(position).getLink();
                    isUrlHistory = true;
                    mcontext.startActivity(it);
                }
            });
        }
        return vi;
    }
}
