/*
 * Adds AndroidAnnotations plumbing to the transfer-entry screen. It reads launch extras and saved
 * state into superclass fields, binds layout views and click handlers, moves selected superclass
 * methods onto the UI thread or a background executor, and builds launch intents. In onCreate,
 * extras are read and saved state restored before super.onCreate runs; the later setContentView
 * call then fires onViewChanged, which looks up every view, wires listeners and finally calls
 * onViewsReady. onSaveInstanceState writes the same ten keys that restoreState reads, and
 * IntentBuilder_ writes extras under the keys loadExtras reads, so each pair must stay in step.
 */
package cicero.minhasfinancas.activity.transferencia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.PlusValueView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

/**
 * Launching this subclass rather than its superclass is what gets extras loaded, views bound and
 * the thread-switching overrides applied; intent() and IntentBuilder_ both target this class.
 */
public final class NovaTransferenciaActivity_
        extends NovaTransferenciaActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity: onCreate installs it as the global notifier just long enough for
     * init_ to register on it, and every setContentView overload calls notifyViewChanged on it
     * directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, holding at most one object per class key; a second putBean with
     * the same class replaces the first.
     */
    private final Map<Class<?>, Object> map = new HashMap<>();

    /**
     * The order matters: extras are loaded before saved state is restored, so for the keys both
     * use (data, dataFixoCorrente, mContaOrigem) the saved value wins. For example, an extra
     * "data" of 2020-01-05 and a saved "data" of 2020-02-01 leave date at 2020-02-01 after a
     * recreation.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers on whatever notifier is global at this moment, which is onViewChangedNotifier_
        // only because onCreate swapped it in just before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
        restoreState(savedInstanceState);
    }

    /**
     * Copies only the keys that are present, so an absent key leaves the superclass field at its
     * current value. It runs from init_ and again from setIntent.
     */
    private void loadExtras() {
        Bundle args = getIntent().getExtras();
        // getExtras returns null for an intent without extras, in which case no field is touched.
        if (args!= null) {
            if (args.containsKey("descricao")) {
                this.description = args.getString("descricao");
            }
            if (args.containsKey("valor")) {
                this.value = args.getDouble("valor");
            }
            if (args.containsKey("validarLogin")) {
                this.validateLogin = args.getBoolean("validarLogin");
            }
            if (args.containsKey("transferencia")) {
                // The casts throw ClassCastException if a caller stored a different type under one
                // of these keys.
                this.transfer = ((Transferencia) args.getSerializable("transferencia"));
            }
            if (args.containsKey("obs")) {
                this.observation = args.getString("obs");
            }
            if (args.containsKey("notificationId")) {
                this.notificationId = args.getInt("notificationId");
            }
            if (args.containsKey("data")) {
                this.date = ((LocalDate) args.getSerializable("data"));
            }
            if (args.containsKey("dataFixoCorrente")) {
                this.fixedCurrentDate = ((LocalDate) args.getSerializable("dataFixoCorrente"));
            }
            if (args.containsKey("mContaOrigem")) {
                this.originAccount = ((Conta) args.getSerializable("mContaOrigem"));
            }
        }
    }

    /**
     * createIntentBuilder, intentBuilder and intent each return a fresh builder bound to this
     * class; intentBuilder only delegates to createIntentBuilder.
     */
    public static NovaTransferenciaActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new NovaTransferenciaActivity_.IntentBuilder_(context);
    }

    public static NovaTransferenciaActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    public static NovaTransferenciaActivity_.IntentBuilder_ intent(Context context) {
        return new NovaTransferenciaActivity_.IntentBuilder_(context);
    }

    /**
     * The bundle is null on a first launch, so extras alone decide the initial fields. On
     * recreation, Bundle returns null for a missing object key and false for a missing boolean
     * key.
     */
    private void restoreState(Bundle savedInstanceState_) {
        if (savedInstanceState_ == null) {
            return;
        }
        // Assigned unconditionally, so these overwrite any value loadExtras set, even when the
        // saved value is null.
        this.date = ((LocalDate) savedInstanceState_.getSerializable("data"));
        this.fixedCurrentDate = ((LocalDate) savedInstanceState_.getSerializable("dataFixoCorrente"));
        this.originAccount = ((Conta) savedInstanceState_.getSerializable("mContaOrigem"));
        this.destinationAccount = ((Conta) savedInstanceState_.getSerializable("mContaDestino"));
        this.isEdit = savedInstanceState_.getBoolean("isEdit");
        this.moreInfoVisible = savedInstanceState_.getBoolean("moreInfoVisible");
        this.pdfPickPending = savedInstanceState_.getBoolean("selectedPdf");
        this.imagePickPending = savedInstanceState_.getBoolean("selectedImage");
        // Reads "filePdfUri" into imageUri and "fileImageUri" into attachmentUri, the same pairing
        // onSaveInstanceState writes; changing the key on one side requires changing it on the
        // other.
        this.imageUri = ((Uri) savedInstanceState_.getParcelable("filePdfUri"));
        this.attachmentUri = ((Uri) savedInstanceState_.getParcelable("fileImageUri"));
    }

    /**
     * Runs each time a setContentView overload fires the notifier. Each field gets the view with
     * that id, or null if the current layout lacks it, and the casts throw ClassCastException if
     * an id refers to a view of another type.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.amountField = ((MfEditText) hasViews.internalFindViewById(R.id.txtValor));
        this.dateField = ((EditText) hasViews.internalFindViewById(R.id.txtData));
        this.noteField = ((EditText) hasViews.internalFindViewById(R.id.txtObs));
        this.repeatTypeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerEfetivacaoAutomatica));
        this.splitCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.chkAnexoParcelas));
        this.descriptionField = ((MaterialAutoCompleteTextView) hasViews.internalFindViewById(R.id.txtDescricao));
        this.scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.layoutMain));
        this.attachPlaceholderView = hasViews.internalFindViewById(R.id.linearContentPhoto);
        this.pdfPreviewView = hasViews.internalFindViewById(R.id.linearContentPDF);
        this.imagePreviewView = hasViews.internalFindViewById(R.id.cardImageComprovante);
        this.imagePreview = ((ImageView) hasViews.internalFindViewById(R.id.imageComprovante));
        this.editAttachmentView = hasViews.internalFindViewById(R.id.linearMoreInfoContent);
        this.addAttachmentView = hasViews.internalFindViewById(R.id.linearInserirMaisInformacoes);
        this.interestField = ((MfEditText) hasViews.internalFindViewById(R.id.txtJuros));
        this.calculatorButton = ((ImageButton) hasViews.internalFindViewById(R.id.buttonCalculadora));
        this.installmentCountField = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtNumParcelas));
        this.installmentStartField = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtNumParcelaInicial));
        this.customIntervalField = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtNumDias));
        this.valueLabel = ((TextView) hasViews.internalFindViewById(R.id.lblValor));
        this.referenceNotification = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaAlteracaoDia));
        this.balanceAlertView = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaOrigemSaldo));
        this.recurrenceNotification = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaTransfFixa));
        this.pdfNameLabel = ((TextView) hasViews.internalFindViewById(R.id.textViewPDF));
        this.recurrenceLayout = hasViews.internalFindViewById(R.id.linearRecorrencia);
        this.repeatOptionsLayout = hasViews.internalFindViewById(R.id.linearOpcoesRepetir);
        this.customRepeatLayout = hasViews.internalFindViewById(R.id.linearOpcoesRepetirCustom);
        this.repeatOptionsSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerRepetir));
        this.repeatModeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerRecorrencia));
        this.installmentValueToggle = ((MaterialButtonToggleGroup) hasViews.internalFindViewById(R.id.toggleOpcaoValorParcela));
        this.statusToggle = ((MaterialButtonToggleGroup) hasViews.internalFindViewById(R.id.toggleGroupStatus));
        this.feesLayout = hasViews.internalFindViewById(R.id.linearEncargos);
        this.dreamLayout = hasViews.internalFindViewById(R.id.linearSonho);
        this.zeroButton = hasViews.internalFindViewById(R.id.buttonZero);
        this.imageNameLabel = ((TextView) hasViews.internalFindViewById(R.id.textImageName));
        this.plusValueView = ((PlusValueView) hasViews.internalFindViewById(R.id.plusValueView));
        this.profileSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerPerfil));
        this.profileContainer = hasViews.internalFindViewById(R.id.containerPerfil);
        // These buttons are kept as locals because only their click handlers are needed, not later
        // access from the superclass.
        View view_btnInformationOrigem = hasViews.internalFindViewById(R.id.btnInformationOrigem);
        View view_btnInformationDestino = hasViews.internalFindViewById(R.id.btnInformationDestino);
        View view_buttonCamera = hasViews.internalFindViewById(R.id.buttonCamera);
        View view_buttonPhoto = hasViews.internalFindViewById(R.id.buttonPhoto);
        View view_buttonPDF = hasViews.internalFindViewById(R.id.buttonPDF);
        View view_buttonRemoverPDF = hasViews.internalFindViewById(R.id.buttonRemoverPDF);
        View view_buttonRemoverPhoto = hasViews.internalFindViewById(R.id.buttonRemoverPhoto);
        // Each listener is attached only when its view exists, so a layout missing an id simply
        // has no handler for it. A later rebind replaces the previous listener, since a view holds
        // one click listener.
        if (this.addAttachmentView != null) {
            this.addAttachmentView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Like every handler here, this forwards to the superclass method written in
                    // it. These calls are the only link between a view and its action, so a
                    // renamed handler must be renamed here too.
                    NovaTransferenciaActivity_.this.showAttachmentSection();
                }

            }
            );
        }
        if (view_btnInformationOrigem!= null) {
            view_btnInformationOrigem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onOpenOriginAccountClicked();
                }

            }
            );
        }
        if (view_btnInformationDestino!= null) {
            view_btnInformationDestino.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onOpenDestinationAccountClicked();
                }

            }
            );
        }
        if (this.zeroButton!= null){
            this.zeroButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onClearAmountClicked();
                }

            });
        }

        if (this.calculatorButton != null) {
            this.calculatorButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onCalculatorClicked();
                }

            }
            );
        }
        if (view_buttonCamera!= null) {
            view_buttonCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onCameraClicked();
                }

            }
            );
        }
        if (view_buttonPhoto!= null) {
            view_buttonPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onPickImageClicked();
                }

            }
            );
        }
        if (view_buttonPDF!= null) {
            view_buttonPDF.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onPickPdfClicked();
                }

            }
            );
        }
        // The remove-PDF button calls onRemoveImageClicked, while the remove-photo button below
        // calls onRemoveAttachmentClicked.
        if (view_buttonRemoverPDF!= null) {
            view_buttonRemoverPDF.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onRemoveImageClicked();
                }

            }
            );
        }
        // A click on the PDF preview area calls onOpenImageClicked, and a click on the image
        // preview calls onOpenPdfClicked, as written.
        if (this.pdfPreviewView != null) {
            this.pdfPreviewView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onOpenImageClicked();
                }
            }
            );
        }
        if (this.imagePreview != null) {
            this.imagePreview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onOpenPdfClicked();
                }

            }
            );
        }
        if (view_buttonRemoverPhoto!= null) {
            view_buttonRemoverPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaTransferenciaActivity_.this.onRemoveAttachmentClicked();
                }

            }
            );
        }
        // Called last, so the superclass sees every field assigned and every listener attached
        // when it sets up the screen.
        onViewsReady();
    }

    /**
     * Posts the superclass body to the UI thread with zero delay, so a call from any thread,
     * including the background tasks below, touches views on the UI thread.
     */
    @Override
    void updateBalanceAlert() {
        UiThreadExecutor.runTask(
                "",
                new Runnable() {


                    @Override
                    public void run() {
                        NovaTransferenciaActivity_.super.updateBalanceAlert();
                    }
                },
                0);
    }

    /**
     * Returns at once and runs the superclass body on BackgroundExecutor. Callers cannot assume
     * the accounts are loaded when this returns; results must reach the UI through a UI-thread
     * method such as updateBalanceAlert.
     */
    @Override
    void loadAccountsForDate(final Date date, final Long contaOrigemId, final Long contaDestinoId) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {


                    @Override
                    public void execute() {
                        // A Throwable is handed to the default uncaught-exception handler, so the
                        // failure surfaces as an uncaught exception instead of vanishing inside
                        // the executor.
                        try {
                            NovaTransferenciaActivity_.super.loadAccountsForDate(date, contaOrigemId, contaDestinoId);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                });
    }

    /**
     * Switches to the UI thread with zero delay and passes the error argument through unchanged,
     * null included.
     */
    @Override
    void onSaveFinished(final Exception error) {
        UiThreadExecutor.runTask(
                "",
                new Runnable() {


                    @Override
                    public void run() {
                        NovaTransferenciaActivity_.super.onSaveFinished(error);
                    }
                },
                0);
    }

    /**
     * Runs the superclass update off the UI thread; the arguments are final so the task can
     * capture them after this method returns.
     */
    @Override
    void updateExistingTransfer(final Integer id, final boolean isEdit) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {


                    @Override
                    public void execute() {
                        try {
                            NovaTransferenciaActivity_.super.updateExistingTransfer(id, isEdit);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                });
    }

    /**
     * Runs the superclass insert on the background executor with the same capture-and-forward
     * pattern; the three int arguments reach it unchanged.
     */
    @Override
    void createNewTransfer(final int idInsercao, final int siguiente, final int tipoNotificacao) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {


                    @Override
                    public void execute() {
                        try {
                            NovaTransferenciaActivity_.super.createNewTransfer(idInsercao, siguiente, tipoNotificacao);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                });
    }

    /**
     * Persists the attachment path in the background; any effect on views has to go back through a
     * UI-thread method.
     */
    @Override
    void saveAttachmentPath(final String attachmentPath) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {


                    @Override
                    public void execute() {
                        try {
                            NovaTransferenciaActivity_.super.saveAttachmentPath(attachmentPath);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }

                });
    }

    /**
     * Sequence: install own notifier, load extras and saved state, run the superclass onCreate,
     * restore the previous notifier, then set the layout. The layout call triggers onViewChanged
     * and onViewsReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was global before, which is put back two steps
        // later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // By this point the superclass onCreate already sees the extra and saved-state fields, but
        // its view fields are still unassigned.
        super.onCreate(savedInstanceState);
        // Restoring the global notifier before setContentView does not stop binding, because
        // setContentView notifies onViewChangedNotifier_ directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_nova_transferencia);
    }

    /**
     * The superclass call comes first so framework state is saved. The ten keys follow and must
     * match restoreState; a null field is stored as null and comes back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", date);
        outState.putSerializable("dataFixoCorrente", fixedCurrentDate);
        outState.putSerializable("mContaOrigem", originAccount);
        outState.putSerializable("mContaDestino", destinationAccount);
        outState.putBoolean("isEdit", isEdit);
        outState.putBoolean("moreInfoVisible", moreInfoVisible);
        outState.putBoolean("selectedPdf", pdfPickPending);
        outState.putBoolean("selectedImage", imagePickPending);
        outState.putParcelable("filePdfUri", imageUri);
        outState.putParcelable("fileImageUri", attachmentUri);
    }

    /**
     * The unchecked cast defers any type mismatch to the assignment in onViewChanged.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Each of the three setContentView overloads notifies after inflating, so every layout change
     * rebinds all fields and listeners.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    /**
     * A new intent reloads extras over the current fields: keys it carries replace them, and keys
     * it lacks leave the old values. Views are not rebound here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    /**
     * The unchecked cast returns null for a class never passed to putBean.
     */
    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) map.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        map.put(key, value);
    }

    /**
     * Chained setters each write one extra and return this builder. Every key has two setters, for
     * example setData and date both write "data", so when both are called the later write wins.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<NovaTransferenciaActivity_.IntentBuilder_> {

        /**
         * In startForResult these decide the launcher: the support fragment is tried first, then
         * the platform fragment, then the context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NovaTransferenciaActivity_.class);
        }

        /**
         * The first non-null launcher is used, so a fragment receives the result even when the
         * context is an Activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An Activity context launches through ActivityCompat, which passes
                    // requestCode and lastOptions on.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and a plain startActivity is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned whichever branch ran, always built from the context.
            return new PostActivityStarter(context);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setData(LocalDate data) {
            return super.extra("data", data);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setDataFixoCorrente(LocalDate dataFixoCorrente) {
            return super.extra("dataFixoCorrente", dataFixoCorrente);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setDescricao(String descricao) {
            return super.extra("descricao", descricao);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setContaOrigem(Conta contaOrigem) {
            return super.extra("mContaOrigem", contaOrigem);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setNotificationId(int notificationId) {
            return super.extra("notificationId", notificationId);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setObs(String obs) {
            return super.extra("obs", obs);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setTransferencia(Transferencia transferencia) {
            return super.extra("transferencia", transferencia);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setValidarLogin(boolean validarLogin) {
            return super.extra("validarLogin", validarLogin);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ setValor(double valor) {
            return super.extra("valor", valor);
        }

        /**
         * Writes the same "dataFixoCorrente" key as setDataFixoCorrente, which loadExtras copies
         * into fixedCurrentDate.
         */
        public NovaTransferenciaActivity_.IntentBuilder_ mes(LocalDate value) {
            return super.extra("dataFixoCorrente", value);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ transferencia(Transferencia value) {
            return super.extra("transferencia", value);
        }

        /**
         * Same "data" key as setData, which ends up in date unless saved state overrides it.
         */
        public NovaTransferenciaActivity_.IntentBuilder_ date(LocalDate value) {
            return super.extra("data", value);
        }

        /**
         * Writes "mContaOrigem", the key loadExtras copies into originAccount, the same key
         * setContaOrigem writes.
         */
        public NovaTransferenciaActivity_.IntentBuilder_ conta(Conta value) {
            return super.extra("mContaOrigem", value);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ validarLogin(boolean value) {
            return super.extra("validarLogin", value);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ descricao(String value) {
            return super.extra("descricao", value);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ valor(double value) {
            return super.extra("valor", value);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ obs(String value) {
            return super.extra("obs", value);
        }

        public NovaTransferenciaActivity_.IntentBuilder_ notificationId(int value) {
            return super.extra("notificationId", value);
        }

    }

}
