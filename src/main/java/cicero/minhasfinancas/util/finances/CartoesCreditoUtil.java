/*
 * Pays, reopens and adjusts credit card invoices and works out their due and closing dates.
 * pagarFatura shows a progress dialog and starts a PagarFaturaTask thread, which calls
 * executarPagamentoFatura. That method rewrites the invoice's expenses through the DAOs,
 * recalculates the balances of every account it touched, saves the card's month, then reports
 * through the app's handler. reajustarFatura follows the same thread, progress and handler pattern
 * to post one adjustment entry. atualizarDatas must call calcularVencimento before
 * atualizarDataFechamento, because the closing date can be derived from the dataUltimaFatura that
 * calcularVencimento sets.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.broadcast.UpdaloadComprovantesReceiver;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Every method and the nested task are static, and the class holds no fields, so all state lives
 * in the CartaoCredito passed in and in the database.
 */
public final class CartoesCreditoUtil {

    /**
     * Callback for reajustarFatura: e is null on success and is the caught exception otherwise. It
     * is posted through the app's handler after the progress dialog is dismissed.
     */
    public interface OnReajustarFaturaListener {
        void onComplete(CartaoCredito cartao, Exception e);
    }

    public static void pagarFatura(@NonNull final Context context,
                                   @NonNull final CartaoCredito cartao,
                                   @Nullable final LocalDate dataEfetivacao,
                                   @Nullable final Conta conta,
                                   double valorPago,
                                   double jurosRotativo,
                                   String obs,
                                   String comprovante,
                                   boolean pagarRotativo,
                                   boolean criarRotativo,
                                   boolean excluirLimiteEstornos,
                                   @NonNull final DespesaUtilities.OnAlterarStatusFaturaListener onComplete) {

        // The progress dialog opened here is dismissed by executarPagamentoFatura on both the
        // success and the failure path, so the caller must not dismiss it.
        UIUtils.showProgress(context, context.getString(R.string.processando));

        new Thread(new PagarFaturaTask(cartao,
                dataEfetivacao,
                conta,
                excluirLimiteEstornos,
                valorPago,
                criarRotativo,
                context,
                comprovante,
                obs,
                jurosRotativo,
                pagarRotativo,
                onComplete)).start();
    }

    /**
     * Writes the closing date into the card's vencimento field, choosing one of three rules. With
     * diasFechamento set (anything but -1), it counts back from the last invoice date: an invoice
     * on day 10 with 7 days gives day 3. Otherwise a closing day later than the due day falls in
     * the previous month: closing 25 and due 5 give day 25 of the month before inicioFatura. Any
     * other combination falls in inicioFatura's own month.
     */
    public static void atualizarDataFechamento(CartaoCredito cartao, LocalDate inicioFatura){
        if(cartao.getDiasFechamento() != -1){
            cartao.setDataVencimento(LocalDate.fromDateFields(cartao.getDataUltimaFatura()).minusDays(cartao.getDiasFechamento())
                    .toDate());
        }else if (cartao.getDiaFechamentoFatura() > cartao.getDiaVencimentoFatura()) {
            cartao.setDataVencimento(DateUtils.clampDayOfMonth(inicioFatura.minusMonths(1), cartao.getDiaFechamentoFatura()).toDate());
        }else{
            cartao.setDataVencimento(DateUtils.clampDayOfMonth(inicioFatura, cartao.getDiaFechamentoFatura()).toDate());
        }
    }

    /**
     * Sets the current invoice date, diaFim and dataUltimaFatura to the due day within
     * inicioFatura's month, as passed through DateUtils.clampDayOfMonth.
     */
    public static void calcularVencimento(CartaoCredito cartao, LocalDate inicioFatura) {
        LocalDate dataVenc = DateUtils.clampDayOfMonth(inicioFatura, cartao.getDiaVencimentoFatura());

        cartao.setDataFaturaAtual(dataVenc.toDate());
        cartao.setDiaFim(dataVenc.getDayOfMonth());
        cartao.setDataUltimaFatura(dataVenc.toDate());

        // With business-day due dates, a Saturday moves forward 2 days and a Sunday 1 day, so both
        // land on Monday. Only diaVencimentoFatura and dataFaturaAtual take the shifted date;
        // dataUltimaFatura and diaFim keep the unshifted one. Example: due day 15 on a Saturday
        // gives a current invoice on day 17.
        if (cartao.isVencimentoDiasUteis()) {
            int diaNaoUtil = 0;
            if (dataVenc.getDayOfWeek() == DateTimeConstants.SATURDAY) {
                diaNaoUtil = 2;
            } else if (dataVenc.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                diaNaoUtil = 1;
            }

            if (diaNaoUtil != 0) {
                LocalDate vencLocalDate = dataVenc.plusDays(diaNaoUtil);//Segunda
                cartao.setDiaVencimentoFatura(vencLocalDate.getDayOfMonth());
                cartao.setDataFaturaAtual(vencLocalDate.toDate());
            }
        }
    }

    /**
     * The order matters: calcularVencimento sets dataUltimaFatura first, and the diasFechamento
     * rule in atualizarDataFechamento reads that value.
     */
    public static void atualizarDatas(CartaoCredito cartao, LocalDate inicioFatura){
        calcularVencimento(cartao, inicioFatura);
        atualizarDataFechamento(cartao, inicioFatura);
    }

    /**
     * Settles each listed expense: it marks the expense effective on dataEfetivacao, saves it
     * against the given account and the invoice date, and subtracts its principal from the card's
     * open amount. A null dataEfetivacao fails on the first expense, and an empty list changes
     * nothing.
     */
    static void quitarDespesas(Despesas despesas, CartaoCredito cartao, Conta conta, LocalDate dataEfetivacao,
                               List<Despesa> despesasList){
        for(Despesa despesa: despesasList){
            despesa.setEfetivada(true);
            despesa.setDataEfetivacao(dataEfetivacao.toDate());
            despesas.updateDespesaData(despesa, conta, cartao.getDataUltimaFatura());
            cartao.setValorEmAberto(cartao.getValorEmAberto() - despesa.getValorPrincipal());
        }
    }

    /**
     * Runs on a worker thread. With faturaNaoPaga set it reopens the invoice; otherwise it records
     * a payment: a full settlement, an advance, a revolving balance carried into the next invoice,
     * or a plain settlement when nothing was paid. Every branch ends with the same balance
     * refresh, month save and callback.
     */
    static void executarPagamentoFatura(CartaoCredito cartao,
                                        LocalDate dataEfetivacao,
                                        Conta conta,
                                        boolean excluirLimiteEstornos,
                                        double valorPago,
                                        boolean criarRotativo,
                                        Context context,
                                        String comprovante,
                                        String obs,
                                        double jurosRotativo,
                                        boolean pagarRotativo,
                                        DespesaUtilities.OnAlterarStatusFaturaListener onComplete){
        // dataSaldo is the earliest date from which account balances must be recomputed. The
        // branches below can move it further back when they touch older entries.
        LocalDate dataSaldo = dataEfetivacao;
        // The invoice window runs from the first day of the last invoice's month to the end of
        // that invoice date.
        LocalDate inicioFatura = cartao.getLocalDataUltimaFatura().withDayOfMonth(1);
        LocalDate fimFatura = DateUtils.toEndLocalDate(cartao.getDataUltimaFatura());
        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
        SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
        Despesas despesas = new Despesas();
        CartoesCredito cartoesCredito = new CartoesCredito();
        ContaSaldoV2 contaSaldo = new ContaSaldoV2();
        try{
            // Sync stays off for the whole batch of writes. It is turned back on in both the
            // success block and the catch block.
            App.getInstance().setSyncEnabled(false);

            // Saldos sao recalculados a partir da data mais antiga entre a efetivacao e o inicio da fatura
            if(dataEfetivacao == null || !inicioFatura.isAfter(dataEfetivacao)){
                dataSaldo = inicioFatura;
            }

            // Collects, without duplicates, every account whose balance needs a refresh: the
            // paying account, the card's linked account, and, when reopening, each expense's
            // account.
            List<Conta> contas = new ArrayList<>();
            if(conta != null){
                contas.add(conta);
            }
            Conta contaDebito = cartao.isContaVinculada() ? cartao.getConta() : null;
            if(contaDebito != null && !contaDebito.equals(conta)){
                contas.add(contaDebito);
            }

            boolean faturaNaoPaga = cartao.isFaturaNaoPaga();
            FiltroDespesa filtro = new FiltroDespesa();
            filtro.setStartDate(inicioFatura.toDate());
            filtro.setEndDate(fimFatura.toDate());
            // The card id goes into the year filter of FiltroDespesa. The "pd" type narrows the
            // listing only when a payment is being recorded; reopening lists every entry in the
            // window.
            filtro.setYearFilter(cartao.getId());
            if(!faturaNaoPaga){
                filtro.setType("pd");
            }

            boolean atualizarValorEmAberto = false;
            double valorRestante = 0.0;
            if(faturaNaoPaga){
                // A null listing is skipped, so the reopen path then only refreshes balances and
                // saves.
                List<Despesa> despesasFatura = despesas.listFiltered(filtro);
                if(despesasFatura != null){
                    for(Despesa despesa : despesasFatura){
                        if(despesa.getConta() != null && !contas.contains(despesa.getConta())){
                            contas.add(despesa.getConta());
                        }
                        // With excluirLimiteEstornos, advance and linked entries go through
                        // saveDespesaDados instead of being un-settled, and their own effective
                        // dates can pull dataSaldo back.
                        if(excluirLimiteEstornos && (despesa.isAdiantamentoFatura() || despesa.isLancamentoVinculado())){
                            despesas.saveDespesaDados(despesa, false, false);
                            if(despesa.getDataEfetivacao() != null && despesa.getDataEfetivacaoDT().isBefore(dataSaldo)){
                                dataSaldo = despesa.getDataEfetivacaoDT();
                            }
                            if(despesa.isLancamentoVinculado()){
                                // The counterpart of a linked entry is found by its shared
                                // idVinculo and gets the same treatment.
                                Despesa vinculada = despesas.findByIdVinculo(despesa.getIdVinculo(), LocalDate.now());
                                if(vinculada != null){
                                    despesas.saveDespesaDados(vinculada, false, false);
                                    if(vinculada.getDataEfetivacao() != null && vinculada.getDataEfetivacaoDT().isBefore(dataSaldo)){
                                        dataSaldo = vinculada.getDataEfetivacaoDT();
                                    }
                                }
                            }
                            // For an installment entry, the card's entries in the following
                            // month's invoice (first day of the month after the last invoice) are
                            // saved as well.
                            if(!TextUtils.isEmpty(despesa.getReferenciaParcelamento())){
                                for(Despesa proxima : despesas.findByCartaoCreditoIdAndData(cartao.getId().intValue(),
                                        DateUtils.toLocalDate(cartao.getDataUltimaFatura()).plusMonths(1).withDayOfMonth(1))){
                                    despesas.saveDespesaDados(proxima, false, false);
                                }
                            }
                        }else{
                            // Every other entry is reopened: it is no longer effective and has no
                            // effective date. It keeps an account only when the card is linked to
                            // one.
                            despesa.setEfetivada(false);
                            despesa.setDataEfetivacao(null);
                            despesas.updateDespesaData(despesa, cartao.isContaVinculada() ? conta : null, cartao.getDataUltimaFatura());
                        }
                        // Each listed entry's principal is added back to the open amount,
                        // including the advance and linked entries handled above.
                        cartao.setValorEmAberto(cartao.getValorEmAberto() + despesa.getValorPrincipal());
                    }
                }
            }else{
                boolean quitada = false;
                // A payment counts as full only when it exactly equals the open amount. The
                // entries are then settled on the invoice date, not on dataEfetivacao, and that
                // reduces the open amount before valorRestante is read below.
                if(valorPago > 0.0 && cartao.getValorEmAberto() == valorPago){
                    List<Despesa> despesasFatura = despesas.listFiltered(filtro);
                    if(despesasFatura != null){
                        quitarDespesas(despesas, cartao, conta, cartao.getLocalDataUltimaFatura(), despesasFatura);
                    }
                    quitada = true;
                }

                if(valorPago > 0.0 || criarRotativo){
                    // valorRestante reads the open amount as it stands at this point. Example with
                    // a revolving balance: open 1000 and paid 400 give 600, since the settlement
                    // below runs only after this line.
                    valorRestante = cartao.getValorEmAberto() - valorPago;
                    if(criarRotativo){
                        List<Despesa> despesasFatura = despesas.listFiltered(filtro);
                        if(despesasFatura != null){
                            quitarDespesas(despesas, cartao, conta, dataEfetivacao, despesasFatura);
                        }
                    }

                    // Both the invoice entry and the payment entry are filed under the Estornos
                    // category, which is created on first use. The payment subcategory is used
                    // unless the revolving branch overrides it.
                    long idVinculo = despesas.getUltimoIdVinculo();
                    CategoriaBase categoria = CategoriasUtils.getOrCreateEstornosCategory(context, cartao.getProfileId(), categoriasDespesa);
                    SubcategoriaDespesa subcategoria = CategoriasUtils.getOrCreatePagamentoSubcategory(context, cartao.getProfileId(), categoria.getId(), subcategoriasDespesas);
                    LocalDate dataFatura = DateUtils.toLocalDate(cartao.getDataUltimaFatura());

                    // The invoice-side entry belongs to the card's invoice for the month and year
                    // of the last invoice date, and it uses the card's linked account when there
                    // is one.
                    Despesa lancamentoFatura = new Despesa();
                    lancamentoFatura.setFatura(cartao.getId(), dataFatura.getMonthOfYear(), dataFatura.getYear());
                    lancamentoFatura.setCartaoCredito(cartao);
                    lancamentoFatura.setConta(cartao.isContaVinculada() ? cartao.getConta() : null);
                    lancamentoFatura.setDataLancamento(LocalDateTime.now().toDate());
                    lancamentoFatura.setProfileId(cartao.getProfileId());
                    // Advance case: a negative entry of the paid amount lowers the invoice total.
                    // It is effective only on a full settlement, in which case it falls back to
                    // the paying account and takes the invoice date as its effective date.
                    if(!criarRotativo){
                        lancamentoFatura.setDescricao(context.getString(R.string.pagamento_antecipado));
                        lancamentoFatura.setValor(valorPago * -1D);
                        lancamentoFatura.setDataVencimento(cartao.getDataUltimaFatura());
                        lancamentoFatura.setAdiantamentoFatura(true);
                        lancamentoFatura.setSubcategoria(subcategoria);
                        lancamentoFatura.setEfetivada(quitada);
                        lancamentoFatura.setFileName(comprovante);
                        if(lancamentoFatura.isEfetivada()){
                            if(lancamentoFatura.getConta() == null){
                                lancamentoFatura.setConta(conta);
                            }
                            lancamentoFatura.setDataEfetivacao(cartao.getDataUltimaFatura());
                        }
                    }else{
                        // O restante vence na proxima fatura
                        lancamentoFatura.setDescricao(context.getString(R.string.restante_fatura));
                        // A temporary card carrying only the due-day settings yields the next
                        // invoice's due date from the first day of the following month. With 1000
                        // open and 400 paid, a 600 entry, not yet effective, falls due there.
                        CartaoCredito proximaFatura = new CartaoCredito();
                        proximaFatura.setVencimentoDiasUteis(cartao.isVencimentoDiasUteis());
                        proximaFatura.setDiaVencimentoFatura(cartao.getDiaVencimentoFatura());
                        calcularVencimento(proximaFatura, cartao.getLocalDataUltimaFatura().plusMonths(1).withDayOfMonth(1));
                        lancamentoFatura.setValor(valorRestante);
                        lancamentoFatura.setDataVencimento(proximaFatura.getDataUltimaFatura());
                        lancamentoFatura.setSubcategoria(CategoriasUtils.getOrCreateRotativoSubcategory(context, cartao.getProfileId(), categoria.getId(), subcategoriasDespesas));
                        lancamentoFatura.setEfetivada(false);
                    }
                    // The invoice entry and the payment below both take the last link id plus
                    // one, so the two entries are bound to each other.
                    // If they differed, the ids would no longer pair up.
                    lancamentoFatura.setIdVinculo(idVinculo + 1L);
                    lancamentoFatura.setCategoria((CategoriaDespesa) categoria);
                    lancamentoFatura.setObs(obs);
                    // somarTotal copies the account's flag whenever the entry ends up with an
                    // account.
                    if(lancamentoFatura.getConta() != null){
                        lancamentoFatura.setSomarTotal(lancamentoFatura.getConta().isSomar());
                    }
                    despesas.saveDespesaInternal(lancamentoFatura, false, false);

                    // Without a revolving balance, the open amount becomes what is left to pay.
                    // With one, it becomes the paid amount, because the remainder moved to the
                    // next invoice.
                    atualizarValorEmAberto = !criarRotativo;
                    cartao.setValorEmAberto(criarRotativo ? valorPago : valorRestante);

                    Despesa pagamento = new Despesa();
                    // Advance case: the payment is a positive expense of valorPago on
                    // dataEfetivacao from the paying account, and it carries the same receipt file
                    // as the invoice entry.
                    if(!criarRotativo){
                        pagamento.setDescricao(context.getString(R.string.pagamento_antecipado));
                        pagamento.setAdiantamentoFatura(true);
                        pagamento.setSubcategoria(subcategoria);
                        pagamento.setDataVencimento(dataEfetivacao.toDate());
                        pagamento.setDataEfetivacao(dataEfetivacao.toDate());
                        pagamento.setValor(valorPago);
                        pagamento.setFileName(comprovante);
                    }else{
                        pagamento.setDescricao(context.getString(R.string.valor_restante_na_proxima_fatura));
                        pagamento.setSubcategoria((SubcategoriaDespesa) lancamentoFatura.getSubcategoria());
                        pagamento.setDataVencimento(cartao.getDataUltimaFatura());
                        pagamento.setDataEfetivacao(cartao.getDataUltimaFatura());
                        pagamento.setValor(valorRestante * -1D);
                        pagamento.setFatura(cartao.getId(), dataFatura.getMonthOfYear(), dataFatura.getYear());
                        pagamento.setCartaoCredito(cartao);
                    }
                    pagamento.setIdVinculo(idVinculo + 1L);
                    pagamento.setObs(obs);
                    pagamento.setEfetivada(true);
                    pagamento.setDataLancamento(LocalDateTime.now().toDate());
                    pagamento.setCategoria((CategoriaDespesa) categoria);
                    pagamento.setConta(conta);
                    pagamento.setProfileId(cartao.getProfileId());
                    if(conta != null){
                        pagamento.setSomarTotal(conta.isSomar());
                    }
                    despesas.saveDespesaInternal(pagamento, false, false);

                    // Interest is posted only when positive, as an effective entry whose value is
                    // zero and whose amount sits in the encargos field, under the Encargos
                    // category and the revolving subcategory. Both are created on first use.
                    if(jurosRotativo > 0.0){
                        CategoriaBase categoriaEncargos = CategoriasUtils.getOrCreateEncargosCategory(context, cartao.getProfileId(), categoriasDespesa);
                        SubcategoriaDespesa subcategoriaEncargos = CategoriasUtils.getOrCreateRotativoSubcategory(context, cartao.getProfileId(), categoriaEncargos.getId(), subcategoriasDespesas);
                        Despesa encargos = new Despesa();
                        encargos.setDescricao(context.getString(R.string.encargos));
                        encargos.setObs(obs);
                        encargos.setCartaoCredito(cartao);
                        encargos.setValor(0.0);
                        encargos.setEncargos(jurosRotativo);
                        encargos.setDataLancamento(pagamento.getDataLancamento());
                        encargos.setDataVencimento(cartao.getDataUltimaFatura());
                        // When no effective date was given, the invoice date is used instead.
                        encargos.setDataEfetivacao(dataEfetivacao != null ? dataEfetivacao.toDate() : cartao.getDataUltimaFatura());
                        encargos.setEfetivada(true);
                        encargos.setCategoria((CategoriaDespesa) categoriaEncargos);
                        encargos.setConta(conta);
                        encargos.setProfileId(cartao.getProfileId());
                        if(conta != null){
                            encargos.setSomarTotal(conta.isSomar());
                        }
                        encargos.setSubcategoria(subcategoriaEncargos);
                        despesas.saveDespesaInternal(encargos, false, false);
                    }
                }else{
                    // Neither a payment nor a revolving balance: the receipt goes onto the card
                    // and all listed entries are settled on dataEfetivacao.
                    cartao.setFileName(comprovante);
                    List<Despesa> despesasFatura = despesas.listFiltered(filtro);
                    if(despesasFatura != null){
                        quitarDespesas(despesas, cartao, conta, dataEfetivacao, despesasFatura);
                    }
                }
            }

            // Only the advance path sets this flag, so the assignment repeats the value already
            // stored at that point.
            if(atualizarValorEmAberto){
                cartao.setValorEmAberto(valorRestante);
            }

            // Each collected account is recomputed from dataSaldo, so that entries moved earlier
            // in time are reflected.
            for(Conta contaAtualizar : contas){
                contaSaldo.refreshAccountBalances(dataSaldo, contaAtualizar.getId(), null, ContaSaldoV2.Atualizacao.Despesas);
            }

            if(pagarRotativo){
                // The current month is saved without an account only when the card is unlinked and
                // a payment is being recorded. Otherwise it is saved with the paying account.
                cartao.setConta(!cartao.isContaVinculada() && !faturaNaoPaga ? null : conta);
                cartoesCredito.saveMes(cartao, inicioFatura, false, true);
                // When the month was saved under an account other than the card's linked one, the
                // linked account is restored and the next month is saved with it.
                if(cartao.getConta() != null
                        && (contaDebito == null || !contaDebito.equals(cartao.getConta()))){
                    cartao.setConta(contaDebito);
                    cartoesCredito.saveMes(cartao, inicioFatura.plusMonths(1), false, true);
                }
            }else if(!TextUtils.isEmpty(cartao.getDriveId())){
                cartoesCredito.updateAttachPath(cartao);
            }

            // Schedules the receipt upload for any receipt file just attached.
            UpdaloadComprovantesReceiver.schedule(context);
            App.getInstance().setSyncEnabled(true);
            App.getInstance().getHandler().post(() -> {
                UIUtils.dismissProgressDialog();
                onComplete.onFaturaStatusChanged(cartao, null);
            });
        }catch (final Exception e){
            App.getInstance().setSyncEnabled(true);
            App.getInstance().getHandler().post(() -> {
                UIUtils.dismissProgressDialog();
                onComplete.onFaturaStatusChanged(cartao, e);
            });
        }finally {
            // Each DAO created above is released whatever the outcome; CategoriasDespesa uses
            // release rather than dispose.
            despesas.dispose();
            categoriasDespesa.release();
            subcategoriasDespesas.dispose();
            cartoesCredito.dispose();
            contaSaldo.dispose();
        }
    }

    /**
     * Posts a single adjustment entry for the difference between the open amount and
     * valorReajustado, on its own thread, and reports through OnReajustarFaturaListener.
     */
    public static void reajustarFatura(@NonNull final Context context,
                                       @NonNull final CartaoCredito cartao,
                                       @Nullable final Conta conta,
                                       final double valorReajustado,
                                       final String obs,
                                       @NonNull final OnReajustarFaturaListener onComplete){
        UIUtils.showProgress(context, context.getString(R.string.processando));

        new Thread(() -> {
            Despesas despesas = new Despesas();
            CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
            SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
            try{
                // A positive difference means the invoice is being lowered, a negative one that it
                // is being raised. Example: open 500 adjusted to 550 gives -50.
                double valor = cartao.getValorEmAberto() - valorReajustado;

                Despesa ajuste = new Despesa();
                ajuste.setObs(obs);
                ajuste.setCartaoCredito(cartao);
                ajuste.setDataLancamento(LocalDate.now().toDate());
                ajuste.setDataVencimento(cartao.getDataUltimaFatura());
                // The adjustment is effective on the invoice date only when the card is flagged
                // faturaNaoPaga; otherwise it has no effective date and stays pending.
                ajuste.setDataEfetivacao(cartao.isFaturaNaoPaga() ? cartao.getDataUltimaFatura() : null);
                ajuste.setEfetivada(ajuste.getDataEfetivacao() != null);
                ajuste.setConta(conta);
                ajuste.setProfileId(cartao.getProfileId());
                if(conta != null){
                    ajuste.setSomarTotal(conta.isSomar());
                }

                // Raising the invoice: the -50 in the example becomes a 50 expense, filed under
                // the profile's first category with a reajuste subcategory.
                if(valor < 0){
                    ajuste.setDescricao(context.getString(R.string.despesa_de_ajuste));
                    ajuste.setValor(valor * -1D);

                    CategoriaBase categoria = categoriasDespesa.findFirstCategoriaByProfile(cartao.getProfileId());
                    SubcategoriaDespesa subcategoriaDespesa = CategoriasUtils.getOrCreateReajusteSubcategory(context, cartao.getProfileId(), categoria.getId(), subcategoriasDespesas);
                    ajuste.setCategoria((CategoriaDespesa) categoria);
                    ajuste.setSubcategoria(subcategoriaDespesa);
                }else{
                    CategoriaBase categoria = CategoriasUtils.getOrCreateEstornosCategory(context, cartao.getProfileId(), categoriasDespesa);
                    SubcategoriaDespesa subcategoriaDespesa = CategoriasUtils.getOrCreateReajusteSubcategory(context, cartao.getProfileId(), categoria.getId(), subcategoriasDespesas);
                    ajuste.setDescricao(context.getString(R.string.estorno_de_ajuste));
                    ajuste.setValor(valor * -1D);
                    ajuste.setCategoria((CategoriaDespesa) categoria);
                    ajuste.setSubcategoria(subcategoriaDespesa);
                }

                despesas.saveDespesaInternal(ajuste, false, false);
                // Success and failure both dismiss the progress dialog and call the listener
                // through the app's handler.
                App.getInstance().getHandler().post(() -> {
                    UIUtils.dismissProgressDialog();
                    onComplete.onComplete(cartao, null);
                });
            }catch (final Exception e){
                App.getInstance().getHandler().post(() -> {
                    UIUtils.dismissProgressDialog();
                    onComplete.onComplete(cartao, e);
                });
            }finally {
                despesas.dispose();
                categoriasDespesa.release();
                subcategoriasDespesas.dispose();
            }
        }).start();
    }

    /**
     * Shows an informational dialog about the invoice closing day. Its second button opens an
     * external web page through ACTION_VIEW.
     */
    public static void mostrarAvisoFechamento(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.voce_sabia);
        builder.setMessage(context.getString(R.string.aviso_fechamento_nubank));
        builder.setPositiveButton(R.string.entendi, null);
        builder.setNegativeButton("Saber mais", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.nubank.com.br/cartao-nubank-melhor-dia-para-comprar/"))));
        builder.show();
    }

    /**
     * Same dialog and button as mostrarAvisoFechamento, but with the message about the due day.
     */
    public static void mostrarAvisoVencimento(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.voce_sabia);
        builder.setMessage(context.getString(R.string.aviso_vencimento_nubank));
        builder.setPositiveButton(R.string.entendi, null);
        builder.setNegativeButton("Saber mais", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.nubank.com.br/cartao-nubank-melhor-dia-para-comprar/"))));
        builder.show();
    }

    /** Executa o pagamento da fatura fora da thread principal. */
    static class PagarFaturaTask implements Runnable {
        /**
         * Each final field holds one of pagarFatura's arguments under the same name, captured on
         * the calling thread and read once in run.
         */
        private final CartaoCredito cartao;
        private final LocalDate dataEfetivacao;
        private final Conta conta;
        private final boolean excluirLimiteEstornos;
        private final double valorPago;
        private final boolean criarRotativo;
        private final Context context;
        private final String comprovante;
        private final String obs;
        private final double jurosRotativo;
        private final boolean pagarRotativo;
        private final DespesaUtilities.OnAlterarStatusFaturaListener onComplete;

        PagarFaturaTask(CartaoCredito cartao, LocalDate dataEfetivacao, Conta conta, boolean excluirLimiteEstornos,
                        double valorPago, boolean criarRotativo, Context context, String comprovante, String obs,
                        double jurosRotativo, boolean pagarRotativo, DespesaUtilities.OnAlterarStatusFaturaListener onComplete) {
            this.cartao = cartao;
            this.dataEfetivacao = dataEfetivacao;
            this.conta = conta;
            this.excluirLimiteEstornos = excluirLimiteEstornos;
            this.valorPago = valorPago;
            this.criarRotativo = criarRotativo;
            this.context = context;
            this.comprovante = comprovante;
            this.obs = obs;
            this.jurosRotativo = jurosRotativo;
            this.pagarRotativo = pagarRotativo;
            this.onComplete = onComplete;
        }

        @Override
        public void run() {
            // Passes the captured arguments through in the exact parameter order that
            // executarPagamentoFatura declares.
            executarPagamentoFatura(cartao, dataEfetivacao, conta, excluirLimiteEstornos, valorPago, criarRotativo,
                    context, comprovante, obs, jurosRotativo, pagarRotativo, onComplete);
        }
    }
}
