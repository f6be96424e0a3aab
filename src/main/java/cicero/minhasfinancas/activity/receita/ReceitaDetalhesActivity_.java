/*
 * Sets up the income-details screen on top of ReceitaDetalhesActivity by reading its inputs,
 * binding views and choosing the thread each overridden step runs on. onCreate installs a
 * per-instance notifier, reads intent extras and then saved state, runs super.onCreate and then
 * sets the layout; setting the layout fires onViewChanged, which binds every view field, attaches
 * the edit-button click and calls setupViews. The load methods run the superclass logic on a
 * BackgroundExecutor thread, while the bind and show methods post the superclass logic to the UI
 * thread, so background loads can call them directly. IntentBuilder_ writes extras under the same
 * keys that loadIntentExtras reads back.
 */
package cicero.minhasfinancas.activity.receita;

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
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.NotificationView;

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
public final class ReceitaDetalhesActivity_ extends ReceitaDetalhesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Owned by this instance; onCreate makes it the current notifier so init_ registers this
    // activity on it, and every setContentView overload fires it afterwards.
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public ReceitaDetalhesActivity_() {
        new HashMap<>();
    }

    // Returns at once and runs the superclass chart load on a background thread instead of the
    // caller's thread.
    @Override
    void loadChartData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReceitaDetalhesActivity_.super.loadChartData();
                } catch (Throwable e) {
                    // Hands any throwable to the process-wide default handler, so a failure in the
                    // background task is not silently dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @SuppressLint({})
    void bindReceita() {
        // Posts the superclass binding to the main thread with no delay, so code running inside
        // the background loads can call it directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReceitaDetalhesActivity_.super.bindReceita();
            }

        }
        , 0);
    }

    @Override
    @SuppressLint({})
    void showChart(final double min, final double max, final LineChartData data, final double average) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReceitaDetalhesActivity_.super.showChart(min, max, data, average);
            }

        }
        , 0);
    }

    @Override
    void loadReceita() {
        // The superclass loading of the income record runs off the main thread; its results reach
        // the screen only through the UI-thread wrappers in this class.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReceitaDetalhesActivity_.super.loadReceita();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    // The listener must be registered before setContentView fires the notifier. Extras are read
    // before saved state, so on recreation the saved receita and receitaId replace the values
    // taken from the intent.
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
        restoreSavedState(savedInstanceState);
    }

    // Each field is assigned only when its key is present, and a missing key leaves the field as
    // it was; an intent that carries only idReceita = 42 sets receitaId to 42 and leaves receita
    // unchanged. A value of another type under a key throws ClassCastException at the cast.
    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("receita")) {
                receita = ((Receita) extras_.getSerializable("receita"));
            } 
            if (extras_.containsKey("idReceita")) {
                receitaId = ((Long) extras_.getSerializable("idReceita"));
            } 
            if (extras_.containsKey("validarLogin")) {
                fromLogin = extras_.getBoolean("validarLogin");
            } 
            if (extras_.containsKey("data")) {
                referenceDate = ((Date) extras_.getSerializable("data"));
            } 
            if (extras_.containsKey("notificationId")) {
                notificationId = extras_.getInt("notificationId");
            } 
        }
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return new ReceitaDetalhesActivity_.IntentBuilder_(context);
    }

    // Same builder as intentBuilder, under a shorter name.
    public static IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    // On a first launch the bundle is null and the fields keep their intent values. Otherwise all
    // three fields are overwritten from the keys written by onSaveInstanceState, even when a saved
    // value is null.
    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        } 
        receita = ((Receita) savedInstanceState.getSerializable("receita"));
        receitaId = ((Long) savedInstanceState.getSerializable("idReceita"));
        // pendingReload travels under the key "alinhadoCentro"; that key must stay identical to
        // the one used in onSaveInstanceState.
        pendingReload = savedInstanceState.getBoolean("alinhadoCentro");
    }

    // Runs after each setContentView call and looks up every view in the current layout; an id
    // missing from that layout leaves its field null.
    @Override
    public void onViewChanged(HasViews hasViews) {
        fab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.buttonEdit));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        fixedIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgFixo));
        deletedIcon = ((ImageView) hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes));
        paymentIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgNaoSomar));
        valueText = ((TextView) hasViews.internalFindViewById(R.id.txtDescricao));
        categoryText = ((TextView) hasViews.internalFindViewById(R.id.txtCategoria));
        accountText = ((TextView) hasViews.internalFindViewById(R.id.txtSubategoria));
        accountBalance = ((TextView) hasViews.internalFindViewById(R.id.txtContaDepositar));
        recurringText = ((TextView) hasViews.internalFindViewById(R.id.txtConsiderarEstatisticas));
        installmentText = ((TextView) hasViews.internalFindViewById(R.id.txtParcelas));
        partialNotification = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaParcial));
        alertNotification = ((NotificationView) hasViews.internalFindViewById(R.id.alertaNaoSomarContaSomada));
        paidAmountText = ((TextView) hasViews.internalFindViewById(R.id.txtEfetivadoPendenteParcelas));
        remainingText = ((TextView) hasViews.internalFindViewById(R.id.txtTotalParcelas));
        descriptionText = ((TextView) hasViews.internalFindViewById(R.id.txtRecorrencia));
        flagText = ((TextView) hasViews.internalFindViewById(R.id.txtSomaTotal));
        autoEffectText = ((TextView) hasViews.internalFindViewById(R.id.lblEfetivarAuto));
        yesNoText = ((TextView) hasViews.internalFindViewById(R.id.txtEfetivarAuto));
        observationText = ((AutoLinkTextView) hasViews.internalFindViewById(R.id.txtObservacoes));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.txtStatus));
        dateText = ((TextView) hasViews.internalFindViewById(R.id.txtDataLancamento));
        effectiveDateText = ((TextView) hasViews.internalFindViewById(R.id.txtDataRecebimento));
        createdDateText = ((TextView) hasViews.internalFindViewById(R.id.txtDataReceber));
        installmentRow = ((LinearLayout) hasViews.internalFindViewById(R.id.viewParcelas));
        paidRow = ((LinearLayout) hasViews.internalFindViewById(R.id.viewEfetivadoPendenteParcelas));
        remainingRow = ((LinearLayout) hasViews.internalFindViewById(R.id.viewTotalParcelas));
        effectiveRow = ((LinearLayout) hasViews.internalFindViewById(R.id.linearDataRecebimento));
        effectiveCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkSatus));
        collapsingToolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing));
        driveLoadingView = hasViews.internalFindViewById(R.id.viewLoadingImage);
        attachmentImage = ((ImageView) hasViews.internalFindViewById(R.id.imgComprovante));
        statusIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgEconomiaMensal));
        attachmentImageContainer = hasViews.internalFindViewById(R.id.frameComprovante);
        attachmentPdfContainer = hasViews.internalFindViewById(R.id.linearContentPDF);
        driveIcon = ((MaterialIconView) hasViews.internalFindViewById(R.id.imgSync));
        pdfNameText = ((TextView) hasViews.internalFindViewById(R.id.textViewPDF));
        paidText = ((TextView) hasViews.internalFindViewById(R.id.txtEconomiaMensal));
        accountImage = ((CircleImageView) hasViews.internalFindViewById(R.id.imageConta));
        accountRow = hasViews.internalFindViewById(R.id.contaContainer);
        chartProgress = hasViews.internalFindViewById(R.id.loadingViewHist);
        chartContainer = hasViews.internalFindViewById(R.id.contentChartHist);
        chartView = ((LineChartView) hasViews.internalFindViewById(R.id.lineGraphHist));
        chartTooltipText = ((MfTextView) hasViews.internalFindViewById(R.id.txtLabelInfoHist));
        chartTotalText = ((MfTextView) hasViews.internalFindViewById(R.id.txtTotalUltimos6Meses));
        forecastText = ((MfTextView) hasViews.internalFindViewById(R.id.labelProjecaoHist));
        averageText = ((MfTextView) hasViews.internalFindViewById(R.id.txtProjecaoHist));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        // The click listener is attached only when the button exists in the layout.
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitaDetalhesActivity_.this.onNovaReceitaClicked();
                }

            }
            );
        } 
        // Called last so that every view field above is assigned before the superclass setup uses
        // it.
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // this activity has registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so super.onCreate already sees the fields filled from the extras and
        // the saved state.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; setContentView notifies
        // viewChangedNotifier_ directly, so the registration made in init_ still reaches
        // onViewChanged.
        setContentView(R.layout.activity_receita_detalhes);
    }

    // Only receita, receitaId and pendingReload are saved here. referenceDate, fromLogin and
    // notificationId come back on recreation because init_ reads the intent extras again.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("receita", receita);
        outState.putSerializable("idReceita", receitaId);
        outState.putBoolean("alinhadoCentro", pendingReload);
    }

    @Override
    void showLoadError() {
        // Shows the load error on the main thread, so a failing background load can report it
        // directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReceitaDetalhesActivity_.super.showLoadError();
            }

        }
        , 0);
    }

    @SuppressLint({})
    @Override
    void showPartialAmount(final double amount) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReceitaDetalhesActivity_.super.showPartialAmount(amount);
            }

        }
        , 0);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Delegates to Activity.findViewById; the type T is taken from the cast written at each
        // call site in onViewChanged.
        return findViewById(id);
    }

    @Override
    void loadPartialAmount() {
        // Runs the superclass partial-amount load in the background; it is expected to reach
        // showPartialAmount, which moves back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReceitaDetalhesActivity_.super.loadPartialAmount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification is sent after super.setContentView, so the view hierarchy already
        // exists when onViewChanged looks views up.
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    // Extras are read again so the fields follow a replaced intent; saved-state values are not
    // applied a second time here.
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    // Fluent builder for the launch intent. Each setter stores one extra and returns the same
    // builder, so calls can be chained before start or startForResult.
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReceitaDetalhesActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReceitaDetalhesActivity_.class);
        }

        /**
         * Picks the first launcher that is available: support fragment, then framework fragment,
         * then an Activity context. Only on these paths does the request code reach a result
         * callback.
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
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started without the request code and only lastOptions is passed.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ setData(Date data) {
            // Stored under "data", which loadIntentExtras reads back into referenceDate.
            super.extra("data", data);
            return (ReceitaDetalhesActivity_.IntentBuilder_) this;
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ setIdReceita(Long idReceita) {
            // Stored as a boxed Long, which matches the (Long) cast in loadIntentExtras.
            super.extra("idReceita", idReceita);
            return (ReceitaDetalhesActivity_.IntentBuilder_) this;
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ setNotificationId(int notificationId) {
            // Read back with getInt into notificationId.
            super.extra("notificationId", notificationId);
            return (ReceitaDetalhesActivity_.IntentBuilder_) this;
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ setReceita(Receita receita) {
            super.extra("receita", receita);
            return (ReceitaDetalhesActivity_.IntentBuilder_) this;
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ setValidarLogin(boolean validarLogin) {
            // Read back with getBoolean into fromLogin.
            super.extra("validarLogin", validarLogin);
            return (ReceitaDetalhesActivity_.IntentBuilder_) this;
        }

    
        public ReceitaDetalhesActivity_.IntentBuilder_ receita(Receita receita) {
            return setReceita(receita);
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ withIdReceita(long idReceita) {
            // Boxes the primitive with Long.valueOf, so the extra is still stored as Long and the
            // cast on the receiving side holds.
            return setIdReceita(Long.valueOf(idReceita));
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ receitaId(long idReceita) {
            // Same as withIdReceita; both names store the id under "idReceita".
            return setIdReceita(Long.valueOf(idReceita));
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ withData(Date data) {
            return setData(data);
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ occurrenceDate(Date data) {
            // Same key as withData and setData, so whichever of them is called last sets the date.
            return setData(data);
        }

        public ReceitaDetalhesActivity_.IntentBuilder_ notificationId(int notificationId) {
            return setNotificationId(notificationId);
        }

        /**
         * Opened from a notification: the screen asks for the PIN (extra "validarLogin").
         */
        public ReceitaDetalhesActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
            return setValidarLogin(fromNotification);
        }

}

    // Holds one object per class key; putting again under the same class replaces the earlier
    // object.
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null when nothing is stored for the key. The cast is unchecked, so a value of
        // the wrong type fails only where the caller assigns it.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // The shared type parameter makes callers pass a value that matches its class key.
        beans_.put(key, value);
    }

}
