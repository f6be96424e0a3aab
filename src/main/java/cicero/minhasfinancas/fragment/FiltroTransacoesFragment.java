/*
 * Fills three filter spinners (accounts, categories and subcategories) from loader-backed adapters
 * and keeps them in step. setupSpinners runs once the views are bound. It wraps each spinner in a
 * SpinnerManager, builds the account adapter and two category/subcategory adapter pairs, and
 * attaches the pair chosen by getFilterMode. Choosing a category, or a finished category load that
 * leaves a selection, restarts the subcategory adapter of the same kind, whose filter reads the
 * selected category's id. A local broadcast receiver, registered from onCreate until onDestroy,
 * reloads the account list when either of two transaction actions arrives.
 */
package cicero.minhasfinancas.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.util.SpinnerManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class FiltroTransacoesFragment extends BaseMenuFragment {

	/**
	 * These are assigned just before setupSpinners runs and cleared again when the view is
	 * destroyed, so they are null outside the view's lifetime.
	 */
	@ViewById Spinner spinnerContas;
	@ViewById Spinner spinnerCategoria;
	@ViewById Spinner spinnerSubcategoria;

	/**
	 * Each manager wraps one spinner; categoryManager and subcategoryManager receive either the
	 * expense or the income adapters, depending on getFilterMode.
	 */
	private SpinnerManager<Conta> accountManager;
	private SpinnerManager<CategoriaBase> categoryManager;
	private SpinnerManager<CategoriaBase> subcategoryManager;

	/**
	 * Stays null until setupSpinners runs, which is why the broadcast receiver checks it before
	 * reloading.
	 */
	private ContaSpinnerAdaper accountAdapter;
	private CategoriaDespesaSpinnerAdapter expenseCategoryAdapter;
	private SubcategoriaDespesaSpinnerAdapter expenseSubcategoryAdapter;
	/**
	 * The income adapters are built and given callbacks even in expense mode, but they are
	 * attached to the spinners only when getFilterMode returns something other than 0.
	 */
	private CategoriaReceitaSpinnerAdapter incomeCategoryAdapter;
	private SubcategoriaReceitaSpinnerAdapter incomeSubcategoryAdapter;
	private BroadcastReceiver broadcastReceiver;

	// 0 = despesas, outro valor = receitas
	private int filterMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the accounts are reloaded here; the category and subcategory spinners are not
		// refreshed by these broadcasts, and a broadcast that arrives before setupSpinners is
		// ignored.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(accountAdapter != null)
					accountAdapter.restartLoading();
			}
		};

		// Keeps whatever actions createIntentFilter already holds and adds the two transaction
		// actions, so saving or deleting a transaction reaches the receiver.
		IntentFilter filter = createIntentFilter();
		filter.addAction("BROADCAST_TRANSACAO_SALVA");
		filter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");

		// Registered with the activity's local broadcast manager, a process-wide singleton;
		// onDestroy must unregister this same receiver instance or the manager keeps holding it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@AfterViews
	void setupSpinners() {
		// ----------------------------------------------- Filtro por conta
		accountManager = new SpinnerManager<>(spinnerContas);
		// Loader id 5; the category adapters use ids 1 to 4, and the ids must stay distinct so
		// each adapter keeps its own loader in this fragment's LoaderManager.
		accountAdapter = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 5);
		accountAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
			@Override
			public void onDataLoaded() { }

			@Override
			public void onLoaderReset() { }

			@NonNull
			@Override
			public FiltroConta getFilter() {
				FiltroConta filtro = new FiltroConta();
				// Accounts are filtered from today's date onward, with favourites and canceled
				// entries included.
				filtro.setStartDate(App.getInstance().getToday().toDate());
				filtro.setShowFavorites(true);
				filtro.setShowCanceled(true);

				return filtro;
			}
		});
		accountManager.setAdapter(accountAdapter);
		// The account list loads at once, independently of the category-to-subcategory chain
		// below.
		accountAdapter.startLoading();

		// ----------------------------------------------- Filtro por categoria / subcategoria
		categoryManager = new SpinnerManager<>(spinnerCategoria);
		subcategoryManager = new SpinnerManager<>(spinnerSubcategoria);
		// Chooses by the runtime type of the selected item, not by filterMode: a CategoriaDespesa
		// reloads the expense subcategories, and any other item reloads the income ones.
		categoryManager.setListener(new SpinnerManager.OnItemSelectedListener<CategoriaBase>() {
			@Override
			public void onItemChosen(int position, CategoriaBase item) {
				if(item instanceof CategoriaDespesa)
					expenseSubcategoryAdapter.restartLoading();
				else
					incomeSubcategoryAdapter.restartLoading();
			}
		});

		expenseCategoryAdapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
		expenseSubcategoryAdapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 2);

		incomeCategoryAdapter = new CategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 3);
		incomeSubcategoryAdapter = new SubcategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 4);

		expenseCategoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
			// After categories load, the subcategories reload only when the spinner has a
			// selection, because the subcategory filter dereferences the selected item; an empty
			// category list leaves the subcategories as they are.
			@Override
			public void onDataLoaded() {
				if(categoryManager.getSelectedItem() != null)
					expenseSubcategoryAdapter.restartLoading();
			}

			@Override
			public void onLoaderReset() { }

			@NonNull
			@Override
			public FiltroDespesa getFilter() {
				FiltroDespesa filtro = new FiltroDespesa();
				filtro.setShowCanceled(true);

				return filtro;
			}
		});
		expenseSubcategoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
			@Override
			public void onDataLoaded() { }

			@Override
			public void onLoaderReset() { }

			@NonNull
			@Override
			public FiltroDespesa getFilter() {
				FiltroDespesa filtro = new FiltroDespesa();
				// Reads the spinner's current selection; this runs only after a category load has
				// finished with a selection, so a selection exists.
				filtro.setMonthFilter(categoryManager.getSelectedItem().getId());
				filtro.setShowCanceled(true);

				return filtro;
			}
		});
		// Mirrors the expense category callbacks for income categories, including the selection
		// check before reloading subcategories.
		incomeCategoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
			@Override
			public void onDataLoaded() {
				if(categoryManager.getSelectedItem() != null)
					incomeSubcategoryAdapter.restartLoading();
			}

			@Override
			public void onLoaderReset() { }

			@NonNull
			@Override
			public FiltroReceita getFilter() {
				FiltroReceita filtro = new FiltroReceita();
				filtro.setShowCanceled(true);

				return filtro;
			}
		});
		incomeSubcategoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
			@Override
			public void onDataLoaded() { }

			@Override
			public void onLoaderReset() { }

			@NonNull
			@Override
			public FiltroReceita getFilter() {
				FiltroReceita filtro = new FiltroReceita();
				// Like the expense subcategory filter, this dereferences the selected category, so
				// it must run only while a category is selected.
				filtro.setMonthFilter(categoryManager.getSelectedItem().getId());
				filtro.setShowCanceled(true);

				return filtro;
			}
		});

		// Only the chosen pair is attached and loaded; restarting the category adapter starts the
		// chain whose onDataLoaded then reloads the matching subcategories.
		if(getFilterMode() == 0) {
			categoryManager.setAdapter(expenseCategoryAdapter);
			subcategoryManager.setAdapter(expenseSubcategoryAdapter);

			expenseCategoryAdapter.restartLoading();
		} else {
			categoryManager.setAdapter(incomeCategoryAdapter);
			subcategoryManager.setAdapter(incomeSubcategoryAdapter);

			incomeCategoryAdapter.restartLoading();
		}
	}

	/**
	 * Public and overridable; filterMode is never changed in this class, so the expense branch is
	 * taken unless a subclass returns another value.
	 */
	public int getFilterMode() {
		return filterMode;
	}
}
