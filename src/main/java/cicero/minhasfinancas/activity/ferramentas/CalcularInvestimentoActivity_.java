/*
 * Runs the investment calculator. This subclass keeps investimento, resultados and
 * gerarPlanilhaPendente across recreation through the saved-instance bundle. It inflates
 * activity_calcular_investimento, binds the input, result and seek views, wires the buttonCalcular
 * click to onCalcularClick and then calls populateViews. State is restored in init_, before the
 * parent's onCreate and before the layout is set, so populateViews sees the restored values.
 * calcularResultados is moved to a background thread and showResultados to the UI thread, so the
 * calculation does not block the screen and the row views are only touched on the UI thread.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Menu;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import cicero.minhasfinancas.R;
import java.util.HashMap;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import cicero.minhasfinancas.App;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Investimento;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.row.InvestimentoRowView;
import cicero.minhasfinancas.views.row.InvestimentoRowView_;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import jxl.CellView;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.WritableWorkbookImpl;

@SuppressLint("all")
public final class CalcularInvestimentoActivity_
    extends CalcularInvestimentoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView overload, so every content change rebinds all views and reruns
     * populateViews.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CalcularInvestimentoActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ registers the listener and the parent's
        // onCreate runs; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restoring here, ahead of super.onCreate and setContentView, means the parent and
        // populateViews already see the saved simulation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the notifier swap still fires this instance's notifier, which binds the
        // views and calls populateViews.
        setContentView(R.layout.activity_calcular_investimento);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * These three keys must match the ones restoreSavedInstanceState_ reads back. resultados is
     * read back with an unchecked cast, so only its ArrayList type is checked on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putSerializable("investimento", investimento);
        bundle_.putSerializable("resultados", resultados);
        bundle_.putBoolean("gerarPlanilhaPendente", gerarPlanilhaPendente);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the fields keep their defaults.
        if (savedInstanceState == null) {
            return;
        }
        // Absent keys yield null for the two objects and false for gerarPlanilhaPendente.
        investimento = ((Investimento) savedInstanceState.getSerializable("investimento"));
        resultados = ((ArrayList<Investimento.Resultado>) savedInstanceState.getSerializable("resultados"));
        gerarPlanilhaPendente = savedInstanceState.getBoolean("gerarPlanilhaPendente");
    }

    public static CalcularInvestimentoActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new CalcularInvestimentoActivity_.IntentBuilder_(context);
    }

    public static CalcularInvestimentoActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new CalcularInvestimentoActivity_.IntentBuilder_(supportFragment);
    }

    public static CalcularInvestimentoActivity_.IntentBuilder_ intent(Context context) {
        return new CalcularInvestimentoActivity_.IntentBuilder_(context);
    }

    public static CalcularInvestimentoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CalcularInvestimentoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Each lookup returns null if its id is missing, and a cast throws if an id holds another view
     * type. The click listener is only attached when buttonCalcular exists. populateViews runs
     * last, after every field is set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        this.valorInicial = ((MfEditText) hasViews.internalFindViewById(R.id.valorInicial));
        this.valorMensal = ((MfEditText) hasViews.internalFindViewById(R.id.valorMensal));
        this.anos = ((EditText) hasViews.internalFindViewById(R.id.anos));
        this.meses = ((EditText) hasViews.internalFindViewById(R.id.meses));
        this.txtRendimento = ((TextView) hasViews.internalFindViewById(R.id.txtRendimento));
        this.txtImposto = ((TextView) hasViews.internalFindViewById(R.id.txtImposto));
        this.txtJurosAcumulados = ((TextView) hasViews.internalFindViewById(R.id.txtJurosAcumulados));
        this.txtImpostosPagos = ((TextView) hasViews.internalFindViewById(R.id.txtImpostosPagos));
        this.txtValorFinal = ((TextView) hasViews.internalFindViewById(R.id.txtValorFinal));
        this.txtValorPoupado = ((TextView) hasViews.internalFindViewById(R.id.txtValorPoupado));
        this.seekRendimento = ((SeekBar) hasViews.internalFindViewById(R.id.seekRendimento));
        this.seekImposto = ((SeekBar) hasViews.internalFindViewById(R.id.seekImposto));
        this.layoutResultado = hasViews.internalFindViewById(R.id.layoutResultado);
        this.layoutRows = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutRows));
        {
            View view_ = hasViews.internalFindViewById(R.id.buttonCalcular);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CalcularInvestimentoActivity_.this.onCalcularClick();
                    }

                });
            }
        }
        populateViews();
    }

    /**
     * Callable from any thread: the parent's showResultados is queued on the UI thread with no
     * delay, so the row views are only added there and never from the background calculation.
     */
    @Override
    void showResultados(final ArrayList<InvestimentoRowView> rowViews) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CalcularInvestimentoActivity_.super.showResultados(rowViews);
            }

        }, 0L);
    }

    /**
     * Runs the parent's calculation on the background executor, so the caller returns at once and
     * the results arrive later. Anything thrown is handed to the default uncaught-exception
     * handler rather than being dropped inside the executor.
     */
    @Override
    void calcularResultados(final boolean novaSimulacao) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CalcularInvestimentoActivity_.super.calcularResultados(novaSimulacao);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Carries no extras. The fragment constructors read getActivity() immediately, so the fragment
     * must be attached when the builder is made.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CalcularInvestimentoActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CalcularInvestimentoActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CalcularInvestimentoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CalcularInvestimentoActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context.
         * Any other context starts without a result, ignoring requestCode. Only the
         * support-fragment path omits lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * BeanHolder map for this instance; unknown classes give null, and a repeated put overwrites
     * the earlier value.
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
