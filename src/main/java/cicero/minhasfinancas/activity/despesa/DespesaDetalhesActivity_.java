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

  static void callSuperRunDeferred(DespesaDetalhesActivity_ activity) {
    activity.superRunDeferred();
  }

  private void init_(Bundle savedInstanceState) {
    // Registers this activity as the listener so E runs once the layout is inflated.
    OnViewChangedNotifier.b(this);
    injectExtras_();
    // Saved state is applied after extras so values kept across recreation win over the original
    // intent.
    restoreSavedInstanceState_(savedInstanceState);
  }

  private void injectExtras_() {
    Intent intent_ = getIntent();
    if (intent_.getExtras() != null) {
      if (intent_.getExtras().containsKey("despesa")) {
        // Extras are read with unchecked casts; a value of another type under the same key throws
        // ClassCastException here.
        this.despesa = ((Despesa) intent_.getExtras().getSerializable("despesa"));
      }
      if (intent_.getExtras().containsKey("idDespesa")) {
        this.idDespesa = ((Long) intent_.getExtras().getSerializable("idDespesa"));
      }
      if (intent_.getExtras().containsKey("data")) {
        this.data = ((Date) intent_.getExtras().getSerializable("data"));
      }
      if (intent_.getExtras().containsKey("notificationId")) {
        // notificationId and validarLogin are not saved to the bundle, so after recreation they
        // come only from the intent.
        this.notificationId = intent_.getExtras().getInt("notificationId");
      }
      if (intent_.getExtras().containsKey("validarLogin")) {
        this.validarLogin = intent_.getExtras().getBoolean("validarLogin");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.c(this.viewChangedNotifier);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.c(previousNotifier);
    // The layout is set after the notifier is restored, but this activity was registered as
    // listener in init_, so E still runs.
    setContentView(R.layout.activity_despesa_detalhes);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // alinhadoCentro is saved here and restored only from the bundle, never from extras; data is
    // not saved and is re-read from the intent.
    bundle.putSerializable("despesa", despesa);
    bundle.putSerializable("idDespesa", idDespesa);
    bundle.putBoolean("alinhadoCentro", alinhadoCentro);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.viewChangedNotifier.a(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.viewChangedNotifier.a(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.viewChangedNotifier.a(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public <T extends View> T s(int id) {
    return (T) findViewById(id);
  }

  public static DespesaDetalhesActivity_.IntentBuilder_ intentFor(Context context) {
    return new DespesaDetalhesActivity_.IntentBuilder_(context);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // A null bundle means a fresh start, so the extras injected earlier are kept.
    if (savedInstanceState == null) {
      return;
    }
    this.despesa = ((Despesa) savedInstanceState.getSerializable("despesa"));
    this.idDespesa = ((Long) savedInstanceState.getSerializable("idDespesa"));
    this.alinhadoCentro = savedInstanceState.getBoolean("alinhadoCentro");
  }

  @Override
  void loadDespesa() {
    // Runs the base loader off the main thread; any throwable is passed to the default handler
    // instead of being lost on the worker.
    BackgroundExecutor.h(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void j() {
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
    BackgroundExecutor.h(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void j() {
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
    // View updates are posted to the UI thread so the background loaders can call them directly.
    UiThreadExecutor.d("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.refreshViews();
      }
    }, 0);
  }

  @Override
  void loadHistorico() {
    BackgroundExecutor.h(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void j() {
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
    UiThreadExecutor.d("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.showContent();
      }
    }, 0);
  }

  @Override
  @SuppressLint({})
  void showValor(double valor) {
    UiThreadExecutor.d("", new Runnable() {
      @Override
      public void run() {
        // The parameter is captured by the runnable, so the value shown is the one passed at call
        // time.
        DespesaDetalhesActivity_.super.showValor(valor);
      }
    }, 0);
  }

  @Override
  void loadRelatedData() {
    BackgroundExecutor.h(new BackgroundExecutor.Task("", 0 , "") {
      @Override
      public void j() {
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
    UiThreadExecutor.d("", new Runnable() {
      @Override
      public void run() {
        DespesaDetalhesActivity_.super.showHistorico(valorTotal, valorProjecao, chartData, valorExtra);
      }
    }, 0);
  }

  @Override
  public void E(HasViews rootView) {
    this.imageConta = ((CircleImageView) rootView.s(R.id.imageConta));
    this.buttonEdit = ((FloatingActionButton) rootView.s(R.id.buttonEdit));
    this.toolbar = ((Toolbar) rootView.s(R.id.toolbar));
    this.imgFixo = ((ImageView) rootView.s(R.id.imgFixo));
    this.imgExcMesSeguintes = ((ImageView) rootView.s(R.id.imageViewExcMesSeguintes));
    this.imgEfetivarQuandoVencer = ((ImageView) rootView.s(R.id.imgEfetivarQuandoVencer));
    this.imgEconomiaMensal = ((ImageView) rootView.s(R.id.imgEconomiaMensal));
    this.imgNaoSomar = ((ImageView) rootView.s(R.id.imgNaoSomar));
    this.imgCalendario = ((ImageView) rootView.s(R.id.imgCalendario));
    this.imgCartao = ((ImageView) rootView.s(R.id.imgCartao));
    this.txtDescricao = ((TextView) rootView.s(R.id.txtDescricao));
    this.txtCategoria = ((TextView) rootView.s(R.id.txtCategoria));
    this.txtSubcategoria = ((TextView) rootView.s(R.id.txtSubategoria));
    this.txtContaDescontar = ((TextView) rootView.s(R.id.txtContaDescontar));
    this.alertaParcial = ((NotificationView) rootView.s(R.id.nvAlertaParcial));
    this.alertaNaoSomar = ((NotificationView) rootView.s(R.id.alertaNaoSomarContaSomada));
    this.txtParcelas = ((TextView) rootView.s(R.id.txtParcelas));
    this.txtEconomiaMensal = ((TextView) rootView.s(R.id.txtEconomiaMensal));
    this.txtConsiderarLimiteCartao = ((TextView) rootView.s(R.id.txtConsiderarLimiteCartao));
    this.txtLabelStatus = ((TextView) rootView.s(R.id.txtLabelStatus));
    this.txtEfetivadoPendenteParcelas = ((TextView) rootView.s(R.id.txtEfetivadoPendenteParcelas));
    this.txtTotalParcelas = ((TextView) rootView.s(R.id.txtTotalParcelas));
    this.txtRecorrencia = ((TextView) rootView.s(R.id.txtRecorrencia));
    this.txtCalendario = ((TextView) rootView.s(R.id.txtCalendario));
    this.txtConsiderarEstatisticas = ((TextView) rootView.s(R.id.txtConsiderarEstatisticas));
    this.txtSomaTotal = ((TextView) rootView.s(R.id.txtSomaTotal));
    this.lblEfetivarAuto = ((TextView) rootView.s(R.id.lblEfetivarAuto));
    this.txtEfetivarAuto = ((TextView) rootView.s(R.id.txtEfetivarAuto));
    this.txtObservacoes = ((AutoLinkTextView) rootView.s(R.id.txtObservacoes));
    this.txtStatus = ((TextView) rootView.s(R.id.txtStatus));
    this.txtDataLancamento = ((TextView) rootView.s(R.id.txtDataLancamento));
    this.txtDataVencimento = ((TextView) rootView.s(R.id.txtDataVencimento));
    this.txtDataVencimentoOriginal = ((TextView) rootView.s(R.id.txtDataVencimentoOriginal));
    this.txtDataPagamento = ((TextView) rootView.s(R.id.txtDataPagamento));
    this.txtJuros = ((TextView) rootView.s(R.id.txtJuros));
    // Looked up but kept only as a local, so it is not reachable after this method.
    TextView textPlaceName = ((TextView) rootView.s(R.id.textPlaceName));
    this.txtDiasAtraso = ((TextView) rootView.s(R.id.txtDiasAtraso));
    this.viewParcelas = ((LinearLayout) rootView.s(R.id.viewParcelas));
    this.viewTotalParcelas = ((LinearLayout) rootView.s(R.id.viewTotalParcelas));
    this.viewEfetivadoPendenteParcelas = ((LinearLayout) rootView.s(R.id.viewEfetivadoPendenteParcelas));
    this.viewDataPagamento = ((LinearLayout) rootView.s(R.id.viewDataPagamento));
    this.linearAdicionadoCalendario = ((LinearLayout) rootView.s(R.id.linearAdicionadoCalendario));
    this.viewJuros = ((View) rootView.s(R.id.viewJuros));
    this.imgSync = ((MaterialIconView) rootView.s(R.id.imgSync));
    this.viewDiasAtraso = ((View) rootView.s(R.id.viewDiasAtraso));
    this.containerPlaceInfo = ((View) rootView.s(R.id.containerPlaceInfo));
    this.viewLoadingImage = ((View) rootView.s(R.id.viewLoadingImage));
    this.layoutConsiderarLimiteCartao = ((View) rootView.s(R.id.layoutConsiderarLimiteCartao));
    this.frameMap = ((View) rootView.s(R.id.frameMap));
    this.linearCartaoCredito = ((View) rootView.s(R.id.linearCartaoCredito));
    this.imgComprovante = ((ImageView) rootView.s(R.id.imgComprovante));
    this.frameComprovante = ((View) rootView.s(R.id.frameComprovante));
    // The id spelling differs from the field name; both must match the layout resource.
    this.checkStatus = ((CheckBox) rootView.s(R.id.checkSatus));
    this.collapsingToolbar = ((CollapsingToolbarLayout) rootView.s(R.id.collapsing));
    this.linearContentPDF = ((View) rootView.s(R.id.linearContentPDF));
    this.textViewPDF = ((TextView) rootView.s(R.id.textViewPDF));
    this.txtCartao = ((TextView) rootView.s(R.id.txtCartao));
    this.contaContainer = ((View) rootView.s(R.id.contaContainer));
    this.containerCupom = ((View) rootView.s(R.id.containerCupom));
    this.cardCategorias = rootView.s(R.id.cardCategorias);
    this.contentCategoria = rootView.s(R.id.contentCategoria);
    this.contentSubcategoria = rootView.s(R.id.contentSubcategoria);
    this.separatorCategoria = rootView.s(R.id.separatorCategoria);
    this.separatorSubcategoria = rootView.s(R.id.separatorSubcategoria);
    this.listaCategoriasValor = ((ViewGroupDynamic) rootView.s(R.id.listaCategoriasValor));
    this.appbar = ((AppBarLayout) rootView.s(R.id.appbar));
    this.loadingViewHist = ((View) rootView.s(R.id.loadingViewHist));
    this.contentChartHist = ((View) rootView.s(R.id.contentChartHist));
    this.lineGraphHist = ((LineChartView) rootView.s(R.id.lineGraphHist));
    this.labelInfoHist = ((MfTextView) rootView.s(R.id.txtLabelInfoHist));
    this.totalUltimos6Meses = ((MfTextView) rootView.s(R.id.txtTotalUltimos6Meses));
    this.labelProjecaoHist = ((MfTextView) rootView.s(R.id.labelProjecaoHist));
    this.txtProjecaoHist = ((MfTextView) rootView.s(R.id.txtProjecaoHist));
    View view_buttonRemoverPlace = rootView.s(R.id.buttonRemoverPlace);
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
    // afterViews runs last so it can rely on all fields above being bound and listeners attached.
    afterViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DespesaDetalhesActivity_.IntentBuilder_> {
    private Fragment fragment_;
    private androidx.fragment.app.Fragment supportFragment_;

    public IntentBuilder_(Context context) {
      super(context, DespesaDetalhesActivity_.class);
    }

    /**
     * Chooses the start path from the most specific origin; a non-activity context starts without
     * a result.
     */
    @Override
    public PostActivityStarter k(int requestCode) {
      if (supportFragment_ != null) {
        supportFragment_.startActivityForResult(b, requestCode);
      } else if (fragment_!= null) {
        fragment_.startActivityForResult(b, requestCode, c);
      } else {
        if (a instanceof Activity) {
          ActivityCompat.t(((Activity) a), b, requestCode, c);
        } else {
          a.startActivity(b, c);
        }
      }
      return new PostActivityStarter(a);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setDespesa(Despesa despesa) {
      return (DespesaDetalhesActivity_.IntentBuilder_) super.e("despesa", despesa);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setIdDespesa(Long idDespesa) {
      // Both despesa and idDespesa may be supplied; injection sets whichever keys are present.
      return (DespesaDetalhesActivity_.IntentBuilder_) super.e("idDespesa", idDespesa);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setData(Date data) {
      return (DespesaDetalhesActivity_.IntentBuilder_) super.e("data", data);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setNotificationId(int notificationId) {
      // Stored as an int extra, matching the getInt read in injectExtras_.
      return (DespesaDetalhesActivity_.IntentBuilder_) super.b("notificationId", notificationId);
    }

    public DespesaDetalhesActivity_.IntentBuilder_ setValidarLogin(boolean validarLogin) {
      return (DespesaDetalhesActivity_.IntentBuilder_) super.g("validarLogin", validarLogin);
    }

  }

  // Runs the superclass implementation directly, bypassing any override in this class.
  private void superRunDeferred() {
    // Lets the deferred runnable reach the base runDeferred from outside the class.
    super.runDeferred();
  }

}
