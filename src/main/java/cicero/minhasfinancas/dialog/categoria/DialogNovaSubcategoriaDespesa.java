/*
 * Runs a form that creates or edits an expense subcategory under a parent category.
 * readCategoryArguments decides the mode, loads the parent for an existing subcategory, and
 * otherwise prepares a new one. bindCategory shows either the fixed parent row or a spinner of
 * parent categories filled by a loader. Picking a parent can recolour the form. isPositiveBlocked
 * checks the cleaned name within the parent and then saves, or offers to restore an archived
 * subcategory with that name. The saved entity is left in the arguments' result bundle under
 * "subcat".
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
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.row.CategoriaDespesaSpinnerRowView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;

public class DialogNovaSubcategoriaDespesa extends DialogCategoriaBase
{
	/**
	 * The parent category. In edit mode it is reloaded from storage, and in create mode it comes
	 * from "cat" or from the spinner. Saving needs it to be set.
	 */
	private CategoriaDespesa categoria;
	/**
	 * Always non-null after readCategoryArguments, either the edited subcategory or a fresh one,
	 * so the callbacks can write into it directly.
	 */
	private SubcategoriaDespesa subcategoria;
	/**
	 * Created only in create mode, and is null while editing.
	 */
	private SpinnerManager<CategoriaDespesa> categoriaSpinner;

	public static DialogNovaSubcategoriaDespesa newInstance(CategoriaDespesa categoria,
			SubcategoriaDespesa subcategoria,
			ResultReceiverIon responder)
	{
		Bundle args = createArguments(subcategoria != null ?
						R.string.editar_categoria :
						R.string.nova_categoria,
				-1,
				R.layout.dialog_nova_subcategoria_despesa,
				R.string.btn_save,
				R.string.btn_cancel,
				responder);

		// Both keys are optional, but readCategoryArguments reads "sub" only when "cat" is absent.
		if (categoria != null) {
			args.putSerializable("cat", categoria);
		}

		if (subcategoria != null) {
			args.putSerializable("sub", subcategoria);
		}

		DialogNovaSubcategoriaDespesa dialog = new DialogNovaSubcategoriaDespesa();
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * With no parent passed, the parent is looked up from the subcategory's idCategoria.
	 */
	public static DialogNovaSubcategoriaDespesa newInstanceForEdit(SubcategoriaDespesa subcategoria, ResultReceiverIon responder)
	{
		return newInstance(null, subcategoria, responder);
	}
	
	@Override
    protected void readCategoryArguments()
    {
		super.readCategoryArguments();
    	
    	// If both "cat" and "sub" are present, only "cat" is read and the dialog opens in create
    	// mode.
    	if (getArguments().containsKey("cat")) {
    		categoria = (CategoriaDespesa)getArguments().get("cat");
    	}
    	else if (getArguments().containsKey("sub")) {
    		subcategoria = (SubcategoriaDespesa)getArguments().get("sub");
    	}

		if (subcategoria != null) {
			editing = true;

			// The parent is fetched by the subcategory's idCategoria, and the data access is
			// released right after.
			CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
			categoria = categoriasDespesa.findCategoriaById(subcategoria.getIdCategoria());
			categoriasDespesa.disposeDataAccess();
		} else {
			subcategoria = new SubcategoriaDespesa();

			// A new subcategory takes its profile and colour from a preset parent. Without one it
			// uses the current profile and cyan_600.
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
		CategoriaDespesaSpinnerRowView row = (CategoriaDespesaSpinnerRowView) findCustomView(R.id.categoriaSubcategoria);
		// Edit mode shows the parent as a fixed row and hides the spinner, so the parent cannot
		// change. Create mode does the reverse.
		if (editing) {
			getColorButton().setColor(subcategoria.getCor());

			getNameField().setText(subcategoria.getNome());

			// Disabled when isCategoriaOutros is true, so that subcategory keeps its name.
			getNameField().setEnabled(!subcategoria.isCategoriaOutros());

			row.bind(categoria, 0, false);
			findCustomView(R.id.spinnerCategorias).setVisibility(View.GONE);
		} else {
			// The colour comes from subcategoria, which readCategoryArguments took from the parent
			// or set to a default when no parent was given.
			getColorButton().setColor(subcategoria.getCor());

			row.setVisibility(View.GONE);

			categoriaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCategorias));
			categoriaSpinner.setListener(this::onCategoriaSelected);

			// The spinner adapter loads the parent categories through this fragment's
			// LoaderManager. Its filter turns on modoSelecao.
			BaseLoaderAdapter<CategoriaDespesa, FiltroDespesa> adapter = new CategoriaDespesaSpinnerAdapter(getActivity(),
					LoaderManager.getInstance(this), 1);
			adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>()
			{
				@Override
				public void onDataLoaded()
				{
					// This runs once the loader has data, and it preselects a preset parent. Here
					// editing is false, so the spinner stays enabled and the user can still pick
					// another parent.
					if (categoria != null) {
						categoriaSpinner.selectItem(categoria);
						categoriaSpinner.getSpinner().setEnabled(!editing);
					}
				}

				@NonNull
				@Override
				public FiltroDespesa getFilter()
				{
					FiltroDespesa filter = new FiltroDespesa();
					filter.setModoSelecao(true);
					return filter;
				}

				@Override
				public void onLoaderReset()
				{

				}
			});

			categoriaSpinner.setAdapter(adapter);
			// Loading starts only after the adapter is attached, so onDataLoaded can select into a
			// ready spinner.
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
	 * The colour follows the chosen parent only while the name is empty. For example, choosing a
	 * blue parent before typing makes the button, icon and subcategory blue, but after a name is
	 * typed a new choice changes only the parent.
	 */
	private void onCategoriaSelected(int pos, CategoriaDespesa item)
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
		// The field is rewritten with the trimmed name, after DataParameter.stripQuotes, before
		// any check.
		getNameField().setText(DataParameter.stripQuotes(getNameField().getText().toString().trim()));
		String nome = getNameField().getText().toString();
    	if (getNameField().getText().toString().equals("")) {
    		getNameField().setError(getString(R.string.obrigatorio));
    		return true;
    	} else {
    		SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
    	
	    	// Names must be unique within the parent category. An edit that keeps the same name
	    	// skips the lookup, so the subcategory does not clash with itself.
	    	if ((editing && !subcategoria.getNome().equals(nome) && subcategorias.existsNome(nome, categoria.getId())) ||
	    		(!editing && subcategorias.existsNome(nome, categoria.getId())))
	    	{
				// An archived match opens a restore prompt. Restore revives it and closes the
				// form, while Cancel shows the name-taken error.
				if (subcategorias.existsDeletedWithName(categoria.getId(), nome)) {
					String sub = getString(R.string.subcategoria).toLowerCase();
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
					builder.setTitle(getString(R.string.restaurar_categoria, sub));
					builder.setMessage(getString(R.string.mensagem_categoria_arquivada, sub));
					builder.setPositiveButton(R.string.restaurar, (dialog, which) -> restoreSubcategoria(nome, dialog, which));
					builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> showNameTakenError(dialog, which));
					builder.show();
					return true;
				} else {
					subcategorias.dispose();
					getNameField().selectAll();
					getNameField().setError(getString(R.string.categoria_existente));

					return true;
				}
	    	} else {
	    		subcategorias.dispose();

				subcategoria.setNome(StringUtils.capitalize(getNameField().getText().toString()));
				// Linking to the current parent here means the spinner choice made at confirm time
				// decides where a new subcategory is saved.
				subcategoria.setIdCategoria(categoria.getId());

				saveSubcategoria(subcategoria);
	    	}
    	}

		// Reached after a save attempt, including one that showed an error, so the final result
		// comes from the base class.
		return super.isPositiveBlocked();
    }

	private void restoreSubcategoria(String nome, DialogInterface dialog, int which)
	{
		// Restores through the expense subcategory repository, looking the archived row up by
		// name under the selected parent category.
		SubcategoriasDespesas repo = new SubcategoriasDespesas();
		try {
			// Finds the archived row under the current parent and restores it. Failures are only
			// sent to Crashlytics, and the form closes either way without saving what was typed.
			SubcategoriaDespesa subcategoria = repo.findByNome(categoria.getId(), nome);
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
	 * Inserts or updates depending on editing and shows a toast. Any exception becomes an error
	 * dialog, and the repository is disposed in every case.
	 */
	private void saveSubcategoria(SubcategoriaDespesa subcategoria)
	{
		SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();

		try {
			if (!editing) {
				subcategorias.insertSubcategoria(subcategoria);
			} else {
				subcategorias.updateSubcategoria(subcategoria);
			}

			MFToast toast = new MFToast(getActivity(), MFToast.toastDuration);
			toast.setMessage(getString(R.string.subcategoria_salva_com_sucesso));
			toast.show();

			// Reuses any result bundle already in the arguments, so entries placed there earlier
			// are kept beside "subcat".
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
