/*
 * Account card in a list. bind reads two preferences and hands them to bindConta, which fills the
 * icon, description, category, status icons and balance figures from the account's Saldo and
 * points every button at a handler. The balance block shown depends on comparing the host's
 * displayed date, fetched from OnContaCallbacks on each use, with the first day of the month the
 * row was built in: equal, later or earlier. Menu handlers open activities, dialogs and bottom
 * sheets, write changes through short-lived Contas or Despesas objects disposed after use, and
 * report back through onListRefreshed or onContaUpdated.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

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
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.conta.ReajustarSaldoDialog;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@EViewGroup
@SuppressLint("all")
public
class ContaRowView extends RowView<Conta> {

    /**
     * Supplies the displayed date, the fragment managers for dialogs and the refresh hooks; every
     * date comparison and delete path goes through it.
     */
    private final OnContaCallbacks callbacks;

    /**
     * Taken once in the constructor and never updated, so every month comparison uses the month in
     * which the row was created.
     */
    private final LocalDate today;
    private final LocalDate firstDayOfMonth;

    public ContaRowView(Context context, @NonNull OnContaCallbacks callbacks) {
        super(context);

        this.callbacks = callbacks;

        // Data atual
        today = LocalDate.now();
        firstDayOfMonth = today.withDayOfMonth(1);
    }

    @Override
    public void bind(Conta conta, int position) {
        // ACUMULAR_SALDO_CONTAS defaults to true and only decides whether forecastLayout is
        // visible in the later-month case; OPCAO_OCULTAR_SALDO defaults to false and turns on the
        // hide-balance toggle.
        boolean isAccumulatedType = Prefs.getBoolean("ACUMULAR_SALDO_CONTAS", true);
        boolean showBalanceOption = Prefs.getBoolean("OPCAO_OCULTAR_SALDO", false);

        bindConta(conta, position, isAccumulatedType, showBalanceOption);
    }

    /**
     * Takes both flags as arguments, so a caller that already holds them can bind without the
     * Prefs reads in bind. Every listener is replaced with a lambda that captures this conta, so a
     * reused row acts only on the account it shows now.
     */
    public void bindConta(Conta conta, int position, boolean isAccumulatedType, boolean showBalanceOption) {
        super.bind(conta, position);

        double amount;

        contaImage.setImageResource(conta.getImagem().getIconRes());
        contaImage.setOnClickListener(v -> openContaApp(conta, v));

        // The flag is written before the prompt is posted, so only the first bind that gets here
        // schedules the tip; showOpenAppTip runs 200 ms later from this view's queue.
        if (App.getInstance().isPortugueseVariant(false) && !Prefs.getBoolean("tip_abrir_app_conta_imagem", false)) {
            Prefs.putBoolean("tip_abrir_app_conta_imagem", true);
            postDelayed(this::showOpenAppTip, 200);
        }

        int colorText = ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor);

        // When the option is off the hidden-balance layout is hidden and the toggle is
        // removed.
        if (showBalanceOption) {
            toggleButton.setVisibility(View.VISIBLE);
            // Applies the stored per-account choice right away; the toggle only changes it on
            // click.
            updateBalanceVisibility(conta.isExibirSaldo());

            toggleButton.setOnClickListener(v -> toggleBalanceVisibility(conta, v));
        } else {
            hideBalanceLayout.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
        }

        extratoButton.setOnClickListener(v -> openExtrato(conta, v));

        // The lock icon shows when isSomar is false, and sharedIcon follows isPadraoImportacao.
        lockIcon.setVisibility(conta.isSomar() ? View.GONE : View.VISIBLE);

        sharedIcon.setVisibility(conta.isPadraoImportacao() ? View.VISIBLE : View.GONE);
        // Uses the same isSameMonth test that turns the delete menu entry into restore.
        restoreIcon.setVisibility(conta.isSameMonth(getDateCurrent().toDate()) ? View.VISIBLE : View.GONE);

        menuButton.setOnClickListener(v -> showContaMenu(conta, v));

        optionsButton.setOnClickListener(v -> showAddMenu(conta, v));

        // The ~ inverts the strike-through mask, so the AND clears only that bit and keeps the
        // view's other paint flags.
        contaDescription.setPaintFlags(contaDescription.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        // With the overdraft in use the description takes the negative colour; otherwise the
        // primary text colour is set again, which a reused row needs after showing a negative
        // account.
        if (conta.getSaldo().isUsandoChequeEspecial()) {
            contaDescription.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNegative));
        } else {
            contaDescription.setTextColor(colorText);
        }

        if (contaDescription != null) {
            String desc = conta.getDescricao();

            contaDescription.setText(UIUtils.formatDescription(desc));
        }

        // The balances below take the future set when the flag is set, otherwise the current set;
        // the month's incomes and expenses are the same figures in any month.
        boolean isDateFuture = conta.getSaldo().isDataFutura();

        // This local double has the same name as a TextView field, so the view is reached below as
        // this.initialBalance; the local's value goes to forecastBalance.
        double initialBalance = isDateFuture ? conta.getSaldo().getSaldoAtual() : conta.getSaldo().getSaldoFuturo();

        double totalIncomes = conta.getSaldo().getIncomesTotal();
        double totalExpenses = conta.getSaldo().getExpensesTotal();
        double pendingBalance = conta.getSaldo().getTransferenciasSaida();
        double realizedBalance = conta.getSaldo().getDespesasRealizadas();
        double realizedIncomes = conta.getSaldo().getIncomesTotal();
        // Derived as the month's incomes minus those received; for example 700 and 500 give 200.
        double pendingIncomes = realizedIncomes - realizedBalance;

        // A reused row still holds the month it showed before: the branch below fills only its
        // month's figure, so the other one starts empty and the lower label as the forecast's, as on a new row.
        currentBalance.setText(null);
        forecastValue.setText(null);
        forecastLabel.setText(R.string.saldo_previsto);

        // Three cases, taken by comparing the displayed date with the first day of the
        // construction month. Equal shows getSaldoAtual under saldo_atual; later, which includes
        // any later day of that same month, shows getSaldoFuturo in the forecast row; earlier
        // shows getSaldoAtual under saldo_final. All three cases set the visibility of all three
        // layouts, so a reused row keeps none from another case.
        if (getDateCurrent().isEqual(firstDayOfMonth)) {
            forecastLayout.setVisibility(View.VISIBLE);
            currentBalanceLayout.setVisibility(View.VISIBLE);
            forecastRow.setVisibility(View.GONE);

            balanceLabel.setText(R.string.saldo_atual);

            amount = conta.getSaldo().getSaldoAtual();

            NumberUtil.displayAmountDefault(currentBalance, amount, false);
        } else if (getDateCurrent().isAfter(firstDayOfMonth)) {
            currentBalanceLayout.setVisibility(View.GONE);
            forecastRow.setVisibility(View.VISIBLE);
            // Without accumulated balances the carried-in figure is hidden altogether.
            forecastLayout.setVisibility(isAccumulatedType ? View.VISIBLE : View.GONE);

            balanceLabel.setText(R.string.saldo_previsto);
            // The lower figure is then the balance carried into the month, not the forecast.
            forecastLabel.setText(R.string.saldo_anterior);

            // Forecast: the month's projected balance, pending incomes, expenses and transfers counted.
            amount = conta.getSaldo().getSaldoFuturo();

            NumberUtil.displayAmountDefault(forecastValue, amount, false);
        } else {
            forecastLayout.setVisibility(View.VISIBLE);
            currentBalanceLayout.setVisibility(View.VISIBLE);
            forecastRow.setVisibility(View.GONE);

            balanceLabel.setText(R.string.saldo_final);

            amount = conta.getSaldo().getSaldoAtual();

            NumberUtil.displayAmountDefault(currentBalance, amount, false);
        }

        amount = conta.getSaldo().getSaldoInicial();

        // The TextView field, not the local double, receives the account's getSaldoInicial.
        NumberUtil.displayCurrencyDefault(this.initialBalance, amount, false);

        amount = totalIncomes;

        NumberUtil.displayCurrencyDefault(incomeTotal, amount, false);

        amount = totalExpenses;

        NumberUtil.displayCurrencyDefault(expenseTotal, amount, false);

        amount = pendingBalance;

        NumberUtil.displayCurrencyDefault(pendingExpenses, amount, true);

        amount = pendingIncomes;

        NumberUtil.displayCurrencyDefault(finalBalance, amount, true);

        amount = initialBalance;

        NumberUtil.displayCurrencyDefault(forecastBalance, amount, false);

        // The limit-including balance is picked by the same isDataFutura flag: the future one when
        // set, the current one otherwise.
        amount = isDateFuture ? conta.getSaldo().getSaldoFuturoComLimite() : conta.getSaldo().getSaldoAtualComLimite();

        NumberUtil.displayCurrencyDefault(reservedAmount, amount, false);

        // An overdraft limit of zero or below hides this block.
        if (conta.getSaldo().getChequeEspecial() > 0) {
            hasAmountLayout.setVisibility(View.VISIBLE);
        } else {
            hasAmountLayout.setVisibility(View.GONE);
        }

        // An id of -1 marks an account without a category; getCategoria is then not read and the
        // outros string is shown.
        if (conta.getIdCategoria() != -1) {
            accountName.setText(conta.getCategoria().getNome());
        } else {
            accountName.setText(R.string.outros);
        }
    }

    /**
     * Handles the account's popup menu. Every path returns true, so the popup treats each click as
     * consumed, including ids that have no case here.
     */
    private boolean onOptionSelected(Conta conta, MenuItem menuItem) {
        Contas c;

        switch (menuItem.getItemId()) {
            case R.id.abrir_App:
                ContaUtil.openBankApp(getContext(), conta.getImagem());
                break;
            case R.id.exibir_resumo:
                c = new Contas();

                // The check mark is flipped first and then read back, so the in-memory conta and
                // the stored flag both get the new value.
                menuItem.setChecked(!menuItem.isChecked());

                conta.setExibirTelaResumo(menuItem.isChecked());

                c.setExibirResumo(conta.getId(), menuItem.isChecked());

                c.dispose();
                break;
            // Casts the context, so this item needs the row to sit in a BaseActivity; the
            // calculator opens with the future balance.
            case R.id.action_calculadora:
                ((BaseActivity)getContext()).startCalculatorHoverService(conta.getSaldo().getSaldoFuturo());

                break;
            case R.id.editar:
                NovaContaActivity_.intent(getContext())
                        .setConta(conta)
                        .start();
                break;
            case R.id.excluir:
                // Counts the profile's accounts first; when exactly one is left the delete is
                // refused with a warning.
                Contas contas = new Contas();
                int accountsAmount = contas.countByProfile(ProfileManager.getInstance().getProfileId());
                contas.dispose();

                if (accountsAmount == 1) {
                    AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.atencao), getContext().getString(R.string.voce_deve_ter_uma_conta));
                } else if (conta.isSameMonth(getDateCurrent().toDate())) {
                    // Without basic access the premium dialog opens and the break leaves the
                    // switch before anything is restored.
                    if (!FeaturesAccess.hasBasicAccess()) {
                        VersaoPremiumDialog dialog = VersaoPremiumDialog.getOrCreateDialog(callbacks.getFragmentManager(null),
                                R.string.versao_completa, R.string.mensagem_limite_contas, R.drawable.premium_ilustration);

                        dialog.showDialog(callbacks.getFragmentManager(null));

                        break;
                    }

                    // Reactivate account
                    Contas contas2 = new Contas();
                    // Clears the exclusion in storage, then in memory, and onContaUpdated lets the
                    // host redraw.
                    contas2.restaurarConta(conta.getId());
                    contas2.dispose();

                    conta.clearDataExclusao();
                    callbacks.onContaUpdated();
                } else {
                    // A displayed date on or after the first day of the construction month offers
                    // archive-from-now or permanent delete; an earlier month goes straight to the
                    // permanent-delete confirmation.
                    if (getDateCurrent().isEqual(firstDayOfMonth) || getDateCurrent().isAfter(firstDayOfMonth)) {
                        BottomSheetDialogUtil.show(getContext(), R.menu.excluir_conta_options, menuItemDelete -> {
                            onDeleteMenuItem(conta, menuItemDelete);
                        });
                    } else {
                        confirmDelete(conta);
                    }
                }

                break;
            case R.id.reajustar_saldo:
                ReajustarSaldoDialog dialog = ReajustarSaldoDialog.newInstance(conta);

                dialog.showFragment(callbacks.getFragmentManager("reajustar_saldo_dialog"), "reajustar_saldo_dialog");

                break;
            case R.id.transacoes:
                BottomSheetDialogUtil.showWithDelay(getContext(), R.menu.conta_transactions_options, menuItemTransaction -> {
                    onNewTransactionItem(conta, menuItemTransaction);
                }, true);

                return true;
        }

        return true;
    }

    /**
     * Archives the account from the displayed month on by storing an exclusion date one month
     * earlier; for example, viewing the 10th of May stores the 10th of April. If Despesas reports
     * entries from the displayed date for this account, only a warning is shown and nothing is
     * stored.
     */
    private void stopFromCurrentMonth(Conta conta) {
        Despesas despesas = new Despesas();
        boolean checkKey = despesas.existsFromDate(getDateCurrent(), conta.getId());
        despesas.dispose();

        if (checkKey) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            alertDialogBuilder
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.alerta_excluir_conta_para_frente)
                    .setPositiveButton(R.string.ok, null);

            alertDialogBuilder.show();
        } else {
            // Last month
            conta.setDataExclusao(getDateCurrent().minusMonths(1).toDate());

            // Salva a exclusao
            Contas cDao = new Contas();
            cDao.marcarExclusao(conta.getDataExclusao(), conta.getId());
            cDao.dispose();

            callbacks.onListRefreshed();
        }
    }

    /**
     * Opens the permanent-delete confirmation. The Contas created here is passed to deleteConta,
     * which disposes it once the yes button runs.
     */
    private void confirmDelete(Conta conta) {
        Contas cDao = new Contas();
        String message = getContext().getString(R.string.alerta_excluir_conta_definitivamente);

        // With a user name set, the message gets the name, a comma and a blank line in front, and
        // the listed words are lowercased to follow that comma; replaceAll changes every
        // occurrence, not only the first.
        if (!TextUtils.isEmpty(App.getInstance().getPreferencia().getNomeUsuario())) {
            message = message.replaceAll("Veja bem", "veja bem");
            message = message.replaceAll("Si", "si");
            message = message.replaceAll("If", "if");

            message = App.getInstance().getPreferencia().getNomeUsuario() + ",\n\n" + message;
        }

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        alertDialogBuilder
                .setTitle(R.string.atencao)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.sim, (dlg, v) -> {
                    deleteConta(cDao, conta, dlg, v);
                })
                .setNegativeButton(R.string.nao, null);

        alertDialogBuilder.show();
    }

    /**
     * Deletes through the Contas it is given, shows a toast and asks the host to refresh. Any
     * exception shows its message in an error dialog instead, and the finally block disposes the
     * Contas in both cases, so the caller must not reuse it.
     */
    private void deleteConta(Contas cDao, Conta conta, DialogInterface dlg, int v) {
        try {
            Log.i("Minhas Financas", "Excluindo dado");

            // Salva a exclusao
            cDao.excluir(conta);

            Toast.makeText(getContext(), UIUtils.getString(R.string.conta)
                    + " " + UIUtils.getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT)
                    .show();

            callbacks.onListRefreshed();
        } catch (Exception e) {
            AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
        } finally {
            cDao.dispose();
        }
    }

    /**
     * Choices from the delete bottom sheet: archive from the displayed month, or open the
     * permanent-delete confirmation; other ids do nothing.
     */
    private void onDeleteMenuItem(Conta conta, MenuItem menuItemDelete) {
        switch (menuItemDelete.getItemId()) {
            case R.id.excluir_a_partir_mes_atual:
                stopFromCurrentMonth(conta);

                break;
            case R.id.excluir_definitivamente:
                confirmDelete(conta);

                break;
        }
    }

    /**
     * Opens this account's list screens for the displayed month: expenses through a date-range
     * filter, incomes and transfers with the displayed date.
     */
    private void onNewTransactionItem(Conta conta, MenuItem menuItemTransaction) {
        switch (menuItemTransaction.getItemId()) {
            case R.id.despesa:
                openExpenses(conta);
                break;
            case R.id.receita:
                ReceitasActivity_.createIntent(getContext())
                        .conta(conta)
                        .date(getDateCurrent().toDate())
                        .start();

                break;
            case R.id.transferencia:
                TransferenciasActivity_.intentBuilder(getContext())
                        .conta(conta)
                        .currentDate(getDateCurrent())
                        .start();

                break;
        }
    }


    /**
     * Opens a new-transaction screen for this account. When the displayed month is today's month,
     * clampedDate stays null and no date is preset; otherwise DateUtils.clampDayOfMonth gets the
     * displayed date and today's day, for example 15 when today is the 15th.
     */
    private void onAddMenuItem(Conta conta, MenuItem menuItem) {
        LocalDate clampedDate;
        LocalDate dateFieldValue = today.withDayOfMonth(1);

        if (!dateFieldValue.isEqual(getDateCurrent().withDayOfMonth(1))) {
            clampedDate = DateUtils.clampDayOfMonth(getDateCurrent(), today.getDayOfMonth());
        } else {
            clampedDate = null;
        }

        switch (menuItem.getItemId()) {
            case R.id.transferencia:
                NovaTransferenciaActivity_.createIntentBuilder(getContext())
                        .setData(clampedDate)
                        .setContaOrigem(conta)
                        .start();
                break;
            case R.id.despesa:
                Intent intent = NovaDespesaActivity_.intent(getContext())
                        .extra("NewGasto", "NewGasto")
                        .extra("ContaDescontar", conta)
                        .get();

                // The expense screen gets the date as an extra only when one exists, while the
                // transfer and income builders receive null directly.
                if (clampedDate != null) {
                    intent.putExtra("DataNew", clampedDate);
                }

                getContext().startActivity(intent);

                break;
            case R.id.receita:
                NovaReceitaActivity_.intentBuilder(getContext())
                        .setData(clampedDate)
                        .setConta(conta)
                        .start();
                break;
        }
    }

    private void openExpenses(Conta conta) {
        FiltroDespesa filtro = new FiltroDespesa();
        // The filter runs from the displayed date to the last day of that date's month.
        filtro.setStartDate(getDateCurrent().toDate());
        filtro.setEndDate(DateUtils.lastDayOfMonthDate(getDateCurrent().toDate()).toDate());

        DespesasActivity_.intentBuilder(getContext())
                .filtro(filtro)
                .conta(conta)
                .start();
    }

    private void openContaApp(Conta conta, View view) {
        ContaUtil.openBankApp(getContext(), conta.getImagem());
    }

    private void showOpenAppTip() {
        // Casts the context, so the tip needs the row to be inside an Activity; the prompt points
        // at the account image that opens the bank app.
        Activity activity = (Activity) getContext();

        MaterialTapTargetPrompt.Builder mPromptBuilder = new MaterialTapTargetPrompt.Builder(activity, R.style.MaterialTapTargetPromptTheme)
                .setTarget(contaImage)
                .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                .setPrimaryText("Abrir app da conta")
                .setSecondaryText("Voc\u00ea pode abrir o app da conta tocando sobre a imagem dela, em qualquer parte do aplicativo.");

        mPromptBuilder.show();
    }

    private void toggleBalanceVisibility(Conta conta, View button) {
        // Flips the flag in memory, redraws and then saves it with updateExibirSaldo, so the next
        // bind shows the same state.
        conta.setExibirSaldo(!conta.isExibirSaldo());

        updateBalanceVisibility(conta.isExibirSaldo());

        // Update database
        Contas c = new Contas();
        c.updateExibirSaldo(conta);
        c.dispose();
    }


    private void openExtrato(Conta conta, View view) {
        ExtratoContaActivity_.intentFromContext(getContext()).withConta(conta).withData(getDateCurrent()).start();
    }

    private void showContaMenu(Conta conta, View v) {
        PopupMenu menu = new PopupMenu(getContext(), v);
        menu.inflate(R.menu.row_contas);

        // The summary item's check mark reflects the stored flag, and onOptionSelected flips it.
        menu.getMenu().findItem(R.id.exibir_resumo).setChecked(conta.isExibirTelaResumo());

        menu.getMenu().findItem(R.id.abrir_App).setVisible(App.getInstance().isPortugueseVariant(false));

        // Follows the same three cases as the excluir branch of onOptionSelected, so the title
        // names the action a tap on it starts: restaurar, excluir_arquivar or excluir.
        if (conta.isSameMonth(getDateCurrent().toDate())) {
            menu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar);
        } else if (getDateCurrent().isEqual(firstDayOfMonth) || getDateCurrent().isAfter(firstDayOfMonth)) {
            menu.getMenu().findItem(R.id.excluir).setTitle(R.string.excluir_arquivar);
        } else {
            menu.getMenu().findItem(R.id.excluir).setTitle(R.string.excluir);
        }

        menu.setOnMenuItemClickListener(menuItem -> onOptionSelected(conta, menuItem));

        menu.show();
    }

    /**
     * hideBalanceLayout covers the figures when showBalances is false; the eye icon and its text
     * change along with it.
     */
    private void updateBalanceVisibility(boolean showBalances) {
        if (showBalances) {
            hideBalanceLayout.setVisibility(View.GONE);

            eyeIcon.setIcon(MaterialDrawableBuilder.IconValue.EYE);
            balanceToggleText.setText(R.string.exibir_saldo);
        } else {
            hideBalanceLayout.setVisibility(View.VISIBLE);

            eyeIcon.setIcon(MaterialDrawableBuilder.IconValue.EYE_OFF);
            balanceToggleText.setText(R.string.ocultar_saldo);
        }
    }

    /**
     * Read from the host on every call rather than stored, so each handler uses the month the list
     * shows at the moment of the tap.
     */
    public LocalDate getDateCurrent() {
        return callbacks.currentDate();
    }

    private void showAddMenu(Conta conta, View button) {
        BottomSheetDialogUtil.showWithDelay(getContext(), R.menu.add_transaction_options, item -> onAddMenuItem(conta, item), true);
    }

    @ViewById
    View headerLayout;

    @ViewById
    View balanceLayout;

    @ViewById
    View currentBalanceLayout;

    @ViewById
    View hasAmountLayout;

    @ViewById
    View extratoButton;

    @ViewById
    View sharedIcon;

    @ViewById
    View forecastLayout;

    @ViewById
    View hideBalanceLayout;

    @ViewById
    View toggleButton;

    @ViewById
    TextView balanceToggleText;

    @ViewById
    MaterialIconView eyeIcon;

    @ViewById
    CircleImageView contaImage;

    @ViewById
    TextView accountName;

    @ViewById
    TextView contaDescription;

    /**
     * Shows getSaldoInicial; a local double in bindConta has the same name.
     */
    @ViewById
    TextView initialBalance;

    @ViewById
    TextView incomeTotal;

    @ViewById
    TextView expenseTotal;

    @ViewById
    TextView pendingExpenses;

    @ViewById
    TextView finalBalance;

    /**
     * Shows the local initialBalance chosen in bindConta.
     */
    @ViewById
    TextView forecastBalance;

    /**
     * Reset to saldo_previsto on every bind and set to saldo_anterior only in the later-month
     * case.
     */
    @ViewById
    TextView forecastLabel;

    @ViewById
    TextView currentBalance;

    @ViewById
    TextView reservedAmount;

    @ViewById
    TextView balanceLabel;

    @ViewById
    TextView forecastValue;

    @ViewById
    ImageView lockIcon;

    @ViewById
    ImageView restoreIcon;

    @ViewById
    View menuButton;

    @ViewById
    View optionsButton;

    /**
     * Visible only in the later-month case of bindConta.
     */
    @ViewById
    View forecastRow;

    /**
     * Host side of the row. currentDate gives the displayed date; getFragmentManager is called
     * with null for the premium dialog and with the dialog's tag for the balance-adjust dialog.
     * onListRefreshed follows an archive or a delete, and onContaUpdated follows a restore.
     */
    public interface OnContaCallbacks {

        void onListRefreshed();

        FragmentManager getFragmentManager(String tag);

        LocalDate currentDate();

        void onContaUpdated();
    }
}
