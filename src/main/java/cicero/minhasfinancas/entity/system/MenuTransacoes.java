/*
 * Defines four shared menu entries and stores the user's order of them in Prefs under
 * "menu_transacoes", as comma-separated codes. loadMenu and getItems return the same constant
 * instances in the stored order, so identity comparisons hold. saveMenu writes the codes back, and
 * resetMenu restores the order 0,1,2,3.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.R;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class MenuTransacoes implements Serializable {

    public static final MenuTransacoes EXPENSES = new MenuTransacoes(0, R.string.despesas);
    public static final MenuTransacoes INCOME = new MenuTransacoes(1, R.string.receitas);
    public static final MenuTransacoes TRANSFERS = new MenuTransacoes(2, R.string.transferencias);
    public static final MenuTransacoes STATEMENT = new MenuTransacoes(3, R.string.extrato);

    private int titleRes, code;

    public MenuTransacoes(int code, int titleRes) {
        this.code = code;
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes outside 0 to 3 are skipped, a repeated code adds the same entry twice, and a part that
     * is not a number, including an empty one, makes parseInt throw.
     */
    public static List<MenuTransacoes> loadMenu() {
        List<MenuTransacoes> list = new ArrayList<>();
        String menu = Prefs.getString("menu_transacoes", defaultMenuOrder());

        for (String s : menu.split(",")) {
            switch (Integer.parseInt(s)) {
                case 0:
                    list.add(EXPENSES);
                    break;
                case 1:
                    list.add(INCOME);
                    break;
                case 2:
                    list.add(TRANSFERS);
                    break;
                case 3:
                    list.add(STATEMENT);
                    break;
            }
        }
        return list;
    }

    public static void resetMenu() {
        Prefs.putString("menu_transacoes", defaultMenuOrder());
    }

    /**
     * For example, INCOME then EXPENSES is stored as "1,0"; an empty list stores the default order
     * instead of an empty string.
     */
    public static void saveMenu(List<MenuTransacoes> list) {
        String value = "";

        for (int i = 0; i < list.size(); i++) {
            value = value.concat(String.valueOf(list.get(i).getCode()));
            if (i + 1 < list.size()) {
                value = value.concat(",");
            }
        }

        if (value.isEmpty()) {
            value = defaultMenuOrder();
        }

        Prefs.putString("menu_transacoes", value);
    }

    private static String defaultMenuOrder() {
        return "0,1,2,3";
    }

    public static List<MenuTransacoes> getItems() {
        return loadMenu();
    }

    public int getType() {
        return getCode();
    }

    /**
     * Widens the code, so ids are 0 to 3, the same as getType.
     */
    public long getId() {
        return getCode();
    }

    /**
     * Returns a string resource id, not text.
     */
    public int getTitle() {
        return getTitleRes();
    }
}
