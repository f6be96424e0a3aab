/*
 * Static helpers used across the app's screens: they style titles, subtitles and amounts with
 * spans and theme colours, show toasts, alerts, snackbars and a shared progress dialog, drive the
 * soft keyboard and vibrator through the application instance, animate text colours, and convert
 * sizes and bitmaps. Description text passes through formatDescription, whose bold and upper-case
 * flags are loaded from preferences on first use and kept in static fields until a setter or
 * onActivityResume changes them. Every progress helper works on one static ProgressDialog field,
 * so showing a new dialog first closes the previous one, and the dismiss helpers set the field
 * back to null.
 */
package cicero.minhasfinancas.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.pixplicity.easyprefs.library.Prefs;
import com.robinhood.ticker.TickerView;

import java.util.regex.Pattern;

public class UIUtils {

    static {
        Pattern.compile(".*&\\S;.*");
    }

    public static void setActivityTitleRes(@NonNull AppCompatActivity activity, @StringRes final int titleRes) {
        setActivityTitle(activity, activity.getString(titleRes));
    }

    /**
     * Wraps the whole title in a span with the medium font before handing it to the support action
     * bar; an activity without a support action bar keeps its title unchanged.
     */
    public static void setActivityTitle(@NonNull AppCompatActivity activity, CharSequence text) {
        Typeface mediumTypeface = FontUtils.getMediumFont(activity);

        SpannableString s = new SpannableString(text);
        s.setSpan(new TypefaceSpan(activity, mediumTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(s);
    }

    /**
     * Null means not loaded yet: formatDescription fills each from preferences on first use, the
     * setters override them, and onActivityResume sets both back to null so the next call reads
     * the preferences again.
     */
    private static Boolean boldText, upperCaseDescription;

    /**
     * Returns an empty spanned string for null or empty input; otherwise it upper-cases and bolds
     * the text as the cached flags say, so with both flags on "café" comes back as a bold "CAFÉ".
     */
    public static Spanned formatDescription(String string) {

        if (TextUtils.isEmpty(string))
            return new SpannedString("");

        // Preferences are read once and cached
        if (boldText == null)
            boldText = Prefs.getBoolean("BOLD_TEXT", false);

        if (upperCaseDescription == null)
            upperCaseDescription = Prefs.getBoolean("KEY_UPPER_CASE_DESRIPTION", false);


        if (upperCaseDescription)
            string = string.toUpperCase();

        // Html.fromHtml turns the b tags into bold styling, so the result carries formatting
        // rather than literal tags.
        if (boldText)
            return Html.fromHtml("<b>" + string + "</b>");
        else
            return new SpannedString(string);
    }

    /**
     * Replaces the cached flag directly; a later onActivityResume discards this value and reads
     * the preference again.
     */
    public static void setBoldText(Boolean useBold) {
        boldText = useBold;
    }


    public static void setAmountText(TextView textView, double amount) {
        setAmountTextStyled(textView, amount, false);
    }

    /**
     * Colours and formats an amount by its sign, and all three branches pass the text through
     * formatDescription so the bold and upper-case settings apply. The colour is picked as dark ?
     * color2 : color1, so glance mode only replaces the colour for the current theme. For example,
     * -12.5 in a light theme without glance gets gastosColor and the text "- " followed by
     * formatCurrency(12.5).
     */
    public static void setAmountTextStyled(TextView textView, double amount, boolean glance) {


        boolean dark = ThemeApplication.isDarkTheme();
        final String amountStr = NumberUtil.formatCurrency(amount);
        if (amount < 0) {

            // color1 serves the light theme and color2 the dark one; glance changes only the one
            // that will be read, to red_300 in light or red_100 in dark.
            int color1 = R.color.gastosColor;
            int color2 = R.color.red_300;

            if(glance) {
                if (dark)
                    color2 = R.color.red_100;
                else
                    color1 = R.color.red_300;
            }

            textView.setTextColor(App.getInstance().getResources().getColor(dark ? color2 : color1));

            // The minus sign is added here in front of the formatted absolute value instead of
            // being taken from formatCurrency.
            textView.setText(formatDescription("- " + NumberUtil.formatCurrency(-1 * amount)));

        } else if (amount > 0) {
            // Same scheme as the negative branch, with receitaColor and green shades.
            int color1 = R.color.receitaColor, color2 = R.color.green_300;

            if(glance) {
                if (dark)
                    color2 = R.color.green_100;
                else
                    color1 = R.color.green_300;
            }


            textView.setTextColor(App.getInstance().getResources().getColor(dark ? color2 : color1));

            textView.setText(formatDescription(amountStr));
        } else {

            // Zero gets a neutral grey, a lighter shade in glance mode than in normal mode for
            // either theme.
            int color;

            if (glance) {
                color = dark ? R.color.grey_200 : R.color.grey_600;
            } else {
                color = dark ? R.color.grey_500 : R.color.grey_900;
            }

            textView.setTextColor(App.getInstance().getResources().getColor(color));

            textView.setText(formatDescription(amountStr));
        }
    }

    public static void setUpperCaseDescription(Boolean useUpperCase) {
        upperCaseDescription = useUpperCase;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The OK button has no listener, so tapping it only closes the dialog.
     */
    public static void showAlert(Context context, @StringRes int textRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(textRes);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    public static void showAlertWithTitle(Context context, @StringRes int title, @StringRes int text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }


    /**
     * Replaces any tracked dialog, shown or not; the finally block clears the field even if
     * dismiss throws, and that exception then reaches the caller. The new dialog is indeterminate,
     * cannot be cancelled by the user, and uses the light or dark progress style to match the
     * theme.
     */
    public static void showProgressDialog(Activity activity, String title, String text) {


        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } finally {
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(activity, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        progressDialog.setIndeterminate(true);

        progressDialog.setTitle(title);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);

        progressDialog.show();

    }

    public static void showPleaseWait(Context context) {
        showProgressRes(context, R.string.please_wait);
    }

    public static void showProgressRes(Context context, @StringRes int textRes) {
        showProgress(context, context.getString(textRes));
    }

    /**
     * Untitled counterpart of showProgressDialog: it dismisses the old dialog only when it is
     * showing, and any failure while creating or showing the new one is logged rather than thrown.
     */
    public static void showProgress(Context context, String text) {

        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog = new ProgressDialog(context, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
            progressDialog.setIndeterminate(true);

            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);

            progressDialog.show();
        } catch (Exception ex) {
            Log.e("App", "Erro ao tentar chamar o progress dialog", ex.getCause());
        }
    }

    public static void showSnackbarRes(View view, @StringRes int textRes) {
        Snackbar.make(view, textRes, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Toggles rather than shows: with SHOW_FORCED the keyboard opens if hidden and closes if open;
     * nothing happens when the input method service is unavailable.
     */
    public static void toggleKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * A fixed 5 ms pulse; vibrateFor takes any length in milliseconds.
     */
    public static void vibrate() {
        android.os.Vibrator vibrator = (android.os.Vibrator) App.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null)
            vibrator.vibrate(5);
    }

    public static void vibrateFor(int time) {
        android.os.Vibrator vibrator = (android.os.Vibrator) App.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null)
            vibrator.vibrate(time);
    }

    /**
     * Interpolates each ARGB channel between the two colours over the animator's default duration
     * and sets the text colour on every frame; the animator is not returned, so callers cannot
     * stop it.
     */
    public static void animateTextColor(TextView textView, int colorFrom, int colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textView.setTextColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    public static void animateTickerColor(TickerView tickerView, int colorFrom, int colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tickerView.setTextColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Walks the hierarchy depth-first: every TextView child, including subclasses such as Button
     * and EditText, gets the typeface, nested groups are searched recursively, and other views are
     * skipped.
     */
    public static void applyTypeface(@NonNull ViewGroup viewGroup, @NonNull Typeface typeface) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                applyTypeface((ViewGroup) view, typeface);
            }

        }
    }

    /**
     * Builds a vertical container whose only child, at index 0, is a checkbox labelled with
     * hintId, padded 24 dp left and right and 12 dp top and bottom; at density 2.0 that is 48 px
     * and 24 px.
     */
    public static LinearLayout createCheckBoxLayout(@NonNull Context context, @StringRes int hintId) {

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        final int horizontalPaddingDps = 24;
        final int verticalPaddingDps = 12;

        // The int cast truncates, so 24 dp at density 1.33 becomes 31 px rather than 31.92.
        int horizontalPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPaddingDps, context.getResources().getDisplayMetrics());

        int verticalPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                verticalPaddingDps, context.getResources().getDisplayMetrics());

        container.setPadding(horizontalPaddingPx, verticalPaddingPx,
                horizontalPaddingPx, verticalPaddingPx);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(hintId);

        container.addView(checkBox);

        return container;
    }

    /**
     * Applies the colour only on API 21 and above, where Window.setNavigationBarColor exists;
     * older devices are left as they are.
     */
    public static void setNavigationBarColor(Activity activity, @ColorRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(res));
        }

    }


    /**
     * Converts with the display density and truncates: 3 dp at density 1.5 gives 4.5, returned as
     * 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The one dialog shared by every show, update and dismiss helper; null when none is tracked.
     */
    private static ProgressDialog progressDialog;

    /**
     * Closes the tracked dialog if it is showing, ignores any exception from dismiss, and always
     * clears the field so the next show starts fresh.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ex) {
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size that keeps only the pixels inside a circle
     * centred on the image with radius half the width; a 200 by 200 photo gives centre (100, 100)
     * and radius 100. The input bitmap is only read.
     */
    public static Bitmap toCircleBitmap(@NonNull Bitmap profilePhoto) {
        Bitmap output = Bitmap.createBitmap(profilePhoto.getWidth(),
                profilePhoto.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, profilePhoto.getWidth(), profilePhoto.getHeight());

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the circle's alpha matters: with SRC_IN the photo's own colours are kept where the
        // circle is opaque, so this grey never shows.
        paint.setColor(color);
        canvas.drawCircle(profilePhoto.getWidth() / 2, profilePhoto.getHeight() / 2,
                profilePhoto.getWidth() / 2, paint);

        // Keep only the part of the photo inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(profilePhoto, rect, rect, paint);

        return output;
    }

    /**
     * Reads index 0 of a one-attribute array from the theme; recycle has to come after the read
     * because the array cannot be used once recycled. Returns null when the theme does not define
     * the attribute.
     */
    public static Drawable getThemeDrawable(Context context, @AttrRes int attr) {
        int[] attrs = new int[]{attr};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);

        Drawable topHeaderImage = ta.getDrawable(0);
        ta.recycle();

        return topHeaderImage;
    }


    /**
     * Resolves the colour from the application's resources rather than a screen's context.
     */
    public static int getColor2(@ColorRes int res) {
        return App.getInstance().getResources().getColor(res);
    }

    public static String getString(@StringRes int res) {
        return App.getInstance().getResources().getString(res);
    }


    public static SpannableString underline(String term) {
        SpannableString spanString = new SpannableString(term);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        return spanString;
    }

    /**
     * Also a toggle, but with the weaker SHOW_IMPLICIT request instead of the forced one in
     * toggleKeyboard.
     */
    public static void showKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

    }

    /**
     * The view only supplies the window token; the keyboard of that window is hidden.
     */
    public static void hideKeyboard(View text) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);

    }

    /**
     * Takes the answer from the landscape boolean resource instead of checking the current
     * orientation.
     */
    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.landscape);
    }

    /**
     * Counts a device as a tablet when its smallest screen side is at least 600 dp. On API 13 and
     * above this comes from the configuration; on older versions the pixel sizes are divided by
     * the density, so a 1200 by 1920 px screen at density 2.0 gives 600 dp and counts as a tablet.
     */
    public static boolean isTablet(Context ctx) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Configuration cfg = ctx.getResources().getConfiguration();
            if (cfg.smallestScreenWidthDp >= 600) {
                return true;
            } else {
                return false;
            }
        } else {
            DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
            float heightInches = displaymetrics.heightPixels / displaymetrics.density;
            float widthInches = displaymetrics.widthPixels / displaymetrics.density;

            int smallestWidth = java.lang.Math.round(java.lang.Math.min(heightInches, widthInches));

            if (smallestWidth >= 600) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Changes the text of the tracked dialog while it stays open; does nothing when no dialog is
     * tracked.
     */
    public static void updateProgressMessage(Spanned text) {

        if (progressDialog != null)
            progressDialog.setMessage(text);
    }

    public static void updateProgressText(String text) {

        if (progressDialog != null)
            progressDialog.setMessage(text);
    }

    public static void makeNonInteractive(View view) {
        // Disable Clicks and Focus
        view.setClickable(false);
        view.setFocusable(false);

        // Clear content description and hide from accessibility services
        view.setContentDescription("");
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Resolves the string with the application instance, not the given context, then defers to
     * setSubtitle.
     */
    public static void setSubtitleRes(@NonNull Context context, ActionBar actionBar, @StringRes int stringId) {
        setSubtitle(context, actionBar, App.getInstance().getString(stringId));
    }

    /**
     * Wraps the text in small tags, parses it as HTML and passes it through
     * FontUtils.applyTypeface before setting it; a null action bar makes this a no-op.
     */
    public static void setSubtitle(@NonNull Context context, ActionBar actionBar, String text) {

        if (actionBar != null) {

            CharSequence subtitle = FontUtils.applyTypeface(context, Html.fromHtml("<small>" + text + "</small>"), null);

            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Same small-text markup as setSubtitle but without the font step.
     */
    public static void setToolbarSubtitle(Toolbar toolbar, String text) {
        if (toolbar != null)
            toolbar.setSubtitle(Html.fromHtml("<small>" + text + "</small>"));
    }

    public static void setActionBarTitleRes(@NonNull Context context, @NonNull ActionBar ab, @StringRes int titleRes) {
        setActionBarTitle(context, ab, context.getString(titleRes));
    }

    /**
     * Like setActivityTitle, but for an action bar the caller already holds, which must not be
     * null.
     */
    public static void setActionBarTitle(@NonNull Context context, @NonNull ActionBar ab, CharSequence text) {

        Typeface mediumTypeface = FontUtils.getMediumFont(context);
        SpannableString s = new SpannableString(text);

        s.setSpan(new TypefaceSpan(context, mediumTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        ab.setTitle(s);
    }

    // ------------------------------------------------------------------------------------------

    public static int getColor(@ColorRes int res) {
        // Goes through ContextCompat with the application context, while getColor2 reads the
        // resources directly.
        return androidx.core.content.ContextCompat.getColor(App.getInstance(), res);
    }

    /**
     * From here on most methods forward unchanged to the helpers above under other names.
     */
    public static Spanned formatText(String text) {
        return formatDescription(text);
    }

    public static void setTitle(@NonNull AppCompatActivity activity, CharSequence text) {
        setActivityTitle(activity, text);
    }

    public static void applyTitleRes(@NonNull AppCompatActivity activity, @StringRes int titleRes) {
        setActivityTitleRes(activity, titleRes);
    }

    public static void applyTitleText(@NonNull AppCompatActivity activity, CharSequence text) {
        setActivityTitle(activity, text);
    }

    public static void hideProgress() {
        dismissProgressDialog();
    }

    public static void hideProgressDialog() {
        dismissProgressDialog();
    }

    public static void dismissProgress() {
        dismissProgressDialog();
    }

    public static void showLoading(Context context) {
        showPleaseWait(context);
    }

    public static void hideLoading() {
        dismissProgressDialog();
    }

    public static void showMessageDialog(Context context, @StringRes int title, @StringRes int text) {
        showAlertWithTitle(context, title, text);
    }

    /** Vibração curta ao segurar um item. */
    public static void longClickFeedback() {
        vibrateFor(20);
    }

    public static void notifyLongClick() {
        longClickFeedback();
    }

    public static void performLongClickFeedback() {
        longClickFeedback();
    }

    public static void animateTickerTextColor(TickerView tickerView, int colorFrom, int colorTo) {
        animateTickerColor(tickerView, colorFrom, colorTo);
    }

    public static Drawable resolveAttribute(Context context, @AttrRes int attr) {
        return getThemeDrawable(context, attr);
    }

    public static Drawable resolveDrawableAttr(Context context, @AttrRes int attr) {
        return getThemeDrawable(context, attr);
    }

    public static void hideSoftKeyboard(View view) {
        hideKeyboard(view);
    }

    /** Esconde o teclado da tela atual. */
    public static void dismissKeyboard() {
        // The activity comes from the application instance; nothing is hidden when there is no
        // activity or no view in it has focus.
        Activity activity = App.getInstance().getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            hideKeyboard(activity.getCurrentFocus());
        }
    }

    public static void setSystemBarColor(Activity activity, @ColorRes int colorRes) {
        // Colours the status bar, while setNavigationBarColor handles the bar at the bottom.
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
    }

    public static void applyBackgroundColor(Activity activity, @ColorRes int colorRes) {
        // Paints the window's decor view, the root that sits behind all of the activity's content.
        activity.getWindow().getDecorView().setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
    }

    /** Ao voltar a uma tela, as preferências de texto são lidas de novo. */
    public static void onActivityResume() {
        // Clearing the fields also drops any values given through setBoldText and
        // setUpperCaseDescription.
        boldText = null;
        upperCaseDescription = null;
    }

    public static void onActivityResumed() {
        onActivityResume();
    }

    /** O diálogo de progresso não sobrevive à tela que o mostrou. */
    public static void onActivityDestroyed() {
        dismissProgressDialog();
    }

    /** Primeira letra maiúscula; texto vazio ou nulo volta como está. */
    public static String capitalize(String text) {
        return TextUtils.isEmpty(text) ? text : Resources.capitalize(text);
    }

    /** Diálogo de progresso sem título. */
    public static void showProgressDialog(Context context, String text) {
        // Forwards to showProgress, so the dialog has no title and failures are logged rather than
        // thrown, unlike the Activity overload.
        showProgress(context, text);
    }

    /**
     * Unlike the no-argument vibrate, which always uses 5 ms, this takes the length in
     * milliseconds.
     */
    public static void vibrate(int time) {
        vibrateFor(time);
    }
}
