/*
 * Turns the stored "IDIOMA_VALUE" index into a Locale: 0 gives en_US, 1 gives pt_BR, and any other
 * number gives es_ES. On the first call the index is seeded from the device language.
 */
package cicero.minhasfinancas.manager;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Locale;

public class LocaleManager {

    public static Locale getLocale() {
        String defaultLocaleLanguage = java.util.Locale.getDefault().getLanguage();
        String defaultLocaleIdx = "0";
        // Device language "pt" maps to "1", "es" maps to "2", and anything else maps to "0".
        switch (defaultLocaleLanguage) {
            case "es":
                defaultLocaleIdx = "2";
                break;
            case "pt":
                defaultLocaleIdx = "1";
                break;
        }

        // Written only once, so later changes to the device language have no effect.
        if (!Prefs.contains("IDIOMA_VALUE"))
            Prefs.putString("IDIOMA_VALUE", defaultLocaleIdx);

        // A non-numeric stored value throws NumberFormatException to the caller; an index such as
        // 5 falls through to Spanish.
        int idx = Integer.parseInt(Prefs.getString("IDIOMA_VALUE", defaultLocaleIdx));
        String lang = "es";
        if (idx == 0)
            lang = "en";
        else if (idx == 1)
            lang = "pt";
        String country = idx == 0 ? "US" : (idx == 1 ? "BR" : "ES");
        return new Locale(lang, country);
    }
}
