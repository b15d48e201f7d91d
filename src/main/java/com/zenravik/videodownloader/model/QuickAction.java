/*
 * Builds the popup from a white LinearLayout holding one TextView per added action, opened below
 * an anchor view. A tap on an item calls the listener with that item's index and action id, then
 * closes the popup unless the item is sticky.
 */
package com.zenravik.videodownloader.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup by an anchor view listing action items, each with its icon and title. The orientation
 * is LinearLayout's.
 */
public class QuickAction {
    private Context mcontext;
    private PopupWindow window;
    private LinearLayout track;
    /**
     * Kept in step with the views in track: the item at index i is the child view at index i.
     */
    private ArrayList<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener itemClickListener;

    public QuickAction(Context context, int orientation) {
        mcontext = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation);
        track.setBackgroundColor(Color.WHITE);
        // Wraps its content and is focusable, so it takes touch and key input while shown.
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void addActionItem(final ActionItem action) {
        actionItems.add(action);
        // Captured when the item is added: the first item reports 0, the second 1.
        final int pos = actionItems.size() - 1;
        TextView item = new TextView(mcontext);
        item.setText(action.getTitle());
        item.setTextColor(Color.BLACK);
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        // These values are pixels, not dp, so the spacing looks smaller on denser screens.
        item.setCompoundDrawablePadding(16);
        item.setPadding(24, 16, 24, 16);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after the items were added still gets their
                // taps.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                if (!action.isSticky()) {
                    dismiss();
                }
            }
        });
        track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void show(View anchor) {
        // Drops below the anchor, aligned to its left edge.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
