/*
 * Shows one expense and the actions on it. afterViews cancels the originating notification, may
 * demand the password, and starts the chain loadDespesa → loadConta → refreshViews. The first two
 * steps re-read the expense and its account in the background, and refreshViews then fills every
 * section on the UI thread. refreshViews ends with runDeferred, which loads the partially paid
 * total and, for fixed expenses, a six-month history chart. The despesa field is shared by all
 * steps and replaced on each reload, and status changes and broadcasts loop back into loadDespesa.
 * Deletion runs as a task whose result closes the screen or shows the error.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.TransacaoBaseActivity;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.task.TaskExcluirDespesa;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luseen.autolinklibrary.AutoLinkTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Detalhes de uma despesa: valores, datas, conta ou cartão, categorias, anexo e o histórico dos
 * últimos seis meses. Permite pagar (efetivar), pagar parte, antecipar parcelas, editar e excluir.
 */
@SuppressLint("Registered")
@EActivity
public class DespesaDetalhesActivity extends TransacaoBaseActivity {

    /**
     * Request code for the password check; onActivityResult closes the screen when that request
     * does not return RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 5;

    @Extra
    @InstanceState
    Despesa despesa;

    @Extra
    @InstanceState
    Long idDespesa;

    /**
     * Mês visto (referência das despesas fixas). Sem ele vale o vencimento da despesa.
     */
    @Extra
    Date data;

    /**
     * -1 means the screen was not opened from a notification, so there is nothing to cancel.
     */
    @Extra
    int notificationId = -1;

    /**
     * While set, isPasswordCheckEnabled returns false and afterViews asks for the password itself
     * through LoginActivity_.
     */
    @Extra
    boolean validarLogin;

    @InstanceState
    boolean alinhadoCentro;

    @ViewById
    CircleImageView imageConta;
    @ViewById
    FloatingActionButton buttonEdit;
    @ViewById
    Toolbar toolbar;
    @ViewById
    ImageView imgFixo, imgExcMesSeguintes, imgEfetivarQuandoVencer, imgEconomiaMensal, imgNaoSomar,
            imgCalendario, imgCartao, imgComprovante;
    @ViewById
    TextView txtDescricao, txtCategoria, txtSubcategoria, txtContaDescontar, txtParcelas,
            txtEconomiaMensal, txtConsiderarLimiteCartao, txtLabelStatus, txtEfetivadoPendenteParcelas,
            txtTotalParcelas, txtRecorrencia, txtCalendario, txtConsiderarEstatisticas, txtSomaTotal,
            lblEfetivarAuto, txtEfetivarAuto, txtStatus, txtDataLancamento, txtDataVencimento,
            txtDataVencimentoOriginal, txtDataPagamento, txtJuros, txtDiasAtraso, textViewPDF, txtCartao;
    @ViewById
    NotificationView alertaParcial, alertaNaoSomar;
    @ViewById
    AutoLinkTextView txtObservacoes;
    @ViewById
    LinearLayout viewParcelas, viewTotalParcelas, viewEfetivadoPendenteParcelas, viewDataPagamento,
            linearAdicionadoCalendario;
    @ViewById
    View viewJuros, viewDiasAtraso, containerPlaceInfo, viewLoadingImage, layoutConsiderarLimiteCartao,
            frameMap, linearCartaoCredito, frameComprovante, linearContentPDF, contaContainer,
            containerCupom, cardCategorias, contentCategoria, contentSubcategoria, separatorCategoria,
            separatorSubcategoria, loadingViewHist, contentChartHist;
    @ViewById
    MaterialIconView imgSync;
    @ViewById
    CheckBox checkStatus;
    @ViewById
    CollapsingToolbarLayout collapsingToolbar;
    @ViewById
    ViewGroupDynamic listaCategoriasValor;
    @ViewById
    AppBarLayout appbar;
    @ViewById
    LineChartView lineGraphHist;
    @ViewById
    MfTextView labelInfoHist, totalUltimos6Meses, labelProjecaoHist, txtProjecaoHist;

    private Conta conta;
    /**
     * Raised while refreshViews sets the check box, so setting the stored state does not count as
     * a user tap and pay the expense again.
     */
    private boolean ignoreCheckChange = false;

    @AfterViews
    void afterViews() {
        if (notificationId != -1)
            NotificationManager.getInstance().cancelNotification(notificationId);

        // Aberta por uma notificação: pede a senha antes de mostrar a despesa.
        if (validarLogin && shouldRequirePassword())
            LoginActivity_.intentBuilder(this).validatePwd(true).startForResult(REQUEST_LOGIN);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The listener is attached before the first refreshViews, which is why that method raises
        // ignoreCheckChange around setChecked.
        checkStatus.setOnCheckedChangeListener(this::onStatusChecked);
        // The history stays hidden until runDeferred finds a fixed expense.
        contentChartHist.setVisibility(View.GONE);
        loadingViewHist.setVisibility(View.GONE);

        loadDespesa();
    }

    @Override
    protected boolean isPasswordCheckEnabled() {
        return !validarLogin;
    }

    /**
     * Priority is the data extra, then the expense's due date, then today; a fixed expense opened
     * from a month list therefore uses that month, not its first due date.
     */
    private LocalDate getDataReferencia() {
        if (data != null)
            return DateUtils.toLocalDate(data);
        if (despesa != null && despesa.getDataVencimento() != null)
            return despesa.getDataVencimentoDT();
        return LocalDate.now();
    }

    /**
     * Recarrega a despesa do banco (pelo id da despesa recebida ou pelo id do extra).
     */
    @Background
    void loadDespesa() {
        try (Despesas despesas = new Despesas()) {
            // The id comes from the Despesa extra first, then from idDespesa; -1 skips the query
            // because only ids above zero are looked up.
            long id = despesa != null ? despesa.getId() : (idDespesa != null ? idDespesa : -1);
            Despesa carregada = id > 0 ? despesas.findDespesa(id, getDataReferencia(), true) : null;
            // When nothing is found, showContent closes the screen only if no Despesa came in as
            // an extra; otherwise the extra is kept and refreshViews is not reached.
            if (carregada == null) {
                showContent();
                return;
            }
            despesa = carregada;
        } catch (Exception e) {
            // A failed read is recorded and loadConta still runs with the previous despesa, if
            // any.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        loadConta();
    }

    @Background
    void loadConta() {
        // An account is only read for a positive idConta, using the due date so its balance
        // matches that month.
        if (despesa != null && despesa.getIdConta() > 0) {
            Contas contas = new Contas();
            conta = contas.findContaByIdAndDate(despesa.getIdConta(), despesa.getDataVencimento());
            contas.dispose();
        } else
            conta = null;
        refreshViews();
    }

    @UiThread
    void refreshViews() {
        if (despesa == null) {
            showContent();
            return;
        }

        // The collapsing title shows the amount, not the description.
        collapsingToolbar.setTitle(NumberUtil.formatCurrency(despesa.getValor()));
        txtDescricao.setText(UIUtils.formatDescription(despesa.getDescricao()));
        txtCategoria.setText(despesa.getCategoria() != null ? despesa.getCategoria().getNome() : "");
        txtSubcategoria.setText(despesa.getSubcategoria() != null ? despesa.getSubcategoria().getNome() : "");

        // Conta ou cartão
        if (despesa.getCartaoCredito() != null) {
            linearCartaoCredito.setVisibility(View.VISIBLE);
            layoutConsiderarLimiteCartao.setVisibility(View.VISIBLE);
            txtCartao.setText(despesa.getCartaoCredito().getNome());
            txtConsiderarLimiteCartao.setText(despesa.isConsiderarLimiteCartao() ? R.string.sim : R.string.nao);
            imgCartao.setVisibility(View.VISIBLE);
        } else {
            linearCartaoCredito.setVisibility(View.GONE);
            layoutConsiderarLimiteCartao.setVisibility(View.GONE);
            imgCartao.setVisibility(View.GONE);
        }
        if (conta != null) {
            contaContainer.setVisibility(View.VISIBLE);
            txtContaDescontar.setText(conta.getDescricao());
            imageConta.setImageResource(conta.getImagem().getIconRes());
            // The warning appears only when the expense is left out of totals while its account
            // counts in them.
            alertaNaoSomar.setVisibility(!despesa.isSomarTotal() && conta.isSomar() ? View.VISIBLE : View.GONE);
        } else {
            // With no account, the row is hidden for card expenses and shows "unknown" for the
            // others.
            contaContainer.setVisibility(despesa.getCartaoCredito() != null ? View.GONE : View.VISIBLE);
            txtContaDescontar.setText(R.string.desconhecida);
            alertaNaoSomar.setVisibility(View.GONE);
        }

        // Recorrência
        imgFixo.setVisibility(despesa.isRecorrenciaFixa() ? View.VISIBLE : View.GONE);
        txtRecorrencia.setText(despesa.getRecorrenciaTexto());
        if (despesa.isRecorrenciaParcelada()) {
            viewParcelas.setVisibility(View.VISIBLE);
            viewTotalParcelas.setVisibility(View.VISIBLE);
            viewEfetivadoPendenteParcelas.setVisibility(View.VISIBLE);
            // Shows the installment position, for example "3/10" for the third of ten.
            txtParcelas.setText(despesa.getNumeroParcela() + "/" + despesa.getNumeroParcelas());
            txtTotalParcelas.setText(NumberUtil.formatCurrency(despesa.getValorTotalComParcelas()));
        } else {
            viewParcelas.setVisibility(View.GONE);
            viewTotalParcelas.setVisibility(View.GONE);
            viewEfetivadoPendenteParcelas.setVisibility(View.GONE);
        }

        // Opções
        txtEconomiaMensal.setText(despesa.isEconomiaMensal() ? R.string.sim : R.string.nao);
        imgEconomiaMensal.setVisibility(despesa.isEconomiaMensal() ? View.VISIBLE : View.GONE);
        txtConsiderarEstatisticas.setText(!despesa.isNaoConsiderarEstatistica() ? R.string.sim : R.string.nao);
        txtSomaTotal.setText(despesa.isSomarTotal() ? R.string.sim : R.string.nao);
        imgNaoSomar.setVisibility(despesa.isSomarTotal() ? View.GONE : View.VISIBLE);
        txtEfetivarAuto.setText(despesa.isEfetivarAutomaticamente() ? R.string.sim : R.string.nao);
        imgEfetivarQuandoVencer.setVisibility(despesa.isEfetivarAutomaticamente() ? View.VISIBLE : View.GONE);
        // An empty event id or the value "-1" both mean the expense is not in the calendar.
        boolean noCalendario = !TextUtils.isEmpty(despesa.getIdEvento()) && !"-1".equals(despesa.getIdEvento());
        linearAdicionadoCalendario.setVisibility(noCalendario ? View.VISIBLE : View.GONE);
        imgCalendario.setVisibility(noCalendario ? View.VISIBLE : View.GONE);
        txtCalendario.setText(despesa.getIdCalendario());
        imgExcMesSeguintes.setVisibility(despesa.hasDataExclusao() ? View.VISIBLE : View.GONE);

        // Datas
        if (despesa.getDataLancamento() != null)
            txtDataLancamento.setText(DateUtils.DATE_FORMAT.format(despesa.getDataLancamento()));
        txtDataVencimento.setText(DateUtils.DATE_FORMAT.format(despesa.getDataVencimento()));
        // Compared by day only, so a different time on the same day does not show the original
        // date.
        if (despesa.getDataOriginal() != null && !DateUtils.toLocalDate(despesa.getDataOriginal()).isEqual(despesa.getDataVencimentoDT())) {
            txtDataVencimentoOriginal.setVisibility(View.VISIBLE);
            txtDataVencimentoOriginal.setText(DateUtils.DATE_FORMAT.format(despesa.getDataOriginal()));
        } else
            txtDataVencimentoOriginal.setVisibility(View.GONE);

        // Situação
        ignoreCheckChange = true;
        // Wrapped by ignoreCheckChange so onStatusChecked returns early for this update.
        checkStatus.setChecked(despesa.isEfetivada());
        ignoreCheckChange = false;
        // Three states: paid (green, with payment date or "unknown"), overdue (red) and pending
        // (normal text colour).
        if (despesa.isEfetivada()) {
            txtStatus.setText(R.string.efetivada);
            txtStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent));
            viewDataPagamento.setVisibility(View.VISIBLE);
            txtDataPagamento.setText(despesa.getDataEfetivacao() != null
                    ? DateUtils.DATE_FORMAT.format(despesa.getDataEfetivacao()) : getString(R.string.desconhecida));
        } else {
            viewDataPagamento.setVisibility(View.GONE);
            if (despesa.isVencida()) {
                txtStatus.setText(R.string.status_atrasado);
                txtStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.despesasColor));
            } else {
                txtStatus.setText(R.string.tipo_pendente);
                txtStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.primaryTextColor));
            }
        }
        // Days late count only for an overdue expense; the row is shown only for a positive count,
        // and the text uses the absolute value.
        int diasAtraso = despesa.isVencida() ? despesa.getDiferencaDias() : 0;
        viewDiasAtraso.setVisibility(diasAtraso > 0 ? View.VISIBLE : View.GONE);
        txtDiasAtraso.setText(String.valueOf(Math.abs(diasAtraso)));
        viewJuros.setVisibility(despesa.getEncargos() > 0 ? View.VISIBLE : View.GONE);
        txtJuros.setText(NumberUtil.formatCurrency(despesa.getEncargos()));

        txtObservacoes.setText(despesa.getObs());
        containerCupom.setVisibility(TextUtils.isEmpty(despesa.getCupomURL()) ? View.GONE : View.VISIBLE);
        containerPlaceInfo.setVisibility(TextUtils.isEmpty(despesa.getPlaceId()) ? View.GONE : View.VISIBLE);
        // The map frame is always hidden here, even when containerPlaceInfo is shown for a place
        // id.
        frameMap.setVisibility(View.GONE);

        // Categories and attachment are bound before showContent, and runDeferred runs last so the
        // loading views it toggles already exist.
        bindCategorias();
        bindAnexo();
        showContent();
        runDeferred();
    }

    /**
     * With more than one category split, the card lists each split and the single category and
     * subcategory rows are hidden; with zero or one split, the single rows are shown instead.
     */
    private void bindCategorias() {
        ArrayList<CategoriaValor<cicero.minhasfinancas.entity.CategoriaDespesa, cicero.minhasfinancas.entity.SubcategoriaDespesa>> valores = despesa.getCategoriasValores();
        boolean multi = valores != null && valores.size() > 1;
        cardCategorias.setVisibility(multi ? View.VISIBLE : View.GONE);
        contentCategoria.setVisibility(multi ? View.GONE : View.VISIBLE);
        contentSubcategoria.setVisibility(multi ? View.GONE : View.VISIBLE);
        separatorCategoria.setVisibility(multi ? View.GONE : View.VISIBLE);
        separatorSubcategoria.setVisibility(multi ? View.GONE : View.VISIBLE);
        listaCategoriasValor.removeAllViews();
        if (multi) {
            for (CategoriaValor<cicero.minhasfinancas.entity.CategoriaDespesa, cicero.minhasfinancas.entity.SubcategoriaDespesa> valor : valores) {
                TextView row = new TextView(this);
                row.setPadding(8, 12, 8, 12);
                // Each row reads "category / subcategory  value", dropping the subcategory part
                // when it is null.
                row.setText(valor.getCategoria().getNome()
                        + (valor.getSubcategoria() != null ? " / " + valor.getSubcategoria().getNome() : "")
                        + "  " + NumberUtil.formatCurrency(valor.getValor()));
                listaCategoriasValor.addView(row);
            }
        }
    }

    /**
     * Everything attachment-related starts hidden; driveId holds a URI string resolved through
     * AttachmentsUtil, and a missing, unreadable or nameless file leaves it all hidden.
     */
    private void bindAnexo() {
        frameComprovante.setVisibility(View.GONE);
        linearContentPDF.setVisibility(View.GONE);
        viewLoadingImage.setVisibility(View.GONE);
        imgSync.setVisibility(View.GONE);
        if (TextUtils.isEmpty(despesa.getDriveId()))
            return;
        final DocumentFile file = AttachmentsUtil.fromUriString(this, despesa.getDriveId());
        if (file == null || !file.exists() || file.getName() == null)
            return;
        imgSync.setVisibility(View.VISIBLE);
        // The extension check ignores case, so ".PDF" also gets the PDF row; any other name is
        // shown as an image, and both open the same file on tap.
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            linearContentPDF.setVisibility(View.VISIBLE);
            textViewPDF.setText(file.getName());
            linearContentPDF.setOnClickListener(v -> IntentUtils.openDocumentFile(this, file));
        } else {
            frameComprovante.setVisibility(View.VISIBLE);
            imgComprovante.setImageURI(file.getUri());
            imgComprovante.setOnClickListener(v -> IntentUtils.openDocumentFile(this, file));
        }
    }

    /**
     * The single exit for a missing expense: with no despesa it shows a message and closes the
     * screen; otherwise it rebuilds the menu for the current state and shows the edit button.
     */
    @UiThread
    void showContent() {
        if (despesa == null) {
            Toast.makeText(this, R.string.nao_foi_possivel_carregar_registro, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        invalidateOptionsMenu();
        buttonEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Trabalho adiado até a tela estar montada: o valor pago em parte e o histórico.
     */
    void runDeferred() {
        loadRelatedData();
        if (despesa != null && despesa.isRecorrenciaFixa()) {
            loadingViewHist.setVisibility(View.VISIBLE);
            loadHistorico();
        }
    }

    /**
     * Soma o que já foi pago em parte desta despesa (pagamentos parciais com a mesma origem).
     */
    @Background
    void loadRelatedData() {
        if (despesa == null)
            return;
        double pago = 0;
        try (Despesas despesas = new Despesas()) {
            if (despesa.getIdOriginouParcial() != null && despesa.getIdOriginouParcial() > 0)
                pago = despesas.sumValorByOrigin(despesa.getIdOriginouParcial(), 1);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        showValor(pago);
    }

    @UiThread
    void showValor(double valor) {
        // Only a positive sum shows the "partially paid" alert.
        if (valor > 0) {
            alertaParcial.setVisibility(View.VISIBLE);
            alertaParcial.setTextNotification(getString(R.string.pago_parcialmente) + ": " + NumberUtil.formatCurrency(valor));
        } else
            alertaParcial.setVisibility(View.GONE);
    }

    /**
     * Valores desta despesa fixa nos últimos seis meses.
     */
    @Background
    void loadHistorico() {
        if (despesa == null)
            return;
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> pointValues = new ArrayList<>();
        double total = 0;
        double highest = 0;
        int meses = 0;
        LocalDate mes = LocalDate.now().withDayOfMonth(1).minusMonths(5);
        try (Despesas despesas = new Despesas()) {
            for (int i = 0; i < 6; i++) {
                Despesa doMes = despesas.findByIdOnDate(despesa.getId(), mes);
                // A month with no record counts as 0 in the line and the total.
                double valor = doMes != null ? doMes.getValor() : 0;
                // The average counts only months with a positive value: 0, 0, 100, 100, 120, 80
                // gives a total of 400 over 4 months, so 100.
                if (valor > 0)
                    meses++;
                total += valor;
                highest = Math.max(highest, valor);
                axisValues.add(new AxisValue(i).setLabel(DateUtils.formatMonthAbbrev(mes)));
                pointValues.add(new PointValue(i, (float) valor));
                mes = mes.plusMonths(1);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Line line = new Line(pointValues);
        line.setColor(ThemeApplication.getAttrColor(this, R.attr.despesasColor));
        line.setHasLabelsOnlyForSelected(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);

        Typeface typeface = FontUtils.getRegularFont(this);
        Axis axisX = new Axis();
        axisX.setValues(axisValues);
        axisX.setTextSize(11);
        axisX.setTypeface(typeface);
        Axis axisY = new Axis();
        axisY.setMaxLabelChars(5);
        axisY.setTextSize(11);
        axisY.setTypeface(typeface);

        LineChartData chartData = new LineChartData(lines);
        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);

        double media = meses > 0 ? total / meses : 0;
        showHistorico(total, media, chartData, highest);
    }

    @UiThread
    void showHistorico(double valorTotal, double valorProjecao, LineChartData chartData, double valorExtra) {
        loadingViewHist.setVisibility(View.GONE);
        contentChartHist.setVisibility(View.VISIBLE);
        lineGraphHist.setZoomEnabled(false);
        lineGraphHist.setValueSelectionEnabled(true);
        lineGraphHist.setLineChartData(chartData);
        // The top gets 5% headroom over the highest month, for example 200 becomes 210, and right
        // is 5.2 so the last point at x=5 is not drawn on the edge.
        Viewport v = new Viewport(lineGraphHist.getMaximumViewport());
        v.bottom = 0;
        v.right = 5.2f;
        v.top = (float) (valorExtra + valorExtra * 0.05f);
        lineGraphHist.setMaximumViewport(v);
        lineGraphHist.setCurrentViewport(v);

        labelInfoHist.setText(R.string.ultimos_6_meses);
        totalUltimos6Meses.setText(NumberUtil.formatCurrency(valorTotal));
        labelProjecaoHist.setText(R.string.media_mensal);
        txtProjecaoHist.setText(NumberUtil.formatCurrency(valorProjecao));
    }

    /**
     * Pagar ou voltar a pendente pela caixa de situação.
     */
    private void onStatusChecked(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChange || despesa == null)
            return;
        getDespesaUtilities().effectivateExpense(despesa, false, false);
        loadDespesa();
    }

    /**
     * A new helper is made for each action, bound to the reference month and this activity.
     */
    private DespesaUtilities getDespesaUtilities() {
        return new DespesaUtilities(getDataReferencia(), getSupportFragmentManager(), this);
    }

    @Click
    void editDespesa() {
        if (despesa == null)
            return;
        // The edit screen gets the id and the first day of the reference month, not the Despesa
        // object, so it reads the expense itself.
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("Despesa", despesa.getId());
        intent.putExtra("DataFixoCorrente", getDataReferencia().withDayOfMonth(1));
        startActivity(intent);
    }

    @Click
    void removerPlace() {
        if (despesa == null)
            return;
        // The place is cleared in storage first and then on the local copy, so a reload shows the
        // same state.
        try (Despesas despesas = new Despesas()) {
            despesas.clearPlace(despesa.getId());
        }
        despesa.setPlaceId(null);
        containerPlaceInfo.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_detalhes_despesa, menu);
        // Before the expense loads, every item keeps its menu-file visibility; partial payment is
        // offered only for unpaid expenses not on a card.
        if (despesa != null) {
            menu.findItem(R.id.pagar_parcial).setVisible(!despesa.isEfetivada() && despesa.getCartaoCredito() == null);
            menu.findItem(R.id.antecipar_parcelas).setVisible(despesa.isRecorrenciaParcelada());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (despesa == null) {
            return super.onOptionsItemSelected(item);
        } else if (itemId == R.id.excluir) {
            confirmDelete();
            return true;
        } else if (itemId == R.id.pagar_parcial) {
            getDespesaUtilities().showPartialPaymentDialog(despesa);
            return true;
        } else if (itemId == R.id.antecipar_parcelas) {
            getDespesaUtilities().showAnticiparInstallmentsDialog(despesa);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installment and fixed expenses get a menu of delete scopes; a single expense gets a plain
     * confirmation that deletes only it.
     */
    private void confirmDelete() {
        if (despesa.isRecorrenciaParcelada()) {
            BottomSheetDialogUtil.showMenu(this, R.menu.excluir_transacao_parcelada, this::handleDeleteInstallmentMenu);
        } else if (despesa.isRecorrenciaFixa()) {
            BottomSheetDialogUtil.showMenu(this, R.menu.excluir_transacao_fixa, this::handleDeleteFixaMenu);
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.excluir_despesa_question);
            b.setMessage(R.string.saldo_recalcular_info);
            b.setPositiveButton(R.string.excluir, (dialog, which) -> excluir(OperacaoExcluir.UNICA));
            b.setNegativeButton(R.string.btn_cancel, null);
            b.show();
        }
    }

    private void handleDeleteInstallmentMenu(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.excluir_atual)
            excluir(OperacaoExcluir.APENAS_INFORMADA);
        else if (itemId == R.id.excluir_atual_proximas)
            excluir(OperacaoExcluir.ATUAL_PROXIMAS);
        else if (itemId == R.id.excluir_todas)
            excluir(OperacaoExcluir.TODAS);
    }

    /**
     * For fixed expenses, the "from this month on" choice is sent as ARQUIVAR, and the permanent
     * delete as UNICA.
     */
    private void handleDeleteFixaMenu(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.excluir_definitivamente)
            excluir(OperacaoExcluir.UNICA);
        else if (itemId == R.id.excluir_mes_atual)
            excluir(OperacaoExcluir.APENAS_NO_MES);
        else if (itemId == R.id.excluir_a_partir_mes_atual)
            excluir(OperacaoExcluir.ARQUIVAR);
    }

    /**
     * The progress dialog stays up until onResult, which the task executor calls with this task's
     * outcome.
     */
    private void excluir(OperacaoExcluir operacao) {
        UIUtils.showProgress(this, getString(R.string.excluindo) + "...");
        TaskExcluirDespesa task = new TaskExcluirDespesa(despesa, operacao);
        TaskExecutor.getInstance().execute(task, this);
    }

    @TaskResult
    public void onResult(Exception e, TaskExcluirDespesa task) {
        UIUtils.dismissProgressDialog();
        if (e == null) {
            Toast.makeText(this, getString(R.string.despesa) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
            // Unregistered before finishing so the broadcast about this deletion does not start a
            // reload of a record that is gone.
            unregisterBroadcastReceiver();
            finish();
        } else
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(this, getString(R.string.error), e.getMessage()).show();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Any broadcast reloads the expense, including one with no action, except the one
        // announcing a deleted transaction.
        if (intent.getAction() == null || !intent.getAction().equals("BROADCAST_TRANSACAO_EXCLUIDA"))
            loadDespesa();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        // A cancelled or failed password check closes the screen; other results pass through
        // untouched.
        if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK)
            finish();
    }

    @Override
    protected String getScreenName() {
        return "DespesaDetalhesActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_Despesas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Despesas_Dark;
    }
}
