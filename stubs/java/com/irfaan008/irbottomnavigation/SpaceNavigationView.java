package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the bottom bar library's SpaceNavigationView: a row of items (icon over name) with
 * a centre button in the middle. A tap on an item selects it and calls onItemClick, or
 * onItemReselected when it was already selected; the centre button calls onCentreButtonClick.
 */
public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ImageButton centreButton;
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        centreButton = new ImageButton(context);
        centreButton.setImageResource(android.R.drawable.ic_media_play);
        centreButton.setBackgroundColor(Color.DKGRAY);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCentreButtonClick();
            }
        });
    }

    /** The library restores the selected item from here; this bar keeps no saved state. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Lays out the items with the centre button in the middle. */
    private void build() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) addView(centreButton);
            addView(itemView(i));
        }
    }

    private TextView itemView(final int index) {
        TextView view = new TextView(getContext());
        view.setText(items.get(index).name);
        view.setCompoundDrawablesWithIntrinsicBounds(0, items.get(index).icon, 0, 0);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 8, 0, 8);
        view.setTextColor(index == selected ? Color.BLACK : Color.GRAY);
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == selected) {
                    listener.onItemReselected(index, items.get(index).name);
                } else {
                    selected = index;
                    build();
                    listener.onItemClick(index, items.get(index).name);
                }
            }
        });
        return view;
    }
}
