/*
 * Shows a home screen with two parts: a browsing-history list read from the SQLite table
 * tbl_history and a grid of bookmarks kept as a Gson JSON list in shared preferences.
 * onViewCreated runs init to open the database and wire the views, then dataBookmark and loadData
 * to fill the grid and the list; the database handle is closed again in onDestroyView. The
 * bookmarks live in the static MainActivity.arr_bookmark, which dataBookmark replaces from
 * preferences and saveBookMark writes back. An edit mode is shared through the static flags
 * isShowClose and isSaveDB: a long press or the edit menu item sets them, and the next tap on the
 * add/save button saves, clears them and reloads.
 */
package com.zenravik.videodownloader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.adapter.BookmarkAdapter;
import com.zenravik.videodownloader.adapter.HistoryAdapter;
import com.zenravik.videodownloader.model.BookmarkBean;
import com.zenravik.videodownloader.model.HistoryBean;
import com.zenravik.videodownloader.utils.URL_CONSTANT;
import com.zenravik.videodownloader.view.BrowserActivity;
import com.zenravik.videodownloader.view.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Opened in init and closed in onDestroyView; the same handle is also given to HistoryAdapter.
     */
    private SQLiteDatabase db;
    private View rootView;
    private ArrayList<HistoryBean> arr_history;
    private HistoryBean historyBean;
    /**
     * Shared by loadData and the add dialog; each closes it before the field is assigned again.
     */
    private Cursor cursor;
    private ListView lv_history;
    /**
     * Public static view references are reassigned every time init runs, so they point at the
     * views of the latest view hierarchy.
     */
    public static GridView grid_home;
    private LinearLayout layout_deleteall,layout_add,layout_bookmark;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public static TextView txt_status_grid;
    public static ImageView img_add;
    public static BookmarkAdapter bookmarkAdapter;
    public static HistoryAdapter historyAdapter;
    /**
     * Set to true when the bookmark grid enters edit mode; notifyDataSetChanged is called after
     * each change so the grid redraws with the new value.
     */
    public static boolean isShowClose = false;
    /**
     * When true, the next tap on layout_more saves the bookmarks instead of opening the popup
     * menu.
     */
    public static boolean isSaveDB=false;
    private EditText edt_link,edt_title;

    /**
     * Reset and then filled with column 1 of the tbl_bookmark row whose id is 1 each time the add
     * dialog confirms.
     */
    private String data="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because dataBookmark and loadData use the database, preferences and
        // views it assigns.
        init();
        dataBookmark();
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init opens the database again for the next view.
        db.close();
    }

    /**
     * Rebuilds the history list newest first and installs a new HistoryAdapter on lv_history. If
     * the table holds more than 100 rows, every row is deleted before reading, so with 101 rows
     * the list comes back empty.
     */
    private void loadData() {

        arr_history = new ArrayList<>();

        String sql = "select * from tbl_history";

        cursor = db.rawQuery(sql, null);

        if (cursor.getCount()>100){
            sql = "delete from tbl_history";

            db.execSQL(sql);
        }
        cursor.close();

        sql = "select * from tbl_history order by id DESC";

        cursor = db.rawQuery(sql, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // does not run and the list stays empty.
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            historyBean = new HistoryBean();
            // The indexes follow the table's column order as returned by select *: id, then title,
            // then link.
            historyBean.setId(cursor.getInt(0));
            historyBean.setTitle(cursor.getString(1));
            historyBean.setLink(cursor.getString(2));

            arr_history.add(historyBean);

            cursor.moveToNext();
        }

        cursor.close();

        historyAdapter = new HistoryAdapter(getActivity(), 0, arr_history,db);
        lv_history.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();


    }

    /**
     * Opens or creates muvidownloader.db on every view creation, loads the private my_data
     * preferences, and finds the views and sets their listeners.
     */
    private void init() {
        db = getActivity().openOrCreateDatabase("muvidownloader.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        preferences = getActivity().getSharedPreferences("my_data", Context.MODE_PRIVATE);

        txt_status_grid=(TextView)rootView.findViewById(R.id.txt_status_grid);

        layout_deleteall=(LinearLayout)rootView.findViewById(R.id.layout_deleteall);
        layout_deleteall.setOnClickListener(this);
        img_add=(ImageView)rootView.findViewById(R.id.img_add);
        lv_history=(ListView)rootView.findViewById(R.id.lv_history);
        grid_home=(GridView)rootView.findViewById(R.id.grid_home);
        // The field is named layout_add but is bound to R.id.layout_more, which is the id that
        // onClick switches on.
        layout_add=(LinearLayout)rootView.findViewById(R.id.layout_more);
        layout_bookmark=(LinearLayout)rootView.findViewById(R.id.layout_bookmark);
        layout_add.setOnClickListener(this);


        grid_home.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters edit mode in the same steps as the edit menu item.
                // bookmarkAdapter is only set by dataBookmark when the list is non-empty, and the
                // grid only has items to press in that case.
                isShowClose=true;

                bookmarkAdapter.notifyDataSetChanged();
                img_add.setImageResource(R.drawable.check_mark);
                txt_status_grid.setText("Save");
                isSaveDB=true;

                return true;
            }
        });



        grid_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes MainActivity.arr_bookmark, the same list that dataBookmark
                // gave to the grid adapter. The link is handed over through the static
                // BrowserActivity.link before the activity starts.
                String link = "" + MainActivity.arr_bookmark.get(position).getLink();
                BrowserActivity.link = link;
                Intent itt = new Intent(getActivity(), BrowserActivity.class);
                startActivity(itt);
            }
        });

    }

    /**
     * Joins the strings with URL_CONSTANT.strSeparator between them; for example ["a","b","c"]
     * gives "a", separator, "b", separator, "c". An empty list gives an empty string.
     */
    public static String convertArrayToStringTitle(ArrayList<String> array) {
        String str = "";
        for (int i = 0; i < array.size(); i++) {
            str = str + array.get(i);
            // Do not append the separator after the last element
            if(i<array.size()-1){
                str = str+ URL_CONSTANT.strSeparator;
            }
        }
        return str;
    }



    /**
     * Builds a dialog with no title that cannot be cancelled and fills the screen width, so only
     * txt_cancel or a valid txt_add closes it.
     */
    private void DialogSubMenu() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_menu_context);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        edt_title=(EditText)dialog.findViewById(R.id.edt_title);
        edt_link=(EditText)dialog.findViewById(R.id.edt_link);

        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView txt_add = (TextView) dialog.findViewById(R.id.txt_add);
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                data="";
                String sql1 = "select * from tbl_bookmark where id =1";

                cursor = db.rawQuery(sql1, null);

                cursor.moveToFirst();

                // If several rows were returned, data keeps column 1 of the last one.
                while (cursor.isAfterLast() == false) {

                    data=cursor.getString(1);
                    cursor.moveToNext();
                }
                cursor.close();

                // The title is checked before the link; an empty field shows a toast and the
                // dialog stays open.
                if(edt_title.getText().toString().length()>0){

                    if(edt_link.getText().toString().length()>0){


                        String l=edt_link.getText().toString();

                        // A link that already contains a scheme is stored exactly as typed.
                        if (l.contains("http://") || l.contains("https://")) {
                            if (Patterns.WEB_URL.matcher(l).matches()) {
                                l = edt_link.getText().toString();
                            } else {
                                l = edt_link.getText().toString();
                            }
                        } else {
                            // No scheme given: try http first, then https
                            if (Patterns.WEB_URL.matcher("http://"+l).matches()) {

                                l = "http://"+edt_link.getText().toString();
                            }else if(Patterns.WEB_URL.matcher("https://"+l).matches()){

                                l = "https://"+edt_link.getText().toString();
                            }
                            else {
                                l = edt_link.getText().toString();
                            }

                        }
                        BookmarkBean bookmarkBean=new BookmarkBean();
                        bookmarkBean.setTitle(edt_title.getText().toString());
                        bookmarkBean.setLink(l);

                        // Creates the list when none was loaded, then appends the new bookmark and
                        // saves the whole list as JSON.
                        if(MainActivity.arr_bookmark!=null) {
                            MainActivity.arr_bookmark.add(bookmarkBean);
                            saveBookMark(MainActivity.arr_bookmark);
                        }else {
                            MainActivity.arr_bookmark=new ArrayList<>();
                            MainActivity.arr_bookmark.add(bookmarkBean);
                            saveBookMark(MainActivity.arr_bookmark);

                        }

                        hideKeyboard();

                        // apply updates the in-memory preferences at once, so this reload reads
                        // the list that includes the new entry and builds a fresh adapter from it.
                        dataBookmark();
                        if(MainActivity.arr_bookmark!=null){

                            // The size is one past the last index and is used to bring the newly
                            // appended item into view.
                            grid_home.smoothScrollToPosition(MainActivity.arr_bookmark.size());
                        }
                        dialog.dismiss();

                    }else {


                        Toast.makeText(getActivity(), "URL is empty", Toast.LENGTH_LONG).show();
                    }

                }else {


                    Toast.makeText(getActivity(), "Title is empty", Toast.LENGTH_LONG).show();
                }



            }
        });


        dialog.show();
    }

    /**
     * Sets the activity window's soft input mode to always hidden; any exception is caught and
     * ignored.
     */
    private void hideKeyboard() {

         try {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                 } catch (Exception e) {
             }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_deleteall:
                deleteAllHistory();
                break;

            case R.id.layout_more:
                try {


            // In edit mode, a tap saves the current list, which may have been changed while
            // editing. It then leaves edit mode, restores the add icon and label, and reloads the
            // grid from preferences.
            if(isSaveDB){

                saveBookMark(MainActivity.arr_bookmark);

                isShowClose=false;
                bookmarkAdapter.notifyDataSetChanged();
                isSaveDB=false;
                img_add.setImageResource(R.drawable.icon_add);
                txt_status_grid.setText("Add bookmark");

                dataBookmark();

            }else {


                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.getMenuInflater().inflate(R.menu.list_item_option, popup.getMenu());
                popup.setGravity(Gravity.CENTER);
                popup.show();
                // The listener is attached after show; this still works because menu clicks only
                // arrive later.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {


                            case R.id.addweb:
                                DialogSubMenu();
                                break;


                            case R.id.edtbookmark:
                                // Edit mode is entered only when at least one bookmark exists,
                                // which is also the only case in which bookmarkAdapter has been
                                // set.
                                if(MainActivity.arr_bookmark==null||MainActivity.arr_bookmark.isEmpty()){
                                    break;
                                }
                                isShowClose=true;
                                bookmarkAdapter.notifyDataSetChanged();
                                img_add.setImageResource(R.drawable.check_mark);
                                txt_status_grid.setText("Save");
                                isSaveDB=true;
                                break;


                        }
                        return true;
                    }
                });
            }


                }catch (Exception e){

                    // Exceptions from either branch are logged, and the click is otherwise
                    // dropped.
                    Log.e("Error: ",""+e.toString());
                }


                break;
        }
    }

    /**
     * Serializes the whole list to JSON under the key arr_bookmark; apply writes to disk in the
     * background.
     */
    private void saveBookMark(ArrayList<BookmarkBean> arr){


        editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arr);
        editor.putString("arr_bookmark", json);

        editor.apply();
    }


    private ArrayList<BookmarkBean> loadBookMark() {
        Gson gson = new Gson();
        String json = preferences.getString("arr_bookmark", null);
        Type type = new TypeToken<ArrayList<BookmarkBean>>() {}.getType();
        // Gson returns null when the key is missing, so callers must handle a null list.
        return gson.fromJson(json, type);

    }

    /**
     * Replaces MainActivity.arr_bookmark with the stored list and hides layout_bookmark when that
     * list is null or empty. A new adapter is created only for a non-empty list, so an empty
     * result leaves the grid's previous adapter in place.
     */
    private void dataBookmark(){
        MainActivity.arr_bookmark = loadBookMark();
        if(MainActivity.arr_bookmark!=null){
            if(MainActivity.arr_bookmark.size()>0){

                bookmarkAdapter = new BookmarkAdapter(getActivity(), MainActivity.arr_bookmark);
                grid_home.setAdapter(bookmarkAdapter);


                layout_bookmark.setVisibility(View.VISIBLE);


            }else {

                layout_bookmark.setVisibility(View.GONE);
            }

        }else {

            layout_bookmark.setVisibility(View.GONE);
        }


    }



    /**
     * Asks for confirmation first; OK deletes every row of tbl_history and reloads the list, and
     * cancel only closes the dialog.
     */
    private void deleteAllHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.message_delete));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String sql = "delete from tbl_history";

                db.execSQL(sql);

                loadData();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // History is reloaded on every resume while this flag is true, because the flag is not
        // cleared here.
        if (BrowserActivity.isRefreshHistory) {
            loadData();
        }
        if (BrowserActivity.isReloadBookmark) {
            dataBookmark();
            // Clearing the flag after the reload makes each bookmark-reload request run only once.
            BrowserActivity.isReloadBookmark = false;
        }
    }
}
