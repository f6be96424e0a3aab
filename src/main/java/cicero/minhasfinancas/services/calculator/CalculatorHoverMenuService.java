/*
 * Runs the floating calculator as a hover-menu service. A start request that arrives while the
 * service is already running stops it, so repeated starts toggle it. Otherwise the stored dock
 * position, dock side and selected section are reset before the menu launches. On launch the dark
 * or light calculator theme is applied, the tab selector is tinted, and a CalculatorHoverMenu
 * built from the "value" extra is shown collapsed.
 */
package cicero.minhasfinancas.services.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import io.mattcarroll.hover.HoverView;
import io.mattcarroll.hover.TabSelectorView;
import io.mattcarroll.hover.window.HoverMenuService;

public class CalculatorHoverMenuService extends HoverMenuService {

    private boolean mIsRunning;

    @Override
    public void onDestroy() {
        // Cleared so that the next start command after destruction launches the menu again instead
        // of stopping the service.
        mIsRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onHoverMenuLaunched(@NonNull Intent intent, @NonNull HoverView hoverView) {
        super.onHoverMenuLaunched(intent, hoverView);
        Context context = this.getApplicationContext();
        Resources.Theme theme = context.getTheme();
        theme.applyStyle(ThemeApplication.isDarkTheme() ? R.style.AppTheme_Calculator_Dark : R.style.AppTheme_Calculator, true);
        View view = hoverView.findViewById(R.id.tabselector);
        if (view != null && view instanceof TabSelectorView) {
            TabSelectorView tabSelectorView = (TabSelectorView) view;
            tabSelectorView.setSelectorColor(getColorAttribute(getApplicationContext(), R.attr.backgroundColorPrimary));
        }

        // If the "value" extra is missing, the calculator starts at 0.
        double value = intent.getDoubleExtra("value", 0);
        hoverView.setMenu(new CalculatorHoverMenu(getApplicationContext(), hoverView, value));
        hoverView.collapse();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mIsRunning) {
            stopSelf();
            return START_NOT_STICKY;
        }
        mIsRunning = true;

        // Reset the stored dock position and selection of the menu before it is shown
        SharedPreferences.Editor editor = App.getInstance().getSharedPreferences("hover", Context.MODE_PRIVATE).edit();
        // Each key is the menu id plus a suffix; for example, "calculator_menu_dock_position" is
        // set to 0.2.
        editor.putFloat(CalculatorHoverMenu.MENU_ID + "_dock_position", 0.2f);
        editor.putInt(CalculatorHoverMenu.MENU_ID + "_dock_side", 1);
        editor.putString(CalculatorHoverMenu.MENU_ID + "_selected_section", null);
        editor.apply();

        return super.onStartCommand(intent, flags, startId);
    }

    public static int getColorAttribute(Context context, @AttrRes int resid) {
        TypedValue tv = new TypedValue();
        // resolveRefs is true, so a reference attribute is followed to its final value, and
        // tv.data then holds the color integer.
        context.getTheme().resolveAttribute(resid, tv, true);
        int colorPrimary = tv.data;
        return colorPrimary;
    }
}
