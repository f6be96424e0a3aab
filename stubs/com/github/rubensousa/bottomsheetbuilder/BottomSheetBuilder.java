// Stand-in for the not-served library com.github.rubensousa:bottomsheetbuilder (BottomSheetBuilder):
// collects menu items (from a menu resource or added one by one, with icons), dividers and titles,
// and creates a bottom sheet dialog listing them; clicking an item dismisses the sheet and tells
// the item click listener. Text and icon colours are set on the builder.
package com.github.rubensousa.bottomsheetbuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBuilder {

    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;

    private static final Object DIVIDER = new Object();

    private final Context context;
    private final int theme;
    @SuppressLint("RestrictedApi")
    private final MenuBuilder menu;
    /** Items in order: a MenuItem, DIVIDER or a title String. */
    private final List<Object> items = new ArrayList<>();
    private int mode = MODE_LIST;
    private Integer iconTintColor;
    private Integer itemTextColor;
    private BottomSheetItemClickListener itemClickListener;

    @SuppressLint("RestrictedApi")
    public BottomSheetBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
        this.menu = new MenuBuilder(context);
    }

    public BottomSheetBuilder setMode(int mode) {
        if (mode != MODE_LIST && mode != MODE_GRID) {
            throw new IllegalArgumentException("Mode must be one of BottomSheetBuilder.MODE_LIST or BottomSheetBuilder.MODE_GRID");
        }
        this.mode = mode;
        return this;
    }

    /** Adds the items of a menu resource. */
    public BottomSheetBuilder setMenu(int menuRes) {
        int before = menu.size();
        new MenuInflater(context).inflate(menuRes, menu);
        // A menu item that holds a submenu is added here as one plain clickable row, and its
        // sub-items are not listed, whereas the library shows each submenu as a header followed by
        // its visible sub-items.
        for (int i = before; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) items.add(item);
        }
        return this;
    }

    public BottomSheetBuilder addItem(int id, String title, Drawable icon) {
        MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, title);
        item.setIcon(icon);
        items.add(item);
        return this;
    }

    public BottomSheetBuilder addItem(int id, String title, int icon) {
        return addItem(id, title, icon == 0 ? null : ContextCompat.getDrawable(context, icon));
    }

    public BottomSheetBuilder addItem(int id, int title, int icon) {
        return addItem(id, context.getString(title), icon);
    }

    public BottomSheetBuilder addDividerItem() {
        items.add(DIVIDER);
        return this;
    }

    public BottomSheetBuilder addTitleItem(int title) {
        items.add(context.getString(title));
        return this;
    }

    public BottomSheetBuilder setIconTintColor(int color) {
        iconTintColor = color;
        return this;
    }

    public BottomSheetBuilder setIconTintColorResource(int colorRes) {
        return setIconTintColor(ContextCompat.getColor(context, colorRes));
    }

    public BottomSheetBuilder setItemTextColor(int color) {
        itemTextColor = color;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(context, theme);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(8), 0, dp(8));
        LinearLayout row = null;
        for (Object entry : items) {
            if (entry == DIVIDER) {
                row = null;
                View divider = new View(context);
                divider.setBackgroundColor(0x1F000000);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2));
                lp.setMargins(0, dp(8), 0, dp(8));
                list.addView(divider, lp);
            } else if (entry instanceof String) {
                row = null;
                TextView title = new TextView(context);
                title.setText((String) entry);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                title.setPadding(dp(16), dp(16), dp(16), dp(8));
                list.addView(title);
            } else {
                MenuItem item = (MenuItem) entry;
                View view = mode == MODE_GRID ? gridItem(item) : listItem(item);
                view.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (itemClickListener != null) itemClickListener.onBottomSheetItemClick(item);
                });
                if (mode == MODE_GRID) {
                    if (row == null || row.getChildCount() == 3) {
                        row = new LinearLayout(context);
                        list.addView(row);
                    }
                    row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                } else {
                    list.addView(view);
                }
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        dialog.setContentView(scroll);
        return dialog;
    }

    private View listItem(MenuItem item) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMinimumHeight(dp(48));
        view.setPadding(dp(16), 0, dp(16), 0);
        view.addView(icon(item), new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView text = text(item);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.leftMargin = dp(32);
        view.addView(text, lp);
        return view;
    }

    private View gridItem(MenuItem item) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), dp(16), dp(8), dp(16));
        view.addView(icon(item), new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView text = text(item);
        text.setGravity(Gravity.CENTER);
        view.addView(text);
        return view;
    }

    private ImageView icon(MenuItem item) {
        ImageView icon = new ImageView(context);
        Drawable d = item.getIcon();
        if (d != null) {
            d = d.mutate();
            if (iconTintColor != null) d.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(d);
        }
        return icon;
    }

    private TextView text(MenuItem item) {
        TextView text = new TextView(context);
        text.setText(item.getTitle());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (itemTextColor != null) text.setTextColor(itemTextColor);
        return text;
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
