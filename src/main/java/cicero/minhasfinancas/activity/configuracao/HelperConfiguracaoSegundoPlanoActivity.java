/*
 * Shows how to let the app keep running in the background on the current phone, with steps
 * tailored to its system skin. Once the views are bound, detectarFabricante matches Build fields
 * to an index from 1 to 9 and stores it in manufaturarIndex. atualizarInstruções then fills the
 * heading and up to three title/tip pairs for that index. The phone button opens a bottom sheet
 * whose item ids are those same nine numbers. Picking an item writes the id back into
 * manufaturarIndex and renders the instructions again, so detection and manual choice share one
 * field and one rendering path.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.SystemUtil;
import cicero.minhasfinancas.views.MfTextView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HelperConfiguracaoSegundoPlanoActivity extends BaseActivity {

    @ViewById MfTextView textViewCurrentPhone;
    @ViewById MfTextView textViewHowToSetup;
    @ViewById MfTextView textTip1Title;
    @ViewById MfTextView textTip1;
    @ViewById MfTextView textTip2Title;
    @ViewById MfTextView textTip2;
    @ViewById MfTextView textTip3Title;
    @ViewById MfTextView textTip3;

    /**
     * Selects which instruction set is shown. Each case in atualizarInstruções and each
     * bottom-sheet item id uses the same 1 to 9 numbering, and 9 means the generic instructions.
     * The starting value is replaced as soon as detectarFabricante runs.
     */
    int manufaturarIndex = 9;

    @AfterViews
    public void initViews() {
        detectarFabricante();
    }

    /**
     * Always ends in atualizarInstruções, so the screen shows some instructions even when no
     * vendor matches.
     */
    private void detectarFabricante() {
        // Shows the raw manufacturer string, capitalized, whichever index is picked below. This
        // label is not updated when the user later picks another variant.
        this.textViewCurrentPhone.setText(StringUtils.capitalize(Build.MANUFACTURER));
        
        // The checks run in order and the first match wins, so a device whose fields name two
        // vendors gets the earlier one. Only MANUFACTURER is lower-cased before contains(); BRAND
        // and MODEL are matched with their case as is. For example, MANUFACTURER "Samsung" becomes
        // "samsung" and gives index 3, but a BRAND of "Samsung" alone would not match.
        if (Build.MANUFACTURER.toLowerCase().contains("samsung") ||
                Build.BRAND.contains("samsung") || Build.MODEL.contains("samsung")) {
            manufaturarIndex = 3;
        } else if (Build.MANUFACTURER.toLowerCase().contains("xiaomi") ||
                Build.BRAND.contains("xiaomi") || Build.MODEL.contains("xiaomi") || SystemUtil.isMiui()) {
            // Besides the name checks, SystemUtil.isMiui() also leads here, so a device with other
            // Build strings can still get index 1.
            manufaturarIndex = 1;
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei") ||
                Build.BRAND.contains("huawei") || Build.MODEL.contains("huawei")) {
            manufaturarIndex = 2;
        } else if (Build.MANUFACTURER.toLowerCase().contains("meizu") ||
                Build.BRAND.contains("meizu") || Build.MODEL.contains("meizu")) {
            manufaturarIndex = 4;
        } else if (Build.MANUFACTURER.toLowerCase().contains("oppo") ||
                Build.BRAND.contains("oppo") || Build.MODEL.contains("oppo")) {
            manufaturarIndex = 5;
        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo") ||
                Build.BRAND.contains("vivo") || Build.MODEL.contains("vivo")) {
            manufaturarIndex = 6;
        } else if (Build.MANUFACTURER.toLowerCase().contains("le eui") ||
                Build.BRAND.contains("le eui") || Build.MODEL.contains("le eui")) {
            manufaturarIndex = 7;
        } else if (Build.MANUFACTURER.toLowerCase().contains("smartisan") ||
                Build.BRAND.contains("smartisan") || Build.MODEL.contains("smartisan")) {
            manufaturarIndex = 8;
        } else {
            // No vendor matched, so the generic instructions (index 9) are used.
            manufaturarIndex = 9;
        }
        
        // Rendering is kept apart from detection so that onVariantSelected can reuse it after a
        // manual choice.
        atualizarInstruções();
    }

    /**
     * Each case sets the visibility of every slot it uses, instead of relying on the layout
     * defaults. A user may switch from a one-tip variant to a three-tip one, and slots hidden by
     * the earlier choice must come back. An index outside 1 to 9 matches no case, and the views
     * keep whatever they showed before.
     */
    private void atualizarInstruções() {
        switch (this.manufaturarIndex) {
            // Tip titles are format strings that take an ordinal string, so "auto start" gets the
            // first index string, "power manager" the second and "app lock" the third. Cases 1, 2,
            // 3, 5, 6 and 8 all follow this three-step pattern with vendor-specific text.
            case 1:
                // The heading is one format string with the skin's display name put in, so all
                // nine cases share the same wording.
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_miui)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_miui);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_power_manager, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_power_manager_miui);

                this.textTip3Title.setVisibility(View.VISIBLE);
                this.textTip3Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_thr)));
                this.textTip3.setVisibility(View.VISIBLE);
                this.textTip3.setText(R.string.keep_alive_setting_app_lock_miui);
                break;
            case 2:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_emui)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_emui);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_power_manager, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_power_manager_emui);

                this.textTip3Title.setVisibility(View.VISIBLE);
                this.textTip3Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_thr)));
                this.textTip3.setVisibility(View.VISIBLE);
                this.textTip3.setText(R.string.keep_alive_setting_app_lock_emui);
                break;

            case 3:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_samsung)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_samsung);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_power_manager, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_power_manager_samsung);

                this.textTip3Title.setVisibility(View.VISIBLE);
                this.textTip3Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_thr)));
                this.textTip3.setVisibility(View.VISIBLE);
                this.textTip3.setText(R.string.keep_alive_setting_app_lock_samsung);
                break;

            // This variant has two steps. The app-lock text moves up to the second slot and takes
            // the second ordinal, and there is no power-manager step.
            case 4:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_flyme)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_flyme);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_app_lock_flyme);

                // The third pair is hidden explicitly so text left from a three-step variant does
                // not stay on screen.
                this.textTip3Title.setVisibility(View.GONE);
                this.textTip3.setVisibility(View.GONE);
                break;

            case 5:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_oppo_color_os)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_color_os);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_power_manager, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_power_manager_color_os);

                this.textTip3Title.setVisibility(View.VISIBLE);
                this.textTip3Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_thr)));
                this.textTip3.setVisibility(View.VISIBLE);
                this.textTip3.setText(R.string.keep_alive_setting_app_lock_color_os);
                break;

            case 6:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_vivo_funtouch_os)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_funtouch_os);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_power_manager, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_power_manager_funtouch_os);

                this.textTip3Title.setVisibility(View.VISIBLE);
                this.textTip3Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_thr)));
                this.textTip3.setVisibility(View.VISIBLE);
                this.textTip3.setText(R.string.keep_alive_setting_app_lock_funtouch_os);
                break;

            // Only the auto-start step applies here, so slots two and three are hidden.
            case 7:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_eui)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_eui);

                this.textTip2Title.setVisibility(View.GONE);
                this.textTip2.setVisibility(View.GONE);

                this.textTip3Title.setVisibility(View.GONE);
                this.textTip3.setVisibility(View.GONE);
                break;

            case 8:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_smartisan_os)));

                this.textTip1Title.setVisibility(View.VISIBLE);
                this.textTip1Title.setText(getString(R.string.keep_alive_setting_auto_start, getString(R.string.keep_alive_setting_index_one)));
                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_auto_start_smartisan_os);

                this.textTip2Title.setVisibility(View.VISIBLE);
                this.textTip2Title.setText(getString(R.string.keep_alive_setting_power_manager, getString(R.string.keep_alive_setting_index_two)));
                this.textTip2.setVisibility(View.VISIBLE);
                this.textTip2.setText(R.string.keep_alive_setting_power_manager_smartisan_os);

                this.textTip3Title.setVisibility(View.VISIBLE);
                this.textTip3Title.setText(getString(R.string.keep_alive_setting_app_lock, getString(R.string.keep_alive_setting_index_thr)));
                this.textTip3.setVisibility(View.VISIBLE);
                this.textTip3.setText(R.string.keep_alive_setting_app_lock_smartisan_os);
                break;

            // Only the generic tip body is shown. All three titles are hidden along with tips two
            // and three, so a single paragraph appears with no numbered heading.
            case 9:
                this.textViewHowToSetup.setText(getString(R.string.keep_alive_setting_title, getString(R.string.keep_alive_setting_title_other)));

                this.textTip1.setVisibility(View.VISIBLE);
                this.textTip1.setText(R.string.keep_alive_setting_other);

                this.textTip1Title.setVisibility(View.GONE);
                this.textTip2Title.setVisibility(View.GONE);
                this.textTip3Title.setVisibility(View.GONE);
                this.textTip2.setVisibility(View.GONE);
                this.textTip3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Trusts the menu item id as an index. This works because buttonEditPhone gives each
     * selectable item its index from 1 to 9 as its id. An id outside that range leaves the views
     * unchanged but still overwrites manufaturarIndex.
     */
    private void onVariantSelected(MenuItem menuItem) {
        manufaturarIndex = menuItem.getItemId();
        atualizarInstruções();
    }

    /**
     * Rebuilds the sheet on every click, so the check icon always marks the current value of
     * manufaturarIndex.
     */
    @Click
    void buttonEditPhone() {
        // The builder style follows the app's dark or light theme, so the sheet matches the rest
        // of the screen.
        BottomSheetBuilder mBottomSheetDialog;
        if (ThemeApplication.isDarkTheme()) {
            mBottomSheetDialog = new BottomSheetBuilder(this, R.style.AppTheme_BottomSheetDialog_Dark);
        } else {
            mBottomSheetDialog = new BottomSheetBuilder(this, R.style.AppTheme_BottomSheetDialog);
        }

        mBottomSheetDialog.setMode(0);
        mBottomSheetDialog.setIconTintColor(ThemeApplication.resolveColorAttr(this, R.attr.labelColor));
        mBottomSheetDialog.setItemTextColor(ThemeApplication.resolveColorAttr(this, R.attr.primaryTextColor));
        // Selection goes through onVariantSelected, which keeps the field and the rendered
        // instructions in step.
        mBottomSheetDialog.setItemClickListener(menuItem -> onVariantSelected(menuItem));

        // Loaded once and handed to whichever item matches the current index. All other items get
        // a null icon and show no mark.
        Drawable ic_checked = ContextCompat.getDrawable(this, R.drawable.ic_check_green);

        mBottomSheetDialog.addTitleItem(R.string.keep_alive_fragment_title);
        // The item ids here must stay equal to the case numbers in atualizarInstruções. For
        // example, picking the Samsung row returns id 3, and case 3 renders the Samsung steps.
        mBottomSheetDialog.addItem(1, getString(R.string.keep_alive_setting_title_miui), this.manufaturarIndex == 1 ? ic_checked : null);
        mBottomSheetDialog.addItem(2, getString(R.string.keep_alive_setting_title_emui), this.manufaturarIndex == 2 ? ic_checked : null);
        mBottomSheetDialog.addItem(3, getString(R.string.keep_alive_setting_title_samsung), this.manufaturarIndex == 3 ? ic_checked : null);
        mBottomSheetDialog.addItem(4, getString(R.string.keep_alive_setting_title_flyme), this.manufaturarIndex == 4 ? ic_checked : null);
        mBottomSheetDialog.addItem(5, getString(R.string.keep_alive_setting_title_oppo_color_os), this.manufaturarIndex == 5 ? ic_checked : null);
        mBottomSheetDialog.addItem(6, getString(R.string.keep_alive_setting_title_vivo_funtouch_os), this.manufaturarIndex == 6 ? ic_checked : null);
        mBottomSheetDialog.addItem(7, getString(R.string.keep_alive_setting_title_eui), this.manufaturarIndex == 7 ? ic_checked : null);
        mBottomSheetDialog.addItem(8, getString(R.string.keep_alive_setting_title_smartisan_os), this.manufaturarIndex == 8 ? ic_checked : null);
        mBottomSheetDialog.addItem(9, getString(R.string.keep_alive_setting_title_other), this.manufaturarIndex == 9 ? ic_checked : null);

        // The dialog is built from the items added above and shown right away. Nothing keeps a
        // reference to it, so each click makes a new one.
        mBottomSheetDialog.createDialog().show();
    }

    @Override
    protected String getScreenName() {
        // Fixed string passed to BaseActivity as this screen's name.
        return "HelperConfiguracaoSegundoPlanoActivity";
    }
}
