package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.PopupMenu;

import cicero.minhasfinancas.R;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Overflow button that shows a PopupMenu and can mirror the checked state of checkable items into
 * Prefs, keyed by prefix plus item title.
 */
public class ButtonNavigationMore extends ImageButtonIon implements View.OnClickListener {

    private int menuResId;
    private PopupMenu popupMenu;
    private PopupMenu.OnMenuItemClickListener menuItemListener;
    private PopupMenu.OnMenuItemClickListener internalMenuListener;

    private String prefix;

    public ButtonNavigationMore(Context context) {
        super(context);
        // menuResId -1 means no menu. This constructor skips attribute reading, so no menu exists
        // until setMenuResId is called.
        this.prefix = "";
        this.menuResId = -1;
        this.setOnClickListener(this);
        setupMenu();
    }

    public ButtonNavigationMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.prefix = "";
        this.menuResId = -1;
        init(context, attrs);
    }

    public ButtonNavigationMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.prefix = "";
        this.menuResId = -1;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Fixed 32 x 32 pixels, not dp. The parent may replace these params when the view is
        // added.
        this.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        if (isInEditMode())
            return;

        this.setOnClickListener(this);

        readAttributes(context, attrs);

        setupMenu();
    }

    private void setupMenu() {
        // The internal listener must exist before createPopupMenu, which hands it to the
        // PopupMenu. That is why it is assigned before the -1 check.
        this.internalMenuListener = item -> handleItemClick(item);

        if (this.menuResId == -1)
            return;

        createPopupMenu();

        this.popupMenu.inflate(this.menuResId);

        loadCheckedState();
    }

    /**
     * isConfigured also passes with an empty prefix, and an empty-prefix key is then used as the
     * first-run flag.
     */
    private void loadCheckedState() {
        if (!isConfigured())
            return;

        // On first use, seed the stored preferences with the states declared in the menu
        if (Prefs.getBoolean(this.prefix, true)) {
            // The flag is cleared before seeding, so later runs read stored values rather than the
            // XML defaults.
            Prefs.putBoolean(this.prefix, false);
            for (int i = 0; i < this.popupMenu.getMenu().size(); i++) {
                MenuItem item = this.popupMenu.getMenu().getItem(i);
                if (item.isCheckable())
                    Prefs.putBoolean(getPrefKey(item), item.isChecked());
            }
        }

        for (int i = 0; i < this.popupMenu.getMenu().size(); i++) {
            MenuItem item = this.popupMenu.getMenu().getItem(i);
            if (item.isCheckable())
                item.setChecked(Prefs.getBoolean(getPrefKey(item), false));
        }
    }

    private String getPrefKey(MenuItem item) {
        if (this.prefix == null || this.prefix.length() == 0)
            return item.getTitle().toString().trim();
        else
            return String.format("%s_%s", this.prefix, item.getTitle().toString().trim());
    }

    public void setPrefixSharedPreferences(@StringRes int resId) {
        setPrefixSharedPreferences(getContext().getString(resId));
    }

    /**
     * Reloading after a prefix change reads, and on first use seeds, the new prefix's keys. It
     * does nothing until a menu exists.
     */
    public void setPrefixSharedPreferences(String prefix) {
        this.prefix = prefix;

        loadCheckedState();
    }

    public String getPrefixSharedPreferences() {
        return this.prefix;
    }

    /**
     * Procura pela opção do menu através do id
     * @param id R.id.*
     * @return MenuItem
     */
    public MenuItem findMenuItem(int id) {
        if (this.popupMenu != null)
            return this.popupMenu.getMenu().findItem(id);

        return null;
    }

    /**
     * Procura pela opção do menu através do id e atualiza sua visualização
     */
    public void setMenuItemVisible(int id, boolean visible) {
        if (this.popupMenu != null) {
            // findMenuItem returns null for an unknown id, and this throws NullPointerException.
            findMenuItem(id).setVisible(visible);
        }
    }

    /**
     * Procura pela opção do menu através do id e atualiza se é habilitada
     */
    public void setMenuItemEnable(int id, boolean enable) {
        if (this.popupMenu != null) {
            findMenuItem(id).setEnabled(enable);
        }
    }

    /**
     * Configura a preferência do item do menu quando o prefixo da preferência estiver setada
     * @param id R.id.*
     * @param value bolean value
     */
    public void setPreferenceToMenuItem(int id, boolean value) {
        // Throws unless a menu is set. The key still depends on the prefix, even an empty one.
        if (!isConfigured())
            throw new RuntimeException("O componente não possui um ou mais dos requisitos:  Menu Configurado, Prefixo de preferências");

        MenuItem item = this.popupMenu.getMenu().findItem(id);

        if (item == null)
            throw new RuntimeException("Menu item informado não foi encontrado.");
        if (!item.isCheckable())
            throw new RuntimeException("Menu item informado não é \"Checkable\"");

        Prefs.putBoolean(getPrefKey(item), value);
    }

    /**
     * Verifica a propriedade referente ao menu do componente + o prefixo da preferência
     * @param id R.id.*
     * @param defaulValue bolean default value
     * @return preferência
     */
    public boolean getPreference(int id, boolean defaulValue) {
        if (!isConfigured())
            throw new RuntimeException("O componente não possui um ou mais dos requisitos:  Menu Configurado, Prefixo de preferências");

        MenuItem item = this.popupMenu.getMenu().findItem(id);

        if (item == null)
            throw new RuntimeException("Menu item informado não foi encontrado.");
        if (!item.isCheckable())
            throw new RuntimeException("Menu item informado não é \"Checkable\"");

        return Prefs.getBoolean(getPrefKey(item), defaulValue);
    }

    /**
     * Retorna se o componente esta configurado para uso, se possui REF do Menu
     * e Prefixo de Preferências configurado.
     * @return true/false
     */
    public boolean isConfigured() {
        // The length and size checks are always true, so in effect this needs only a non-null
        // prefix and a popup menu.
        return this.prefix != null && this.prefix.length() >= 0 && this.popupMenu != null && this.popupMenu.getMenu() != null && this.popupMenu.getMenu().size() >= 0;
    }

    /**
     * Quantidade de menus que o componente possui
     * @return count
     */
    public int getCountMenuItems() {
        return this.popupMenu == null ? 0 : this.popupMenu.getMenu().size();
    }

    /**
     * Id que referencia o Menu
     * Ex: R.menu.menu_main
     * @return id
     */
    public int getMenuResId() {
        return menuResId;
    }

    /**
     * Referências do OnMenuItemClickListener do PopupMenu
     * @return OnMenuItemClickListener
     */
    public PopupMenu.OnMenuItemClickListener getOnMenuItemClickListener() {
        return menuItemListener;
    }

    /**
     * Configura o id de uma referência de menu.
     * Ex: R.menu.menu_main
     * @param menuResId R.menu.*
     */
    public void setMenuResId(int menuResId) {
        // Setting -1 drops the popup. Otherwise the existing popup is reused and inflated again,
        // so repeated calls add the items again.
        this.menuResId = menuResId;
        if (this.menuResId == -1)
            this.popupMenu = null;
        else {
            createPopupMenu();
            this.popupMenu.inflate(this.menuResId);
            loadCheckedState();
        }
    }

    /**
     * OnMenuItemClickListener
     * @param menuItemListener OnMenuItemClickListener
     */
    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    private void createPopupMenu() {
        if (this.popupMenu == null) {
            this.popupMenu = new PopupMenu(getContext(), this);
            this.popupMenu.setOnMenuItemClickListener(this.internalMenuListener);
        }
    }

    private boolean handleItemClick(MenuItem item) {
        // Toggles and stores only with a non-empty prefix. The key is built inline and matches
        // getPrefKey only in that case.
        if (item.isCheckable() && this.prefix != null && this.prefix.length() > 0) {
            item.setChecked(!item.isChecked());
            Prefs.putBoolean(String.format("%s_%s", this.prefix, item.getTitle().toString().trim()), item.isChecked());
        }

        // The outer listener runs after the toggle, so it sees the item's new checked state.
        if (getOnMenuItemClickListener() != null)
            return getOnMenuItemClickListener().onMenuItemClick(item);

        return false;
    }

    @Override
    public void onClick(View v) {
        if (this.popupMenu != null)
            this.popupMenu.show();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonNavigationMore, 0, 0);

        if (a != null) {
            try {
                // Indices 0 to 2 must follow the order of attributes in
                // R.styleable.ButtonNavigationMore. a.getString returns null when the prefix is
                // absent.
                this.menuResId = a.getResourceId(1, -1);
                if (a.getBoolean(0, true))
                    this.setImageResource(R.drawable.ic_more_vert_black_18dp);

                this.prefix = a.getString(2);

            } finally {
                a.recycle();
            }
        }
    }

}
