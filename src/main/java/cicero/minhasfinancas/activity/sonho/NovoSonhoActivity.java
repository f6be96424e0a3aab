/*
 * Creates or edits a dream (Sonho). When the dream extra is null the screen starts a new entry
 * dated today with a default icon and colour; otherwise it prefills every field from the passed
 * dream. The subclass NovoSonhoActivity_ binds the views and then calls initViews, and the click
 * handlers open the date, colour and icon pickers, which write back into selectedDate, color and
 * iconId. Saving starts in validateAndSave on the UI thread, then saveDream builds a new Sonho on
 * a background thread and inserts or updates it, then onSaveResult returns to the UI thread to
 * toast and finish or to show an error.
 */
package cicero.minhasfinancas.activity.sonho;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import at.markushi.ui.CircleButton;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfEditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconDialog;
import com.maltaisn.icondialog.IconFilter;
import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@SuppressLint({"NonConstantResourceId"})
@EActivity
public class NovoSonhoActivity extends BaseActivity implements IconDialog.Callback {

    @ViewById
    MaterialEditText descriptionField;

    @ViewById
    MaterialEditText motivationField;

    @ViewById
    MfEditText expectationDateField, valueField, initialBalanceField;

    @ViewById
    CircleButton colorButton;

    @ViewById
    IconView iconView;

    // Null means a new dream is being created, and non-null selects edit mode in initViews and
    // saveDream. It comes from the "sonho" intent extra and survives recreation through saved
    // state.
    @Extra
    @InstanceState
    Sonho dream;

    // The chosen colour, kept across recreation so a colour picked before a rotation is not lost.
    @InstanceState
    int color;

    // Starts at -1 so the new-dream branch of initViews can tell a fresh screen, which gets the
    // defaults, from a restored one holding a user choice, which is kept.
    @InstanceState
    int iconId = -1;

    // Expected completion date, set in initViews and on every date pick, so it is non-null by the
    // time saveDream reads it.
    private LocalDate selectedDate;

    // Built once in initViews with the starting date; onDateClick only shows it.
    private DatePickerDialog datePickerDialog;

    // DatePicker months are zero-based while Joda's are one-based, hence the +1: picking March
    // gives monthOfYear 2 and a LocalDate in month 3. The field text is refreshed so it matches
    // what saveDream will store.
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.selectedDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        DateUtils.setDateText(this.expectationDateField, this.selectedDate.toDate(), false);
    }

    @Override
    protected String getScreenName() {
        return "NovoSonhoActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Sonhos;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Sonhos_Dark;
    }

    // Hides the soft keyboard for each input before closing, whichever route closes the screen
    // (the home button or a successful save).
    @Override
    public void finish() {
        UIUtils.hideKeyboard(this.expectationDateField);
        UIUtils.hideKeyboard(this.descriptionField);
        UIUtils.hideKeyboard(this.motivationField);
        UIUtils.hideKeyboard(this.initialBalanceField);
        UIUtils.hideKeyboard(this.valueField);
        super.finish();
    }

    // Runs after the views are bound, and after the intent extra and any saved state have already
    // filled dream, color and iconId.
    @AfterViews
    void initViews() {
        this.setHomeIcon(R.drawable.round_clear_white_24);
        this.setToolbarElevation(0);
        if (Prefs.getBoolean("KEY_UPPER_CASE_DESRIPTION", false)) {
            this.descriptionField.setAllCaps(true);
        }
        DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, monthOfYear, dayOfMonth)
                -> NovoSonhoActivity.this.onDateSet(view, year, monthOfYear, dayOfMonth);
        // Without full access the value and initial balance inputs are disabled and show a helper
        // text saying the feature is not available.
        this.initialBalanceField.setEnabled(FeaturesAccess.hasFullAccess());
        this.valueField.setEnabled(FeaturesAccess.hasFullAccess());
        if (!FeaturesAccess.hasFullAccess()) {
            this.initialBalanceField.setHelperTextAlwaysShown(true);
            this.initialBalanceField.setHelperText(this.getString(R.string.nao_possui_recurso));
            this.valueField.setHelperTextAlwaysShown(true);
            this.valueField.setHelperText(this.getString(R.string.nao_possui_recurso));
        }
        if (this.dream != null) {

            if (this.getSupportActionBar() != null) {
                this.setTitleRes(R.string.editar_sonho);
            }
            this.valueField.setValor(this.dream.getMeta());
            this.initialBalanceField.setValor(this.dream.getSaldoInicial());
            this.motivationField.setText(this.dream.getMotivacao());
            this.descriptionField.setText(this.dream.getDescricao());
            //Defini a data
            this.selectedDate = DateUtils.toLocalDate(this.dream.getExpectativa());
            // A stored icon id of -1 means the dream never had an icon chosen, so the default icon
            // and the dreams colour are applied instead of reading the stored ones.
            if (this.dream.getIconId() == -1) {
                // Default icon and color
                this.iconId = 770;
                this.color = ContextCompat.getColor(this, R.color.sonhosColor);
            } else {
                this.iconId = this.dream.getIconId();
                this.color = this.dream.getColor();
            }
        } else {

            if (this.getSupportActionBar() != null) {
                this.setTitleRes(R.string.novo_sonho);
            }
            //Pega a data atual
            this.selectedDate = LocalDate.now();
            //Padrão
            if (this.iconId <= 0) {
                this.iconId = 770;
                this.color = ContextCompat.getColor(this, R.color.sonhosColor);
            }
        }

        this.iconView.setIcon(this.iconId);
        this.iconView.setColor(this.color);
        this.colorButton.setColor(this.color);
        DateUtils.setDateText(this.expectationDateField, this.selectedDate.toDate(), false);
        // The dialog takes a zero-based month, so the Joda month is reduced by one; for example
        // month 3 (March) becomes 2.
        this.datePickerDialog = new DatePickerDialog(
                this,
                mDateSetListener,
                this.selectedDate.getYear(),
                this.selectedDate.getMonthOfYear() - 1,
                this.selectedDate.getDayOfMonth());
        // Pressing Enter or the Done action on the motivation field submits the form; returning
        // false lets the default editor handling still run.
        this.motivationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    NovoSonhoActivity.this.validateAndSave();
                }
                return false;
            }
        });

    }

    @Click
    void onDateClick() {
        this.datePickerDialog.show();
    }

    // Both checks run before deciding, so an empty description and a zero value are flagged
    // together. Only when neither fails does it show the progress dialog and start saveDream;
    // onSaveResult later dismisses that progress.
    void validateAndSave() {
        boolean hasError = false;
        //Descrição
        if (this.descriptionField.getText().toString().isEmpty()) {
            this.descriptionField.setError(this.getString(R.string.obrigatorio));
            hasError = true;
        }

        //Valor
        if (this.valueField.getValor() == 0) {
            this.valueField.setError(this.getString(R.string.obrigatorio));
            hasError = true;
        }

        if (!hasError) {
            UIUtils.showProgress(this, this.getString(R.string.salvando) + " " + this.getString(R.string.sonho).toLowerCase() + " ...");
            this.saveDream();
        }

    }

    // Runs off the UI thread. It builds a fresh Sonho from the current inputs instead of changing
    // dream, copying the linked id, document id and registration date when editing so the update
    // targets the same record.
    @Background
    void saveDream() {
        Sonho sonhoToSave = new Sonho();
        sonhoToSave.setIdVinculado((this.dream != null) ? this.dream.getIdVinculado() : 0);
        sonhoToSave.setDocumentId((this.dream != null) ? this.dream.getDocumentId() : null);
        sonhoToSave.setDescricao(this.descriptionField.getText().toString());
        sonhoToSave.setMotivacao(this.motivationField.getText().toString());
        sonhoToSave.setSaldoInicial(this.initialBalanceField.getValor());
        sonhoToSave.setMeta(this.valueField.getValor());
        sonhoToSave.setIconId(this.iconId);
        sonhoToSave.setColor(this.color);
        sonhoToSave.setExpectativa(this.selectedDate.toDate());
        if (this.dream != null) {
            sonhoToSave.setDataCadastro(this.dream.getDataCadastro());
        } else {
            // Only a new dream gets its achieved flag and date computed here: it is marked
            // achieved and dated now when getValorFaltante() returns zero or less once the values
            // above are set.
            sonhoToSave.setDataCadastro(new Date());
            sonhoToSave.setRealizado(sonhoToSave.getValorFaltante() <= 0);
            if (sonhoToSave.isRealizado()) {
                sonhoToSave.setDataRealizado(new Date());
            } else {
                sonhoToSave.setDataRealizado(null);
            }
        }
        Sonhos repository = new Sonhos();
        try {
            if (this.dream != null) {
                repository.updateSonho(sonhoToSave);
                this.onSaveResult(null, R.string.sonho_atualizado_com_sucesso);
            } else {
                // A new dream is attached to the current profile before insertion.
                sonhoToSave.setProfileId(ProfileManager.getInstance().getProfileId());
                repository.insertSonho(sonhoToSave);
                this.onSaveResult(null, R.string.sonho_salvo_com_sucesso);
            }
        } catch (Exception exception) {
            this.onSaveResult(new Exception(this.getString(R.string.ocorreu_problema_atualize_dados)), -1);
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            // The data access is released on success and on failure alike.
            repository.disposeDataAccess();
        }
    }

    // Stores the colour even when the views are not bound; the null checks only skip the visual
    // refresh.
    private void applyColor(int color) {
        this.color = color;
        if (this.colorButton != null) {
            this.colorButton.setColor(color);
        }
        if (this.iconView != null) {
            this.iconView.setColor(color);
        }
    }

    @Click
    void onColorClick() {
        ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(NovoSonhoActivity.this::applyColor);
        dialog.showFragment(this.getSupportFragmentManager(), "select_color");
    }

    // Opens the icon picker with the current icon preselected and a single choice allowed, with
    // search by icon id enabled on its filter.
    @Click
    void onIconClick() {
        int[] checkedIcons = {this.iconId};
        IconDialog iconDialog = new IconDialog();
        iconDialog.setSelectedIcons(checkedIcons);
        iconDialog.setMaxSelection(1, false);
        iconDialog.setShowSelectButton(true);
        iconDialog.setShowClearButton(false);
        iconDialog.setShowHeaders(true, true);
        iconDialog.setTitle(2, null);
        iconDialog.setSearchEnabled(2, null);
        IconFilter filter = (IconFilter) iconDialog.getIconFilter();
        filter.setIdSearchEnabled(true);
        iconDialog.show(getSupportFragmentManager(), "icon_dialog");
    }

    // Runs on the UI thread. On error the progress is closed and an alert is shown, leaving the
    // screen open with its inputs so the user can try again; on success it toasts the given
    // message and closes.
    @UiThread
    void onSaveResult(Exception exception, @StringRes int resMessage) {
        UIUtils.dismissProgressDialog();
        if (exception != null) {
            AlertDialog.createWithOkButton(this, this.getString(R.string.error), exception.getMessage());
        } else {
            Toast.makeText(this, resMessage, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    // Selection is capped at one in onIconClick, so only the first entry is used; the colour is
    // left unchanged.
    @Override
    public void onIconDialogIconsSelected(Icon[] icons) {
        Icon icon = icons[0];
        this.iconId = icon.getId();
        this.iconView.setIcon(icon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_novo_sonho, menu);
        // When menu items need tinting, the save item's title is replaced by a span coloured over
        // its whole length.
        if (ThemeApplication.shouldTintMenuItems()) {
            MenuItem shareMenuItem = menu.findItem(R.id.action_salvar);
            SpannableString spanString = new SpannableString(this.getString(R.string.btn_save));
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blueAccentDark)), 0, spanString.length(), 0);
            shareMenuItem.setTitle(spanString);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_salvar) {
            this.validateAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
