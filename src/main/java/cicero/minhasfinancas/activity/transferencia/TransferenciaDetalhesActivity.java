/*
 * Shows the details of a transfer between two accounts and lets the user edit it, mark it settled,
 * change its value, restore it or delete it. AndroidAnnotations drives the flow: configurarViews
 * runs once the views are bound and calls carregarTransferencia on a worker thread. That method
 * reloads the transfer with its totals and hands off to preencherTela on the UI thread, which
 * fills the views. preencherTela also starts two plain threads, loadDespesa and loadSaldos, that
 * post their results back with runOnUiThread, and it shows the attachment either from a local
 * document or after a Drive download. The shared transferencia field is replaced on every reload,
 * and both a received broadcast and a restore start a new reload.
 */
package cicero.minhasfinancas.activity.transferencia;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.TransacaoBaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.Conta;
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
 * AndroidAnnotations generates a subclass with an underscore suffix that injects the annotated
 * fields and calls the annotated methods; the generated class is the one to start, as
 * onEditarClick does for the edit screen.
 */
@EActivity
@SuppressLint("Registered")
public class TransferenciaDetalhesActivity extends TransacaoBaseActivity {

    /**
     * Optional intent extra kept across recreation. carregarTransferencia always replaces it with
     * a freshly loaded copy, and every other method reads it.
     */
    @Extra
    @InstanceState
    Transferencia transferencia;

    /**
     * When non-null it wins over a passed transferencia: the record is loaded by this id, with
     * data as the month.
     */
    @Extra
    @InstanceState
    Long transferenciaId;

    /**
     * The month being viewed. It is passed to findByIdWithTotals and used by the edit screen.
     * When it is null, editing falls back to the transfer's own date.
     */
    @Extra
    Date data;

    /**
     * configurarViews blanks its title so that only the collapsing toolbar's title, the transfer
     * amount, is shown.
     */
    @ViewById
    Toolbar toolbar;

    /**
     * Hidden by onCreateOptionsMenu when the transfer is excluded in this month.
     */
    @ViewById
    FloatingActionButton fabEditar;
    @ViewById
    TextView textObservacoes;
    @ViewById
    ImageView iconFixa;
    @ViewById
    ImageView iconExcluida;
    @ViewById
    TextView textDescricao;
    @ViewById
    TextView textValorOrigem;
    @ViewById
    TextView textValorDespesa;
    @ViewById
    TextView textContaOrigem;
    @ViewById
    TextView textContaDestino;
    @ViewById
    TextView textNomeArquivo;
    @ViewById
    TextView textStatus;
    @ViewById
    TextView textEfetivada;
    @ViewById
    TextView textNumeroDocumento;
    @ViewById
    MaterialIconView iconAnexo;
    @ViewById
    CircleImageView imageOrigem;
    @ViewById
    CircleImageView imageDestino;
    @ViewById
    TextView textParcelaAtual;
    @ViewById
    TextView textParcelasValor;
    @ViewById
    TextView textParcelasTotal;
    @ViewById
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * preencherTela detaches its listener before setting the checked state and attaches it again
     * afterwards.
     */
    @ViewById
    CheckBox checkEfetivada;
    @ViewById
    ImageView imagePreview;
    /**
     * layoutPdf and layoutImagem are shown one at a time by showAnexo; every other attachment path
     * hides both.
     */
    @ViewById
    View layoutPdf;
    @ViewById
    View layoutImagem;
    /**
     * Visible only while the Drive download started by preencherTela is running; showArquivoDrive
     * hides it again.
     */
    @ViewById
    View layoutCarregandoDrive;
    @ViewById
    View layoutParcelas;
    @ViewById
    View layoutParcelaValor;
    @ViewById
    View layoutParcelaTotal;
    /**
     * Shown with loading text only when the transfer has a linked expense id; showValorDespesa
     * fills it or hides it.
     */
    @ViewById
    View layoutDespesa;
    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    TextView textData;
    @ViewById
    TextView textSaldoLabel;

    /**
     * These four balance views start with loading text in preencherTela and are filled by
     * loadSaldos.
     */
    @ViewById
    TextView textSaldoAnteriorDestino;
    @ViewById
    TextView textSaldoFinalDestino;
    @ViewById
    TextView textSaldoAnteriorOrigem;
    @ViewById
    TextView textSaldoFinalOrigem;

    /**
     * Called on the UI thread by loadDespesa. A null expense hides the row that preencherTela made
     * visible with loading text.
     */
    private void showValorDespesa(final Despesa despesa) {
        if (despesa != null) {
            textValorDespesa.setText(UIUtils.formatText(NumberUtil.formatCurrency(despesa.getValor())));
        } else {
            layoutDespesa.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread started by preencherTela. An idDespEncargos of null or -1 means no linked
     * expense, and then showValorDespesa(null) hides the row. The lookup uses the first day of the
     * transfer's month.
     */
    private void loadDespesa() {
        Despesas dal = new Despesas();
        try {
            Despesa despesa = null;
            try {
                if (transferencia.getIdDespEncargos() != null && transferencia.getIdDespEncargos() != -1) {

                    // Example: a transfer due on the 17th of a month looks the expense up as of
                    // the 1st of that month.
                    despesa = dal.findByIdOnDate(transferencia.getIdDespEncargos(), transferencia.getDataVencimentoDT().withDayOfMonth(1));

                }

                // Copies the result to a final local so the UI lambda can capture it.
                final Despesa resultado = despesa;
                runOnUiThread(() -> showValorDespesa(resultado));

            } catch (Exception e) {
                // On failure the exception goes to Crashlytics, showValorDespesa is never called,
                // and the row keeps its loading text.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } finally {
            // The data access object is disposed in the finally block, so it is released on
            // success and on failure.
            dal.dispose();
        }
    }

    /**
     * Runs on a worker thread started by preencherTela. Each account's balance in the transfer's
     * month (the current one when the transfer is settled, the forecast otherwise, as the label
     * says) is the balance after it; before it, the origin had the amount and the fee more and the
     * destination the amount less.
     */
    private void loadSaldos() {
        Contas dal = new Contas();
        try {
            // Both accounts are read as of the transfer's due date, so their balances are the ones
            // for that month.
            Conta origem = dal.findContaByIdAndDate(transferencia.getIdContaOrigem(), transferencia.getDataVencimento());
            Conta destino = dal.findContaByIdAndDate(transferencia.getIdContaDestino(), transferencia.getDataVencimento());
            // If either account is missing, nothing is posted and all four fields keep their
            // loading text.
            if (origem == null || destino == null)
                return;
            double finalOrigem = transferencia.isEfetivada() ? origem.getSaldo().getSaldoAtual() : origem.getSaldo().getSaldoFuturo();
            double finalDestino = transferencia.isEfetivada() ? destino.getSaldo().getSaldoAtual() : destino.getSaldo().getSaldoFuturo();
            runOnUiThread(() -> {
                // Worked example: an origin ending at 900 after a transfer of 100 with a fee of 5
                // showed 1005 before it.
                textSaldoAnteriorOrigem.setText(NumberUtil.formatCurrency(finalOrigem + transferencia.getValor() + transferencia.getEncargos()));
                textSaldoFinalOrigem.setText(NumberUtil.formatCurrency(finalOrigem));
                // The fee only affects the origin. A destination ending at 600 after receiving 100
                // showed 500 before it.
                textSaldoAnteriorDestino.setText(NumberUtil.formatCurrency(finalDestino - transferencia.getValor()));
                textSaldoFinalDestino.setText(NumberUtil.formatCurrency(finalDestino));
            });
        } catch (Exception e) {
            // Failures are only recorded; the balance fields then stay on their loading text.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            dal.dispose();
        }
    }

    /**
     * Runs on its own thread from showArquivoDrive. It stores the file's uri string as the file
     * name and saves the transfer. The in-memory field is changed before the save, so it keeps the
     * new value even if atualizar throws.
     */
    private void saveArquivoUri(DocumentFile file) {
        Transferencias transferencias = new Transferencias();
        try {
            transferencia.setFileName(file.getUri().toString());
            transferencias.atualizar(transferencia);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            transferencias.dispose();
        }
    }

    /**
     * Result callback of the Drive download task. It first hides the spinner and the icon, and
     * shows the icon again only when a file came back. A null result hides both preview layouts.
     */
    private void showArquivoDrive(DocumentFile file) {
        layoutCarregandoDrive.setVisibility(View.GONE);
        iconAnexo.setVisibility(View.GONE);
        if (file != null) {
            iconAnexo.setVisibility(View.VISIBLE);
            iconAnexo.setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_DRIVE);
            showAnexo(file);

            // Stores the downloaded file's uri when the saved one is no longer a document uri
            if (!DocumentFile.isDocumentUri(this, Uri.parse(transferencia.getDriveId()))) {
                // The database write runs off the UI thread so the callback does not block the
                // screen.
                new Thread(() -> saveArquivoUri(file)).start();
            }

        } else {
            layoutPdf.setVisibility(View.GONE);
            layoutImagem.setVisibility(View.GONE);
        }
    }

    /**
     * Listener of TaskExcluirTransferencia. It hides the progress shown by excluirTransferencia.
     * On success it unregisters the receiver before finishing, so a broadcast arriving meanwhile
     * cannot make carregarTransferencia reload the deleted record. On failure the activity stays
     * open with an error dialog.
     */
    private void onExclusaoResultado(Exception error) {
        UIUtils.hideProgress();

        if (error == null) {
            Toast.makeText(this, getString(R.string.transferencia) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();

            this.unregisterBroadcastReceiver();
            finish();
        } else {
            AlertDialog.showMessage(this, getString(R.string.error), error.getMessage());
        }
    }

    /**
     * Bound to the edit button by AndroidAnnotations. It passes the transfer and the first day of
     * the viewed month, or of the due month when data is null. For example, a data in the middle
     * of a month becomes the 1st of that month.
     */
    @Click
    void onEditarClick() {
        NovaTransferenciaActivity_.
                intent(this).
                transferencia(transferencia).
                mes((data == null ? DateUtils.toLocalDate(transferencia.getDataVencimento()) : DateUtils.toLocalDate(data)).withDayOfMonth(1)).
                start();
    }

    /**
     * Hands the attachment to IntentUtils.openDocumentFile; abrirImagem below does the same for
     * image previews.
     */
    private void abrirPdf(DocumentFile file, View view) {
        IntentUtils.openDocumentFile(this, file);
    }

    private void abrirImagem(DocumentFile file, View view) {
        IntentUtils.openDocumentFile(this, file);
    }

    /**
     * Used when neither an id nor a transfer was passed in.
     */
    private void showErroCarregamento() {
        Toast.makeText(this, R.string.nao_foi_possivel_carregar_registro, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when the lookup by id returns null.
     */
    private void showErroCarregamentoFinal() {
        Toast.makeText(this, R.string.nao_foi_possivel_carregar_registro, Toast.LENGTH_SHORT).show();
    }

    /**
     * Can run from the download callback after the user has left; Glide refuses loads for a
     * destroyed activity, so it returns early.
     */
    private void showAnexo(DocumentFile file) {
        if (isDestroyed()) {
            return;
        }
        // Without a name or a MIME type the file cannot be classified, so both previews are
        // hidden.
        if (file == null || file.getName() == null || file.getType() == null) {
            layoutImagem.setVisibility(View.GONE);
            layoutPdf.setVisibility(View.GONE);
            return;
        }

        // A file is treated as PDF when its lowercased name ends in "pdf" (so "Recibo.PDF"
        // matches) or its MIME type contains "pdf". Anything else is loaded as an image through
        // Glide.
        String ext = file.getName().toLowerCase();

        if (ext.endsWith("pdf") || file.getType().contains("pdf")) {

            textNomeArquivo.setText(file.getName());
            layoutPdf.setVisibility(View.VISIBLE);
            layoutImagem.setVisibility(View.GONE);

            layoutPdf.setOnClickListener(view -> abrirPdf(file, view));

        } else {

            layoutImagem.setVisibility(View.VISIBLE);
            layoutPdf.setVisibility(View.GONE);

            Glide.with(this).
                    load(file.getUri()).
                    into(imagePreview);

            imagePreview.setOnClickListener(view -> abrirImagem(file, view));
        }
    }

    /**
     * The delete menu depends on the recurrence. An installment transfer gets the installment
     * options, a fixed one gets the fixed options, and any other transfer goes straight to the
     * single-delete confirmation. A null transfer does nothing.
     */
    private void excluirComOpcoesMenu() {
        if (transferencia != null) {

            if (transferencia.isRecorrenciaParcelada()) {

                BottomSheetDialogUtil.showMenu(this,
                        R.menu.excluir_transacao_parcelada,
                        item -> onMenuParceladaSelecionado(item));

            } else if (transferencia.isRecorrenciaFixa()) {
                BottomSheetDialogUtil.showMenu(this,
                        R.menu.excluir_transacao_fixa,
                        item -> onMenuFixaSelecionado(item));
            } else {
                excluirComOpcoes(transferencia, false, false);
            }
        }
    }

    /**
     * With both flags false it asks for confirmation and then deletes with UNICA. With only the
     * current month it uses APENAS_NO_MES, and from the current month onwards it uses ARQUIVAR. If
     * both flags are true, APENAS_NO_MES wins.
     */
    private void excluirComOpcoes(Transferencia item, boolean appenasMesAtual, boolean apartirDoMesAtual) {
        if (item == null)
            return;

        if (!appenasMesAtual && !apartirDoMesAtual) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.excluir_transferencia_question);
            builder.setMessage(R.string.saldo_recalcular_info);

            builder.setPositiveButton(R.string.excluir, (dialog, which) -> confirmarExclusaoUnica(item, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();

        } else {
            try {
                excluirTransferencia(item, appenasMesAtual ? OperacaoExcluir.APENAS_NO_MES : OperacaoExcluir.ARQUIVAR);
            } catch (Exception e) {
                AlertDialog.showMessage(this, getString(R.string.error), e.getMessage());
            }
        }
    }

    /**
     * Maps the option index to an operation: 0 is current and following, 1 is only this
     * installment, 2 is all. Any other index does nothing. Errors are shown and also reported.
     */
    private void excluirParcelada(Transferencia item, int which) {
        try {
            switch (which) {
                case 0:
                    excluirTransferencia(item, OperacaoExcluir.ATUAL_PROXIMAS);
                    break;
                case 1:
                    excluirTransferencia(item, OperacaoExcluir.APENAS_INFORMADA);
                    break;
                case 2:
                    excluirTransferencia(item, OperacaoExcluir.TODAS);
                    break;
            }
        } catch (Exception e) {
            AlertDialog.showMessage(this, getString(R.string.error), e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Translates the installment menu ids into the indices that excluirParcelada expects.
     */
    private void onMenuParceladaSelecionado(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.excluir_atual:

                excluirParcelada(transferencia, 1);
                break;
            case R.id.excluir_atual_proximas:
                excluirParcelada(transferencia, 0);
                break;
            case R.id.excluir_todas:
                excluirParcelada(transferencia, 2);
                break;
        }
    }

    private void onMenuFixaSelecionado(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.excluir_mes_atual:
                excluirComOpcoes(transferencia, true, false);
                break;
            case R.id.excluir_a_partir_mes_atual:

                // Compares first-of-month dates. A transfer due in an earlier month than today's
                // only gets a warning. One due later in the current month, or in a future month,
                // goes on to ARQUIVAR.
                if (transferencia.getDataVencimentoDT().withDayOfMonth(1).isBefore(LocalDate.now().withDayOfMonth(1))) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.atencao);
                    builder.setMessage(R.string.alerta_opcao_excluir_a_partir_mes_atual);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                } else {
                    excluirComOpcoes(transferencia, false, true);
                }
                break;
            case R.id.excluir_definitivamente:
                // Deleting permanently reuses the single-delete path, with its confirmation
                // dialog.
                excluirComOpcoes(transferencia, false, false);
                break;
        }
    }

    /**
     * Positive button of the confirmation dialog. It deletes only this record, with UNICA.
     */
    private void confirmarExclusaoUnica(Transferencia selecionado, DialogInterface d, int which) {

        try {
            excluirTransferencia(selecionado, OperacaoExcluir.UNICA);
        } catch (Exception e) {
            AlertDialog.showMessage(this, getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Ignores the new checked state. TransferenciasUtilities toggles the settlement for the due
     * month and reports through the base class's transaction listener.
     */
    private void onEfetivadaChanged(CompoundButton buttonView, boolean isChecked) {
        new TransferenciasUtilities(transferencia.getDataVencimentoDT(), getTransacaoListener(), this).alterarEfetivacao(transferencia, false);
    }

    private void onContaOrigemClick(View view) {
        // The origin account is opened using the transfer's reference date, not its due date.
        new TransferenciasUtilities(transferencia.getDataReferenciaDT(), getTransacaoListener(), this).abrirConta(transferencia);
    }

    /**
     * AndroidAnnotations posts this to the UI thread. If no transfer is loaded yet, it loads it
     * here by id and finishes the screen if that fails. It then fills every view and starts the
     * balance, expense and attachment loading.
     */
    @SuppressLint("SetTextI18n")
    @UiThread
    void preencherTela() {

        if (transferencia == null) {

            if (transferenciaId != null) {
                Transferencias dal = new Transferencias();
                transferencia = dal.findByIdWithTotals(transferenciaId, data, true);
                dal.dispose();
            }

            if (transferencia == null) {
                Toast.makeText(this, R.string.nao_foi_possivel_carregar_registro, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        textEfetivada.setText(
                transferencia.isEfetivada() ? R.string.sim : R.string.nao
        );

        textDescricao.setText(transferencia.getDescricao());

        // Removing the listener first keeps the programmatic setChecked from triggering
        // onEfetivadaChanged and toggling the settlement on every refresh.
        checkEfetivada.setOnCheckedChangeListener(null);
        checkEfetivada.setChecked(transferencia.isEfetivada());
        checkEfetivada.setVisibility(transferencia.isExcluidoMes() ? View.GONE : View.VISIBLE);
        checkEfetivada.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onEfetivadaChanged(buttonView, isChecked);
        });

        if (transferencia.isRecorrenciaParcelada()) {
            // Shows installment number over count, for example "3/10".
            textParcelaAtual.setText(transferencia.getNumeroParcela() + "/" + transferencia.getNumeroParcelas());
            textParcelasValor.setText(NumberUtil.formatCurrency(transferencia.getValorPago()) + "/" + NumberUtil.formatCurrency(transferencia.getValorRestante()));
            // The total is paid plus remaining; for example 300 paid and 700 remaining show 1000.
            textParcelasTotal.setText(NumberUtil.formatCurrency(transferencia.getValorPago() + transferencia.getValorRestante()));
        } else {
            layoutParcelas.setVisibility(View.GONE);
            layoutParcelaValor.setVisibility(View.GONE);
            layoutParcelaTotal.setVisibility(View.GONE);
        }

        if (transferencia.isRecorrenciaFixa()) {
            iconFixa.setVisibility(View.VISIBLE);
        } else {
            iconFixa.setVisibility(View.GONE);
        }

        String strObservacao;

        // A transfer with an exclusion date gets the deleted icon and a bold "excluded from"
        // month/year note after its notes. The text is rendered as HTML, so the b tags take
        // effect.
        if (transferencia.hasDataExclusao()) {
            iconExcluida.setVisibility(View.VISIBLE);

            strObservacao = (TextUtils.isEmpty(transferencia.getObs()) ? "" : transferencia.getObs()) + "\n"
                    + "<b>" + getString(R.string.excluido_a_partir_de) + "  " +
                    new SimpleDateFormat("MMM/yyyy").format(transferencia.getDataExclusao()).toUpperCase() + "</b>";

        } else {
            iconExcluida.setVisibility(View.GONE);
            strObservacao = TextUtils.isEmpty(transferencia.getObs()) ? getString(R.string.rec_nenhuma) : transferencia.getObs();
        }

        // Empty notes fall back to the "none" string in both branches.
        textObservacoes.setText(Html.fromHtml((TextUtils.isEmpty(strObservacao) ? getString(R.string.rec_nenhuma) : strObservacao)));

        textData.setText(DateUtils.DATE_FORMAT.format(transferencia.getDataVencimento()));

        // Status precedence: excluded this month, then settled, then overdue, then upcoming,
        // otherwise pending. Each status has its own color.
        if (transferencia.isExcluidoMes()) {
            textStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent));
            textStatus.setText(R.string.excluido_este_mes);
        } else if (transferencia.isEfetivada()) {
            textStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent));
            textStatus.setText(R.string.efetivada);
        } else if (transferencia.isVencida()) {
            textStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent));
            textStatus.setText(getString(R.string.vencida));
        } else if (transferencia.isProximo()) {
            // Upcoming is orange in the light theme and the transfer accent in the dark theme.
            textStatus.setTextColor(ThemeApplication.isLightTheme() ? ContextCompat.getColor(this, R.color.laranja) : ThemeApplication.getAttrColor(this, R.attr.transferenciasColorAccent));
            textStatus.setText(getString(R.string.proximo_vencimento));
        } else {
            textStatus.setTextColor(ThemeApplication.getAttrColor(this, R.attr.primaryTextColor));
            textStatus.setText(getString(R.string.tipo_pendente));
        }

        // The collapsing toolbar title carries the transfer amount.
        collapsingToolbar.setTitle(NumberUtil.formatCurrency(transferencia.getValor()));

        textContaOrigem.setText(UIUtils.formatText(transferencia.getNomeGanhoDe()));
        textContaOrigem.setOnClickListener(v -> onContaOrigemClick(v));
        imageOrigem.setImageResource(
                transferencia.getContaOrigem().getImagem().getIconRes()
        );
        textValorOrigem.setText(
                UIUtils.formatText(transferencia.getValorOrigemFormatado())
        );


        if (transferencia.isEfetivada()) {
            // The label matches loadSaldos, which reads the current balance for settled transfers
            // and the forecast otherwise.
            textSaldoLabel.setText(R.string.saldo_final);
        } else {
            textSaldoLabel.setText(R.string.saldo_previsto);
        }

        textContaDestino.setText(UIUtils.formatText(transferencia.getNomeGanhoPara()));
        imageDestino.setImageResource(
                transferencia.getContaDestino().getImagem().getIconRes()
        );

        textNumeroDocumento.setText(
                UIUtils.formatText(transferencia.getNumeroDocumento())
        );

        // The balance fields start with loading text here; loadSaldos fills them.
        textSaldoAnteriorOrigem.setText(R.string.loading);
        textSaldoFinalOrigem.setText(R.string.loading);
        textSaldoAnteriorDestino.setText(R.string.loading);
        textSaldoFinalDestino.setText(R.string.loading);

        // Uses the same null or -1 test as loadDespesa to decide whether a linked expense exists.
        if (transferencia.getIdDespEncargos() != null && transferencia.getIdDespEncargos() != -1) {
            layoutDespesa.setVisibility(View.VISIBLE);
            textValorDespesa.setText(R.string.loading);
        } else {
            layoutDespesa.setVisibility(View.GONE);
        }

        // Each call, including reloads after broadcasts or a restore, starts two new worker
        // threads that post their results back.
        new Thread(() -> loadDespesa()).start();
        new Thread(() -> loadSaldos()).start();

        // The attachment has three cases: an existing local document is shown directly, a missing
        // one is downloaded from Drive when a user is signed in, and otherwise both previews are
        // hidden.
        layoutCarregandoDrive.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(transferencia.getDriveId())) {

            DocumentFile file = AttachmentsUtil.getDocumentFile(this, transferencia.getDriveId());

            if (file != null && file.exists() && file.getName() != null && file.getType() != null) {

                // This branch only runs with a non-empty driveId, so the Drive icon is the one
                // set.
                iconAnexo.setIcon(TextUtils.isEmpty(transferencia.getDriveId()) ?
                        MaterialDrawableBuilder.IconValue.CLOUD_UPLOAD
                        : MaterialDrawableBuilder.IconValue.GOOGLE_DRIVE);
                showAnexo(file);

            } else if (file != null && !TextUtils.isEmpty(transferencia.getDriveId()) && UserManager.getInstance().getUsuario() != null) {

                // The local file is unavailable, download it from Google Drive
                layoutCarregandoDrive.setVisibility(View.VISIBLE);
                layoutPdf.setVisibility(View.GONE);
                // The local file returned by AttachmentsUtil.getLocalFile is passed to the
                // download task with the Drive id, and the task's result goes to showArquivoDrive.
                DocumentFile warpped = AttachmentsUtil.getLocalFile(file);

                RetrieveDriveFileContentsAsyncTask task = new RetrieveDriveFileContentsAsyncTask(this,
                        transferencia.getDriveId(), warpped);
                task.setOnResultListener(downloaded -> showArquivoDrive(downloaded));
                task.execute();

            } else {
                // Covers a null file and the case where no user is signed in.
                layoutImagem.setVisibility(View.GONE);
                layoutPdf.setVisibility(View.GONE);
            }

        } else {
            layoutImagem.setVisibility(View.GONE);
            layoutPdf.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread. Even a passed-in transfer is reloaded so it carries its totals. The
     * lookup uses the id extra with data when an id is given, otherwise the passed object's id and
     * due date. A null result shows a toast and finishes; a found one is handed to preencherTela.
     */
    @Background
    void carregarTransferencia() {

        if (transferenciaId == null && transferencia == null) {
            runOnUiThread(() -> showErroCarregamento());
            // finish is called from the worker thread, right after posting the toast.
            finish();
            return;
        }

        Transferencias dalAccounts = new Transferencias();

        if (transferenciaId != null) {
            transferencia = dalAccounts.findByIdWithTotals(transferenciaId, data, true);
        } else {
            transferencia = dalAccounts.findByIdWithTotals(transferencia.getId(), transferencia.getDataVencimento(), true);
        }

        dalAccounts.dispose();

        if (transferencia == null) {
            runOnUiThread(() -> showErroCarregamentoFinal());
            finish();
        } else {
            preencherTela();
        }
    }

    /**
     * ARQUIVAR is applied synchronously and the screen closes without a message. Every other
     * operation shows progress and runs TaskExcluirTransferencia through TaskExecutor, tied to
     * this activity under the "resultExcluirTransf" tag. The result is handled by
     * onExclusaoResultado.
     */
    public void excluirTransferencia(final Transferencia selecionado, final OperacaoExcluir operacao) {


        if (operacao == OperacaoExcluir.ARQUIVAR) {

            TransferenciasUtilities.arquivar(selecionado);

            finish();

        } else {

            UIUtils.showProgress(this, getString(R.string.excluindo) + "...");
            TaskExcluirTransferencia taskExcluir = new TaskExcluirTransferencia(selecionado, operacao);
            taskExcluir.setListener(error -> onExclusaoResultado(error));
            net.vrallev.android.task.TaskExecutor.getInstance().execute(taskExcluir, this, "resultExcluirTransf");
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Every broadcast the base class passes on triggers a full reload.
        carregarTransferencia();
    }

    /**
     * Runs once AndroidAnnotations has bound the views. It styles the bars and then starts the
     * first load.
     */
    @AfterViews
    void configurarViews() {

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The light theme uses the transfer colors. The dark theme uses background_dark for both
        // the bar and the status bar.
        int primaryColorRes = getResources().getColor(ThemeApplication.isLightTheme() ? R.color.transferenciaPrimary : R.color.background_dark);
        int primaryColorDarkRes = getResources().getColor(ThemeApplication.isLightTheme() ? R.color.transferenciaPrimaryDark : R.color.background_dark);

        appBarLayout.setBackgroundColor(primaryColorRes);
        setStatusBarColorCompat(primaryColorDarkRes);
        collapsingToolbar.setContentScrimColor(primaryColorRes);

        RecentTasksStyler.applyColor(this, primaryColorRes);

        // adContainer is inherited from the base activity; it is looked up here after the layout
        // exists.
        adContainer = findViewById(R.id.linearADS);

        carregarTransferencia();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_detalhes_transferencia, menu);

        // The menu can be built before the transfer is loaded; in that case its items and the edit
        // button keep their defaults.
        if (transferencia != null) {

            fabEditar.setVisibility(transferencia.isExcluidoMes() ? View.GONE : View.VISIBLE);
            // Restore is offered when the transfer is excluded this month or excluded in the month
            // of its due date.
            boolean canRestore = transferencia.isExcluidoMes() || transferencia.isExcluidaNoMes(transferencia.getDataVencimentoDT().toDate());
            menu.findItem(R.id.restaurar).setVisible(canRestore);
            menu.findItem(R.id.alterar_valor).setEnabled(!transferencia.isExcluidoMes());

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.alterar_valor:
                // Changing the value works on the transfer's due month.
                TransferenciasUtilities.alterarValor(this, transferencia.getDataVencimentoDT(), transferencia);
                return true;
            case R.id.excluir:
                excluirComOpcoesMenu();
                return true;
            case R.id.restaurar:
                // After restoring, the record is reloaded so the status, icons and menu reflect
                // the change.
                TransferenciasUtilities.restaurar(transferencia, transferencia.getDataVencimentoDT());
                carregarTransferencia();
                return true;
        }

        // Any other item, including the home-up arrow, goes to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getNomeTela() {
        // Fixed screen name returned to the base activity.
        return "TransferenciaDetalhesActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        // Dark theme for this screen; getThemeRes below gives the light one.
        return R.style.AppTheme_NoActionBar_Transferencia_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_Transferencia;
    }
}
