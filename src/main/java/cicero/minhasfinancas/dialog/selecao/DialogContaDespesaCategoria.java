/*
 * Lets the user choose an account, an optional credit card with the invoice month to charge, and
 * an expense category and subcategory, then returns them to the caller. onCustomViewReady builds
 * four loader-backed spinners and chains their loading: once accounts load, the default account is
 * selected and card loading starts; once categories load, the default category is selected and
 * subcategory loading starts. Choosing a card calls refreshCard, which builds the invoice-date
 * spinner and shows or locks the account spinner. The fields selectedCard and selectedDate carry
 * the current choice. isPositiveBlocked packs that choice into the fragment arguments.
 */
package cicero.minhasfinancas.dialog.selecao;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoCreditoAdaperSpinner;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.util.SpinnerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class DialogContaDespesaCategoria extends BottomSheetDialogFragmentBase {

    /**
     * Spinner wrappers for each choice; the due-date spinner lists strings whose LocalDate values
     * sit at the same index in dates.
     */
    private SpinnerManager<CartaoCredito> cardSpinner;
    private SpinnerManager<Conta> accountSpinner;
    private SpinnerManager<CategoriaDespesa> categorySpinner;
    private SpinnerManager<SubcategoriaDespesa> subcategorySpinner;
    private SubcategoriaDespesaSpinnerAdapter subcategoryAdapter;
    private View accountContainer, invoiceDateContainer;
    private SpinnerManager<String> dueDateSpinner;
    /**
     * Parallel to the entries of dueDateSpinner: the date at position i is the one shown at
     * position i, so onDueDateSelected can map a position back to a date.
     */
    private List<LocalDate> dates = new ArrayList<>();
    /**
     * Invoice date currently chosen; it is stamped onto selectedCard when the result is built.
     */
    private LocalDate selectedDate;
    /**
     * Card state as loaded for the chosen invoice month, or null when no card is chosen.
     */
    private CartaoCredito selectedCard;

    /**
     * Builds the dialog with the save/cancel buttons, the custom layout and the callback that
     * receives the result bundle.
     */
    public static DialogContaDespesaCategoria newInstance(

            ResultReceiverIon callback) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.salvar_como,
                -1,
                R.layout.dialog_conta_despesa_categoria,
                R.string.btn_save, R.string.btn_cancel, callback);

        DialogContaDespesaCategoria dialog = new DialogContaDespesaCategoria();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Updates the card-related views for a card choice; with pressedByUser true it also rebuilds
     * the invoice-date list, while with false (after a date pick) it only refreshes visibility and
     * the account link for the reloaded card.
     */
    private void refreshCard(CartaoCredito card, boolean pressedByUser){

        accountContainer.setVisibility(View.VISIBLE);
        selectedCard = card;

        // A card whose getEntityId() is -1 is treated like no card, the same as null, and falls into
        // the else branch.
        if(card != null && card.getEntityId() != -1){

            invoiceDateContainer.setVisibility(View.VISIBLE);

            if(pressedByUser) {

                // The old list is dropped so indexes in dates keep matching the new spinner
                // entries.
                this.dates.clear();

                int selectedIndex = 0;
                // By default the preselected invoice is the card's next one; it can move forward
                // below if the current invoice is due or overdue.
                LocalDate dateToSelect = card.getProximaFatura();

                if (selectedCard.isVencidoOuHoje()) {

                    boolean update = false;
                    LocalDate dueDate = selectedCard.getLocalDataUltimaFatura();

                    CartoesCredito cardDAL = new CartoesCredito();

                    // Walks forward month by month while the card's invoice is due or overdue and
                    // unpaid, reloading the card as of each due date. For example, an unpaid
                    // invoice due last month reloads the card for that month, advances one month
                    // and checks again, stopping at the first paid or not-yet-due invoice, or when
                    // no card is found.
                    while (selectedCard.isVencidoOuHoje() && selectedCard.isFaturaNaoPaga()) {

                        CartaoCredito cartao = cardDAL.findById(selectedCard.getEntityId(), dueDate.toDate());

                        if (cartao == null) {

                            break;
                        } else {

                            selectedCard = cartao;

                            //se estiver vencida, selecionará proximo mês
                            dueDate = dueDate.plusMonths(1);

                            update = true;
                        }
                    }

                    cardDAL.dispose();

                    // Only if at least one reload happened does the preselected invoice switch to
                    // the reloaded card's next invoice.
                    if (update) {

                        dateToSelect = selectedCard.getProximaFatura();
                    }
                }

                List<String> strDates = new ArrayList<>();

                CartoesCredito dal = new CartoesCredito();

                // The list starts 12 months before the preselected invoice, with the day set to
                // that month's due day as reported by getDueDay and clamped to the month's length.
                LocalDate majorDate = dateToSelect.minusMonths(12);

                LocalDate minDate = DateUtils.clampDayOfMonth(
                        majorDate,
                        dal.getDueDay(selectedCard.getEntityId(), majorDate.toDate(), selectedCard.getDiaVencimentoFatura()));

                // Upper bound: the closing day of the current month, 13 months ahead. When the
                // preselected invoice falls next month, the list runs from 11 months back to 12 or
                // 13 months ahead, about 24 entries.
                LocalDate dt = DateUtils.clampDayOfMonth(LocalDate.now(), selectedCard.getDiaFechamentoFatura()).plusMonths(13);

                while (minDate.isBefore(dt)) {

                    // The month that matches the preselected invoice uses that exact date and
                    // records its index; every other month uses the clamped due-day date. If no
                    // month matches, selectedIndex stays 0 and the earliest entry is chosen.
                    LocalDate date = (dateToSelect.getMonthOfYear() == minDate.getMonthOfYear()) && (dateToSelect.getYear() == minDate.getYear()) ? dateToSelect : null;

                    if (date == null)
                        date = minDate;
                    else
                        selectedIndex = this.dates.size();

                    strDates.add(DateUtils.dateFormat.format(date.toDate()));
                    this.dates.add(date);

                    LocalDate next = minDate.plusMonths(1);
                    // Each next entry is one month later, with the day again taken from getDueDay
                    // for that month and clamped to its length.
                    minDate = DateUtils.clampDayOfMonth(next, dal.getDueDay(selectedCard.getEntityId(), next.toDate(), selectedCard.getDiaFim()));
                }

                dal.dispose();
                String[] simpleDates = new String[strDates.size()];
                strDates.toArray(simpleDates);

                this.selectedDate = dates.get(selectedIndex);

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_text, R.id.text1, simpleDates);
                this.dueDateSpinner.setAdapter(adapter);
                this.dueDateSpinner.setSelectionPosition(selectedIndex, false);

                // When the card is not due, it is reloaded as of the chosen invoice date so its
                // state matches the month shown.
                if(!selectedCard.isVencidoOuHoje()) {

                    CartoesCredito cards = new CartoesCredito();
                    this.selectedCard = cards.findById(selectedCard.getEntityId(), this.selectedDate.toDate());
                    cards.dispose();
                }
            }

            dueDateSpinner.getSpinner().setVisibility(View.VISIBLE);

            // A card tied to an account forces the account spinner to that account and locks it;
            // otherwise the card's account is cleared and the account row is hidden.
            if(selectedCard.isContaVinculada()){

                Conta conta = new Conta();
                conta.setId(selectedCard.getIdConta());

                this.accountSpinner.selectItem(conta);
                this.accountSpinner.getSpinner().setEnabled(false);

            }else{

                selectedCard.setConta(null);
                accountContainer.setVisibility(View.GONE);
            }

        }else{

            this.selectedCard = null;
            accountContainer.setVisibility(View.VISIBLE);
            invoiceDateContainer.setVisibility(View.GONE);
            accountSpinner.getSpinner().setEnabled(true);
        }
    }

    /**
     * Maps the picked position back to its date through dates, reloads the card for that invoice
     * month, then refreshes the views without rebuilding the list, so the spinner keeps its
     * entries and selection.
     */
    private void onDueDateSelected(int position, String selected){

        this.selectedDate = dates.get(position);
        CartoesCredito cards = new CartoesCredito();
        this.selectedCard = cards.findById(selectedCard.getEntityId(), this.selectedDate.toDate());
        cards.dispose();

        refreshCard(selectedCard, false);
    }

    /**
     * Any category change reloads the subcategory list; the subcategory filter and default both
     * read the selected category.
     */
    private void onCategorySelected(int position, CategoriaDespesa selected){

        //Carrega as subcategorias.
        subcategoryAdapter.restartLoading();
    }

    private void onCardSelected(int position, CartaoCredito selected){

        refreshCard(selected, true);
    }

    /**
     * Wires every spinner to its adapter and listener; the account and category adapters start
     * loading here, while card and subcategory loading wait for their callbacks.
     */
    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        this.accountContainer = (View)findCustomView(R.id.containerConta);
        this.invoiceDateContainer = (View)findCustomView(R.id.containerDataFatura);
        this.invoiceDateContainer.setVisibility(View.GONE);

        // The due-date spinner starts empty and hidden until a card is chosen.
        ArrayAdapter<String> defaultDate = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_text, R.id.text1, new String[]{});
        dueDateSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerVencimentoCartao));
        dueDateSpinner.getSpinner().setVisibility(View.GONE);
        dueDateSpinner.setAdapter(defaultDate);
        dueDateSpinner.setListener((position, selected)->
                onDueDateSelected(position, selected));

        cardSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCartaoCredito));

        // Loader ids 1 to 4 are distinct so the four adapters sharing this fragment's
        // LoaderManager do not collide.
        CartaoCreditoAdaperSpinner cardAdapter = new CartaoCreditoAdaperSpinner(getActivity(),
                LoaderManager.getInstance(this), 1);

        cardSpinner.setAdapter(cardAdapter);

        cardSpinner.setListener((position, selected)-> onCardSelected(position, selected));

        cardAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito>() {
            @Override
            public void onDataLoaded() {

                // Returns early when the fragment has no activity, since getString needs a host.
                if(getActivity() == null)
                    return;

                // Renames item 0 to the "none" string when isAdded() holds.
                if(isAdded()){

                    CartaoCredito item = cardAdapter.getItem(0);

                    if(item != null){

                        item.setNome(getString(R.string.nenhum));
                    }
                }
            }

            @NonNull
            @Override
            public FiltroCartaoCredito getFilter() {

                // Cards are loaded for the current month, from its first to its last day,
                // including disabled cards and invoice data.
                FiltroCartaoCredito filtro = new FiltroCartaoCredito();
                filtro.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
                filtro.setEndDate(DateUtils.lastDayOfMonthDate(filtro.getStartDate()).toDate());
                filtro.setShowDisabled(true);
                filtro.setShowInvoices(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        accountSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerConta));

        BaseLoaderAdapter<Conta, FiltroConta> accountAdapter = new ContaSpinnerAdaper(getActivity(),
                                                LoaderManager.getInstance(this), 2);

        accountSpinner.setAdapter(accountAdapter);

        accountAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            // Runs the account default and only then starts card loading, so card handling happens
            // after the account spinner has its items and default.
            @Override
            public void onDataLoaded() {

                //Padrão será a conta atual.
                Contas contas = new Contas();
                // The default account comes from the current profile and today's date; it is
                // selected after the list is loaded so the item exists in the spinner.
                Conta contaPadrao = contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), new Date());
                contas.dispose();
                accountSpinner.selectItem(contaPadrao);
                cardAdapter.startLoading();
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {

                return new FiltroConta();
            }

            @Override
            public void onLoaderReset() {

            }
        });

        accountAdapter.startLoading();

        categorySpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCategorias));
        categorySpinner.setListener((position, selected) -> onCategorySelected(position, selected));

        BaseLoaderAdapter<CategoriaDespesa, FiltroDespesa> categoryAdapter = new CategoriaDespesaSpinnerAdapter(getActivity(),
                                                                                LoaderManager.getInstance(this), 3);

        categoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            // The profile's default category is selected if one exists; subcategory loading starts
            // after that so its filter sees the final category.
            @Override
            public void onDataLoaded() {

                //Categoria padrão do perfil atual.
                CategoriasDespesa despesaDAL = new CategoriasDespesa();

                CategoriaDespesa padrao = despesaDAL.findCategoriaByProfile(ProfileManager.getInstance().getProfileId());
                despesaDAL.release();

                if(padrao != null){

                    categorySpinner.selectItem(padrao);
                }

                // subcategoryAdapter is read from the field when this callback runs, not when it
                // is registered.
                subcategoryAdapter.startLoading();
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {

                FiltroDespesa filtro = new FiltroDespesa();
                filtro.setShowPaid(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        categorySpinner.setAdapter(categoryAdapter);

        categoryAdapter.startLoading();

        subcategorySpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerSubcategorias));

        subcategoryAdapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(),
                                                    LoaderManager.getInstance(this), 4);

        subcategoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            // Picks the subcategory with the highest rate in the selected category, or falls back
            // to the first entry.
            @Override
            public void onDataLoaded() {

                //Subcategoria será padrão a maior taxa da maior categoria.
                SubcategoriasDespesas subDAL = new SubcategoriasDespesas();
                SubcategoriaDespesa padrao = subDAL.findMaxRate(categorySpinner.getSelectedItem().getId());
                subDAL.dispose();

                if(padrao != null){

                    subcategorySpinner.selectItem(padrao);
                }else{

                    subcategorySpinner.setSelectionPosition(0, false);
                }
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {

                FiltroDespesa filtro = new FiltroDespesa();
                // Restricts subcategories to the selected category's id.
                filtro.setMonthFilter(categorySpinner.getSelectedItem().getId());
                filtro.setShowPaid(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        subcategorySpinner.setAdapter(subcategoryAdapter);
    }

    /**
     * Builds the result before the base decides on the positive button: account, category,
     * subcategory and card go into a bundle under fixed keys that the receiver reads.
     */
    @Override
    public boolean isPositiveBlocked() {

        Bundle data = new Bundle();
        data.putSerializable("conta", this.accountSpinner.getSelectedItem());
        data.putSerializable("categoria", this.categorySpinner.getSelectedItem());
        data.putSerializable("subcat", this.subcategorySpinner.getSelectedItem());

        // The chosen invoice date is written onto the card so the receiver gets the month to
        // charge; with no card, null is stored under "cartao".
        if(selectedCard != null)
            this.selectedCard.setDataFaturaAtual(this.selectedDate.toDate());

        data.putSerializable("cartao", selectedCard);

        this.getArguments().putBundle("result_receiver_data_key", data);

        return super.isPositiveBlocked();
    }
}
