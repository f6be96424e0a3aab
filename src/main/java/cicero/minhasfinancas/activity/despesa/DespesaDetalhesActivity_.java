/*
 * Extends the expense details screen to inject intent extras and saved state, bind views from the
 * layout, wire click handlers and move chosen methods onto worker or main threads. onCreate
 * registers this activity as view listener, reads extras and then saved state, runs the parent
 * onCreate and finally inflates the layout, which calls onViewChanged to bind the views and then
 * afterViews. The loading methods run the parent logic on a background executor, and the display
 * methods post the parent logic to the main thread, so views are updated there whichever thread
 * calls them. IntentBuilder_ builds launch intents carrying the expense, its id, a date, a
 * notification id and a login flag.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.luseen.autolinklibrary.AutoLinkTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class DespesaDetalhesActivity_ extends DespesaDetalhesActivity implements HasViews, OnViewChangedListener, BeanHolder {
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

  public DespesaDetalhesActivity_() {
    new HashMap<Object, Object>();
  }

  // Called by DeferredRunnable.run with the activity held in that runnable's field; it ends in the
  // parent's runDeferred, not in any override here.
  static void callSuperRunDeferred(DespesaDetalhesActivity_ activity) {
    activity.superRunDeferred();
  }

  private void init_(Bundle savedInstanceState) {
    // Registers this activity as the listener so onViewChanged runs once the layout is inflated.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are read before saved state, so on recreation the saved despesa, idDespesa and
    // alinhadoCentro overwrite whatever the intent held for them.
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
  }

  // Each key is copied only if present; despesa, idDespesa and data are cast from Serializable, so
  // a value of another type under those keys throws ClassCastException, and idDespesa stays a Long
  // that may be null.
  private void injectExtras_() {
    Intent intent_ = getIntent();
    if (intent_.getExtras() != null) {
      if (intent_.getExtras().containsKey("despesa")) {
        this.despesa = ((Despesa) intent_.getExtras().getSerializable("despesa"));
      }
      if (intent_.getExtras().containsKey("idDespesa")) {
        this.idDespesa = ((Long) intent_.getExtras().getSerializable("idDespesa"));
      }
      if (intent_.getExtras().containsKey("data")) {
        this.data = ((Date) intent_.getExtras().getSerializable("data"));
      }
      if (intent_.getExtras().containsKey("notificationId")) {
        this.notificationId = intent_.getExtras().getInt("notificationId");
      }
      if (intent_.getExtras().containsKey("validarLogin")) {
        this.validarLogin = intent_.getExtras().getBoolean("validarLogin");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored, but this activity was registered as
    // listener in init_, so onViewChanged still runs.
    setContentView(R.layout.activity_despesa_detalhes);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putSerializable("despesa", despesa);
    bundle.putSerializable("idDespesa", idDespesa);
    bundle.putBoolean("alinhadoCentro", alinhadoCentro);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.viewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.viewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.viewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public static DespesaDetalhesActivity_.IntentBuilder_ intentFor(Context context) {
    return new DespesaDetalhesActivity_.IntentBuilder_(context);
  }

    // intent and intentBuilder are aliases of intentFor.
    public static DespesaDetalhesActivity_.IntentBuilder_ intent(Context context) {
        return intentFor(context);
    }

    public static DespesaDetalhesActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intentFor(context);
    }

  // A null bundle means a first launch, so fields keep their extra values; otherwise every field
  // is overwritten, and a key missing from the bundle yields null for the two objects and false
  // for alinhadoCentro.
  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    this.despesa = ((Despesa) savedInstanceState.getSerializable("despesa"));
    this.idDespesa = ((Long) savedInstanceState.getSerializable("idDespesa"));
    this.alinhadoCentro = savedInstanceState.getBoolean("alinhadoCentro");
  }

  @Override
  void loadDespesa() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void execute() {
        try {
          DespesaDetalhesActivity_.super.loadDespesa();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void loadConta() {
    // Same background dispatch as loadDespesa, so the account is loaded asynchronously and errors
    // reach the uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void execute() {
        try {
          DespesaDetalhesActivity_.super.loadConta();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  @SuppressLint({})
  void refreshViews() {
    // Queues the parent's refresh on the main thread, since it touches views and may be called
    // from a background loader.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.refreshViews();
      }
    }, 0);
  }

  @Override
  void loadHistorico() {
    // Runs the parent's history loading on a background thread; its results reach the screen
    // through showHistorico, which switches back to the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void execute() {
        try {
          DespesaDetalhesActivity_.super.loadHistorico();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void showContent() {
    // Posted to the main thread like refreshViews, so it can be called at the end of background
    // work.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.showContent();
      }
    }, 0);
  }

  @Override
  @SuppressLint({})
  void showValor(double valor) {
    // The runnable captures valor, so the amount shown is the one passed at call time even if the
    // caller moves on before the task runs.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.showValor(valor);
      }
    }, 0);
  }

  @Override
  void loadRelatedData() {
    // Background dispatch like the other loaders; it returns at once and its failures go to the
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void execute() {
        try {
          DespesaDetalhesActivity_.super.loadRelatedData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  @SuppressLint({})
  void showHistorico(double valorTotal, double valorProjecao, LineChartData chartData, double valorExtra) {
    // The three doubles are captured as values, but chartData is captured by reference, so changes
    // made to that object before the task runs are what the parent draws.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.showHistorico(valorTotal, valorProjecao, chartData, valorExtra);
      }
    }, 0);
  }

  @Override
  public void onViewChanged(HasViews rootView) {
    this.imageConta = ((CircleImageView) rootView.internalFindViewById(R.id.imageConta));
    this.buttonEdit = ((FloatingActionButton) rootView.internalFindViewById(R.id.buttonEdit));
    this.toolbar = ((Toolbar) rootView.internalFindViewById(R.id.toolbar));
    this.imgFixo = ((ImageView) rootView.internalFindViewById(R.id.imgFixo));
    this.imgExcMesSeguintes = ((ImageView) rootView.internalFindViewById(R.id.imageViewExcMesSeguintes));
    this.imgEfetivarQuandoVencer = ((ImageView) rootView.internalFindViewById(R.id.imgEfetivarQuandoVencer));
    this.imgEconomiaMensal = ((ImageView) rootView.internalFindViewById(R.id.imgEconomiaMensal));
    this.imgNaoSomar = ((ImageView) rootView.internalFindViewById(R.id.imgNaoSomar));
    this.imgCalendario = ((ImageView) rootView.internalFindViewById(R.id.imgCalendario));
    this.imgCartao = ((ImageView) rootView.internalFindViewById(R.id.imgCartao));
    this.txtDescricao = ((TextView) rootView.internalFindViewById(R.id.txtDescricao));
    this.txtCategoria = ((TextView) rootView.internalFindViewById(R.id.txtCategoria));
    this.txtSubcategoria = ((TextView) rootView.internalFindViewById(R.id.txtSubategoria));
    this.txtContaDescontar = ((TextView) rootView.internalFindViewById(R.id.txtContaDescontar));
    this.alertaParcial = ((NotificationView) rootView.internalFindViewById(R.id.nvAlertaParcial));
    this.alertaNaoSomar = ((NotificationView) rootView.internalFindViewById(R.id.alertaNaoSomarContaSomada));
    this.txtParcelas = ((TextView) rootView.internalFindViewById(R.id.txtParcelas));
    this.txtEconomiaMensal = ((TextView) rootView.internalFindViewById(R.id.txtEconomiaMensal));
    this.txtConsiderarLimiteCartao = ((TextView) rootView.internalFindViewById(R.id.txtConsiderarLimiteCartao));
    this.txtLabelStatus = ((TextView) rootView.internalFindViewById(R.id.txtLabelStatus));
    this.txtEfetivadoPendenteParcelas = ((TextView) rootView.internalFindViewById(R.id.txtEfetivadoPendenteParcelas));
    this.txtTotalParcelas = ((TextView) rootView.internalFindViewById(R.id.txtTotalParcelas));
    this.txtRecorrencia = ((TextView) rootView.internalFindViewById(R.id.txtRecorrencia));
    this.txtCalendario = ((TextView) rootView.internalFindViewById(R.id.txtCalendario));
    this.txtConsiderarEstatisticas = ((TextView) rootView.internalFindViewById(R.id.txtConsiderarEstatisticas));
    this.txtSomaTotal = ((TextView) rootView.internalFindViewById(R.id.txtSomaTotal));
    this.lblEfetivarAuto = ((TextView) rootView.internalFindViewById(R.id.lblEfetivarAuto));
    this.txtEfetivarAuto = ((TextView) rootView.internalFindViewById(R.id.txtEfetivarAuto));
    this.txtObservacoes = ((AutoLinkTextView) rootView.internalFindViewById(R.id.txtObservacoes));
    this.txtStatus = ((TextView) rootView.internalFindViewById(R.id.txtStatus));
    this.txtDataLancamento = ((TextView) rootView.internalFindViewById(R.id.txtDataLancamento));
    this.txtDataVencimento = ((TextView) rootView.internalFindViewById(R.id.txtDataVencimento));
    this.txtDataVencimentoOriginal = ((TextView) rootView.internalFindViewById(R.id.txtDataVencimentoOriginal));
    this.txtDataPagamento = ((TextView) rootView.internalFindViewById(R.id.txtDataPagamento));
    this.txtJuros = ((TextView) rootView.internalFindViewById(R.id.txtJuros));
    TextView textPlaceName = ((TextView) rootView.internalFindViewById(R.id.textPlaceName));
    this.txtDiasAtraso = ((TextView) rootView.internalFindViewById(R.id.txtDiasAtraso));
    this.viewParcelas = ((LinearLayout) rootView.internalFindViewById(R.id.viewParcelas));
    this.viewTotalParcelas = ((LinearLayout) rootView.internalFindViewById(R.id.viewTotalParcelas));
    this.viewEfetivadoPendenteParcelas = ((LinearLayout) rootView.internalFindViewById(R.id.viewEfetivadoPendenteParcelas));
    this.viewDataPagamento = ((LinearLayout) rootView.internalFindViewById(R.id.viewDataPagamento));
    this.linearAdicionadoCalendario = ((LinearLayout) rootView.internalFindViewById(R.id.linearAdicionadoCalendario));
    this.viewJuros = rootView.internalFindViewById(R.id.viewJuros);
    this.imgSync = ((MaterialIconView) rootView.internalFindViewById(R.id.imgSync));
    this.viewDiasAtraso = rootView.internalFindViewById(R.id.viewDiasAtraso);
    this.containerPlaceInfo = rootView.internalFindViewById(R.id.containerPlaceInfo);
    this.viewLoadingImage = rootView.internalFindViewById(R.id.viewLoadingImage);
    this.layoutConsiderarLimiteCartao = rootView.internalFindViewById(R.id.layoutConsiderarLimiteCartao);
    this.frameMap = rootView.internalFindViewById(R.id.frameMap);
    this.linearCartaoCredito = rootView.internalFindViewById(R.id.linearCartaoCredito);
    this.imgComprovante = ((ImageView) rootView.internalFindViewById(R.id.imgComprovante));
    this.frameComprovante = rootView.internalFindViewById(R.id.frameComprovante);
    this.checkStatus = ((CheckBox) rootView.internalFindViewById(R.id.checkSatus));
    this.collapsingToolbar = ((CollapsingToolbarLayout) rootView.internalFindViewById(R.id.collapsing));
    this.linearContentPDF = rootView.internalFindViewById(R.id.linearContentPDF);
    this.textViewPDF = ((TextView) rootView.internalFindViewById(R.id.textViewPDF));
    this.txtCartao = ((TextView) rootView.internalFindViewById(R.id.txtCartao));
    this.contaContainer = rootView.internalFindViewById(R.id.contaContainer);
    this.containerCupom = rootView.internalFindViewById(R.id.containerCupom);
    this.cardCategorias = rootView.internalFindViewById(R.id.cardCategorias);
    this.contentCategoria = rootView.internalFindViewById(R.id.contentCategoria);
    this.contentSubcategoria = rootView.internalFindViewById(R.id.contentSubcategoria);
    this.separatorCategoria = rootView.internalFindViewById(R.id.separatorCategoria);
    this.separatorSubcategoria = rootView.internalFindViewById(R.id.separatorSubcategoria);
    this.listaCategoriasValor = ((ViewGroupDynamic) rootView.internalFindViewById(R.id.listaCategoriasValor));
    this.appbar = ((AppBarLayout) rootView.internalFindViewById(R.id.appbar));
    this.loadingViewHist = rootView.internalFindViewById(R.id.loadingViewHist);
    this.contentChartHist = rootView.internalFindViewById(R.id.contentChartHist);
    this.lineGraphHist = ((LineChartView) rootView.internalFindViewById(R.id.lineGraphHist));
    this.labelInfoHist = ((MfTextView) rootView.internalFindViewById(R.id.txtLabelInfoHist));
    this.totalUltimos6Meses = ((MfTextView) rootView.internalFindViewById(R.id.txtTotalUltimos6Meses));
    this.labelProjecaoHist = ((MfTextView) rootView.internalFindViewById(R.id.labelProjecaoHist));
    this.txtProjecaoHist = ((MfTextView) rootView.internalFindViewById(R.id.txtProjecaoHist));
    View view_buttonRemoverPlace = rootView.internalFindViewById(R.id.buttonRemoverPlace);
    // Click handlers are attached only for buttons the layout contains, so a layout without them
    // still binds.
    if (buttonEdit != null) {
      buttonEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DespesaDetalhesActivity_.this.editDespesa();
        }
      });
    }
    if (view_buttonRemoverPlace != null) {
      view_buttonRemoverPlace.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DespesaDetalhesActivity_.this.removerPlace();
        }
      });
    }
    // afterViews runs last, so every field bound above is set when it starts.
    afterViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DespesaDetalhesActivity_.IntentBuilder_> {
    private Fragment fragment_;
    private androidx.fragment.app.Fragment supportFragment_;

    public IntentBuilder_(Context context) {
      super(context, DespesaDetalhesActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment_ != null) {
        supportFragment_.startActivityForResult(intent, requestCode);
      } else if (fragment_!= null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
     * The setters write the same keys injectExtras_ reads, so renaming a key on one side breaks
     * delivery.
     */
    public DespesaDetalhesActivity_.IntentBuilder_ setDespesa(Despesa despesa) {
      return super.extra("despesa", despesa);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setIdDespesa(Long idDespesa) {
      return super.extra("idDespesa", idDespesa);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setData(Date data) {
      return super.extra("data", data);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setNotificationId(int notificationId) {
      return super.extra("notificationId", notificationId);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setValidarLogin(boolean validarLogin) {
      return super.extra("validarLogin", validarLogin);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ despesa(Despesa despesa) {
      return super.extra("despesa", despesa);
    }
    /**
     * withIdDespesa, transacaoId and idDespesa take a primitive and box it into Long, which
     * matches the Long cast on arrival; setIdDespesa accepts a Long that may be null.
     */
    public DespesaDetalhesActivity_.IntentBuilder_ withIdDespesa(long idDespesa) {
      return super.extra("idDespesa", Long.valueOf(idDespesa));
    }
    public DespesaDetalhesActivity_.IntentBuilder_ transacaoId(long idDespesa) {
      return super.extra("idDespesa", Long.valueOf(idDespesa));
    }
    public DespesaDetalhesActivity_.IntentBuilder_ idDespesa(long idDespesa) {
      return super.extra("idDespesa", Long.valueOf(idDespesa));
    }
    /**
     * withData and dataVencimento are aliases of setData and write the same "data" key.
     */
    public DespesaDetalhesActivity_.IntentBuilder_ withData(Date data) {
      return super.extra("data", data);
    }
    public DespesaDetalhesActivity_.IntentBuilder_ dataVencimento(Date data) {
      return super.extra("data", data);
    }
    /**
     * Alias of setNotificationId under the same key.
     */
    public DespesaDetalhesActivity_.IntentBuilder_ notificationId(int notificationId) {
      return super.extra("notificationId", notificationId);
    }
    /**
     * Aberta por uma notificação: a tela pede a senha (extra "validarLogin").
     */
    public DespesaDetalhesActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
      return super.extra("validarLogin", fromNotification);
    }
  }

  // Runs the superclass implementation directly, bypassing any override in this class.
  private void superRunDeferred() {
    super.runDeferred();
  }

  // The activity field must be set before run is called, otherwise callSuperRunDeferred receives
  // null and throws NullPointerException.
  static class DeferredRunnable implements java.lang.Runnable {
    DespesaDetalhesActivity_ activity;

    @Override public void run() {
      DespesaDetalhesActivity_.callSuperRunDeferred(activity);
    }
  }

    // Per-activity bean store keyed by class: putBean replaces an existing entry, getBean returns
    // null for an absent one, and the cast in getBean is unchecked.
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
