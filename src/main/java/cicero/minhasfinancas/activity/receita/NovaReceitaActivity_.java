/*
 * Subclass of the new-income screen that reads launch extras and saved state into fields, binds
 * widgets and click handlers once the layout is set, and writes part of that state back on save.
 * onCreate installs its own notifier and registers itself as listener, then loads extras, restores
 * the saved bundle and runs the base onCreate. It then puts back the previous notifier and sets
 * the layout, which fires onViewChanged to look up views, wire clicks and call initViews. Four
 * save and update methods are rerouted so the base logic runs on a background thread. A nested
 * intent builder writes each extra under the key that loadExtras reads.
 */
package cicero.minhasfinancas.activity.receita;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

@SuppressLint("Registered")
public final class NovaReceitaActivity_ extends cicero.minhasfinancas.activity.receita.NovaReceitaActivity implements
    BeanHolder,
    HasViews,
    OnViewChangedListener {

  /**
   * restoreState registers this activity as the listener here. Each setContentView overload then
   * notifies it, which runs onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NovaReceitaActivity_() {
    new HashMap();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field is looked up by id. An id missing from the layout leaves its field null, so every
    // click listener below is set only behind a null check.
    descricaoInput = hasViews.internalFindViewById(R.id.txtDescription);
    dataInput = hasViews.internalFindViewById(R.id.txtData);
    dataEfetivaInput = hasViews.internalFindViewById(R.id.txtDataRecebimento);
    dataLancamentoInput = hasViews.internalFindViewById(R.id.txtDataLancamento);
    observacaoInput = hasViews.internalFindViewById(R.id.txtObs);
    valorInput = hasViews.internalFindViewById(R.id.txtValue);
    efetivadaToggleGroup = hasViews.internalFindViewById(R.id.toggleGroupStatus);
    parcelasToggleGroup = hasViews.internalFindViewById(R.id.toggleOpcaoValorParcela);
    // Kept as a local ImageButton. It is used only to wire the click that calls onCalculatorClick.
    ImageButton attachButton = ((ImageButton) hasViews.internalFindViewById(R.id.buttonCalculadora));
    numeroParcelasInput = hasViews.internalFindViewById(R.id.txtNumParcelas);
    parcelaInicialInput = hasViews.internalFindViewById(R.id.txtNumParcelaInicial);
    intervaloDiasInput = hasViews.internalFindViewById(R.id.txtNumDias);
    atualizarFuturasCheckBox = hasViews.internalFindViewById(R.id.chkAnexoParcelas);
    pdfNameText = hasViews.internalFindViewById(R.id.textViewPDF);
    semAnexoView = hasViews.internalFindViewById(R.id.linearContentPhoto);
    pdfAnexoView = hasViews.internalFindViewById(R.id.linearContentPDF);
    imagemAnexoView = hasViews.internalFindViewById(R.id.cardImageComprovante);
    anexoImageView = hasViews.internalFindViewById(R.id.imageComprovante);
    tipoSpinner = hasViews.internalFindViewById(R.id.spinnerEfetivacaoAutomatica);
    naoRepetirCheckBox = hasViews.internalFindViewById(R.id.chkNaoConsiderarEconomiaMensal);
    valorLabel = hasViews.internalFindViewById(R.id.lblValor);
    referenciaNotification = hasViews.internalFindViewById(R.id.nvAlertaAlteracaoDia);
    dataReferenciaNotification = hasViews.internalFindViewById(R.id.nvAlertaReceitaFixa);
    contaInativaNotification = hasViews.internalFindViewById(R.id.nvAlertaReceitaNaoSomar);
    contaCheckWarning = hasViews.internalFindViewById(R.id.alertaNaoSomarContaSomada);
    contaDetailsButton = hasViews.internalFindViewById(R.id.btnInformation);
    repeticaoSection = hasViews.internalFindViewById(R.id.linearRecorrencia);
    parcelasSection = hasViews.internalFindViewById(R.id.linearOpcoesRepetir);
    repetirDiasSection = hasViews.internalFindViewById(R.id.linearOpcoesRepetirCustom);
    intervaloSpinner = hasViews.internalFindViewById(R.id.spinnerRepetir);
    repetirSpinner = hasViews.internalFindViewById(R.id.spinnerRecorrencia);
    detalhesSection = hasViews.internalFindViewById(R.id.layoutDadosAcicionaisReceita);
    salvarNovaCheckBox = hasViews.internalFindViewById(R.id.chkSalvarContinuar);
    mostrarMaisSection = hasViews.internalFindViewById(R.id.linearInserirMaisInformacoes);
    estatisticasCheckBox = hasViews.internalFindViewById(R.id.chkNaoConsiderarEstatisticas);
    naoConsiderarCheckBox = hasViews.internalFindViewById(R.id.chkSomarTotal);
    addSubcategoriaButton = hasViews.internalFindViewById(R.id.btnSubcategoriaAdd);
    clearValorButton = hasViews.internalFindViewById(R.id.clearValorButton);
    plusValueView = hasViews.internalFindViewById(R.id.plusValueView);
    sonhoSection = hasViews.internalFindViewById(R.id.linearSonho);
    numericShortcutsView = hasViews.internalFindViewById(R.id.buttonZero);
    anexoNameText = hasViews.internalFindViewById(R.id.textImageName);
    scrollView = hasViews.internalFindViewById(R.id.scroll);
    profileSpinner = hasViews.internalFindViewById(R.id.spinnerPerfil);
    profileSection = hasViews.internalFindViewById(R.id.containerPerfil);
    // These buttons are only wired to handlers, not stored in fields.
    View cameraButton = hasViews.internalFindViewById(R.id.buttonCamera);
    View photoButton = hasViews.internalFindViewById(R.id.buttonPhoto);
    View pdfButton = hasViews.internalFindViewById(R.id.buttonPDF);
    View removerPdfButton = hasViews.internalFindViewById(R.id.buttonRemoverPDF);
    View removerPhotoButton = hasViews.internalFindViewById(R.id.buttonRemoverPhoto);
    View addCategoriaButton = hasViews.internalFindViewById(R.id.btnAddCategoria);
    // Both this view and clearValorButton run onClearValorClick.
    if (numericShortcutsView!= null) {
      numericShortcutsView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onClearValorClick();
        }
      });
    }
    if (clearValorButton!= null) {
      clearValorButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onClearValorClick();
        }
      });
    }
    if (attachButton!= null) {
      attachButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onCalculatorClick();
        }
      });
    }
    if (cameraButton!= null) {
      cameraButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onCameraClick();
        }
      });
    }
    if (photoButton!= null) {
      photoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onImagePickClick();
        }
      });
    }
    if (pdfButton!= null) {
      pdfButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onPdfPickClick();
        }
      });
    }
    if (removerPdfButton!= null) {
      removerPdfButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onRemovePdfClick();
        }
      });
    }
    // A tap on the PDF row calls onViewImageClick, and a tap on the image calls
    // onViewAttachmentClick.
    if (pdfAnexoView!= null) {
      pdfAnexoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onViewImageClick();
        }
      });
    }
    if (anexoImageView!= null) {
      anexoImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onViewAttachmentClick();
        }
      });
    }
    if (removerPhotoButton!= null) {
      removerPhotoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onRemoveImageClick();
        }
      });
    }
    if (addCategoriaButton!= null) {
      addCategoriaButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onAddCategoriaClick();
        }
      });
    }
    if (mostrarMaisSection!= null) {
      mostrarMaisSection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NovaReceitaActivity_.this.onMostrarMaisClick();
        }
      });
    }
    // initViews runs last, so every field above is already assigned, or null, when it executes.
    // Calling it earlier would see unbound views.
    initViews();
  }

  /**
   * Registration goes to whichever notifier is current. onCreate makes this class's notifier
   * current just before calling here, so the swap must come first.
   */
  private void restoreState(Bundle icicle) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadExtras();
    // Saved state is read after the extras, so on recreation monthStart from the bundle overrides
    // the dataFixoCorrente extra, even when the saved value was null.
    restoreSavedState(icicle);
  }

  /**
   * A field changes only when its key is present, so missing extras keep earlier values. Several
   * keys differ from their fields: "sms" fills fromNotification, "descricao" fills
   * notificationTag, "obs" fills initialDescription and "novoGanho" fills fromIntent.
   */
  private void loadExtras() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("sms")) {
        fromNotification = extras_.getBoolean("sms");
      }
      if (extras_.containsKey("validarLogin")) {
        requireLogin = extras_.getBoolean("validarLogin");
      }
      if (extras_.containsKey("mConta")) {
        // Serializable extras are cast directly to the field type, so a value of another type
        // under the key throws ClassCastException here.
        conta = ((Conta) extras_.getSerializable("mConta"));
      }
      if (extras_.containsKey("descricao")) {
        notificationTag = extras_.getString("descricao");
      }
      if (extras_.containsKey("novoGanho")) {
        fromIntent = extras_.getBoolean("novoGanho");
      }
      if (extras_.containsKey("obs")) {
        initialDescription = extras_.getString("obs");
      }
      if (extras_.containsKey("data")) {
        initialDate = ((LocalDate) extras_.getSerializable("data"));
      }
      if (extras_.containsKey("receita")) {
        editedReceita = ((Receita) extras_.getSerializable("receita"));
      }
      if (extras_.containsKey("valor")) {
        initialValor = extras_.getDouble("valor");
      }
      if (extras_.containsKey("notificationId")) {
        notificationId = extras_.getInt("notificationId");
      }
      if (extras_.containsKey("dataFixoCorrente")) {
        monthStart = ((LocalDate) extras_.getSerializable("dataFixoCorrente"));
      }
    }
  }

  public static NovaReceitaActivity_.IntentBuilder_ intentBuilder(Context context) {
    return new NovaReceitaActivity_.IntentBuilder_(context);
  }

    public static NovaReceitaActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

  /**
   * With no bundle, as on a first launch, the fields keep what loadExtras and the defaults gave
   * them. With a bundle, each of the eight fields is overwritten by its saved value.
   */
  private void restoreSavedState(Bundle savedInstanceState_) {
    if (savedInstanceState_ == null) {
      return;
    }
    monthStart = (LocalDate) savedInstanceState_.getSerializable("dataFixoCorrente");
    lancamentoDateTime = (DateTime) savedInstanceState_.getSerializable("vDataLancamento");
    paymentDate = (LocalDate) savedInstanceState_.getSerializable("vDataRecebimento");
    moreInfoShown = savedInstanceState_.getBoolean("moreInfoVisible");
    awaitingPdfPick = savedInstanceState_.getBoolean("selectedPdf");
    awaitingImagePick = savedInstanceState_.getBoolean("selectedImage");
    // The attachment URIs come back as Parcelables under the same keys onSaveInstanceState uses.
    pdfUri = (Uri) savedInstanceState_.getParcelable("filePdfUri");
    imageUri = (Uri) savedInstanceState_.getParcelable("fileImageUri");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap covers only restoreState and super.onCreate. The old notifier is put back
    // so code outside this call does not see the change.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    restoreState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the old notifier is put back, yet onViewChanged still fires, because
    // setContentView notifies the field directly rather than the current notifier. By then the
    // extras and saved state are loaded, so initViews can use them.
    setContentView(R.layout.activity_nova_receita);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Writes the keys that restoreSavedState reads. monthStart shares its key with the launch
    // extra that first fills it, which is why a saved value wins on recreation.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putSerializable("dataFixoCorrente", monthStart);
    savedInstanceState.putSerializable("vDataLancamento", lancamentoDateTime);
    savedInstanceState.putSerializable("vDataRecebimento", paymentDate);
    savedInstanceState.putBoolean("moreInfoVisible", moreInfoShown);
    savedInstanceState.putBoolean("selectedPdf", awaitingPdfPick);
    savedInstanceState.putBoolean("selectedImage", awaitingImagePick);
    savedInstanceState.putParcelable("filePdfUri", pdfUri);
    savedInstanceState.putParcelable("fileImageUri", imageUri);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return this.findViewById(id);
  }

  @Override
  public void setContentView(final int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    loadExtras();
  }

  @Override
  void saveAttachmentPath(final String path) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          NovaReceitaActivity_.super.saveAttachmentPath(path);
        } catch (Throwable e) {
          // Passing the error to the default handler makes a background failure act like an
          // uncaught exception on that worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void updateCategoriaCounters(final CategoriaReceita categoria, final SubcategoriaReceita subcategoria) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          NovaReceitaActivity_.super.updateCategoriaCounters(categoria, subcategoria);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void generateRecurrences(final Receita receita, final int numeroParcelas, final boolean atualizarFuturas) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          NovaReceitaActivity_.super.generateRecurrences(receita, numeroParcelas, atualizarFuturas);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void saveInBackground(final Receita receita, final Integer notificationId, final boolean atualizarFuturas) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          NovaReceitaActivity_.super.saveInBackground(receita, notificationId, atualizarFuturas);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<NovaReceitaActivity_.IntentBuilder_> {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder_(Context context) {
      super(context, NovaReceitaActivity_.class);
    }

    /**
     * The starter is chosen in this order: support fragment, then platform fragment, then the
     * context. With an Activity context the result returns to that activity under requestCode.
     * Otherwise startActivity is used and no result comes back.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment!= null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Each setter writes the key that loadExtras reads. The setX methods and the plain-named ones
     * below write the same keys, so when both are called for one extra the later value is kept.
     */
    public NovaReceitaActivity_.IntentBuilder_ setData(LocalDate data) {
      return super.extra("data", data);
    }

    public NovaReceitaActivity_.IntentBuilder_ setDataFixoCorrente(LocalDate dataFixoCorrente) {
      return super.extra("dataFixoCorrente", dataFixoCorrente);
    }

    public NovaReceitaActivity_.IntentBuilder_ setDescricao(String descricao) {
      return super.extra("descricao", descricao);
    }

    /**
     * Stored under "mConta", which loadExtras reads back with getSerializable and casts to Conta.
     */
    public NovaReceitaActivity_.IntentBuilder_ setConta(Conta mConta) {
      return super.extra("mConta", mConta);
    }

    /**
     * Stored as an int that loadExtras reads with getInt. When it is not set, the activity keeps
     * the field's own initial value.
     */
    public NovaReceitaActivity_.IntentBuilder_ setNotificationId(int notificationId) {
      return super.extra("notificationId", notificationId);
    }

    public NovaReceitaActivity_.IntentBuilder_ setObs(String obs) {
      return super.extra("obs", obs);
    }

    public NovaReceitaActivity_.IntentBuilder_ setReceita(Receita receita) {
      return super.extra("receita", receita);
    }

    public NovaReceitaActivity_.IntentBuilder_ setSms(boolean sms) {
      return super.extra("sms", sms);
    }

    public NovaReceitaActivity_.IntentBuilder_ setValidarLogin(boolean validarLogin) {
      return super.extra("validarLogin", validarLogin);
    }

    public NovaReceitaActivity_.IntentBuilder_ setValor(double valor) {
      return super.extra("valor", valor);
    }
  
    /**
     * Same key as setReceita. An existing receita passed here is read into editedReceita.
     */
    public NovaReceitaActivity_.IntentBuilder_ receita(Receita receita) {
      return super.extra("receita", receita);
    }

    public NovaReceitaActivity_.IntentBuilder_ conta(Conta conta) {
      return super.extra("mConta", conta);
    }

    public NovaReceitaActivity_.IntentBuilder_ valor(double valor) {
      return super.extra("valor", valor);
    }

    public NovaReceitaActivity_.IntentBuilder_ validarLogin(boolean validarLogin) {
      return super.extra("validarLogin", validarLogin);
    }

    public NovaReceitaActivity_.IntentBuilder_ sms(boolean sms) {
      return super.extra("sms", sms);
    }

    public NovaReceitaActivity_.IntentBuilder_ obs(String obs) {
      return super.extra("obs", obs);
    }

    public NovaReceitaActivity_.IntentBuilder_ descricao(String descricao) {
      return super.extra("descricao", descricao);
    }

    public NovaReceitaActivity_.IntentBuilder_ notificationId(int notificationId) {
      return super.extra("notificationId", notificationId);
    }

    public NovaReceitaActivity_.IntentBuilder_ dataFixoCorrente(LocalDate dataFixoCorrente) {
      return super.extra("dataFixoCorrente", dataFixoCorrente);
    }

    public NovaReceitaActivity_.IntentBuilder_ data(LocalDate data) {
      return super.extra("data", data);
    }

}

    /**
     * Beans are keyed by class. getBean returns null for a class that was never put, and putBean
     * replaces any earlier value for the same class.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
