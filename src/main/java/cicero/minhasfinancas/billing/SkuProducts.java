/*
 * Static holder of the one-time product ids, plus small helpers over a purchase's product list.
 * The private constructor keeps the class from being instantiated.
 */
package cicero.minhasfinancas.billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Produtos vendidos na loja do app (compras únicas, "inapp"): a versão completa e as doações.
 */
public final class SkuProducts {

    /** Versão completa (todos os recursos). */
    public static final String ACESS_PRO = "acess_pro";
    public static final String ONE_COFFEE = "one_coffee";
    public static final String ONE_EXPRESSO = "one_expresso";
    public static final String COFFEE_POT = "coffee_pot";

    /**
     * Wrapped as unmodifiable, so callers of getInAppSkus cannot add or remove products from the
     * shared list.
     */
    private static final List<String> IN_APP_SKUS = Collections.unmodifiableList(
            Arrays.asList(ACESS_PRO, ONE_COFFEE, ONE_EXPRESSO, COFFEE_POT));

    private SkuProducts() {
    }

    public static List<String> getInAppSkus() {
        return IN_APP_SKUS;
    }

    /** Se a lista de produtos de uma compra contém o produto. */
    public static boolean containsSku(List<String> skus, String sku) {
        // A null list counts as not containing the product instead of throwing.
        return skus != null && skus.contains(sku);
    }

    /** Identificador do item comprado, para os eventos de compra (o primeiro produto da compra). */
    public static String getItemId(List<String> skus) {
        // A null or empty list gives null; e.g. [one_coffee, coffee_pot] gives one_coffee.
        if (skus == null || skus.isEmpty()) return null;
        return skus.get(0);
    }
}
