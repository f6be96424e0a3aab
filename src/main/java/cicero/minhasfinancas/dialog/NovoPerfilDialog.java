/*
 * Bottom-sheet form for creating or editing a profile's name, color and icon. newInstance picks
 * the add or edit title and, when editing, stores the profile. onCustomViewReady reads the profile
 * back, sets editing and fills the name, color button and icon preview, using icon 257 and cyan as
 * defaults for a new profile. The color and icon pickers write their choices into profile and
 * iconId. isPositiveBlocked then checks the name against existing profiles, and saveProfile stores
 * the profile on a worker thread, posts a toast and broadcasts a ProfileAddedEvent on EventBus.
 */
package cicero.minhasfinancas.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import at.markushi.ui.CircleButton;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfEditText;

import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconDialog;
import com.maltaisn.icondialog.IconFilter;
import com.maltaisn.icondialog.IconView;

import org.greenrobot.eventbus.EventBus;

public class NovoPerfilDialog extends BottomSheetDialogFragmentBase implements IconDialog.Callback {

    /**
     * Starts at -1 and is set to 257 in onCustomViewReady. It holds the chosen icon until
     * isPositiveBlocked copies it into the profile.
     */
    private int iconId = -1;

    private Profile profile;
    private MfEditText nameInput;
    private CircleButton colorButton;
    private IconView iconView2;
    /**
     * True when a profile came in through the arguments. It decides update versus insert in
     * saveProfile and changes the duplicate-name rule in isPositiveBlocked.
     */
    private boolean editing;

    /**
     * Runs on a worker thread, so each toast is posted to the main handler. try-with-resources
     * closes the Profiles object on every path. A new profile is saved through ProfileManager
     * rather than through this object. Any exception becomes a toast showing its message, and the
     * event is then not posted.
     */
    private void saveProfile(Profile profile) {
        try (Profiles dal = new Profiles()) {
            if (editing) {
                dal.update(profile);

                App.getInstance()
                        .getHandler()
                        .post(() ->
                                Toast.makeText(App.getInstance(), R.string.perfil_atualizado, Toast.LENGTH_SHORT)
                                        .show()
                        );
            } else {
                ProfileManager.getInstance().saveProfile(profile);

                App.getInstance()
                        .getHandler()
                        .post(() ->
                                Toast.makeText(App.getInstance(), R.string.perfil_adicionado, Toast.LENGTH_SHORT)
                                        .show()
                        );
            }

            // Posted for both new and edited profiles, carrying the saved object.
            EventBus.getDefault().post(new ProfileManager.ProfileAddedEvent(profile));
        } catch (Exception ex) {
            App.getInstance()
                    .getHandler()
                    .post(() ->
                            Toast.makeText(App.getInstance(), ex.getMessage(), Toast.LENGTH_SHORT)
                                    .show()
                    );
        }
    }

    private boolean profileNameExists(String name) {
        // The name goes through the same stripQuotes transform that isPositiveBlocked applies
        // before saving, so the lookup compares against the stored form.
        String newName = DataParameter.stripQuotes(name);

        try (Profiles dal = new Profiles()) {
            return dal.existsByName(newName);
        }
    }

    public static NovoPerfilDialog newInstance(Profile profile, ResultReceiverIon resultReceiverIon) {
        // The title is add-profile when no profile is given and edit-profile otherwise. The
        // positive and negative labels are save and cancel, and the result receiver is handed to
        // the base class.
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(
                profile == null ? R.string.adicionar_perfil : R.string.editar_perfil,
                -1,
                R.layout.dialog_novo_perfil,
                R.string.btn_save,
                R.string.btn_cancel,
                resultReceiverIon
        );

        if (profile != null) {
            arguments.putSerializable("profile", profile);
        }

        NovoPerfilDialog dialog = new NovoPerfilDialog();
        dialog.setArguments(arguments);

        return dialog;
    }

    private void saveProfileInBackground(Profile profile) {
        new Thread(() -> saveProfile(profile)).start();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter key or the IME done action taps the positive button, so it runs the
        // same validation as a real tap. Returning false also leaves the event to the default
        // handling.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        return false;
    }

    /**
     * Updates the color button when it exists, then the profile object and the icon preview. The
     * picked color is therefore saved even if nothing else changes.
     */
    private void applyColor(int color) {
        if (colorButton != null) {
            colorButton.setColor(color);
        }

        profile.setColor(color);
        iconView2.setColor(color);
    }

    private void openColorPicker(View view) {
        // The picker is shown through the child fragment manager, so it belongs to this dialog.
        ColorPickerDialogFragment
                .newInstance(color -> applyColor(color))
                .showFragment(getChildFragmentManager(), "select_color");
    }

    private void openIconPicker(View view) {
        // Returns early when no fragment manager is available, since the picker needs one to be
        // shown.
        if (getFragmentManager() == null) {
            return;
        }

        // The current icon is preselected and only one icon may be chosen. This fragment is set as
        // the target so the picker can reach its IconDialog.Callback implementation.
        int[] selectedIds = new int[] { iconId };
        IconDialog iconPicker = new IconDialog();
        iconPicker.setTargetFragment(this, 1);
        iconPicker.setSelectedIcons(selectedIds);
        iconPicker.setMaxSelection(1, false);
        iconPicker.setShowSelectButton(true);
        iconPicker.setShowClearButton(false);
        iconPicker.setShowHeaders(true, true);
        iconPicker.setTitle(2, null);
        iconPicker.setSearchEnabled(2, null);

        IconFilter iconFilter = (IconFilter) iconPicker.getIconFilter();
        iconFilter.setIdSearchEnabled(true);

        iconPicker.show(getFragmentManager(), "icon_dialog");
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        // A missing "profile" entry means a new profile is being added.
        profile = (Profile) savedInstanceState.getSerializable("profile");
        editing = profile != null;

        nameInput = (MfEditText) findCustomView(R.id.txtNome);
        colorButton = (CircleButton) findCustomView(R.id.colorFrame);
        iconView2 = (IconView) findCustomView(R.id.iconCat);
        // The preview starts as cyan with icon 257. For an existing profile, the else branch below
        // overwrites both.
        iconView2.setColorResource(R.color.cyan_700);
        iconView2.setIcon(257);

        iconId = 257;
        View colorViewIcon = findCustomView(R.id.colorViewIcon);

        if (profile == null) {
            // The color is resolved from the same cyan resource as the preview, so the saved value
            // matches what the user sees. The name field and color button keep their layout
            // defaults.
            profile = new Profile();
            profile.setIconId(iconId);
            profile.setColor(ContextCompat.getColor(getContext(), R.color.cyan_700));
        } else {
            nameInput.setText(profile.getName());
            colorButton.setColor(profile.getColor());
            iconId = profile.getIconId();

            iconView2.setColor(profile.getColor());
            iconView2.setIcon(iconId);
        }

        nameInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        colorButton.setOnClickListener(v -> openColorPicker(v));
        if (colorViewIcon != null) {
            colorViewIcon.setOnClickListener(v -> openIconPicker(v));
        }
    }

    @Override
    public boolean isNegativeBlocked() {
        UIUtils.hideKeyboard(nameInput);

        return super.isNegativeBlocked();
    }

    @Override
    public boolean isPositiveBlocked() {
        // Returning true keeps the sheet open with an error on the name field, and an empty name
        // fails as required. When editing, the duplicate check runs only if the name changed, so
        // saving under the profile's own name works. When adding, any existing name is rejected.
        if (nameInput.getText() != null && !nameInput.getText().toString().isEmpty()) {
            if (editing && !profile.getName().equals(nameInput.getText().toString())
                && profileNameExists(nameInput.getText().toString())) {
                nameInput.setError(getString(R.string.ja_existe_perfil));
                return true;
            }

            if (!editing && profileNameExists(nameInput.getText().toString())) {
                nameInput.setError(getString(R.string.ja_existe_perfil));
                return true;
            }

            UIUtils.hideKeyboard(nameInput);

            // Stored with quotes stripped and with the chosen icon. The save then starts in the
            // background before the base class decides whether to close.
            profile.setName(DataParameter.stripQuotes(nameInput.getText().toString()));
            profile.setIconId(iconId);

            saveProfileInBackground(profile);

            return super.isPositiveBlocked();
        } else {
            nameInput.setError(getString(R.string.obrigatorio));
            return true;
        }
    }

    @Override
    public void onIconDialogIconsSelected(Icon[] icons) {
        // Only the first icon is used, matching the maximum selection of one. A null or empty
        // selection keeps the current icon.
        if (icons != null && icons.length > 0) {
            Icon icon = icons[0];
            iconId = icon.getId();

            iconView2.setIcon(icon);
        }
    }
}
