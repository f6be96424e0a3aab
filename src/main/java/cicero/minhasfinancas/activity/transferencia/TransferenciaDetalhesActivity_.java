/*
 * Binds a transfer-details screen to its intent extras, saved state, layout views and threads, on
 * top of TransferenciaDetalhesActivity. In onCreate, this activity is registered as a view-change
 * listener, extras are copied into fields and saved state is restored, all before the parent's
 * onCreate runs. Setting the layout then fires onViewChanged, which looks up every view field,
 * wires the edit button and calls configurarViews. carregarTransferencia is moved onto the
 * BackgroundExecutor and preencherTela onto the UI thread, so the loading code can fill the screen
 * from a worker thread. IntentBuilder_ puts the same extra keys that injectExtras_ reads.
 */
package cicero.minhasfinancas.activity.transferencia;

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
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import cicero.minhasfinancas.activity.base.TransacaoBaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.task.TaskExcluirTransferencia;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.RecentTasksStyler;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.TransferenciasUtilities;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import de.hdodenhof.circleimageview.CircleImageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;
import org.joda.time.LocalDate;

@SuppressLint("all")
public final class TransferenciaDetalhesActivity_
    extends TransferenciaDetalhesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier; listeners registered while it is installed are told when a content
     * view is set, which is how the view fields get bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TransferenciaDetalhesActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so registerOnViewChangedListener in init_ attaches to
        // it; the previous one is put back after the parent's onCreate so other screens keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so transferencia, transferenciaId and data are already set
        // when the parent's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored. Because the overridden setContentView notifies
        // onViewChangedNotifier_, view fields stay null until this line and are bound by
        // onViewChanged here.
        setContentView(R.layout.activity_transferencia_detalhes);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Saved state is read after the extras, so on recreation its transferencia and
        // transferenciaId replace the intent's values; data is never saved and always comes from
        // the intent.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has inflated the layout, so internalFindViewById can find
        // the views.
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
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Only these two fields are written; data is rebuilt from the intent by injectExtras_ on
        // recreation.
        bundle_.putSerializable("transferencia", transferencia);
        bundle_.putSerializable("transferenciaId", transferenciaId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first launch, when only the intent extras apply.
        if (savedInstanceState == null) {
            return;
        }
        transferencia = ((Transferencia) savedInstanceState.getSerializable("transferencia"));
        transferenciaId = ((Long) savedInstanceState.getSerializable("transferenciaId"));
    }

    private void injectExtras_() {
        // Each key is checked with containsKey, so a missing extra leaves the field's current
        // value instead of setting it to null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("transferencia")) {
                transferencia = ((Transferencia) extras_.getSerializable("transferencia"));
            }
            if (extras_.containsKey("transferenciaId")) {
                transferenciaId = ((Long) extras_.getSerializable("transferenciaId"));
            }
            if (extras_.containsKey("data")) {
                data = ((Date) extras_.getSerializable("data"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced; keys missing from the new intent
        // keep their old values.
        injectExtras_();
    }

    /**
     * All the factory methods below return a fresh IntentBuilder_; the Context ones start from
     * that context and the Fragment ones start through the fragment.
     */
    public static TransferenciaDetalhesActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new TransferenciaDetalhesActivity_.IntentBuilder_(context);
    }

    public static TransferenciaDetalhesActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    /**
     * Uses the fragment's activity as the context and keeps the fragment, so startForResult
     * delivers the result to that fragment.
     */
    public static TransferenciaDetalhesActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new TransferenciaDetalhesActivity_.IntentBuilder_(fragment);
    }

    public static TransferenciaDetalhesActivity_.IntentBuilder_ createIntentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new TransferenciaDetalhesActivity_.IntentBuilder_(supportFragment);
    }

    public static TransferenciaDetalhesActivity_.IntentBuilder_ intent(Context context) {
        return new TransferenciaDetalhesActivity_.IntentBuilder_(context);
    }

    public static TransferenciaDetalhesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TransferenciaDetalhesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier resolve view ids against this activity's window.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id from the current layout; an id missing from the layout
        // gives null, and a view of another type throws ClassCastException on the cast.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.fabEditar = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabEditar));
        this.textObservacoes = ((TextView) hasViews.internalFindViewById(R.id.textObservacoes));
        this.iconFixa = ((ImageView) hasViews.internalFindViewById(R.id.iconFixa));
        this.iconExcluida = ((ImageView) hasViews.internalFindViewById(R.id.iconExcluida));
        this.textDescricao = ((TextView) hasViews.internalFindViewById(R.id.textDescricao));
        this.textValorOrigem = ((TextView) hasViews.internalFindViewById(R.id.textValorOrigem));
        this.textValorDespesa = ((TextView) hasViews.internalFindViewById(R.id.textValorDespesa));
        this.textContaOrigem = ((TextView) hasViews.internalFindViewById(R.id.textContaOrigem));
        this.textContaDestino = ((TextView) hasViews.internalFindViewById(R.id.textContaDestino));
        this.textNomeArquivo = ((TextView) hasViews.internalFindViewById(R.id.textNomeArquivo));
        this.textStatus = ((TextView) hasViews.internalFindViewById(R.id.textStatus));
        this.textEfetivada = ((TextView) hasViews.internalFindViewById(R.id.textEfetivada));
        this.textNumeroDocumento = ((TextView) hasViews.internalFindViewById(R.id.textNumeroDocumento));
        this.iconAnexo = ((MaterialIconView) hasViews.internalFindViewById(R.id.iconAnexo));
        this.imageOrigem = ((CircleImageView) hasViews.internalFindViewById(R.id.imageOrigem));
        this.imageDestino = ((CircleImageView) hasViews.internalFindViewById(R.id.imageDestino));
        this.textParcelaAtual = ((TextView) hasViews.internalFindViewById(R.id.textParcelaAtual));
        this.textParcelasValor = ((TextView) hasViews.internalFindViewById(R.id.textParcelasValor));
        this.textParcelasTotal = ((TextView) hasViews.internalFindViewById(R.id.textParcelasTotal));
        this.collapsingToolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsingToolbar));
        this.checkEfetivada = ((CheckBox) hasViews.internalFindViewById(R.id.checkEfetivada));
        this.imagePreview = ((ImageView) hasViews.internalFindViewById(R.id.imagePreview));
        this.layoutPdf = hasViews.internalFindViewById(R.id.layoutPdf);
        this.layoutImagem = hasViews.internalFindViewById(R.id.layoutImagem);
        this.layoutCarregandoDrive = hasViews.internalFindViewById(R.id.layoutCarregandoDrive);
        this.layoutParcelas = hasViews.internalFindViewById(R.id.layoutParcelas);
        this.layoutParcelaValor = hasViews.internalFindViewById(R.id.layoutParcelaValor);
        this.layoutParcelaTotal = hasViews.internalFindViewById(R.id.layoutParcelaTotal);
        this.layoutDespesa = hasViews.internalFindViewById(R.id.layoutDespesa);
        this.appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        this.textData = ((TextView) hasViews.internalFindViewById(R.id.textData));
        this.textSaldoLabel = ((TextView) hasViews.internalFindViewById(R.id.textSaldoLabel));
        this.textSaldoAnteriorDestino = ((TextView) hasViews.internalFindViewById(R.id.textSaldoAnteriorDestino));
        this.textSaldoFinalDestino = ((TextView) hasViews.internalFindViewById(R.id.textSaldoFinalDestino));
        this.textSaldoAnteriorOrigem = ((TextView) hasViews.internalFindViewById(R.id.textSaldoAnteriorOrigem));
        this.textSaldoFinalOrigem = ((TextView) hasViews.internalFindViewById(R.id.textSaldoFinalOrigem));
        {
            // The edit button is looked up again for its listener; when the layout lacks it, no
            // click handler is set and no error is raised.
            View view_ = hasViews.internalFindViewById(R.id.fabEditar);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Calls onEditarClick on this activity, as the anonymous listener runs in
                        // its own scope.
                        TransferenciaDetalhesActivity_.this.onEditarClick();
                    }

                });
            }
        }
        // Runs last, after every field above and the click listener are set, so configurarViews
        // can use any of them.
        configurarViews();
    }

    @Override
    void preencherTela() {
        // Posts the parent's preencherTela to the main thread with no delay, so it can be called
        // from the background load in carregarTransferencia.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TransferenciaDetalhesActivity_.super.preencherTela();
            }

        }, 0L);
    }

    @Override
    void carregarTransferencia() {
        // Runs the parent's carregarTransferencia on a BackgroundExecutor thread, so callers
        // return at once and the result shows later through preencherTela.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    TransferenciaDetalhesActivity_.super.carregarTransferencia();
                } catch (final Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler instead of
                    // being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch intent; which of the two fragment fields is set decides how startForResult
     * starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TransferenciaDetalhesActivity_.IntentBuilder_>
    {

        /**
         * Set only by the android.app.Fragment constructor.
         */
        private android.app.Fragment fragment_;
        /**
         * Set only by the androidx Fragment constructor.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TransferenciaDetalhesActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), TransferenciaDetalhesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TransferenciaDetalhesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: androidx fragment, then platform fragment, then an Activity
            // context, and last a plain context. For example, a builder made from a Service
            // context reaches the final startActivity branch.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // An Activity context gets the result back in its own onActivityResult
                        // under requestCode.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is not used here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so callers can chain further calls after the start.
            return new PostActivityStarter(context);
        }

        public TransferenciaDetalhesActivity_.IntentBuilder_ transferencia(Transferencia transferencia) {
            // Key names must match the ones injectExtras_ and onSaveInstanceState use, or the
            // screen opens without the value.
            return super.extra("transferencia", transferencia);
        }

        public TransferenciaDetalhesActivity_.IntentBuilder_ transferenciaId(Long transferenciaId) {
            return super.extra("transferenciaId", transferenciaId);
        }

        public TransferenciaDetalhesActivity_.IntentBuilder_ data(Date data) {
            return super.extra("data", data);
        }

        /**
         * Writes the same "data" key as data(); a later call overwrites an earlier one.
         */
        public TransferenciaDetalhesActivity_.IntentBuilder_ withData(Date data) {
            return super.extra("data", data);
        }

        public TransferenciaDetalhesActivity_.IntentBuilder_ withIdTransferencia(long transferenciaId) {
            // Boxes the primitive so the extra is stored as a Long, matching the Long cast in
            // injectExtras_.
            return super.extra("transferenciaId", Long.valueOf(transferenciaId));
        }

    }

    /**
     * Holds one object per class key; putBean with a class already present replaces the old entry.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // The cast is unchecked; a key with no entry returns null, and a stored value of another
        // type fails only where the caller assigns it.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
