/*
 * Shows a menu resource as a list-mode bottom sheet styled for the current light or dark theme,
 * and forwards the tapped item to a caller's listener either at once or after a short wait on the
 * main thread. show and showMenu both go through showWithDelay with no delay.
 */
package cicero.minhasfinancas.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

public final class BottomSheetDialogUtil
{

    public static void show(@NonNull Context context, @MenuRes int menu, BottomSheetItemClickListener listener)
    {
        showWithDelay(context, menu, listener, false);
    }

    /**
     * Same as {@link #show}: the menu as a bottom sheet, the click reported at once.
     */
    public static void showMenu(@NonNull Context context, @MenuRes int menu, BottomSheetItemClickListener listener)
    {
        show(context, menu, listener);
    }

    public static void showWithDelay(@NonNull Context context, @MenuRes int menu, BottomSheetItemClickListener listener, boolean delay)
    {
        // The style is picked from the app-wide dark theme flag each time a sheet is built.
        BottomSheetBuilder builder = new BottomSheetBuilder(context, ThemeApplication.isDarkTheme() ? R.style.AppTheme_BottomSheetDialog_Dark : R.style.AppTheme_BottomSheetDialog);
        builder.setMode(BottomSheetBuilder.MODE_LIST);
        builder.setMenu(menu);
        // Icons are tinted with the labelColor theme attribute, resolved against the given
        // context.
        builder.setIconTintColor(ThemeApplication.getAttrColor(context, R.attr.labelColor));
        builder.setItemClickListener(item ->
        {
            if (delay)
            {
                // With delay, the click is reposted to the main looper, so the listener runs 250
                // ms after the tap instead of inside the sheet's click callback; the item captured
                // by the lambda is passed on unchanged.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                {
                    // A null listener is allowed on both paths, and the tap then reaches no caller
                    // code.
                    if (listener != null)
                    {
                        listener.onBottomSheetItemClick(item);
                    }
                }, 250L);
            }
            else
            {
                if (listener != null)
                {
                    listener.onBottomSheetItemClick(item);
                }
            }
        });
        builder.createDialog().show();
    }
}
