/*
 * Lets the user choose an account, an expense category, a subcategory and, optionally, a credit
 * card, and preselects each one from saved preferences or from a lookup. Each spinner is fed by
 * its own loader-backed adapter, using loader ids 0, 1, 2 and 4. The category load starts the
 * subcategory load, and each category change restarts it, because the subcategory filter and its
 * fallback read the selected category. A card with a linked account locks the account spinner on
 * that account, and unchecking the card box unlocks it. When the positive button is checked, the
 * selections are written into the argument bundle before the base class decides.
 */
package cicero.minhasfinancas.dialog.selecao;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoCreditoAdaperSpinner;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.bll.CategoriasDespesa;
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;

/**
 * Dialog que configura o modo viagem, retornando a conta, a categoria, a subcategoria e o cartão (opcional)
 * selecionados.
 */
public class DialogModoViagemCategoriasFragment extends BottomSheetDialogFragmentBase {

    private SpinnerManager<Conta> contaSpinner;
    private SpinnerManager<CategoriaDespesa> categoriaSpinner;
    private SpinnerManager<SubcategoriaDespesa> subcategoriaSpinner;
    /**
     * Kept as a field so the category load callback and the category selection listener can start
     * or restart the subcategory load.
     */
    private SubcategoriaDespesaSpinnerAdapter subcategoriaAdapter;
    private SpinnerManager<CartaoCredito> cartaoSpinner;
    /**
     * Kept as a field so the card load callback can read its item count.
     */
    private CartaoCreditoAdaperSpinner cartaoAdapter;
    /**
     * Assigned near the end of onCustomViewReady, after the card load has started; the card
     * callback hides it when there are no cards.
     */
    private CheckBox checkAssociarCartao;

    /**
     * When checked, the card section is shown with a fade-in, and the account is locked only if
     * the spinner is still enabled and the selected card has an account id. A Conta carrying just
     * that id is passed to selectItem. When unchecked, the account spinner is always re-enabled
     * and the card section is removed from the layout.
     */
    private void onAssociarCartaoChanged(View contentCartao, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            contentCartao.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(contentCartao);
            if (contaSpinner.getSpinner().isEnabled()
                    && cartaoSpinner.getSelectedItem() != null
                    && cartaoSpinner.getSelectedItem().getIdConta() != null) {
                contaSpinner.getSpinner().setEnabled(false);
                Conta conta = new Conta();
                conta.setId(cartaoSpinner.getSelectedItem().getIdConta());
                contaSpinner.selectItem(conta);
            }
        } else {
            contaSpinner.getSpinner().setEnabled(true);
            contentCartao.setVisibility(View.GONE);
        }
    }

    public static DialogModoViagemCategoriasFragment newInstance(ResultReceiverIon receiverIon) {
        // The title, layout and button texts come from resources, and the receiver is passed to
        // the base class's argument builder.
        Bundle bundle = createArguments(R.string.configurar_modo_viagem,
                -1,
                R.layout.dialog_configurar_modo_viagem,
                R.string.btn_save,
                R.string.btn_cancel, receiverIon);

        DialogModoViagemCategoriasFragment fragment = new DialogModoViagemCategoriasFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both parameters are ignored. Restarting makes the subcategory adapter reload through its
     * getFilter, which reads whichever category is selected at that moment.
     */
    private void reloadSubcategorias(int i, CategoriaDespesa categoriaDespesa) {
        subcategoriaAdapter.restartLoading();
    }

    /**
     * Only a card whose account object is non-null locks the account spinner. A card without one
     * leaves the spinner's enabled state as it was, so an earlier lock is not undone here.
     */
    private void selectContaFromCartao(int i, CartaoCredito cartaoCredito) {
        if (cartaoCredito.getConta() != null) {
            contaSpinner.getSpinner().setEnabled(false);
            contaSpinner.selectItem(cartaoCredito.getConta());
        }
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        View txtAlertaNaoSomar = findCustomView(R.id.txtAlertaContaNaoSomar);
        txtAlertaNaoSomar.setVisibility(View.GONE);

        contaSpinner = new SpinnerManager<>(findCustomView(R.id.spinnerConta));
        // The warning text is visible exactly when the selected account has isSomar false.
        contaSpinner.setListener((pos, conta) -> txtAlertaNaoSomar.setVisibility(conta.isSomar() ? View.GONE : View.VISIBLE));
        final ContaSpinnerAdaper contaAdaper = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        contaSpinner.setAdapter(contaAdaper);
        contaAdaper.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {

            @Override
            public void onDataLoaded() {
                // A saved id of -1 means no preference. In that case the profile's default account
                // as of now is looked up, and the data access object is disposed right after the
                // lookup.
                long conta = Prefs.getLong("modo_viagem_conta", -1L);
                if (conta != -1) {
                    Conta c = new Conta();
                    c.setId(conta);
                    contaSpinner.selectItem(c);
                } else {
                    Contas contas = new Contas();
                    Conta c = contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), new Date());
                    contas.dispose();
                    contaSpinner.selectItem(c);
                }
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                // No criteria are set, so the filter places no restriction of its own.
                FiltroConta filtroConta = new FiltroConta();
                return filtroConta;
            }

            @Override
            public void onLoaderReset() {

            }
        });
        contaAdaper.startLoading();

        categoriaSpinner = new SpinnerManager<>(findCustomView(R.id.spinnerCategorias));
        // Any change of category triggers a subcategory reload.
        categoriaSpinner.setListener((i, c) -> reloadSubcategorias(i, c));
        final CategoriaDespesaSpinnerAdapter categoriasAdapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
        categoriasAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {

            @Override
            public void onDataLoaded() {
                // Same pattern as the account: use the saved id if there is one, otherwise the
                // profile's category. A null lookup result leaves the spinner on its default
                // selection.
                int categoria = Prefs.getInt("modo_viagem_cat", -1);
                if (categoria != -1) {
                    CategoriaDespesa cat = new CategoriaDespesa();
                    cat.setId(categoria);
                    categoriaSpinner.selectItem(cat);
                } else {
                    CategoriasDespesa catDespesas = new CategoriasDespesa();
                    CategoriaDespesa cat = catDespesas.findCategoriaByProfile(ProfileManager.getInstance().getProfileId());
                    catDespesas.disposeDataAccess();

                    if (cat != null) {
                        categoriaSpinner.selectItem(cat);
                    }
                }
                // Subcategories are loaded only from here, after a category has been chosen,
                // because their filter and the max-rate fallback both need the selected category.
                subcategoriaAdapter.startLoading();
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

        categoriaSpinner.setAdapter(categoriasAdapter);
        categoriasAdapter.startLoading();

        subcategoriaSpinner = new SpinnerManager<>(findCustomView(R.id.spinnerSubcategorias));
        // No startLoading call here; the first load is started by the category callback.
        subcategoriaAdapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 2);
        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {
                int subcategoria = Prefs.getInt("modo_viagem_subcat", -1);
                if (subcategoria != -1) {
                    SubcategoriaDespesa subcat = new SubcategoriaDespesa();
                    subcat.setId(subcategoria);
                    subcategoriaSpinner.selectItem(subcat);
                } else {
                    SubcategoriasDespesas desp = new SubcategoriasDespesas();
                    // The fallback asks for the subcategory found by findMaxRate for the selected
                    // category. If none is found, the first entry is selected.
                    SubcategoriaDespesa subcat = desp.findMaxRate(categoriaSpinner.getSelectedItem().getId());
                    desp.dispose();
                    if (subcat != null) {
                        subcategoriaSpinner.selectItem(subcat);
                    } else {
                        subcategoriaSpinner.setSelectionPosition(0, false);
                    }
                }
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                FiltroDespesa filtro = new FiltroDespesa();
                if (categoriaSpinner.getSelectedItem() != null) {
                    // The selected category's id is passed through setMonthFilter. Without a
                    // selection, only showPaid is set.
                    filtro.setMonthFilter(categoriaSpinner.getSelectedItem().getId());
                }
                filtro.setShowPaid(true);
                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });
        subcategoriaSpinner.setAdapter(subcategoriaAdapter);

        cartaoSpinner = new SpinnerManager<>(findCustomView(R.id.spinnerCartaoCredito));
        // Loader id 4 keeps this adapter's loader apart from ids 0, 1 and 2 used above.
        cartaoAdapter = new CartaoCreditoAdaperSpinner(getActivity(), LoaderManager.getInstance(this), 4);
        cartaoSpinner.setAdapter(cartaoAdapter);
        cartaoSpinner.setListener((index, item) -> selectContaFromCartao(index, item));
        cartaoAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito>() {
            @Override
            public void onDataLoaded() {
                // With no cards, the checkbox is hidden, so no card can be associated.
                if (cartaoAdapter.getCount() == 0) {
                    checkAssociarCartao.setVisibility(View.GONE);
                } else {
                    int cartao = Prefs.getInt("modo_viagem_cartao", -1);
                    if (cartao != -1) {
                        CartaoCredito cart = new CartaoCredito();
                        cart.setId(cartao);
                        cartaoSpinner.selectItem(cart);
                        // This repeats the lock in onAssociarCartaoChanged, so a restored card
                        // with a linked account also fixes the account selection.
                        if (cartaoSpinner.getSelectedItem().getIdConta() != null) {
                            contaSpinner.getSpinner().setEnabled(false);
                            Conta conta = new Conta();
                            conta.setId(cartaoSpinner.getSelectedItem().getIdConta());
                            contaSpinner.selectItem(conta);
                        }
                    }
                }
            }

            @NonNull
            @Override
            public FiltroCartaoCredito getFilter() {
                FiltroCartaoCredito filtro = new FiltroCartaoCredito();
                // The list is limited to the current month's range, excluding disabled cards, with
                // invoices turned off.
                filtro.setStartDate(DateUtils.startOfCurrentMonth());
                filtro.setEndDate(DateUtils.endOfCurrentMonth());
                filtro.setShowDisabled(false);
                filtro.setShowInvoices(false);
                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });
        cartaoAdapter.startLoading();

        View contentCartao = findCustomView(R.id.contentCartao);
        checkAssociarCartao = findCustomView(R.id.checkAssociarCartao);
        // The listener is set before setChecked, so restoring a saved card runs
        // onAssociarCartaoChanged. When nothing is saved, the box stays unchecked, no change event
        // fires, and the card section keeps its layout visibility.
        checkAssociarCartao.setOnCheckedChangeListener((buttonView, isChecked) -> onAssociarCartaoChanged(contentCartao, buttonView, isChecked));
        checkAssociarCartao.setChecked(Prefs.getInt("modo_viagem_cartao", -1) != -1);
    }

    @Override
    public boolean isPositiveBlocked() {
        // Any bundle already stored under this key is reused, so the four entries are added to
        // whatever it held. The card entry is null unless the box is checked.
        Bundle data = getArguments().getBundle("result_receiver_data_key");
        if (data == null) {
            data = new Bundle();
        }
        data.putSerializable("conta", contaSpinner.getSelectedItem());
        data.putSerializable("categoria", categoriaSpinner.getSelectedItem());
        data.putSerializable("subcat", subcategoriaSpinner.getSelectedItem());
        data.putSerializable("cartao", checkAssociarCartao.isChecked() ? cartaoSpinner.getSelectedItem() : null);
        getArguments().putBundle("result_receiver_data_key", data);
        // The outcome of the check itself is left to the base class.
        return super.isPositiveBlocked();
    }
}
