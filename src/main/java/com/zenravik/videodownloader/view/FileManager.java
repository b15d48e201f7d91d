/*
 * Hosts three swipeable tabs for music, video and downloads, and at the same time fetches a list
 * of recommended players. A FragmentPagerAdapter builds MusicFragment, VideoFragment and
 * DownloadFragment for positions 0, 1 and 2, and the tab layout takes its labels from titles. The
 * player list comes from MainActivity.readUrl on a background task and lands in the static
 * arr_appplayer when the task finishes, so a reader may find it null before then.
 */
package com.zenravik.videodownloader.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.DownloadFragment;
import com.zenravik.videodownloader.fragment.MusicFragment;
import com.zenravik.videodownloader.fragment.VideoFragment;
import com.zenravik.videodownloader.model.AppPlayer;
import com.zenravik.videodownloader.utils.URL_CONSTANT;

import java.util.ArrayList;

/**
 * Tabs of the device's music and videos and of the downloads. It opens on the tab its intent names
 * under "tab", or on Downloads.
 */
public class FileManager extends AppCompatActivity {
    /**
     * The recommended players, or null when the API names none.
     */
    public static ArrayList<AppPlayer> arr_appplayer;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Labels for positions 0 to 2, in the order getItem builds them, and its length sets the tab
     * count; MainActivity's drawer passes its first three positions as these tab numbers.
     */
    private String[] titles = {"Music", "Video", "Downloads"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's up arrow just closes this screen.
                    finish();
                }
            });
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // All three tabs stay created, since each list's delete updates the others.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    if (position == 0) {
                        return MusicFragment.newInstance();
                    } else if (position == 1) {
                        return VideoFragment.newInstance();
                    }
                    // getCount is 3, so only position 2 reaches here.
                    return DownloadFragment.newInstance();
                }

                @Override
                public int getCount() {
                    return titles.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            });
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // Opens position 2, Downloads, when the intent carries no "tab" extra.
            viewPager.setCurrentItem(getIntent().getIntExtra("tab", 2));
        } catch (Exception e) {
            // A setup failure is logged; the player fetch below still starts.
            Log.e("Error: ", "" + e.toString());
        }

        new AsyncTask<Void, Void, ArrayList<AppPlayer>>() {
            @Override
            protected ArrayList<AppPlayer> doInBackground(Void... params) {
                try {
                    // readUrl gives null on failure, and Gson turns a null string into null, while
                    // a malformed body throws and is caught below.
                    ArrayList<AppPlayer> arr = new Gson().fromJson(MainActivity.readUrl(URL_CONSTANT.LINK_GETPLAYER), new TypeToken<ArrayList<AppPlayer>>() {}.getType());
                    // An empty list is treated like a failure, so arr_appplayer is null in both
                    // cases.
                    if (arr != null && arr.size() > 0) {
                        return arr;
                    }
                } catch (Exception e) {
                    Log.d("test_json", "" + e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<AppPlayer> appPlayers) {
                // Set on the main thread; each new FileManager overwrites it, with null when its
                // own fetch fails.
                arr_appplayer = appPlayers;
            }
        }.execute();
    }
}
