/*
 * Renders one Profile in the profile-management list and handles the actions offered on it.
 * bindRow fills in the name, color, icon and current marker, strikes through archived names, links
 * the color circle to a color picker and links the overflow menu to handleMenuItem. The menu opens
 * NovoPerfilDialog for editing, deletes after a dialog confirmed by a checkbox, or archives and
 * restores the profile. Deletion and status changes run on new threads, and their results return
 * to the UI thread through post. The handlers cast getContext() to BaseActivity or
 * GerenciarProfilesActivity, so the row must sit inside such an activity.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.dialog.NovoPerfilDialog;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.maltaisn.icondialog.IconView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EViewGroup(resName = "row_profile")
public class ProfileRowView extends RowView<Profile> {

    @ViewById TextView titleView;
    @ViewById CircleColorView colorView;
    @ViewById IconView iconView;
    @ViewById ButtonNavigationMore menuButton;
    @ViewById MaterialIconView currentIcon;

    public ProfileRowView(Context context) {
        super(context);
    }

    /**
     * A null view means a new row is built and inflated; a recycled view is cast back to
     * ProfileRowView, so it must have come from this type.
     */
    public static ProfileRowView obtain(Context context, View view, Profile profile, int position) {

        ProfileRowView rowView;
        if (view == null) {
            rowView = ProfileRowView_.build(context);
        } else {
            rowView = (ProfileRowView) RowView.fromView(view);
        }

        rowView.bindRow(profile, position);

        return rowView;
    }

    /**
     * The in-memory profile and the visible circle are updated first. The new color is then saved
     * through Profiles.updateColor, keyed by profile id, using a Profiles instance that is
     * disposed right afterwards.
     */
    private void saveColor(Profile profile, int color) {
        profile.setColor(color);
        colorView.setColor(color);
        Profiles profiles = new Profiles();
        profiles.updateColor(profile.getProfileId(), color);
        profiles.dispose();
    }

    private void pickColor(Profile profile, View view) {
        // The picker callback captures profile, so the chosen color goes to the profile that was
        // bound when the circle was tapped.
        ColorPickerDialogFragment fragment = ColorPickerDialogFragment.newInstance(color -> saveColor(profile, color));

        fragment.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "select_color");
    }

    /**
     * Returns true for the edit, delete and archive ids, even when the action is refused with a
     * snackbar, and false for any other item.
     */
    private boolean handleMenuItem(Profile profile, MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.editar:
                NovoPerfilDialog.newInstance(profile, null).show(((BaseActivity) getContext()).getSupportFragmentManager(), "editar_profile");

                return true;
            case R.id.excluir:

                // The current profile cannot be deleted; the snackbar is anchored to the
                // activity's add button.
                if (profile.isCurrent()) {
                    UIUtils.showSnackbarRes(((GerenciarProfilesActivity) getContext()).getAddButton(), R.string.erro_excluir_perfil_atual);
                    return true;
                }

                LinearLayout layout = UIUtils.createCheckBoxLayout(getContext(), R.string.li_estou_ciente);
                CheckBox cb = (CheckBox) layout.getChildAt(0);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.pergunta_excluir_perfil);
                builder.setMessage(R.string.pergunta_excluir_perfil_message);
                builder.setView(layout);
                // The positive listener is left null here and attached in the show listener
                // instead, because a listener set on the builder would close the dialog on every
                // click, even with the box unchecked.
                builder.setPositiveButton(R.string.excluir, null);
                builder.setNegativeButton(R.string.btn_cancel, null);

                AlertDialog dialog = builder.create();
                // AlertDialog.getButton only returns the button once the dialog has been shown,
                // which is why the listener is attached on show.
                dialog.setOnShowListener(dialogInterface -> attachConfirmListener(dialog, cb, profile, dialogInterface));
                dialog.show();

                return true;
            case R.id.arquivar:
                // Archiving is refused for the current profile, but restoring an archived profile
                // that is current is allowed through.
                if (!profile.isArchived() && profile.isCurrent()) {
                    UIUtils.showSnackbarRes(((GerenciarProfilesActivity) getContext()).getAddButton(), R.string.erro_arquivar_perfil_atual);
                    return true;
                }

                // Restoring is blocked when the active profile count is greater than
                // getBackupMode(). For example, if getBackupMode() returns 2, then 3 active
                // profiles open the purchase dialog, while 2 go on to the restore.
                if (profile.isArchived() && ProfileManager.getInstance().getActiveProfileCount() > ProfileManager.getInstance().getBackupMode()) {
                    GerenciarProfilesActivity.showBuyProfilesDialog(getContext());
                    return true;
                }

                // Archiving asks for confirmation first, while restoring calls updateProfileStatus
                // straight away; in both cases the call runs on a new thread, off the UI thread.
                if (!profile.isArchived()) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle(R.string.arquivar_este_perfil);
                    alertDialogBuilder.setMessage(R.string.arquivar_este_perfil_message);
                    alertDialogBuilder.setPositiveButton(R.string.arquivar, (dialogInterface, i) -> new Thread(() ->
                        ProfileManager.getInstance().updateProfileStatus(profile)
                    ).start());
                    alertDialogBuilder.setNegativeButton(R.string.btn_cancel, null);

                    alertDialogBuilder.show();
                } else {
                    new Thread(() -> {

                        ProfileManager.getInstance().updateProfileStatus(profile);

                    }).start();
                }
                return true;
        }
        return false;
    }

    /**
     * Builds a dialog, so it must run on the UI thread, which is why deleteProfile reaches it
     * through post. The please-wait dialog is closed before the exception message is shown.
     */
    private void showError(Exception ex) {
        UIUtils.dismissProgressDialog();
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
        dlgAlert.setTitle(R.string.error);
        dlgAlert.setMessage(ex.getMessage());
        dlgAlert.setPositiveButton(R.string.ok, null);
        dlgAlert.show();
    }

    /**
     * Runs on the background thread started by confirmDelete. On success the progress dialog is
     * closed and a ProfileDeletedEvent is posted to the default EventBus from the UI thread; any
     * exception from deleteProfile ends in the error dialog instead.
     */
    private void deleteProfile(Profile profile) {
        try {
            ProfileManager.getInstance().deleteProfile(profile.getProfileId());

            post(() -> {
                UIUtils.dismissProgressDialog();
                EventBus.getDefault().post(new ProfileManager.ProfileDeletedEvent(profile));
            });
        } catch (Exception ex) {
            post(() -> showError(ex));
        }
    }

    private void confirmDelete(CheckBox confirmBox, AlertDialog dialog, Profile profile, View view) {
        // If the box is unchecked, it shakes and a toast appears, and the dialog stays open for
        // another try. If it is checked, the dialog is closed, the wait dialog is shown and the
        // deletion starts on a new thread.
        if (!confirmBox.isChecked()) {
            YoYo.with(Techniques.Shake).playOn(confirmBox);
            Toast.makeText(getContext(), R.string.marque_opcao_para_continuar, Toast.LENGTH_SHORT).show();
        } else {

            dialog.dismiss();
            UIUtils.showPleaseWait(getContext());

            new Thread(() ->
                deleteProfile(profile)
            ).start();
        }
    }

    /**
     * Replaces the positive button's click handling with confirmDelete, so a click no longer
     * dismisses the dialog on its own and only a checked box lets it close.
     */
    private void attachConfirmListener(AlertDialog dialog, CheckBox confirmBox, Profile profile, DialogInterface dialogInterface) {
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(view -> confirmDelete(confirmBox, dialog, profile, view));
    }

    @Override
    public void bindRow(Profile profile, int position) {
        super.bindRow(profile, position);

        // Every view touched below is set on each bind, because the row may be reused for another
        // profile.
        titleView.setText(profile.getName());

        colorView.setColor(profile.getColor());
        iconView.setIcon(profile.getIconId());
        currentIcon.setVisibility(profile.isCurrent() ? View.VISIBLE : View.GONE);

        // The listener is replaced on each bind so it always refers to the profile currently
        // shown.
        colorView.setOnClickListener(view -> pickColor(profile, view));

        // Strike-through is cleared before it may be set again; without the clear, a row recycled
        // from an archived profile would stay struck through for an active one.
        titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        if (profile.isArchived()) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            titleView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));
        } else {
            titleView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
        }

        // The archive item's title switches between restore and archive to match the branch that
        // handleMenuItem will take for this profile.
        menuButton.findMenuItem(R.id.arquivar).setTitle(profile.isArchived() ? R.string.restaurar : R.string.arquivar);

        menuButton.setOnMenuItemClickListener(menuItem ->
            handleMenuItem(profile, menuItem)
        );
    }

    public ProfileRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
