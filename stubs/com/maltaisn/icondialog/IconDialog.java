// Stand-in for the not-served library com.maltaisn:icondialog 2.x (IconDialog): a dialog fragment
// showing the icon pack in a grid, with an optional search field (filtered by the IconFilter), that
// lets the user select up to maxSelection icons and hands them to the Callback (target fragment,
// parent fragment or activity). Its views are built in code (no library layouts here).
package com.maltaisn.icondialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IconDialog extends DialogFragment {

    public static final int VISIBILITY_ALWAYS = 0;
    public static final int VISIBILITY_NEVER = 1;
    /** Title: shown only when the search field is hidden. Search: shown when the language has search data. */
    public static final int VISIBILITY_IF_NO_SEARCH = 2;
    public static final int VISIBILITY_IF_LANG_AVAILABLE = 2;

    public interface Callback {
        void onIconDialogIconsSelected(@NonNull Icon[] icons);
    }

    private final List<Integer> selectedIds = new ArrayList<>();
    private int maxSelection = 1;
    private boolean showMaxSelectionMessage;
    private boolean showSelectButton = true;
    private boolean showClearButton = true;
    private int titleVisibility = VISIBILITY_IF_NO_SEARCH;
    private String title;
    private int searchVisibility = VISIBILITY_IF_LANG_AVAILABLE;
    private IconFilter iconFilter = new IconFilter();

    private List<Icon> shownIcons = new ArrayList<>();
    private IconAdapter adapter;

    public IconDialog setSelectedIcons(int... iconIds) {
        selectedIds.clear();
        if (iconIds != null) {
            for (int id : iconIds) selectedIds.add(id);
        }
        return this;
    }

    public IconDialog setMaxSelection(int maxSelection, boolean showMaxSelectionMessage) {
        this.maxSelection = maxSelection;
        this.showMaxSelectionMessage = showMaxSelectionMessage;
        return this;
    }

    public IconDialog setShowSelectButton(boolean show) {
        this.showSelectButton = show;
        return this;
    }

    public IconDialog setShowClearButton(boolean show) {
        this.showClearButton = show;
        return this;
    }

    /** Only the grid is shown here: the icon pack has no category headers to show. */
    public IconDialog setShowHeaders(boolean showHeaders, boolean stickyHeaders) {
        return this;
    }

    public IconDialog setTitle(int visibility, String title) {
        this.titleVisibility = visibility;
        this.title = title;
        return this;
    }

    public IconDialog setSearchEnabled(int visibility, Locale language) {
        this.searchVisibility = visibility;
        return this;
    }

    public IconFilter getIconFilter() {
        return iconFilter;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        IconHelper helper = IconHelper.getInstance(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        root.setPadding(pad, pad / 2, pad, 0);

        // The language given to setSearchEnabled is ignored, so VISIBILITY_IF_LANG_AVAILABLE shows
        // the search field just like VISIBILITY_ALWAYS. The library hides the field when it has no
        // search data for that language.
        boolean searchShown = searchVisibility != VISIBILITY_NEVER;
        if (searchShown) {
            EditText search = new EditText(context);
            search.setSingleLine(true);
            search.setInputType(InputType.TYPE_CLASS_TEXT);
            search.setHint(android.R.string.search_go);
            search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
                @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
                @Override public void afterTextChanged(Editable s) {
                    shownIcons = iconFilter.queryIcons(helper, s.toString());
                    adapter.notifyDataSetChanged();
                }
            });
            root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        shownIcons = iconFilter.queryIcons(helper, "");
        GridView grid = new GridView(context);
        grid.setColumnWidth(dp(context, 48));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new IconAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onIconClicked(shownIcons.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 320)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(root);
        if (titleVisibility == VISIBILITY_ALWAYS || (titleVisibility == VISIBILITY_IF_NO_SEARCH && !searchShown)) {
            builder.setTitle(title);
        }
        if (showSelectButton) {
            builder.setPositiveButton(android.R.string.ok, (d, w) -> deliverSelection());
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        if (showClearButton) {
            builder.setNeutralButton("Limpar", null);
        }
        AlertDialog dialog = builder.create();
        if (showClearButton) {
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                selectedIds.clear();
                adapter.notifyDataSetChanged();
            }));
        }
        return dialog;
    }

    private void onIconClicked(Icon icon) {
        Integer id = icon.getId();
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else if (maxSelection == 1) {
            selectedIds.clear();
            selectedIds.add(id);
        } else if (selectedIds.size() < maxSelection) {
            selectedIds.add(id);
        } else if (showMaxSelectionMessage) {
            // The toast shows only the bare number. The library shows a sentence telling the user
            // how many icons can be selected.
            Toast.makeText(requireContext(), String.valueOf(maxSelection), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        if (!showSelectButton) {
            deliverSelection();
            dismiss();
        }
    }

    private void deliverSelection() {
        IconHelper helper = IconHelper.getInstance(requireContext());
        List<Icon> icons = new ArrayList<>();
        for (int id : selectedIds) {
            Icon icon = helper.getIcon(id);
            if (icon != null) icons.add(icon);
        }
        Callback callback = findCallback();
        if (callback != null) {
            callback.onIconDialogIconsSelected(icons.toArray(new Icon[0]));
        }
    }

    private Callback findCallback() {
        Fragment target = getTargetFragment();
        if (target instanceof Callback) return (Callback) target;
        Fragment parent = getParentFragment();
        if (parent instanceof Callback) return (Callback) parent;
        if (getActivity() instanceof Callback) return (Callback) getActivity();
        return null;
    }

    private static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownIcons.size();
        }

        @Override
        public Icon getItem(int position) {
            return shownIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shownIcons.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconView view = convertView instanceof IconView ? (IconView) convertView : new IconView(parent.getContext());
            int size = dp(parent.getContext(), 48);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            int pad = dp(parent.getContext(), 12);
            view.setPadding(pad, pad, pad, pad);
            Icon icon = getItem(position);
            view.setIcon(icon);
            boolean selected = selectedIds.contains(icon.getId());
            view.setBackgroundColor(selected ? 0x33000000 : Color.TRANSPARENT);
            view.setContentDescription(String.valueOf(icon.getId()));
            return view;
        }
    }
}
