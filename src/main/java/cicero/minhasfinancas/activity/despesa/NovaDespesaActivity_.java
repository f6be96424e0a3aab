/*
 * Extends NovaDespesaActivity with the lifecycle plumbing its annotated members rely on: view
 * binding, state saving, thread dispatch and a launch builder. onCreate installs this activity's
 * own notifier, registers the activity as a listener and restores saved fields, runs the base
 * onCreate, then inflates the layout. Every setContentView variant fires that notifier, so
 * onViewChanged copies views into base-class fields and attaches click listeners that call base
 * methods. Most overridden base methods are rerouted: six are posted to the main thread and eleven
 * run on a background executor. onSaveInstanceState and restoreFields_ share one set of Bundle
 * keys, and a map-backed bean holder sits at the end.
 */
package cicero.minhasfinancas.activity.despesa;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.listeners.OnExecutionFinishedListener;
import cicero.minhasfinancas.util.finances.nfce.Cupom;
import cicero.minhasfinancas.views.ImageButtonIon;
import cicero.minhasfinancas.views.MfCheckBox;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.PlusValueView;
import cicero.minhasfinancas.views.ViewGroupDynamic;
import cicero.minhasfinancas.views.row.PlaceSpinnerRowView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Declared final, so nothing can subclass it further. It is the concrete activity to launch,
 * normally through intent(context), and each override below calls up to the NovaDespesaActivity
 * method of the same name.
 */
public final class NovaDespesaActivity_
    extends NovaDespesaActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds only the listener registered in init_, which is this activity. notifyViewChanged in
     * the setContentView overrides delivers to it, so onViewChanged runs once after each layout
     * change and not for notifications meant for other components.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NovaDespesaActivity_() {
        new HashMap<>();
    }

    /**
     * Must be called while onViewChangedNotifier_ is the installed notifier, as onCreate arranges.
     * Otherwise registerOnViewChangedListener would add this activity to whatever notifier was
     * current, and setContentView would never reach onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring here, before super.onCreate, means the base onCreate already sees the saved
        // field values on recreation, such as after a rotation.
        restoreFields_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view-change notifications go to this activity's notifier while the base class initializes
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ has to come after replaceNotifier so that the registration lands in this
        // activity's notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations by other components out of
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns. Views are bound in onViewChanged,
        // which this call triggers, so every view field is still null while the base onCreate
        // runs.
        setContentView(R.layout.activity_nova_despesa);
    }

    /**
     * Returns a fresh builder each time, so extras and options set on one builder never leak into
     * another launch.
     */
    public static NovaDespesaActivity_.IntentBuilder_ intent(Context context) {
        return new NovaDespesaActivity_.IntentBuilder_(context);
    }

    /**
     * Same result as intent(context), offered under a second name.
     */
    public static NovaDespesaActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    /**
     * On a first launch the Bundle is null and every field keeps its base-class default. Each key
     * read here must match a key written in onSaveInstanceState; a missing key falls back to the
     * Bundle defaults (0, false, 0.0 or null).
     */
    private void restoreFields_(Bundle savedInstanceState) {
        // Without this early return, each get call below would throw on a null Bundle during a
        // normal first start.
        if (savedInstanceState == null) {
            return ;
        }
        // The casts only hold if the stored objects have the declared types. Renaming a key in
        // just one of the two methods makes the read return null, or 0 for primitives, without an
        // error.
        oDespesa = ((Despesa) savedInstanceState.getSerializable("oDespesa"));
        oDespesaOriginal = ((Despesa) savedInstanceState.getSerializable("oDespesaOriginal"));
        localQrCode = savedInstanceState.getString("localQrCode");
        editMode = savedInstanceState.getBoolean("editMode");
        isCallCalendar = savedInstanceState.getBoolean("isCallCalendar");
        nameCalendar = savedInstanceState.getString("nameCalendar");
        mContaDescontar = ((Conta) savedInstanceState.getSerializable("mContaDescontar"));
        // Example: a twelve-installment expense saves 12 under "numParcelas" before rotation and
        // gets 12 back here. If the key were absent the field would become 0, not its declared
        // default.
        numParcelas = savedInstanceState.getInt("numParcelas");
        numParcelaInicial = savedInstanceState.getInt("numParcelaInicial");
        intervaloDias = savedInstanceState.getInt("intervaloDias");
        parseCartao = savedInstanceState.getBoolean("parseCartao");
        moreInfoVisible = savedInstanceState.getBoolean("moreInfoVisible");
        vDataVencimento = ((LocalDate) savedInstanceState.getSerializable("vDataVencimento"));
        vDataLancamento = ((DateTime) savedInstanceState.getSerializable("vDataLancamento"));
        timeLancamento = ((LocalTime) savedInstanceState.getSerializable("timeLancamento"));
        vDataPagamento = ((LocalDate) savedInstanceState.getSerializable("vDataPagamento"));
        dataFixoCorrente = ((LocalDate) savedInstanceState.getSerializable("dataFixoCorrente"));
        despesaPorCartao = savedInstanceState.getBoolean("despesaPorCartao");
        cupomURL = savedInstanceState.getString("cupomURL");
        // This is a raw, unchecked cast, so the element type of the list is never verified when it
        // is read back.
        itensCumpoFiscal = ((ArrayList) savedInstanceState.getSerializable("itensCumpoFiscal"));
        currentItem = savedInstanceState.getInt("currentItem");
        // The nested generic type is erased at runtime, so only the ArrayList cast is actually
        // checked here.
        categoriasValor = ((ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> ) savedInstanceState.getSerializable("categoriasValor"));
        valorTotalCategorias = savedInstanceState.getDouble("valorTotalCategorias");
        selectedPdf = savedInstanceState.getBoolean("selectedPdf");
        selectedImage = savedInstanceState.getBoolean("selectedImage");
        // Both URIs are stored as Parcelables, so a null URI saved in onSaveInstanceState comes
        // back as null.
        filePdfUri = ((Uri) savedInstanceState.getParcelable("filePdfUri"));
        fileImageUri = ((Uri) savedInstanceState.getParcelable("fileImageUri"));
    }

    /**
     * Runs when the activity may be destroyed and later recreated. It writes the same keys
     * restoreFields_ reads, with matching put/get types for each key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass saves the framework view hierarchy state first, and the form fields
        // follow under keys of their own.
        super.onSaveInstanceState(outState);
        // The Despesa, Conta, date and list values go in as Serializable objects, so each one has
        // to be serializable all the way through when the Bundle is written out.
        outState.putSerializable("oDespesa", oDespesa);
        outState.putSerializable("oDespesaOriginal", oDespesaOriginal);
        outState.putString("localQrCode", localQrCode);
        outState.putBoolean("editMode", editMode);
        outState.putBoolean("isCallCalendar", isCallCalendar);
        outState.putString("nameCalendar", nameCalendar);
        outState.putSerializable("mContaDescontar", mContaDescontar);
        outState.putInt("numParcelas", numParcelas);
        outState.putInt("numParcelaInicial", numParcelaInicial);
        outState.putInt("intervaloDias", intervaloDias);
        outState.putBoolean("parseCartao", parseCartao);
        outState.putBoolean("moreInfoVisible", moreInfoVisible);
        outState.putSerializable("vDataVencimento", vDataVencimento);
        outState.putSerializable("vDataLancamento", vDataLancamento);
        outState.putSerializable("timeLancamento", timeLancamento);
        outState.putSerializable("vDataPagamento", vDataPagamento);
        outState.putSerializable("dataFixoCorrente", dataFixoCorrente);
        outState.putBoolean("despesaPorCartao", despesaPorCartao);
        outState.putString("cupomURL", cupomURL);
        // Lists are serialized as whole objects, so a large item list makes the saved state grow
        // with it.
        outState.putSerializable("itensCumpoFiscal", itensCumpoFiscal);
        outState.putInt("currentItem", currentItem);
        outState.putSerializable("categoriasValor", categoriasValor);
        outState.putDouble("valorTotalCategorias", valorTotalCategorias);
        outState.putBoolean("selectedPdf", selectedPdf);
        outState.putBoolean("selectedImage", selectedImage);
        outState.putParcelable("filePdfUri", filePdfUri);
        outState.putParcelable("fileImageUri", fileImageUri);
    }

    /**
     * Lets onViewChanged look views up through the HasViews interface. It delegates to the
     * activity's own findViewById, so it only finds views inside the current content view.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Called through the notifier after each setContentView. It reassigns every view field from
     * the new hierarchy, so a second setContentView would rebind the fields and attach fresh
     * listeners. A missing id yields null, and a view of a different class than the cast causes a
     * ClassCastException here.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.txtData = ((EditText) hasViews.internalFindViewById(R.id.txtData));
        this.txtObs = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtObs));
        this.txtNumParcelas = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtNumParcelas));
        this.txtNumParcelaInicial = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtNumParcelaInicial));
        this.txtNumDias = ((MaterialEditText) hasViews.internalFindViewById(R.id.txtNumDias));
        this.txtDataLancamento = ((EditText) hasViews.internalFindViewById(R.id.txtDataLancamento));
        this.txtHorarioLancamento = ((EditText) hasViews.internalFindViewById(R.id.txtHorarioLancamento));
        this.txtDataPagamento = ((EditText) hasViews.internalFindViewById(R.id.txtDataPagamento));
        this.txtDescricao = ((MaterialAutoCompleteTextView) hasViews.internalFindViewById(R.id.txtDescricao));
        this.txtValor = ((MfEditText) hasViews.internalFindViewById(R.id.txtValor));
        this.txtJuros = ((MfEditText) hasViews.internalFindViewById(R.id.txtJuros));
        this.toggleOpcaoValorParcela = ((MaterialButtonToggleGroup) hasViews.internalFindViewById(R.id.toggleOpcaoValorParcela));
        // Only this local variable receives the looked-up button; no field or listener is set from
        // it in this method.
        MaterialButton _buttonValorTotal = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonValorTotal));
        this.lblValor = ((TextView) hasViews.internalFindViewById(R.id.lblValor));
        this.placeView = ((PlaceSpinnerRowView) hasViews.internalFindViewById(R.id.placeView));
        this.spinnerLocal = ((Spinner) hasViews.internalFindViewById(R.id.spinnerLocal));
        this.spinnerEfetivacaoAutomatica = ((Spinner) hasViews.internalFindViewById(R.id.spinnerEfetivacaoAutomatica));
        // A few fields, like this one, take the found view without a cast, so their declared type
        // in the base class decides what is assigned.
        this.linearEfetivarAutomaticamente = hasViews.internalFindViewById(R.id.linearEfetivarAutomaticamente);
        this.btnRemoverLocal = ((ImageButtonIon) hasViews.internalFindViewById(R.id.btnRemoverLocal));
        this.btnSelecionarLocal = ((ImageButtonIon) hasViews.internalFindViewById(R.id.btnSelecionarLocal));
        this.nvAlertaGastoFixo = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaGastoFixo));
        this.nvAlertaOrcamento = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaOrcamento));
        this.nvAlertaOrcamentoSubcategoria = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaOrcamentoSubcategoria));
        this.notificationViewNaoSomar = ((NotificationView) hasViews.internalFindViewById(R.id.notificationViewNaoSomar));
        this.nvAlertaCartaoSemConta = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaCartaoSemConta));
        this.nvAlertaAlteracaoDia = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaAlteracaoDia));
        this.alertaNaoSomarContaSomada = ((NotificationView) hasViews.internalFindViewById(R.id.alertaNaoSomarContaSomada));
        this.chkAddCalendario = ((CheckBox) hasViews.internalFindViewById(R.id.chkAddCalendario));
        this.chkNaoConsiderarEstatisticas = ((CheckBox) hasViews.internalFindViewById(R.id.chkNaoConsiderarEstatisticas));
        this.chkSomarTotal = ((CheckBox) hasViews.internalFindViewById(R.id.chkSomarTotal));
        this.chkAnexoParcelas = ((CheckBox) hasViews.internalFindViewById(R.id.chkAnexoParcelas));
        this.chkNaoLimiteCartao = ((CheckBox) hasViews.internalFindViewById(R.id.chkNaoLimiteCartao));
        this.scrollNovaFinanca = ((ScrollView) hasViews.internalFindViewById(R.id.scrollNovaFinanca));
        this.btnCategoriaAdd = ((ImageButton) hasViews.internalFindViewById(R.id.btnCategoriaAdd));
        this.btnSubcategoriaAdd = ((ImageButton) hasViews.internalFindViewById(R.id.btnSubcategoriaAdd));
        this.buttonCalculadora = ((ImageButton) hasViews.internalFindViewById(R.id.buttonCalculadora));
        this.btnCartaoCreditoAdd = ((ImageButton) hasViews.internalFindViewById(R.id.btnCartaoCreditoAdd));
        this.linearCartao = hasViews.internalFindViewById(R.id.linearCartao);
        this.btnInformation = hasViews.internalFindViewById(R.id.btnInformation);
        this.buttonZero = hasViews.internalFindViewById(R.id.buttonZero);
        this.linearInserirMaisInformacoes = hasViews.internalFindViewById(R.id.linearInserirMaisInformacoes);
        this.layoutDadosAcicionaisGasto = hasViews.internalFindViewById(R.id.layoutDadosAcicionaisGasto);
        this.chkSalvarContinuar = ((CheckBox) hasViews.internalFindViewById(R.id.chkSalvarContinuar));
        this.chkNaoConsiderarEconomiaMensal = ((CheckBox) hasViews.internalFindViewById(R.id.chkNaoConsiderarEconomiaMensal));
        this.linearRecorrencia = hasViews.internalFindViewById(R.id.linearRecorrencia);
        this.linearJuros = hasViews.internalFindViewById(R.id.linearJuros);
        this.imageViewLockMulti = hasViews.internalFindViewById(R.id.imageViewLockMulti);
        this.containerConta = hasViews.internalFindViewById(R.id.containerConta);
        this.linearStatus = hasViews.internalFindViewById(R.id.linearStatus);
        this.linearContentPhoto = hasViews.internalFindViewById(R.id.linearContentPhoto);
        this.cardImageComprovante = hasViews.internalFindViewById(R.id.cardImageComprovante);
        this.linearContentPDF = hasViews.internalFindViewById(R.id.linearContentPDF);
        this.textViewPDF = ((TextView) hasViews.internalFindViewById(R.id.textViewPDF));
        this.textValorTotalCategorias = ((TextView) hasViews.internalFindViewById(R.id.textValorTotalCategorias));
        this.imageComprovante = ((ImageView) hasViews.internalFindViewById(R.id.imageComprovante));
        this.linearOpcoesRepetir = hasViews.internalFindViewById(R.id.linearOpcoesRepetir);
        this.linearOpcoesRepetirCustom = hasViews.internalFindViewById(R.id.linearOpcoesRepetirCustom);
        this.containerPagamento = hasViews.internalFindViewById(R.id.containerPagamento);
        this.spinnerRepetir = ((Spinner) hasViews.internalFindViewById(R.id.spinnerRepetir));
        this.spinnerRecorrencia = ((Spinner) hasViews.internalFindViewById(R.id.spinnerRecorrencia));
        this.textImageName = ((TextView) hasViews.internalFindViewById(R.id.textImageName));
        this.lblData = ((TextView) hasViews.internalFindViewById(R.id.lblData));
        this.plusValueView = ((PlusValueView) hasViews.internalFindViewById(R.id.plusValueView));
        this.viewLoadingVencimentos = hasViews.internalFindViewById(R.id.viewLoadingVencimentos);
        this.linearItemCupom = hasViews.internalFindViewById(R.id.linearItemCupom);
        this.spaceViewCumpoItens = hasViews.internalFindViewById(R.id.spaceViewCumpoItens);
        this.textViewCurrentCupomItem = ((TextView) hasViews.internalFindViewById(R.id.textViewCurrentCupomItem));
        this.textCupomItemDesconto = ((TextView) hasViews.internalFindViewById(R.id.textCupomItemDesconto));
        this.listaCategoriasValor = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.listaCategoriasValor));
        this.emptyCategoriasValor = hasViews.internalFindViewById(R.id.emptyCategoriasValor);
        this.cardCategorias = hasViews.internalFindViewById(R.id.cardCategorias);
        this.cardCategoriaSpinners = hasViews.internalFindViewById(R.id.cardCategoriaSpinners);
        this.checkMulticategorias = ((MfCheckBox) hasViews.internalFindViewById(R.id.checkMulticategorias));
        this.toggleGroupStatus = ((MaterialButtonToggleGroup) hasViews.internalFindViewById(R.id.toggleGroupStatus));
        this.spinnerPerfil = ((Spinner) hasViews.internalFindViewById(R.id.spinnerPerfil));
        this.containerPerfil = hasViews.internalFindViewById(R.id.containerPerfil);
        // Underscore-named locals are looked up only to receive click listeners and are not kept
        // in fields.
        View _buttonAddCategoriaValor = hasViews.internalFindViewById(R.id.buttonAddCategoriaValor);
        View _buttonInformarValorTotal = hasViews.internalFindViewById(R.id.buttonInformarValorTotal);
        View _buttonPDF = hasViews.internalFindViewById(R.id.buttonPDF);
        View _buttonRemoverPDF = hasViews.internalFindViewById(R.id.buttonRemoverPDF);
        View _buttonPhoto = hasViews.internalFindViewById(R.id.buttonPhoto);
        View _buttonCamera = hasViews.internalFindViewById(R.id.buttonCamera);
        View _buttonRemoverPhoto = hasViews.internalFindViewById(R.id.buttonRemoverPhoto);
        View _buttonLerBoleto = hasViews.internalFindViewById(R.id.buttonLerBoleto);
        View _buttonCalcularBoletoVencido = hasViews.internalFindViewById(R.id.buttonCalcularBoletoVencido);
        // Each listener below is attached only when its view exists, so a layout that lacks one of
        // these ids simply skips that action instead of failing.
        if (_buttonAddCategoriaValor!= null) {
            _buttonAddCategoriaValor.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The qualified this calls the activity's method, not one on the anonymous
                    // listener.
                    NovaDespesaActivity_.this.addCategoriaValor();
                }

            }
            );
        }
        if (_buttonInformarValorTotal!= null) {
            _buttonInformarValorTotal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.informarValorTotal();
                }

            }
            );
        }
        // buttonZero is a field assigned above, so this check and the listener use the same view
        // the base class holds.
        if (buttonZero!= null) {
            buttonZero.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.zeroValor();
                }

            }
            );
        }
        // The calculator button is also a field, so base-class code can change its state while the
        // click still goes to openCalculadora.
        if (buttonCalculadora!= null) {
            buttonCalculadora.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.openCalculadora();
                }

            }
            );
        }
        // Attaching a PDF is handled by pickPdf.
        if (_buttonPDF!= null) {
            _buttonPDF.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.pickPdf();
                }

            }
            );
        }
        // Removing the attached PDF is handled by removePdf.
        if (_buttonRemoverPDF!= null) {
            _buttonRemoverPDF.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.removePdf();
                }

            }
            );
        }
        // Here the whole PDF content row is the tap target and calls openPdf; it has no separate
        // button.
        if (linearContentPDF!= null) {
            linearContentPDF.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.openPdf();
                }

            }
            );
        }
        // A tap on the receipt image itself calls openComprovante, so the image view serves both
        // as preview and as trigger.
        if (imageComprovante!= null) {
            imageComprovante.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.openComprovante();
                }

            }
            );
        }
        // Choosing an existing image and capturing a new one are separate entry points, pickPhoto
        // here and takePhoto below.
        if (_buttonPhoto!= null) {
            _buttonPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.pickPhoto();
                }

            }
            );
        }
        if (_buttonCamera!= null) {
            _buttonCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.takePhoto();
                }

            }
            );
        }
        // Removing the photo is handled by removePhoto.
        if (_buttonRemoverPhoto!= null) {
            _buttonRemoverPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.removePhoto();
                }

            }
            );
        }
        // Reading a boleto (payment slip) is handled by lerBoleto.
        if (_buttonLerBoleto!= null) {
            _buttonLerBoleto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.lerBoleto();
                }

            }
            );
        }
        // The overdue-boleto calculation is handled by calcularBoletoVencido.
        if (_buttonCalcularBoletoVencido!= null) {
            _buttonCalcularBoletoVencido.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.calcularBoletoVencido();
                }

            }
            );
        }
        // A tap anywhere on this row calls toggleMoreInfo, not just on a child button.
        if (linearInserirMaisInformacoes!= null) {
            linearInserirMaisInformacoes.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NovaDespesaActivity_.this.toggleMoreInfo();
                }

            }
            );
        }
    }

    /**
     * Each of the three setContentView overloads calls super first, so the views exist before the
     * notification, and then notifies. Which overload the base class uses makes no difference to
     * binding.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The explicit-LayoutParams variant binds views the same way as the resource-id variant.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Setting a ready-made View also triggers onViewChanged, so its ids must match those looked up
     * there.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Posted to the main thread with no delay, so background code can call it. The caller returns
     * without waiting, and the base method then runs on the UI thread.
     */
    @Override
    void showDespesaDetails(final Despesa despesa, final boolean ajaxCalled, final int numParcelas, final double vlParcela, final int numParcelaInicial, final int intervaloDias, final int idApp) {
        // The first argument is the task id and the last is the delay in milliseconds.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NovaDespesaActivity_.super.showDespesaDetails(despesa, ajaxCalled, numParcelas, vlParcela, numParcelaInicial, intervaloDias, idApp);
            }

        }
        , 0);
    }

    /**
     * Delivers the category load outcome, an Exception (which may be null) plus the list, to the
     * base method on the main thread. That lets code on a worker thread hand over results that
     * touch views.
     */
    @Override
    void onCategoriasLoaded(final Exception result, final ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> categorias) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NovaDespesaActivity_.super.onCategoriasLoaded(result, categorias);
            }

        }
        , 0);
    }

    /**
     * The suggestion is applied on a background thread. Because the caller returns at once,
     * nothing the base method sets up is guaranteed to exist right after the call.
     */
    @Override
    void applySuggestion(final SuggestionCatSub finalSuggestion) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable from the base method is passed to the thread's default
                    // uncaught handler, so failures are reported as uncaught instead of being
                    // dropped inside the executor task.
                    NovaDespesaActivity_.super.applySuggestion(finalSuggestion);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The loaded expense and cupom are passed to the base method on the main thread, so it can
     * fill views from them.
     */
    @Override
    void onDespesaCupomLoaded(final Despesa finalEditando, final Cupom cupom) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NovaDespesaActivity_.super.onDespesaCupomLoaded(finalEditando, cupom);
            }

        }
        , 0);
    }

    /**
     * The installment calculation runs off the main thread, and listener, which may be null, is
     * handed through unchanged. Completion can only be observed through that listener or other
     * base-class callbacks, since this override returns immediately.
     */
    @Override
    void calculateValues(final double inValue, final double juros, final int numeroParcela, final int parcelaInicial, final int intervalo, @Nullable final OnExecutionFinishedListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.calculateValues(inValue, juros, numeroParcela, parcelaInicial, intervalo, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The URL string is handed to a background task, so a slow fetch or parse never blocks the UI
     * thread.
     */
    @Override
    void processCupomUrl(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.processCupomUrl(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Saving runs in the background with all ten arguments captured as finals. The expense objects
     * are captured by reference, so changes the caller makes to despesa after this call, but
     * before the task runs, will be seen by the save.
     */
    @Override
    void saveDespesa(final Despesa despesa, final Despesa beforeSave, final Integer formaPagamento, final Date vencimento, final int parcelas, final double jurosDesc, final int inicio, final boolean showCalendar, final boolean addCalendar, final boolean isPagamento) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Any failure during the save is forwarded to the default uncaught handler
                    // instead of being returned to the caller.
                    NovaDespesaActivity_.super.saveDespesa(despesa, beforeSave, formaPagamento, vencimento, parcelas, jurosDesc, inicio, showCalendar, addCalendar, isPagamento);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The category and the isSubcategoria flag are processed on a worker thread. Results that must
     * reach views have to travel through a UI-thread method such as showOrcamento.
     */
    @Override
    void processCategoria(final CategoriaBase categoria, final boolean isSubcategoria) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.processCategoria(categoria, isSubcategoria);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The stats array is captured by reference, so the base method sees its contents as they are
     * when the posted task runs, not when showOrcamento was called.
     */
    @Override
    void showOrcamento(final Orcamento orcamento, final boolean isSubcategoria, final double[] stats) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NovaDespesaActivity_.super.showOrcamento(orcamento, isSubcategoria, stats);
            }

        }
        , 0);
    }

    /**
     * Also posted to the main thread. The vencimentos array, like stats above, is shared with the
     * caller and not copied.
     */
    @Override
    void showVencimentos(final LocalDate dataVencimento, final String[] vencimentos, final int regra) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NovaDespesaActivity_.super.showVencimentos(dataVencimento, vencimentos, regra);
            }

        }
        , 0);
    }

    /**
     * The card and the outCartao flag are processed in the background.
     */
    @Override
    void processCartao(final CartaoCredito result, final boolean outCartao) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.processCartao(result, outCartao);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The loaded expense is processed in the background.
     */
    @Override
    void processDespesa(final Despesa result) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.processDespesa(result);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Loading runs in the background. Anything the base method must show has to go through the
     * UI-dispatched methods above, since views cannot be touched safely from this thread.
     */
    @Override
    void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void processCupom(final Cupom cupom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.processCupom(cupom);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The id is a primitive long, so the task captures its value at call time.
     */
    @Override
    void loadById(final long id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.loadById(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Refreshing follows the same background pattern as loadData, with failures forwarded to the
     * default handler.
     */
    @Override
    void refreshData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NovaDespesaActivity_.super.refreshData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Lets code on any thread request a view refresh, which the base method then performs on the
     * main thread.
     */
    @Override
    void updateView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NovaDespesaActivity_.super.updateView();
            }

        }
        , 0);
    }

    /**
     * Builds the Intent that targets this class. Extras and options come from
     * ActivityIntentBuilder, and startForResult decides which component performs the launch.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NovaDespesaActivity_ .IntentBuilder_>
    {

        /**
         * When set, the platform fragment launches the activity, so the result comes back to that
         * fragment.
         */
        private Fragment fragment_;
        /**
         * The support-library fragment takes priority over every other launcher in startForResult.
         */
        private androidx.fragment.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, NovaDespesaActivity_.class);
        }

        /**
         * Tries launchers in order: the support fragment (without options), then the platform
         * fragment, then the context if it is an Activity, via ActivityCompat. Any other context
         * falls back to startActivity, which ignores requestCode, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_
                != null) {
                supportFragment_
                    .startActivityForResult(intent, requestCode);
            } else {
                if (fragment_
                    != null) {
                    fragment_
                        .startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity context can receive onActivityResult, which is why this
                    // cast is guarded.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The PostActivityStarter lets the caller chain further actions after the launch, and
            // it holds the same context.
            return new PostActivityStarter(context);
        }

    }

    /**
     * Stores one instance per Class key for the BeanHolder interface. putBean with a key already
     * present replaces the earlier value.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // The cast is unchecked, so a value stored under the wrong key type only fails where the
        // caller uses it. A key that was never stored returns null.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // No null check is made, so a null value can be stored and is later returned as null, the
        // same as a missing key.
        beans_.put(key, value);
    }

}
