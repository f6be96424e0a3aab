/*
 * Runs a form that creates or edits an income subcategory under a parent income category.
 * readCategoryArguments sets the mode and either reloads the parent of an existing subcategory or
 * builds a new one that inherits the parent's profile and colour. bindCategory shows a fixed
 * parent row when editing and a loader-filled spinner when creating. isPositiveBlocked checks the
 * cleaned name within the parent, offers to restore an archived subcategory with that name, or
 * saves through saveSubcategoria, which puts the result under "subcat" in the arguments' bundle.
 */
package cicero.minhasfinancas.dialog.categoria;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.row.CategoriaReceitaSpinnerRowView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;

public class DialogNovaSubcategoriaReceita extends DialogCategoriaBase
{
	/**
	 * The parent category. It is reloaded from storage in edit mode, and in create mode it comes
	 * from "cat" or from the spinner. isPositiveBlocked reads its id, so it must be set by confirm
	 * time.
	 */
	private CategoriaReceita categoria;
	/**
	 * Never null once readCategoryArguments has run, and the colour and icon callbacks write into
	 * it.
	 */
	private SubcategoriaReceita subcategoria;
	/**
	 * Only created in create mode.
	 */
	private SpinnerManager<CategoriaReceita> categoriaSpinner;

	public static DialogNovaSubcategoriaReceita newInstance(CategoriaReceita categoria, SubcategoriaReceita subcategoria,	ResultReceiverIon responder)
	{
		Bundle args = createArguments(subcategoria != null ?
						R.string.editar_categoria :
						R.string.nova_categoria,
				-1,
				R.layout.dialog_nova_subcategoria_receita,
				R.string.btn_save,
				R.string.btn_cancel,
				responder);

		if (categoria != null) {
			args.putSerializable("cat", categoria);
		}

		// "sub" is stored even when "cat" is too, but readCategoryArguments ignores "sub" whenever
		// "cat" exists.
		if (subcategoria != null) {
			args.putSerializable("sub", subcategoria);
		}

		DialogNovaSubcategoriaReceita dialog = new DialogNovaSubcategoriaReceita();
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Passing no parent makes readCategoryArguments load it from the subcategory's idCategoria.
	 */
	public static DialogNovaSubcategoriaReceita newInstanceForEdit(SubcategoriaReceita subcategoria, ResultReceiverIon responder)
	{
		return newInstance(null, subcategoria, responder);
	}

	@Override
    protected void readCategoryArguments()
    {
		super.readCategoryArguments();
    	
    	// Having both keys therefore means create mode under the given parent.
    	if (getArguments().containsKey("cat")) {
    		categoria = (CategoriaReceita)getArguments().get("cat");
    	}
    	else if (getArguments().containsKey("sub")) {
    		subcategoria = (SubcategoriaReceita)getArguments().get("sub");
    	}

		if (subcategoria != null) {
			editing = true;

			// The edited subcategory's parent is fetched by id, and the repository is disposed
			// straight away.
			CategoriasReceita categoriasReceita = new CategoriasReceita();
			categoria = categoriasReceita.findById(subcategoria.getIdCategoria());
			categoriasReceita.dispose();
		} else {
			subcategoria = new SubcategoriaReceita();

			// A new subcategory copies the preset parent's profile and colour. With no parent it
			// falls back to the current profile and cyan_600.
			if (categoria != null) {
				subcategoria.setProfileId(categoria.getProfileId());
				subcategoria.setCor(categoria.getCor());
			} else {
				subcategoria.setProfileId(ProfileManager.getInstance().getProfileId());

				subcategoria.setCor(getResources().getColor(R.color.cyan_600));
			}
		}
	}

	@Override
	protected void bindCategory()
    {
		CategoriaReceitaSpinnerRowView row = (CategoriaReceitaSpinnerRowView) findCustomView(R.id.categoriaSubcategoria);
		// Editing locks the parent by showing it as a row and hiding the spinner. Creating hides
		// the row and fills the spinner instead.
		if (editing) {
			getColorButton().setColor(subcategoria.getCor());

			getNameField().setText(subcategoria.getNome());
			// The name cannot be edited when isCategoriaOutros is true.
			getNameField().setEnabled(!subcategoria.isCategoriaOutros());

			row.bind(categoria, 0, false);
			findCustomView(R.id.spinnerCategorias).setVisibility(View.GONE);
		} else {
			// In create mode the colour comes from the new subcategory, which took it from the
			// parent when one was passed in, or from the default colour otherwise.
			getColorButton().setColor(subcategoria.getCor());

			row.setVisibility(View.GONE);

			categoriaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCategorias));
			categoriaSpinner.setListener(this::onCategoriaSelected);

			// The adapter fills the spinner from this fragment's LoaderManager, and its filter
			// turns on modoSelecao.
			BaseLoaderAdapter<CategoriaReceita, FiltroReceita> adapter = new CategoriaReceitaSpinnerAdapter(getActivity(),
					LoaderManager.getInstance(this), 1);
			adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>()
			{
				@Override
				public void onDataLoaded()
				{
					// Once data arrives, a preset parent is preselected. The spinner is disabled
					// only when editing, which is false in this branch.
					if (categoria != null) {
						categoriaSpinner.selectItem(categoria);
						categoriaSpinner.getSpinner().setEnabled(!editing);
					}
				}

				@NonNull
				@Override
				public FiltroReceita getFilter()
				{
					FiltroReceita filter = new FiltroReceita();
					filter.setModoSelecao(true);
					return filter;
				}

				@Override
				public void onLoaderReset()
				{

				}
			});

			categoriaSpinner.setAdapter(adapter);
			// Started after setAdapter so the loaded rows land in an attached spinner.
			adapter.startLoading();
		}

		getIconView().setColor(subcategoria.getCor());
		applyIcon(subcategoria.getIconId());
	}

	@Override
	protected void onColorChanged(int color)
	{
		subcategoria.setCor(color);
	}

	@Override
	protected void onIconChanged(Icon icon, int iconId)
	{
		subcategoria.setIconId(iconId);
	}

	/**
	 * The chosen parent's colour is copied only while no name has been typed. For example,
	 * choosing a green parent on an empty form turns the button, icon and stored colour green,
	 * while later choices leave the colour alone.
	 */
	private void onCategoriaSelected(int pos, CategoriaReceita item)
	{
		categoria = item;

		if (getNameField().getText().toString().isEmpty()) {
			getColorButton().setColor(categoria.getCor());

			getIconView().setColor(categoria.getCor());

			subcategoria.setCor(categoria.getCor());
		}
	}

	@Override
    public boolean isPositiveBlocked()
    {
		// Trims the name, passes it through DataParameter.stripQuotes and writes it back before
		// checking it.
		getNameField().setText(DataParameter.stripQuotes(getNameField().getText().toString().trim()));
		String nome = getNameField().getText().toString();
    	if (getNameField().getText().toString().equals("")) {
    		getNameField().setError(getString(R.string.obrigatorio));
    		return true;
    	} else {
    		SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();
    	
	    	// The uniqueness check is scoped to the parent's id. Edits that keep the original name
	    	// skip it, so a record never matches itself.
	    	if ((editing && !subcategoria.getNome().equals(nome) && subcategorias.nameExists(nome, categoria.getId())) ||
	    		(!editing && subcategorias.nameExists(nome, categoria.getId())))
	    	{
				// An archived match leads to a restore prompt rather than an inline error. Cancel
				// on the prompt then shows the inline error.
				if (subcategorias.deletedNameExists(categoria.getId(), nome)) {
					String sub = getString(R.string.subcategoria).toLowerCase();
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
					builder.setTitle(getString(R.string.restaurar_categoria, sub));
					builder.setMessage(getString(R.string.mensagem_categoria_arquivada, sub));
					builder.setPositiveButton(R.string.restaurar, (dialog, which) -> restoreSubcategoria(nome, dialog, which));
					builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> showNameTakenError(dialog, which));
					builder.show();
					return true;
				} else {
					// An active match selects the whole name so typing replaces it.
					subcategorias.dispose();
					getNameField().selectAll();
					getNameField().setError(getString(R.string.categoria_existente));

					return true;
				}
	    	} else {
	    		subcategorias.dispose();

				subcategoria.setNome(StringUtils.capitalize(getNameField().getText().toString()));
				// The parent id is set at confirm time, so the current spinner choice wins for new
				// subcategories.
				subcategoria.setIdCategoria(categoria.getId());

				saveSubcategoria(subcategoria);
	    	}
    	}

		// After a save attempt, including one that failed and showed an error, the result comes
		// from the base class.
		return super.isPositiveBlocked();
    }

	private void restoreSubcategoria(String nome, DialogInterface dialog, int which)
	{
		SubcategoriasReceitas repo = new SubcategoriasReceitas();
		try {
			// Looks up the archived subcategory by name under the current parent and restores it.
			// Exceptions only go to Crashlytics, and the form still closes without saving the
			// typed data.
			SubcategoriaReceita subcategoria = repo.findByName(categoria.getId(), nome);
			repo.restoreSubcategoria(categoria.getId(), subcategoria.getId());
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			repo.dispose();
		}

		dismiss();
	}

	private void showNameTakenError(DialogInterface dialog, int which)
	{
		getNameField().setError(getString(R.string.categoria_existente));
	}

	/**
	 * Chooses insert or update from editing, shows a success toast, and stores the entity in the
	 * arguments. Errors are shown in a dialog, and the repository is always disposed.
	 */
	private void saveSubcategoria(SubcategoriaReceita subcategoria)
	{
		SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();

		try {
			if (!editing) {
				subcategorias.insertSubcategoria(subcategoria);
			} else {
				subcategorias.updateSubcategoria(subcategoria);
			}

			MFToast toast = new MFToast(getActivity(), MFToast.toastDuration);
			toast.setMessage(getString(R.string.subcategoria_salva_com_sucesso));
			toast.show();

			// Keeps any result bundle that is already present, so only "subcat" is added or
			// replaced.
			Bundle dialogBundle = getArguments().getBundle("result_receiver_data_key");
			if (dialogBundle == null) {
				dialogBundle = new Bundle();
			}

			dialogBundle.putSerializable("subcat", subcategoria);
			getArguments().putBundle("result_receiver_data_key", dialogBundle);
		} catch (Exception e) {
			AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
		} finally {
			subcategorias.dispose();
		}
	}
}
