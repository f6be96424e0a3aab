/*
 * Lists OFX transactions of one kind, debits when the debitos argument is true and credits
 * otherwise, and saves the rows the user checks as expenses or income. List clicks drive a
 * contextual selection mode. Its save item opens a dialog that picks account, card and category,
 * and that dialog answers through saveResultReceiver. The save path splits the adapter's items by
 * check state on a background thread, gives the unchecked ones back to the adapter on the UI
 * thread, then runs SalvarTransacoes over the checked ones. A long press opens an edit dialog, and
 * a successful edit only redraws the list.
 */
package cicero.minhasfinancas.fragment.ofx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ferramentas.ImportarOFXActivity;
import cicero.minhasfinancas.adapter.TransacoesOFXAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.DialogEditarTransacaoOFX;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.selecao.DialogContaDespesaCategoria;
import cicero.minhasfinancas.dialog.selecao.DialogContaReceitaCategoria;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.ofx.Transacao;
import cicero.minhasfinancas.views.EmptyView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * The fragment is its own ActionMode.Callback, so it passes itself to startSupportActionMode and
 * gets the create, click and destroy callbacks of the selection mode.
 */
@EFragment
public class TransacoesOFXFragment extends FragmentMF implements ActionMode.Callback {

    /**
     * Chooses between the two flows: expense dialog, card handling and Despesa records when true;
     * income dialog and Receita records when false.
     */
    @FragmentArg
    boolean debitos = false;

    @ViewById
    EmptyView emptyView;

    @ViewById
    ListView listView;

    /**
     * Set only while the selection mode is open; onDestroyActionMode clears it, and
     * onListItemClick reads it to start the mode once.
     */
    private ActionMode actionMode;

    private TransacoesOFXAdapter adapter;

    /**
     * Starts empty, so the adapter still gets a list when setTransacoes is never called.
     */
    private List<Transacao> transacoes = new ArrayList<>();

    private DialogEditarTransacaoOFX editDialog;
    private DialogContaDespesaCategoria despesasDialog;
    private DialogContaReceitaCategoria receitasDialog;

    /**
     * A successful edit only redraws rows; it does not reload or replace the adapter's items.
     */
    private ResultReceiverIon editResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle resultData, boolean isSuccess) {
            if (isSuccess) {
                adapter.notifyDataSetChanged();
            }
        }
    });

    /**
     * Both save dialogs share this receiver, and onSaveResult picks the expense or income path
     * from debitos, not from the result.
     */
    private ResultReceiverIon saveResultReceiver = new ResultReceiverIon((resultReceiver, resultCode, resultData, isSuccess) -> onSaveResult(resultReceiver, resultCode, resultData, isSuccess));

    private void onListItemClick(AdapterView parent, View view, int position, long id) {
        Log.d("TransacoesOFXFragment", "Pos: "+position);
        // The null test matters when the count drops back to one, e.g. from two checked rows to
        // one: the mode is already open and must not be started again.
        if (listView.getCheckedItemCount() == 1 && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        // The title shows the current count; when the last row is unchecked the mode closes, and
        // onDestroyActionMode then clears the choices.
        if (listView.getCheckedItemCount() > 0) {
            actionMode.setTitle(listView.getCheckedItemCount()+" selecionados");
        } else {
            actionMode.finish();
        }
    }

    private boolean onListItemLongClick(AdapterView parent, View view, int position, long id) {
        // The edit dialog gets the item at the pressed position. Returning true consumes the long
        // press, so it does not also count as a click that toggles selection.
        editDialog = DialogEditarTransacaoOFX.newInstance(adapter.getItem(position), editResultReceiver);
        editDialog.show(getFragmentManager(), "editar");
        return true;
    }

    public boolean isDebitos() {
        return debitos;
    }

    /**
     * The adapter is built from this field in initViews, so only a list set before then reaches it
     * through this method.
     */
    public void setTransacoes(List<Transacao> transacoes) {
        this.transacoes = transacoes;
    }

    @SuppressLint("all")
    @AfterViews
    void initViews() {
        listView.setEmptyView(emptyView);
        adapter = new TransacoesOFXAdapter(getActivity(), transacoes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onListItemLongClick(parent, view, position, id));
        // Looks up any dialog already registered under the tags used when showing them ("editar",
        // "salvar_despesas", "salvar_receitas") and hands it the matching receiver.
        editDialog = (DialogEditarTransacaoOFX) getBottomSheetDialog("editar", editResultReceiver);
        despesasDialog = (DialogContaDespesaCategoria) getBottomSheetDialog("salvar_despesas", saveResultReceiver);
        receitasDialog = (DialogContaReceitaCategoria) getBottomSheetDialog("salvar_receitas", saveResultReceiver);
    }

    private void onSaveResult(ResultReceiverIon resultReceiver, int resultCode, Bundle resultData, boolean isSuccess) {
        if (isSuccess) {
            // Both flows read the account under "conta". The expense flow also reads "cartao", and
            // both read "categoria" and "subcat" with the type that fits the flow.
            Conta conta = (Conta) resultData.getSerializable("conta");
            if (isDebitos()) {
                CartaoCredito cartaoCredito = (CartaoCredito) resultData.getSerializable("cartao");
                CategoriaDespesa categoriaDespesa = (CategoriaDespesa) resultData.getSerializable("categoria");
                SubcategoriaDespesa subcategoriaDespesa = (SubcategoriaDespesa) resultData.getSerializable("subcat");
                salvarDespesas(cartaoCredito, conta, categoriaDespesa, subcategoriaDespesa);
            } else {
                CategoriaReceita categoriaReceita = (CategoriaReceita) resultData.getSerializable("categoria");
                SubcategoriaReceita subcategoriaReceita = (SubcategoriaReceita) resultData.getSerializable("subcat");
                salvarReceitas(conta, categoriaReceita, subcategoriaReceita);
            }
        }
    }

    private void salvarDespesas(CartaoCredito cartaoCredito, Conta conta, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa) {
        // The loading state turned on here is turned off in persistTransacoes once the items have
        // been split.
        toggleLoading(true);
        // Row count and checked positions are read here on the UI thread before the work moves to
        // a background thread. The income-only arguments are passed as null.
        saveTransacoes(listView.getCount(), listView.getCheckedItemPositions(), cartaoCredito, conta, null, null, categoriaDespesa, subcategoriaDespesa);
    }

    private void salvarReceitas(Conta conta, CategoriaReceita categoriaReceita, SubcategoriaReceita subcategoriaReceita) {
        toggleLoading(true);
        // Card and expense-category arguments are null in the income flow.
        saveTransacoes(listView.getCount(), listView.getCheckedItemPositions(), null, conta, categoriaReceita, subcategoriaReceita, null, null);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // While rows are selected, paging in the import activity is switched off unless it reports
        // a card statement. onDestroyActionMode turns it back on under the same check.
        if (getActivity() instanceof ImportarOFXActivity &&
                !((ImportarOFXActivity) getActivity()).isExtratoCartao()) {
            ((ImportarOFXActivity) getActivity()).setPagingEnabled(false, debitos);
        }
        mode.getMenuInflater().inflate(R.menu.transacoes_ofx_actionmode, menu);
        // In the dark theme the save item's title is recoloured over its whole length, using the
        // expense or income colour chosen by debitos.
        if (ThemeApplication.isDarkTheme()) {
            MenuItem i = menu.findItem(R.id.salvar);
            SpannableString spanString = new SpannableString(getString(R.string.btn_save));
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), debitos ? R.color.despesasDarkColor : R.color.receitasDarkColor)), 0, spanString.length(), 0);
            i.setTitle(spanString);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.salvar:
                // Each tap builds a new dialog and replaces the field, so initViews and this
                // method both leave the field on the latest instance.
                if (debitos) {
                    despesasDialog = DialogContaDespesaCategoria.newInstance(saveResultReceiver);
                    despesasDialog.show(getFragmentManager(), "salvar_despesas");
                } else {
                    receitasDialog = DialogContaReceitaCategoria.newInstance(saveResultReceiver);
                    receitasDialog.show(getFragmentManager(), "salvar_receitas");
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Background
    void saveTransacoes(int count, SparseBooleanArray checked, CartaoCredito cartaoCredito, Conta conta, CategoriaReceita categoriaReceita, SubcategoriaReceita subcategoriaReceita, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa) {
        List<Transacao> selecionadas = new ArrayList<>();
        List<Transacao> naoSelecionadas = new ArrayList<>();
        // Each index from 0 to count-1 goes into exactly one list. With count 4 and positions 1
        // and 3 checked, selecionadas gets items 1 and 3 and naoSelecionadas gets items 0 and 2.
        for (int i = 0; i < count; i++) {
            if (checked.get(i)) {
                selecionadas.add(adapter.getItem(i));
            } else {
                naoSelecionadas.add(adapter.getItem(i));
            }
        }
        // The checked items become an array because AsyncTask.execute takes varargs.
        Transacao[] transacoes = new Transacao[selecionadas.size()];
        selecionadas.toArray(transacoes);
        persistTransacoes(naoSelecionadas, cartaoCredito, conta, categoriaReceita, subcategoriaReceita, categoriaDespesa, subcategoriaDespesa, transacoes);
    }

    @UiThread
    void persistTransacoes(List<Transacao> naoSelecionadas, CartaoCredito cartaoCredito, Conta conta, CategoriaReceita categoriaReceita, SubcategoriaReceita subcategoriaReceita, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa, Transacao[] transacoes) {
        // The adapter keeps only the unchecked items before saving starts, so every checked row
        // leaves the list, including any that later fail to save.
        adapter.updateItems(naoSelecionadas);
        toggleLoading(false);
        // The constructor used decides the task's mode: only the expense constructor sets a card
        // and expense categories.
        if (!isDebitos()) {
            new SalvarTransacoes(conta, categoriaReceita, subcategoriaReceita)
                    .execute(transacoes);
        } else {
            new SalvarTransacoes(cartaoCredito, conta, categoriaDespesa, subcategoriaDespesa)
                    .execute(transacoes);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        listView.clearChoices();
        adapter.notifyDataSetChanged();
        actionMode = null;
        if (getActivity() instanceof ImportarOFXActivity &&
                !((ImportarOFXActivity) getActivity()).isExtratoCartao()) {
            ((ImportarOFXActivity) getActivity()).setPagingEnabled(true, debitos);
        }
    }

    @Override
    public boolean canRestoreState() {
        if (actionMode != null) {
            actionMode.finish();
            return true;
        }
        return super.canRestoreState();
    }

    private class SalvarTransacoes extends AsyncTask<Transacao, Integer, Spanned> {
        private ProgressDialog progressDialog;
        /**
         * Captured once when the task is built, so every transaction in a run is compared with the
         * same day.
         */
        private LocalDate today = LocalDate.now();
        private CartaoCredito cartaoCredito;
        private Conta conta;
        private CategoriaDespesa categoriaDespesa;
        private SubcategoriaDespesa subcategoriaDespesa;
        private CategoriaReceita categoriaReceita;
        private SubcategoriaReceita subcategoriaReceita;

        public SalvarTransacoes(CartaoCredito cartaoCredito, Conta conta, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa) {
            this.cartaoCredito = cartaoCredito;
            this.conta = conta;
            this.categoriaDespesa = categoriaDespesa;
            this.subcategoriaDespesa = subcategoriaDespesa;
        }

        public SalvarTransacoes(Conta conta, CategoriaReceita categoriaReceita, SubcategoriaReceita subcategoriaReceita) {
            this.conta = conta;
            this.categoriaReceita = categoriaReceita;
            this.subcategoriaReceita = subcategoriaReceita;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity(), ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
            progressDialog.setMessage(getString(R.string.salvando)+"...");
            progressDialog.setCancelable(false);
            // The checked count is still intact here because the selection mode is only finished
            // in onPostExecute.
            progressDialog.setMax(listView.getCheckedItemCount());
        }

        @Override
        protected Spanned doInBackground(Transacao... params) {
            // A null result means onPostExecute shows no summary.
            if (!isActivityAlive()) return null;
            int sucesso = 0;
            int erro = 0;
            try {
                for (Transacao transacao : params) {
                    try {
                        if (cartaoCredito != null) {
                            // With a card, the transaction's own date is overwritten by the card's
                            // last invoice date, so every imported card expense falls on that
                            // date.
                            transacao.setDate(cartaoCredito.getDataUltimaFatura());
                        }
                        LocalDate date = DateUtils.toLocalDate(transacao.getDate());
                        // A transaction counts as done when its date is today or earlier. Dated
                        // today gives true; dated tomorrow gives false.
                        boolean efetivada = today.isAfter(date)
                                || today.isEqual(date);
                        if (isDebitos()) {
                            Despesas despesas = new Despesas();
                            Despesa despesa = new Despesa();
                            despesa.setDescricao(transacao.getName());
                            despesa.setCategoria(categoriaDespesa);
                            despesa.setSubcategoria(subcategoriaDespesa);
                            despesa.setDataVencimento(date.toDate());
                            // Sem cartão a despesa segue a data; cartão sem vínculo mas com conta fica sempre efetivada
                            boolean despesaEfetivada = true;
                            // This sets the task's conta field, not a local variable, so an
                            // account taken from the card carries into later iterations. Linked
                            // card with an account: that account, status by date. Linked card
                            // without an account: the chosen account stays and the expense is
                            // never done. Unlinked card without an account: no account, status by
                            // date.
                            if (cartaoCredito != null) {
                                despesa.setCartaoCredito(cartaoCredito);
                                if (cartaoCredito.isContaVinculada()) {
                                    if (cartaoCredito.getConta() != null) {
                                        conta = cartaoCredito.getConta();
                                        despesaEfetivada = efetivada;
                                    } else {
                                        despesaEfetivada = false;
                                    }
                                } else if (cartaoCredito.getConta() == null) {
                                    conta = null;
                                    despesaEfetivada = efetivada;
                                }
                            } else {
                                despesaEfetivada = efetivada;
                            }
                            despesa.setConta(conta);
                            despesa.setEfetivada(despesaEfetivada);
                            // The entry date equals the due date. The completion date is set to
                            // the due date only when the expense is done, and stays null
                            // otherwise.
                            despesa.setDataLancamento(despesa.getDataVencimento());
                            despesa.setDataEfetivacao(despesaEfetivada ? despesa.getDataVencimento() : null);
                            despesa.setValor(transacao.getAmount());
                            despesa.setObs(transacao.getMemo());
                            despesas.saveDespesa(despesa);
                            despesas.dispose();
                            Log.d("TransacoesOFXFragment", "DespesasAdapter salva: " + despesa.getDescricao());
                        } else {
                            Receitas receitas = new Receitas();
                            Receita receita = new Receita();
                            receita.setDescricao(transacao.getName());
                            receita.setObs(transacao.getMemo());
                            Double valor = transacao.getAmount();
                            receita.setValor(valor);
                            // Unlike expenses, income has no card handling. Its account id and
                            // profile come from conta, so conta must be non-null; otherwise getId
                            // throws, the inner catch takes it, and the item counts as an error.
                            receita.setSomarTotal(true);
                            receita.setCategoria(categoriaReceita);
                            receita.setSubcategoria(subcategoriaReceita);
                            receita.setConta(conta);
                            receita.setIdConta(conta.getId());
                            receita.setProfileId(conta.getProfileId());
                            receita.setEfetivada(efetivada);
                            receita.setDataVencimento(date.toDate());
                            receitas.salvar(receita);
                            receitas.dispose();
                            Log.d("TransacoesOFXFragment", "ReceitasAdapter salva: " + receita.getDescricao());
                        }
                        // Reached only when the save raised nothing. Any exception for one
                        // transaction is counted in erro and logged, and the loop moves on to the
                        // next one.
                        sucesso++;
                    } catch (Exception e) {
                        erro++;
                        Log.e("TransacoesOFXFragment", "Erro na transação: "+e.getMessage());
                    }
                }
            } catch (Exception e) {
                // An exception that reaches this outer catch replaces the counts, and its message
                // becomes the dialog text.
                return Html.fromHtml(e.getMessage());
            }
            if (!isActivityAlive()) return null;
            // The summary has two labelled bold counts split by a line break. Three saved and one
            // failed gives the saved label with 3 on the first line and the not-saved label with 1
            // on the second.
            return Html.fromHtml(getString(R.string.transacoes_salvas)+" <b>"+sucesso+"</b><br></br>"+getString(R.string.transacoes_nao_salvas)+" <b>"+erro+"</b>");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Spanned message) {
            // If the activity is gone, none of the dialog, selection or list updates below are
            // touched.
            if (!isActivityAlive()) return;
            progressDialog.dismiss();
            if (message != null) {
                AlertDialog.createWithSpannedMessage(getActivity(), getString(R.string.importar_ofx), message);
            }
            // Finishing the mode runs onDestroyActionMode, which clears the checked rows and turns
            // paging back on.
            if (actionMode != null) {
                actionMode.finish();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
