/*
 * Builds a themed list dialog in three layers. Builder gathers the title, items, colours, text
 * sizes, alignment, typeface and theme. The private constructor fills in defaults for unset
 * values, inflates the layout and attaches a CustomListAdapter. It then installs an item click
 * handler, which notifies the optional listener and then dismisses the dialog, and finally styles
 * the title. Item colour, size, alignment, typeface and theme live in static fields that the
 * adapter reads while drawing rows. Building a second dialog therefore changes how rows of an
 * earlier, still open one are drawn when they rebind.
 */
package br.com.fentanix.libraries.ionmodules.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fentanix.libraries.ionmodules.R;

/**
 * Custom List dialog.
 *
 */
public class CustomListDialog extends BaseDialog {
    /**
     * The static item settings from here to theme are overwritten by every constructor call and
     * read by CustomListAdapter.getView.
     */
    static        int             itemColor;
    static        int             itemTextSize;
    static        Alignment       itemAlignment;
    static        Typeface        typeface;
    /**
     * Starts as LIGHT and is reset by each constructor from the builder's darkTheme flag.
     */
    static BaseDialog.Theme       theme         = BaseDialog.Theme.LIGHT;
    private final Context         context;
    private final String          title;
    private final String[]        items;
    private final int             titleColor;
    private final Alignment       titleAlignment;
    private final int             titleTextSize;
    private       TextView        titleView;
    private       ListView        listView;
    private       CustomListAdapter     adapter;
    private       View            contentView;
    private       ListClickListener listClickListener;


    private CustomListDialog(Builder builder) {
        // The context is wrapped in the dark or light dialog style before BaseDialog receives it,
        // so the dialog window takes that theme.
        super(new ContextThemeWrapper(builder.context, builder.darkTheme ? R.style.LDialogs_Dark : R.style.LDialogs));
        this.context = builder.context;
        theme = builder.darkTheme ? BaseDialog.Theme.DARK : BaseDialog.Theme.LIGHT;
        this.title = builder.title;
        this.items = builder.items;
        // A builder colour of 0 counts as unset and is replaced by the theme's TITLE colour
        // string, parsed with Color.parseColor. Because of this, fully transparent black (also 0)
        // cannot be chosen.
        this.titleColor = builder.titleColor == 0 ?
                Color.parseColor(theme == BaseDialog.Theme.DARK ?
                        BaseDialog.DarkColours.TITLE.mColour : BaseDialog.LightColours.TITLE.mColour) : builder.titleColor;
        // The item colour follows the same rule: 0 falls back to the theme's ITEM colour. The
        // result is written to the shared static field.
        itemColor = builder.itemColor == 0 ?
                Color.parseColor(theme == BaseDialog.Theme.DARK ?
                        BaseDialog.DarkColours.ITEM.mColour : BaseDialog.LightColours.ITEM.mColour) : builder.itemColor;
        this.titleAlignment = builder.titleAlignment;
        itemAlignment = builder.itemAlignment;
        this.titleTextSize = builder.titleTextSize;
        itemTextSize = builder.itemTextSize;
        // With no typeface set, Roboto-Medium.ttf is loaded from the app's assets.
        // Typeface.createFromAsset throws a RuntimeException if that asset is absent.
        typeface = builder.typeface == null?Typeface.createFromAsset(getContext().getResources().getAssets(), "Roboto-Medium.ttf") : builder.typeface;

        // The order matters: initViews finds the views that setupListeners and styleTitle then
        // use, and all the fields above must be assigned before styleTitle reads them.
        initViews();
        setupListeners();
        styleTitle();
    }

    private void initViews() {
        // The layout is inflated from the builder's context and must provide
        // dialog_list_custom_title and dialog_list_custom_list.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_list_custom, null);
        titleView = (TextView) contentView.findViewById(R.id.dialog_list_custom_title);
        listView = (ListView) contentView.findViewById(R.id.dialog_list_custom_list);

        // The adapter gets the same items array the dialog holds, so the positions it reports
        // index the array passed to the listener.
        adapter = new CustomListAdapter(context, R.layout.item_dialog_list, items);
        listView.setAdapter(adapter);

        super.setView(contentView);
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
                // The listener is optional. It receives the position, the whole items array and
                // the clicked string.
                if (listClickListener != null) {
                    listClickListener.onItemClick(position, items, items[position]);
                }

                // Every item click dismisses the dialog, whether or not a listener is set, and the
                // dismissal runs after the listener returns.
                CustomListDialog.this.dismiss();
            }

        });

    }

    /**
     * Applies the title's text, colour, sp size, typeface and alignment. The null check skips all
     * styling if the layout had no title view.
     */
    private CustomListDialog styleTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            titleView.setTypeface(typeface);
            titleView.setGravity(BaseDialog.getGravityFromAlignment(titleAlignment) | Gravity.CENTER_VERTICAL);
        }

        return this;
    }

    /**
     * Sets a listener to intercept clicks on items.
     * @param listClickListener The {@link ListClickListener} itself
     * @return {@link CustomListDialog}
     */
    public CustomListDialog setListener(ListClickListener listClickListener) {
        // The handler reads this field at click time, so a listener set after build still receives
        // clicks.
        this.listClickListener = listClickListener;
        return this;
    }

    /**
     * Used to retrieve the actual ListView in this dialog.
     * @return The list view
     */
    @Override
    public ListView getListView() {
        // Returns the ListView found in initViews, which is non-null once construction finishes
        // with the expected layout.
        return listView;
    }

    /**
     * The interface used to intercept clicks on items.
     *
     */
    public interface ListClickListener {

        /**
         * Called when a list item is clicked.
         * @param index The index of the item in the list
         */
        public void onItemClick(int index, String[] items, String selectedItem);

    }

    /**
     * The builder class, used to create instances of CustomListDialog
     *
     */
    public static class Builder {
        private final Context          context;
        private final String           title;
        private final String[]         items;
        /**
         * Both alignments start as LEFT.
         */
        private       Alignment        titleAlignment = BaseDialog.Alignment.LEFT;
        /**
         * Field initialisers run in order, so this copies titleAlignment's initial value once.
         * After that the two fields are independent.
         */
        private       Alignment        itemAlignment  = titleAlignment;
        /**
         * A colour of 0 here means the constructor uses the theme's default colour.
         */
        private       int              titleColor     = 0;
        private       int              itemColor      = 0;
        /**
         * Both sizes are applied in sp, because the title and rows use COMPLEX_UNIT_SP.
         */
        private       int              titleTextSize  = 22;
        private       int              itemTextSize   = 18;
        private boolean darkTheme    = false;
        /**
         * When null, the constructor loads Roboto-Medium.ttf from assets.
         */
        private Typeface typeface;

        /**
         * The Builder constructor.
         * @param context The context to use
         * @param title The title to use
         * @param items The items to use
         */
        public Builder(Context context,
                 String title,
                 String[] items) {
            this.context = context;
            this.title = title;
            this.items = items;
        }


        /**
         * Builds the dialog from the given parameters
         */
        public CustomListDialog build() {return new CustomListDialog(this);}


        /**
         * Use the dark variant of the Custom List dialog
         * @param darkTheme Whether to use the dark theme or not
         * @return {@link CustomListDialog.Builder}
         */
        public Builder setDarkTheme(boolean darkTheme) {
            // Selects both the dark dialog style and the dark default colours for any colour left
            // at 0.
            this.darkTheme = darkTheme;
            return this;
        }


        /**
         * @param itemColor The item color
         * @return {@link CustomListDialog.Builder}
         */
        public Builder setItemColor(int itemColor) {
            // Passing 0 reverts to the theme's ITEM default.
            this.itemColor = itemColor;
            return this;
        }

        /**
         * @param typeface The typeface of the dialog
         * @return {@link CustomListDialog.Builder}
         */
        public Builder setTypeface(Typeface typeface) {
            // Passing null reverts to the Roboto-Medium asset.
            this.typeface = typeface;
            return this;
        }


    }
}
