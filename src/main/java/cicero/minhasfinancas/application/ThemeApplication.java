/*
 * Decides between the light and dark theme from the "TEMA_APP" and "TEMA_AUTOMATICO" preferences
 * or the system night mode, keeps the answer in a static field, and resolves colours and drawables
 * from theme attributes. loadTheme fills darkTheme, the isDarkTheme family reads it lazily, and
 * the style checks derive from it: the light theme counts as coloured and elevated.
 * applyTheme(Activity, int, int) must run before views are inflated; the other apply and switch
 * methods change the field and recreate the activity. The attribute helpers fall back to 0, null
 * or false when the current theme lacks the attribute.
 */
package cicero.minhasfinancas.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Tema do app escolhido nas configurações ("TEMA_APP": 0 claro, 1 escuro, 2 padrão do sistema;
 * "TEMA_AUTOMATICO": segue o modo noturno do sistema) e as cores resolvidas pelos atributos do
 * tema atual.
 */
public final class ThemeApplication {

    public static final int TEMA_CLARO = 0;
    public static final int TEMA_ESCURO = 1;
    public static final int TEMA_SISTEMA = 2;

    /**
     * Null means not yet loaded; the getters call loadTheme on first use.
     */
    private static Boolean darkTheme = null;

    private ThemeApplication() {
    }

    // ------------------------------------------------------------------------------------------
    // Tema escolhido
    // ------------------------------------------------------------------------------------------

    /** Lê o tema salvo nas preferências. */
    public static void loadTheme() {
        // Without a saved choice the light theme is used.
        int tema = Prefs.getInt("TEMA_APP", TEMA_CLARO);
        // System night mode decides whenever automatic mode is on (Android 10 or newer) or the
        // choice is 2. Example: choice 1 with automatic mode on Android 10 still follows the
        // system.
        if (isSystemNightModeSupported() || tema == TEMA_SISTEMA) {
            darkTheme = isSystemNightModeActive();
        } else {
            darkTheme = tema == TEMA_ESCURO;
        }
    }

    public static void refreshTheme() {
        loadTheme();
    }

    public static void applyTheme() {
        loadTheme();
    }

    /** Aplica à activity o estilo claro ou escuro, antes de inflar as views. */
    public static void applyTheme(Activity activity, int themeRes, int darkThemeRes) {
        // Loads only when nothing is set, so a value set by applyDarkTheme or applyLightTheme
        // survives until the next loadTheme.
        if (darkTheme == null) loadTheme();
        activity.setTheme(isDarkTheme() ? darkThemeRes : themeRes);
    }

    /** Recria a activity para que o tema atual seja aplicado. */
    public static void applyTheme(Activity activity) {
        // Rereads the preferences, so any in-memory override is replaced before recreating.
        loadTheme();
        activity.recreate();
    }

    public static void reloadTheme(Activity activity) {
        applyTheme(activity);
    }

    public static void applyDarkTheme(Activity activity, boolean followSystem) {
        // Only the in-memory value changes; the next loadTheme goes back to the preferences.
        darkTheme = true;
        activity.recreate();
    }

    public static void applyLightTheme(Activity activity, boolean followSystem) {
        darkTheme = false;
        activity.recreate();
    }

    public static void switchToDarkTheme(Activity activity, boolean followSystem) {
        applyDarkTheme(activity, followSystem);
    }

    public static void switchToLightTheme(Activity activity, boolean followSystem) {
        applyLightTheme(activity, followSystem);
    }

    /** light == false troca para o tema escuro e o grava como escolha do usuário. */
    public static void setLightTheme(Activity activity, boolean light) {
        // Saving the choice lets later loadTheme calls agree with it, unless automatic mode on
        // Android 10 or newer makes the system decide.
        Prefs.putInt("TEMA_APP", light ? TEMA_CLARO : TEMA_ESCURO);
        Prefs.putBoolean("TEMA_CHANGING", true);
        if (light) {
            applyLightTheme(activity, false);
        } else {
            applyDarkTheme(activity, false);
        }
    }

    /** Reinicia o app pela tela de entrada. */
    public static void restartApp(Activity activity) {
        // The launcher intent can be null; the activity is then only recreated.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            activity.recreate();
            return;
        }
        // NEW_TASK with CLEAR_TASK removes the current task's activities, so the app starts again
        // from its entry screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean isDarkTheme() {
        if (darkTheme == null) loadTheme();
        return darkTheme;
    }

    public static boolean isDarkThemeActive() {
        return isDarkTheme();
    }

    public static boolean isDarkThemeEnabled(Context context) {
        // Unlike isDarkTheme, this always rereads the preferences and the system mode first.
        loadTheme();
        return isDarkTheme();
    }

    public static boolean isDarkMode(Context context) {
        return isDarkTheme();
    }

    public static boolean isNightMode() {
        return isDarkTheme();
    }

    public static boolean isLightTheme() {
        return !isDarkTheme();
    }

    /** O tema segue o modo noturno do sistema (Android 10 ou mais, com "TEMA_AUTOMATICO"). */
    public static boolean isSystemNightModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Prefs.getBoolean("TEMA_AUTOMATICO", false);
    }

    public static boolean isSystemNightModeActive() {
        // Without the application instance, night mode counts as off, so the light theme wins.
        Context context = App.getInstance();
        if (context == null) return false;
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isSystemDarkMode() {
        return isSystemNightModeActive();
    }

    public static boolean shouldUseDarkTheme() {
        return isSystemNightModeActive();
    }

    // ------------------------------------------------------------------------------------------
    // Estilo: o tema claro tem a barra colorida; o escuro é plano
    // ------------------------------------------------------------------------------------------

    public static boolean isColoredTheme() {
        // Coloured means light: every check in this group is true in the light theme and false in
        // the dark one.
        return isLightTheme();
    }

    public static boolean getCurrentTheme() {
        return isColoredTheme();
    }

    public static boolean isColoredToolbar() {
        return isColoredTheme();
    }

    public static boolean hasColoredActionBar() {
        return isColoredTheme();
    }

    public static boolean isAccentTintEnabled() {
        return isColoredTheme();
    }

    public static boolean isThemeColorEnabled() {
        return isColoredTheme();
    }

    public static boolean shouldApplyThemeColor() {
        return isColoredTheme();
    }

    public static boolean useTabBackgroundColor() {
        return isColoredTheme();
    }

    public static boolean useThemeColors() {
        // Unlike the coloured checks, this and isOutlinedStyle are true only in the dark theme.
        return isDarkTheme();
    }

    public static boolean isOutlinedStyle() {
        return isDarkTheme();
    }

    public static boolean shouldTintMenuIcons() {
        return isLightTheme();
    }

    public static boolean shouldTintMenuItems() {
        return isLightTheme();
    }

    /** A elevação da barra acompanha a rolagem só quando ela não é sempre elevada. */
    public static boolean isToolbarAlwaysElevated() {
        return isColoredTheme();
    }

    public static boolean isElevationEnabled() {
        return isToolbarAlwaysElevated();
    }

    public static boolean isToolbarElevationEnabled() {
        return isToolbarAlwaysElevated();
    }

    public static boolean isFlatToolbar() {
        return !isToolbarAlwaysElevated();
    }

    // ------------------------------------------------------------------------------------------
    // Atributos do tema
    // ------------------------------------------------------------------------------------------

    public static TypedValue getThemeAttribute(Context context, int attr, boolean resolveRefs) {
        TypedValue value = new TypedValue();
        // Null when the current theme does not define the attribute.
        if (!context.getTheme().resolveAttribute(attr, value, resolveRefs)) {
            return null;
        }
        return value;
    }

    /** Cor do atributo no tema do contexto. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = getThemeAttribute(context, attr, true);
        if (value == null) return 0;
        // An inline colour is returned directly.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A reference, such as a colour resource, is resolved through ContextCompat; a missing
        // resource gives 0.
        if (value.resourceId != 0) {
            try {
                return ContextCompat.getColor(context, value.resourceId);
            } catch (Resources.NotFoundException e) {
                return 0;
            }
        }
        // Any other type returns its raw data unchanged.
        return value.data;
    }

    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = getThemeAttribute(context, attr, true);
        // The default is used only when the attribute is missing; a resolved value of 0 is still
        // returned as 0.
        return value == null ? defaultColor : getAttrColor(context, attr);
    }

    public static int getColorFromAttr(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getColorFromAttr(Context context, int attr, int defaultColor) {
        return getAttrColor(context, attr, defaultColor);
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    /**
     * Despite its name, this overload returns a colour int; only the parameter count tells it from
     * the TypedValue overload.
     */
    public static int getThemeAttribute(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int resolveColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int resolveColorAttr(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getColorAttr(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static Drawable getAttrDrawable(Context context, int attr) {
        TypedValue value = getThemeAttribute(context, attr, true);
        if (value == null) return null;
        // A resource reference is tried before an inline colour, which is wrapped in a
        // ColorDrawable.
        if (value.resourceId != 0) {
            return ContextCompat.getDrawable(context, value.resourceId);
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return new android.graphics.drawable.ColorDrawable(value.data);
        }
        return null;
    }

    public static Drawable getDrawableAttr(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    public static Drawable getDrawableFromAttr(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        return getAttrDrawable(context, attr);
    }

    public static boolean getBooleanAttr(Context context, int attr) {
        TypedValue value = getThemeAttribute(context, attr, true);
        // True only for a boolean-typed attribute with non-zero data; any other type gives false.
        return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
    }

    public static boolean getBooleanFromAttr(Context context, int attr) {
        return getBooleanAttr(context, attr);
    }

    public static boolean getThemeBoolean(Context context, int attr) {
        return getBooleanAttr(context, attr);
    }

    public static Drawable getSelectableBackground(Context context) {
        // Uses the platform selectableItemBackground from the context's theme.
        return getAttrDrawable(context, android.R.attr.selectableItemBackground);
    }

    public static Drawable getSelectableItemBackground(Context context) {
        return getSelectableBackground(context);
    }

    public static Drawable getDefaultSelectableBackground(Context context) {
        return getSelectableBackground(context);
    }

    public static Drawable getRowBackground(Context context) {
        return getSelectableBackground(context);
    }

    public static int getAccentColor(Context context) {
        return getAttrColor(context, R.attr.colorAccent);
    }

    public static int getDefaultTextColor(Context context) {
        return getAttrColor(context, R.attr.primaryTextColor);
    }

    public static int getUncheckedColor(Context context) {
        return getAttrColor(context, R.attr.labelColor);
    }

    public static int getTextColorCredit(Context context) {
        return getAttrColor(context, R.attr.textColorPositive);
    }

    public static int getTextColorCreditSecondary(Context context) {
        return getAttrColor(context, R.attr.textColorPositiveDisabled);
    }

    public static int getTextColorDebit(Context context) {
        return getAttrColor(context, R.attr.textColorNegative);
    }

    public static int getTextColorDebitSecondary(Context context) {
        return getAttrColor(context, R.attr.textColorNegativeDisabled);
    }

    public static int getTextColorNeutral(Context context) {
        return getAttrColor(context, R.attr.textColorNeutral);
    }

    public static int getTextColorNeutralSecondary(Context context) {
        // Shares labelColor with getUncheckedColor.
        return getAttrColor(context, R.attr.labelColor);
    }
}
