/*
 * Shows one account in a compact list row and drives the actions offered from it. bindItem fills
 * the row from the account's balance data, choosing current or future figures and colours, and
 * wires the taps: the image opens the bank app, a long press opens the statement, and the
 * more-info button opens a popup menu. Menu choices fan out through onOptionsItemSelected to
 * bottom sheets, activities, dialogs and the Contas and Despesas stores, each store created for
 * the action at hand. The viewed date comes from the callbacks through getDateCurrent, and deletes
 * and restores report back through the same callbacks so the host can reload the list.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.conta.ExtratoContaActivity_;
import cicero.minhasfinancas.activity.conta.NovaContaActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.conta.ReajustarSaldoDialog;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.builder.IntentBuilder;
import org.joda.time.LocalDate;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

@SuppressLint("ViewConstructor")
@EViewGroup
public class ContaSimplesRowView extends RowView<Conta> {

    /**
     * Captured once when the row is constructed; firstDayOfMonth, used by showPopupMenu, keeps
     * that value for the row's lifetime rather than being recomputed on each bind.
     */
    private LocalDate today = LocalDate.now();
    private LocalDate firstDayOfMonth = today.withDayOfMonth(1);

    @ViewById(R.id.imagem)
    CircleImageView imageView;

    @ViewById(R.id.txtDescricao)
    TextView descriptionView;

    @ViewById(R.id.txtSaldo)
    TextView balanceView;

    @ViewById(R.id.txtCategoria)
    TextView categoryView;

    @ViewById(R.id.labelSaldoSuplementar)
    TextView supplementaryBalanceLabel;

    @ViewById(R.id.textSaldoSuplementar)
    TextView supplementaryBalanceView;

    @ViewById(R.id.textSaldoComCheque)
    TextView balanceWithOverdraftView;

    /**
     * Container for the balance-with-overdraft figure; bindItem shows it only when the account has
     * an overdraft limit above zero.
     */
    @ViewById(R.id.linearSaldoComCheque)
    View overdraftLayout;

    @ViewById(R.id.imgPadrao)
    View defaultImage;

    @ViewById(R.id.imgNaoSomar)
    View notSumImage;

    /**
     * Marker shown when the account is archived in the viewed month, the same test that turns the
     * delete menu entry into restore.
     */
    @ViewById(R.id.imageViewExcMesSeguintes)
    View archivedImage;

    @ViewById(R.id.imageButtonMoreInfo)
    @SuppressLint("all")
    View moreInfoButton;

    /**
     * Supplies the viewed date and the fragment managers, and receives the refresh and update
     * notices after deletes and restores.
     */
    private ContaRowView.OnContaCallbacks callbacks;

    public ContaSimplesRowView(Context context, @NonNull ContaRowView.OnContaCallbacks onContaCallbacks) {
        super(context);
        callbacks = onContaCallbacks;
    }

    /**
     * Archives the account from the viewed month onward, unless expenses exist from that date on,
     * in which case it only shows a warning and changes nothing.
     */
    private void deleteFromCurrentMonth(Conta conta) {
        boolean existsMonthFuturo;
        Despesas despesas = new Despesas();

        // The query uses the viewed date and this account's id; the handle is disposed right
        // after, before either branch runs.
        existsMonthFuturo = despesas.existsFromDate(getDateCurrent(), conta.getId());

        despesas.dispose();

        if (existsMonthFuturo) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.atencao);
            builder.setMessage(R.string.alerta_excluir_conta_para_frente);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else {
            // The exclusion date is one month before the viewed date, e.g. viewing June stores a
            // date in May; it is written both to the in-memory account and to storage.
            conta.setDataExclusao(getDateCurrent().minusMonths(1).toDate());
            Contas contas = new Contas();
            contas.marcarExclusao(getDateCurrent().minusMonths(1).toDate(), conta.getId());
            contas.dispose();

            // Asks the host to reload so the archived state appears in the list.
            callbacks.onListRefreshed();
        }
    }

    /**
     * Ownership of the Contas handle passes to deleteAccount, which disposes it after a Yes.
     */
    private void confirmDeleteAccount(Conta conta) {
        final Contas contas = new Contas();

        String msgExcluirContaDefinitivamente = getContext().getString(R.string.alerta_excluir_conta_definitivamente);

        String msgDeletar;

        // When a user name is set, the warning is prefixed with that name and a blank line;
        // otherwise the plain warning is used. The message is rendered through Html.fromHtml.
        if (!TextUtils.isEmpty(App.getInstance().getPreferencia().getNomeUsuario())) {
            msgDeletar =
                    App.getInstance().getPreferencia().getNomeUsuario() + ",\n\n" +
                            msgExcluirContaDefinitivamente;
        } else {
            msgDeletar =
                    msgExcluirContaDefinitivamente;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.atencao);
        builder.setMessage(Html.fromHtml(msgDeletar));
        builder.setPositiveButton(R.string.sim, (dialog, which) -> deleteAccount(contas, conta, dialog, which));
        builder.setNegativeButton(R.string.nao, null);
        builder.show();
    }

    /**
     * The filter spans from the viewed date to the last day of its month, and the expense list
     * also receives this account.
     */
    private void openExpenses(Conta conta) {
        FiltroDespesa filtroDespesa = new FiltroDespesa();

        filtroDespesa.setStartDate(getDateCurrent().toDate());
        filtroDespesa.setEndDate(DateUtils.lastDayOfMonthDate(getDateCurrent().toDate()).toDate());

        DespesasActivity_
                .intentBuilder(getContext())
                .filtro(filtroDespesa)
                .conta(conta)
                .start();
    }

    /**
     * Long-press handler: gives a short vibration, then opens the statement at the viewed date,
     * and returns true so the press counts as consumed.
     */
    private boolean openStatement(Conta conta, View view) {
        UIUtils.vibrateFor(5);

        ExtratoContaActivity_
                .intentFromContext(getContext())
                .withConta(conta)
                .withData(getDateCurrent())
                .start();

        return true;
    }

    private void openAccountApp(Conta conta, View view) {
        ContaUtil.openBankApp(getContext(), conta.getImagem());
    }

    /**
     * Casts the context to Activity, so the row must sit in an Activity context; the prompt points
     * at the account image.
     */
    private void showAppTip() {
        PromptOptions<MaterialTapTargetPrompt.Builder> options = new MaterialTapTargetPrompt.Builder((Activity) getContext(),
                R.style.MaterialTapTargetPromptTheme)
                        .setTarget(imageView)
                        .setPrimaryTextTypeface(FontUtils.getTypeface(getContext()))
                        .setPrimaryText("Abrir app da conta")
                        .setSecondaryText("Você pode abrir o app da conta tocando sobre a imagem dela, em qualquer parte do aplicativo.");

        options.show();
    }

    private void onAddMenuItem(Conta conta, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.despesa:
                IntentBuilder intent = NovaDespesaActivity_
                        .intent(getContext())
                        .extra("NewGasto", "NewGasto")
                        .extra("ContaDescontar", conta);

                Intent intentData = intent.get();
                LocalDate dateCurrent = getDateCurrent();

                // Outside the current month, the new expense starts on the first day of the viewed month
                if (!DateUtils.isSameMonth(LocalDate.now(), dateCurrent)) {
                    // Example: viewing a May month while today is in July gives a default date on
                    // the first of that May, and so does May of another year.
                    intentData.putExtra("DataNew", new LocalDate(
                            dateCurrent.getYear(),
                            dateCurrent.getMonthOfYear(),
                            1));
                }

                getContext().startActivity(intentData);
                break;

            // Income receives the viewed date as it is, unlike the expense path; transfers get no
            // date, only the source account.
            case R.id.receita:
                NovaReceitaActivity_
                        .intentBuilder(getContext())
                        .setData(getDateCurrent())
                        .setConta(conta)
                        .start();
                break;

            case R.id.transferencia:
                NovaTransferenciaActivity_
                        .intent(getContext())
                        .setContaOrigem(conta)
                        .start();
                break;
        }
    }

    /**
     * Opens this account's existing transactions of the chosen kind; income and transfers are
     * scoped by the viewed date, expenses by the month filter built in openExpenses.
     */
    private void onTransactionMenuItem(Conta conta, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.despesa:
                openExpenses(conta);
                break;

            case R.id.receita:
                ReceitasActivity_
                        .createIntent(getContext())
                        .account(conta)
                        .withData(getDateCurrent().toDate())
                        .start();
                break;

            case R.id.transferencia:
                TransferenciasActivity_
                        .intentBuilder(getContext())
                        .account(conta)
                        .currentDate(getDateCurrent())
                        .start();
                break;
        }
    }

    /**
     * Dispatches the two choices of the delete bottom sheet: archive from the current month on, or
     * delete permanently after confirmation.
     */
    private void onDeleteMenuItem(Conta conta, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_a_partir_mes_atual:
                deleteFromCurrentMonth(conta);
                break;

            case R.id.excluir_definitivamente:
                confirmDeleteAccount(conta);
                break;
        }
    }

    /**
     * Handler for the more-info popup; it returns true for every item, including ids it does not
     * handle.
     */
    private boolean onOptionsItemSelected(Conta conta, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The add and transaction entries open a second menu as a bottom sheet, and the item
            // picked there is routed back with the same account.
            case R.id.adicionar: {
                BottomSheetDialogUtil.showWithDelay(
                        getContext(),
                        R.menu.add_transaction_options,
                        menuItem1 -> {
                            onAddMenuItem(conta, menuItem1);
                        },
                        true);
                return true;
            }
            case R.id.transacoes: {
                BottomSheetDialogUtil.showWithDelay(getContext(),
                        R.menu.conta_transactions_options,
                        menuItem1 -> {
                            onTransactionMenuItem(conta, menuItem1);
                        },
                        true);
                return true;
            }
            case R.id.editar:
                NovaContaActivity_
                        .intent(getContext())
                        .setConta(conta)
                        .start();
                break;

            // The adjust-balance dialog is shown on the fragment manager the callbacks supply for
            // that tag, under the same tag.
            case R.id.reajustar_saldo:
                ReajustarSaldoDialog
                        .newInstance(conta)
                        .showFragment(callbacks.getFragmentManager("reajustar_saldo_dialog"),
                                "reajustar_saldo_dialog");
                break;

            // Deletion is refused when the profile has exactly one account; any other count,
            // including zero, goes on.
            case R.id.excluir:
                Contas contas = new Contas();
                int qtContas = contas.countByProfile(ProfileManager.getInstance().getProfileId());
                contas.dispose();

                if (qtContas == 1) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(),
                            getContext().getString(R.string.atencao),
                            getContext().getString(R.string.voce_deve_ter_uma_conta));
                    return true;
                } else {
                    // An account already archived in the viewed month takes the restore path,
                    // matching the restore label set in showPopupMenu.
                    boolean existsMonthFuturo = conta.isSameMonth(getDateCurrent().toDate());

                    if (existsMonthFuturo) {
                        // Restoring needs basic access; without it only the premium dialog appears
                        // and nothing is restored.
                        if (!FeaturesAccess.hasBasicAccess()) {
                            VersaoPremiumDialog.getOrCreateDialog(
                                    callbacks.getFragmentManager(null),
                                    R.string.versao_completa,
                                    R.string.mensagem_limite_contas,
                                    R.drawable.premium_ilustration)
                                    .showDialog(callbacks.getFragmentManager(null));
                        } else {
                            // Restore clears the exclusion date in storage and in memory, tells
                            // the host the account changed, and flips the row in as visual
                            // feedback.
                            Contas contas1 = new Contas();
                            contas1.restaurarConta(conta.getId());
                            contas1.dispose();

                            conta.clearDataExclusao();
                            callbacks.onContaUpdated();
                            YoYo.with(Techniques.FlipInX).playOn(this);
                        }
                    } else {
                        // Compared with the first day of the real current month, computed at click
                        // time. A viewed date on that day or later gives true and shows the
                        // archive-or-delete sheet; any date in an earlier month goes straight to
                        // permanent deletion.
                        LocalDate dateCurrent = LocalDate.now().withDayOfMonth(1);

                            boolean isApplyDelete = getDateCurrent().isEqual(dateCurrent)
                                    || getDateCurrent().isAfter(dateCurrent);

                            if (isApplyDelete) {
                                BottomSheetBuilder builder = new BottomSheetBuilder(getContext(),
                                        ThemeApplication.isDarkTheme() ?
                                                R.style.AppTheme_BottomSheetDialog_Dark :
                                                R.style.AppTheme_BottomSheetDialog);

                                builder.setMode(0);
                                builder.setMenu(R.menu.excluir_conta_options);
                                builder.setIconTintColorResource(R.color.grey_700);
                                builder.setItemClickListener(menuItem15 -> {
                                    onDeleteMenuItem(conta, menuItem15);
                                });
                                builder.createDialog().show();
                            } else {
                                confirmDeleteAccount(conta);
                            }
                    }
                }
                break;

            case R.id.extrato:
                ExtratoContaActivity_
                        .intentFromContext(getContext())
                        .withConta(conta)
                        .withData(getDateCurrent())
                        .start();
                break;

            case R.id.abrir_App:
                ContaUtil.openBankApp(getContext(), conta.getImagem());
                break;

            // Toggles the check mark and stores the new state on the account and in storage, so
            // the next popup reads it back through isExibirTelaResumo.
            case R.id.exibir_resumo:
                Contas contas3 = new Contas();
                menuItem.setChecked(!menuItem.isChecked());
                conta.setExibirTelaResumo(menuItem.isChecked());
                contas3.setExibirResumo(conta.getId(), menuItem.isChecked());
                contas3.dispose();
                break;

            // Casts the context to BaseActivity and hands the calculator the current balance, not
            // the future one.
            case R.id.action_calculadora:
                ((BaseActivity)getContext()).startCalculatorHoverService(conta.getSaldo().getSaldoAtual());
                break;
        }

        return true;
    }

    /**
     * Builds the per-row overflow menu and adjusts its entries from the account's state before
     * showing it.
     */
    private void showPopupMenu(final Conta conta, View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.row_conta_simples);

        popupMenu.getMenu().findItem(R.id.exibir_resumo).setChecked(conta.isExibirTelaResumo());

        // The open-app entry appears only for the Portuguese variant, the same condition that
        // gates the image tip in bindItem.
        popupMenu.getMenu().findItem(R.id.abrir_App).setVisible(App.getInstance().isPortugueseVariant(false));

        // The delete entry's title follows the same three cases as its handler: restore when
        // archived in the viewed month, archive-or-delete when the viewed date is on or after the
        // month start, plain delete for earlier months. Here the month start is the field set at
        // construction.
        if (conta.isSameMonth(getDateCurrent().toDate())) {
            popupMenu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar);
        } else if (getDateCurrent().isEqual(firstDayOfMonth) || getDateCurrent().isAfter(firstDayOfMonth)) {
            popupMenu.getMenu().findItem(R.id.excluir).setTitle(R.string.excluir_arquivar);
        } else {
            popupMenu.getMenu().findItem(R.id.excluir).setTitle(R.string.excluir);
        }

        popupMenu.setOnMenuItemClickListener(menuItem -> onOptionsItemSelected(conta, menuItem));

        popupMenu.show();
    }

    /**
     * Runs on the Yes button; an exception from excluir is shown in an error dialog, and the
     * handle is disposed in either case.
     */
    private void deleteAccount(Contas contas, Conta conta, DialogInterface dialog, int which) {
        try {
            Log.i("Minhas Financas", "Excluindo dado");
            contas.excluir(conta);
            Toast.makeText(getContext(), UIUtils.getString(R.string.conta) + " " + UIUtils.getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
            // The list is reloaded only after a successful delete.
            callbacks.onListRefreshed();
        } catch (Exception e) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
        } finally {
            contas.dispose();
        }
    }

    /**
     * Fills the row from the account and wires its listeners; each bind replaces the previous
     * listeners instead of adding more.
     */
    @Override
    @SuppressLint("all")
    public void bindItem(final Conta conta, final int position) {
        super.bindItem(conta, position);

        setOnLongClickListener(view -> openStatement(conta, view));

        // isFuturo picks future or current figures for both the main balance and the overdraft
        // total below.
        boolean isFuturo = conta.getSaldo().isDataFutura();

        ContaSaldo saldo = conta.getSaldo();

        double saldoAtual = isFuturo ? saldo.getSaldoFuturo() : saldo.getSaldoAtual();

        descriptionView.setText(UIUtils.formatDescription(conta.getDescricao()));
        imageView.setImageResource(conta.getImagem().getIconRes());
        balanceView.setText(NumberUtil.formatCurrency(saldoAtual));
        categoryView.setText(conta.getCategoria().getNome());
        // The not-summed and default markers are plain visibility toggles driven by the account
        // flags.
        notSumImage.setVisibility(conta.isSomar() ? View.GONE : View.VISIBLE);
        defaultImage.setVisibility(!conta.isPadrao() ? View.GONE : View.VISIBLE);
        archivedImage.setVisibility(conta.isSameMonth(getDateCurrent().toDate()) ? View.VISIBLE : View.GONE);

        imageView.setOnClickListener((View v) -> {
            openAccountApp(conta, v);
        });

        // The preference is set before the tip is posted, so the tip appears at most once while
        // the flag stays set, even when several rows bind in one pass; it is posted with a 200 ms
        // delay.
        if (App.getInstance().isPortugueseVariant(false) && !Prefs.getBoolean("tip_abrir_app_conta_imagem", false)) {
            Prefs.putBoolean("tip_abrir_app_conta_imagem", true);

            postDelayed(() -> {
                showAppTip();
            }, 200);
        }

        // A balance of zero counts as non-negative and keeps the primary text colour.
        if (saldoAtual < 0) {
            balanceView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNegative));
        } else {
            balanceView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
        }

        // Clears only the strike-through bit, keeping every other paint flag.
        descriptionView.setPaintFlags(descriptionView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

        // The account name takes the negative colour while the balance is using the overdraft.
        if (conta.getSaldo().isUsandoChequeEspecial()) {
            descriptionView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNegative));
        } else {
            descriptionView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
        }

        double saldoSuplementar;
        LocalDate dateInicial = LocalDate.now().withDayOfMonth(1);

        // Strictly after the first day of the real current month, the figure is the chosen balance
        // minus the initial balance, e.g. 500 and 200 give 300; on or before that day the future
        // balance is shown, labelled as forecast.
        if (getDateCurrent().isAfter(dateInicial)) {
            saldoSuplementar = saldoAtual - conta.getSaldo().getSaldoInicial();
            supplementaryBalanceLabel.setText(R.string.saldo_sem_o_inicial);
        } else {
            saldoSuplementar = conta.getSaldo().getSaldoFuturo();
            supplementaryBalanceLabel.setText(R.string.saldo_previsto);
        }

        supplementaryBalanceView.setText(NumberUtil.formatCurrency(saldoSuplementar));
        balanceWithOverdraftView.setText(NumberUtil.formatCurrency(isFuturo ?
                conta.getSaldo().getSaldoFuturoComLimite() : conta.getSaldo().getSaldoAtualComLimite()));

        // A limit of zero or below hides the overdraft line.
        if (conta.getSaldo().getChequeEspecial() > 0) {
            overdraftLayout.setVisibility(View.VISIBLE);
        } else {
            overdraftLayout.setVisibility(View.GONE);
        }

        // A negative supplementary figure uses the muted negative colour; zero and above use the
        // label colour.
        if (saldoSuplementar < 0) {
            supplementaryBalanceView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNegativeDisabled));
        } else {
            supplementaryBalanceView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.labelColor));
        }

        moreInfoButton.setOnClickListener(v -> showPopupMenu(conta, v));
    }

    /**
     * Delegates to the callbacks, so the viewed date is whatever the host reports at the moment
     * each action reads it.
     */
    public LocalDate getDateCurrent() {
        return callbacks.currentDate();
    }
}
