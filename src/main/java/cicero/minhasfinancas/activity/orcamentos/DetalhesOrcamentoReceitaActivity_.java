/*
 * Wraps DetalhesOrcamentoReceitaActivity for startup. onCreate installs this instance's
 * OnViewChangedNotifier and registers the activity on it, loads the budget and reference date from
 * the intent before super.onCreate, and then sets the shared budget-detail layout. The resulting
 * notification runs onViewChanged, which binds the summary, chart, legend, marker and notification
 * views and wires the recommended-value label to showRecommendedDialog. loadChartData is moved to
 * a background thread while showChart is posted to the UI thread. IntentBuilder_ writes the
 * "orcamento" and "currentDate" extras that readIntentExtras reads back.
 */
package cicero.minhasfinancas.activity.orcamentos;

import cicero.minhasfinancas.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.ImageViewIon;
import cicero.minhasfinancas.views.MFLinearLayout;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.NumberProgressBarView;
import cicero.minhasfinancas.views.chart.ItemLegendView;

import com.maltaisn.icondialog.IconView;

import java.util.HashMap;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

@SuppressLint({})
public final class DetalhesOrcamentoReceitaActivity_ extends DetalhesOrcamentoReceitaActivity implements BeanHolder, HasViews, OnViewChangedListener {
   // Receives the registration made in init_ and is notified by each setContentView overload.
   private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

   public DetalhesOrcamentoReceitaActivity_() {
      new HashMap();
   }

   // Depends on onCreate having swapped in this instance's notifier. savedInstanceState is not
   // read here, so the two fields come only from the intent.
   private void init_(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.readIntentExtras();
   }

   // A field changes only if its key is present, so an intent lacking "orcamento" keeps the
   // previous budget. A non-matching type stored under either key throws ClassCastException at the
   // cast.
   private void readIntentExtras() {
      Bundle extras_ = this.getIntent().getExtras();
      if (extras_ != null) {
         if (extras_.containsKey("orcamento")) {
            this.budget = (Orcamento)extras_.getSerializable("orcamento");
         }

         if (extras_.containsKey("currentDate")) {
            this.referenceDate = (LocalDate)extras_.getSerializable("currentDate");
         }
      }

   }

   // The returned builder takes withOrcamento and withCurrentDate before the screen is started;
   // intent is an alias that returns the same builder.
   public static DetalhesOrcamentoReceitaActivity_.IntentBuilder_ intentBuilder(Context context) {
      return new DetalhesOrcamentoReceitaActivity_.IntentBuilder_(context);
   }

    public static DetalhesOrcamentoReceitaActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Lookups that find nothing still assign null to their field, so an id missing from the
      // layout leaves that field null. Only metaLabel gets a null check below.
      this.sumText = (TextView)hasViews.internalFindViewById(R.id.txtTotal);
      this.targetText = (TextView)hasViews.internalFindViewById(R.id.txtOrcEstimado);
      this.extraText = (TextView)hasViews.internalFindViewById(R.id.txtOrcEstimativaSaldoNecessario);
      this.balanceLabel = (TextView)hasViews.internalFindViewById(R.id.labelEstimativa);
      this.remainderText = (TextView)hasViews.internalFindViewById(R.id.txtOrcMedia);
      this.estimateView = hasViews.internalFindViewById(R.id.contentEstimativa);
      this.metaLabel = (TextView)hasViews.internalFindViewById(R.id.txtOrcRecomendado);
      this.periodText = (TextView)hasViews.internalFindViewById(R.id.txtReferencia);
      this.categoryColorView = (CircleColorView)hasViews.internalFindViewById(R.id.colorView);
      this.categoryIconView = (IconView)hasViews.internalFindViewById(R.id.icon);
      this.progressBar = (NumberProgressBarView)hasViews.internalFindViewById(R.id.progressBar);
      this.valueText = (TextView)hasViews.internalFindViewById(R.id.tagView);
      this.totalText = (TextView)hasViews.internalFindViewById(R.id.txtMetaAlcancado);
      this.differenceText = (TextView)hasViews.internalFindViewById(R.id.txtSaldo);
      this.chartView = (LineChartView)hasViews.internalFindViewById(R.id.lineGraph);
      this.metaLegend = (ItemLegendView)hasViews.internalFindViewById(R.id.legendaMeta);
      this.spendLegend = (ItemLegendView)hasViews.internalFindViewById(R.id.legendaAlcancado);
      this.colorImage = (ImageViewIon)hasViews.internalFindViewById(R.id.arrowMarker);
      this.badgeText = (TextView)hasViews.internalFindViewById(R.id.textViewMarker);
      this.percentText = (TextView)hasViews.internalFindViewById(R.id.txtPercentualAlerta);
      this.markerLayout = (MFLinearLayout)hasViews.internalFindViewById(R.id.todayMarker);
      this.applyButton = (Button)hasViews.internalFindViewById(R.id.btnDados);
      this.archivedNotification = (NotificationView)hasViews.internalFindViewById(R.id.nvArquivado);
      this.infoNotification = (NotificationView)hasViews.internalFindViewById(R.id.nvSomaSubcategorias);
      this.archivedView = hasViews.internalFindViewById(R.id.imgArquivado);
      this.percentContainer = hasViews.internalFindViewById(R.id.contentPercAlerta);
      // When the label exists, tapping it calls showRecommendedDialog.
      if (this.metaLabel != null) {
         this.metaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               DetalhesOrcamentoReceitaActivity_.this.showRecommendedDialog();
            }
         });
      }

   }

   // Runs the superclass implementation on a background thread.
   @Override
   protected void loadChartData() {
      // Returns immediately. Any Throwable thrown by the superclass is forwarded to the default
      // uncaught-exception handler rather than being lost in the executor.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               DetalhesOrcamentoReceitaActivity_.super.loadChartData();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   @SuppressLint({})
   protected void showChart(LineChartData data, double total, LocalDate finalDateChart, LocalDate atualDateChart, double meta, double valorGasto, double[] totaisDespesasMesRegistros) {
      // Posted to the UI thread with zero delay, so results produced off the main thread reach the
      // views only inside this task. All arguments are captured, and the array is shared by
      // reference, so edits made before the task runs are visible to the chart.
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            DetalhesOrcamentoReceitaActivity_.super.showChart(data, total, finalDateChart, atualDateChart, meta, valorGasto, totaisDespesasMesRegistros);
         }
      }, 0L);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Swapping in this notifier before init_ makes the static registration inside init_ land on
      // it. The earlier notifier is reinstated after super.onCreate.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
      this.init_(savedInstanceState);
      // By now budget and referenceDate hold the intent values, so the superclass onCreate sees
      // them.
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // The layout change triggers notifyViewChanged, which performs all the view binding.
      this.setContentView(R.layout.activity_detalhes_orcamento);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      // Gives onViewChanged its lookups; yields null when the id is not in the current content
      // view.
      return this.findViewById(id);
   }

   @Override
   public void setContentView(int layoutResID) {
      super.setContentView(layoutResID);
      // The notifier fires after super.setContentView, so the new views already exist; both other
      // overloads follow the same order.
      this.viewChangedNotifier_.notifyViewChanged(this);
   }

   @Override
   public void setIntent(Intent newIntent) {
      // Reads the extras again so the fields track a replacement intent.
      super.setIntent(newIntent);
      this.readIntentExtras();
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      this.viewChangedNotifier_.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      this.viewChangedNotifier_.notifyViewChanged(this);
   }

   public static class IntentBuilder_ extends ActivityIntentBuilder<DetalhesOrcamentoReceitaActivity_.IntentBuilder_> {
      private Fragment fragment_;
      private androidx.fragment.app.Fragment fragmentSupport_;

      public IntentBuilder_(Context context) {
         super(context, DetalhesOrcamentoReceitaActivity_.class);
      }

      @Override
      public PostActivityStarter startForResult(int requestCode) {
         // Order of preference: support fragment, platform fragment, then the context. A context
         // that is not an Activity cannot return a result, so it uses startActivity and
         // requestCode has no effect.
         if (this.fragmentSupport_ != null) {
            this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
         } else if (this.fragment_ != null) {
            this.fragment_.startActivityForResult(this.intent, requestCode, this.lastOptions);
         } else {
            Context context_ = this.context;
            if (context_ instanceof Activity) {
               ActivityCompat.startActivityForResult((Activity)context_, this.intent, requestCode, this.lastOptions);
            } else {
               context_.startActivity(this.intent, this.lastOptions);
            }
         }

         return new PostActivityStarter(this.context);
      }

      /**
       * Sets the "currentDate" key. The mes and data methods below delegate here, so all three
       * fill referenceDate on arrival.
       */
      public DetalhesOrcamentoReceitaActivity_.IntentBuilder_ withCurrentDate(LocalDate currentDate) {
         return super.extra("currentDate", currentDate);
      }

      /**
       * Sets the "orcamento" key, which becomes budget on arrival; the orcamento method delegates
       * here.
       */
      public DetalhesOrcamentoReceitaActivity_.IntentBuilder_ withOrcamento(Orcamento orcamento) {
         return super.extra("orcamento", orcamento);
      }
   
      public DetalhesOrcamentoReceitaActivity_.IntentBuilder_ orcamento(Orcamento orcamento) {
        return withOrcamento(orcamento);
      }

      public DetalhesOrcamentoReceitaActivity_.IntentBuilder_ mes(LocalDate currentDate) {
        return withCurrentDate(currentDate);
      }

      public DetalhesOrcamentoReceitaActivity_.IntentBuilder_ data(LocalDate currentDate) {
        return withCurrentDate(currentDate);
      }

}

    // Class-keyed registry for this activity. getBean yields null for an unknown class, and a
    // value of the wrong type throws ClassCastException at the caller's assignment.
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
