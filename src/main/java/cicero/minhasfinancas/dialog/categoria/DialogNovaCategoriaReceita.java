/*
 * Runs a form that creates or edits an income category and saves it. newInstance puts the optional
 * category and the profile id into the arguments. readCategoryArguments reads them back,
 * bindCategory fills the widgets, and the colour and icon callbacks write straight into the held
 * category. On confirm, isPositiveBlocked cleans and checks the name, offers to restore an
 * archived category with the same name, and otherwise calls saveCategoria, which also gives each
 * new category an "outros" subcategory.
 */
package cicero.minhasfinancas.dialog.categoria;

import android.content.DialogInterface;
import android.os.Bundle;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;

public class DialogNovaCategoriaReceita extends DialogCategoriaBase
{
	/**
	 * The entity being edited. It comes from the "cat" argument in edit mode or is created in
	 * bindCategory, so the colour and icon callbacks need bindCategory to have run first.
	 */
	private CategoriaReceita categoria;
	/**
	 * Profile that new categories are tied to and that scopes every name lookup.
	 */
	private int profileId;

	public static DialogNovaCategoriaReceita newInstance(int profileId, CategoriaReceita categoria, ResultReceiverIon responder)
	{
		Bundle args = createArguments(categoria != null ?
						R.string.editar_categoria :
						R.string.nova_categoria,
				-1,
				R.layout.dialog_nova_categoria_receita,
				R.string.btn_save,
				R.string.btn_cancel,
				responder);

		// The "cat" key is only written for an existing category, and its presence is what turns
		// on edit mode.
		if (categoria != null) {
			args.putSerializable("cat", categoria);
		}

		args.putInt("profileId", profileId);

		DialogNovaCategoriaReceita dialog = new DialogNovaCategoriaReceita();
		dialog.setArguments(args);

		return dialog;
	}
	
	@Override
    protected void readCategoryArguments()
    {
		super.readCategoryArguments();
    	
    	if (getArguments().containsKey("cat")) {
    		categoria = (CategoriaReceita)getArguments().get("cat");
	    	editing = true;
    	}

		profileId = getArguments().getInt("profileId");
    }

	@Override
	protected void bindCategory()
    {
		// A non-null category here means edit mode. The name field is disabled when
		// isCategoriaOutros is true, so that category keeps its name.
		if (categoria != null) {
			getNameField().setText(categoria.getNome());
			getNameField().setEnabled(!categoria.isCategoriaOutros());
		} else {
			// In create mode the category starts blank, tied to this profile, with cyan_600 as its
			// colour.
			categoria = new CategoriaReceita();
			categoria.setProfileId(profileId);

			categoria.setCor(getResources().getColor(R.color.cyan_600));
		}

		getColorButton().setColor(categoria.getCor());

		getIconView().setColor(categoria.getCor());
		applyIcon(categoria.getIconId());

		// The checkbox is the inverse of the stored flag, so checked means the category is not
		// excluded from the top categories.
		getSummaryCheckBox().setChecked(!categoria.isNaoConsiderarTopCategorias());
	}

	@Override
	protected void onColorChanged(int color)
	{
		categoria.setCor(color);
	}

	@Override
	protected void onIconChanged(Icon icon, int iconId)
	{
		categoria.setIconId(iconId);
	}

	@Override
	public boolean isPositiveBlocked()
	{
		// The field is rewritten with the trimmed name, after DataParameter.stripQuotes, so the
		// text on screen is exactly what gets checked and saved.
		getNameField().setText(DataParameter.stripQuotes(getNameField().getText().toString().trim()));
		String nome = getNameField().getText().toString();
		if (getNameField().getText().toString().equals("")) {
			getNameField().setError(getString(R.string.obrigatorio));
			return true;
		} else {
			CategoriasReceita categorias = new CategoriasReceita();

			// The lookup is skipped when editing keeps the same name, so a category never clashes
			// with itself. For example, editing "Salário" and leaving it as "Salário" makes both
			// clauses false.
			if ((editing && !categoria.getNome().equals(nome) && categorias.hasCategoryNamed(profileId, nome)) ||
					(!editing && categorias.hasCategoryNamed(profileId, nome)))
			{
				// todo testar com categoria arquivada
				if (categorias.isDeletedNamed(profileId, nome)) {
					// A clash with an archived category opens a second dialog. Restore revives the
					// archived row and Cancel shows the name-taken error, and either way this form
					// stays open.
					String category = getString(R.string.categoria).toLowerCase();
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
					builder.setTitle(getString(R.string.restaurar_categoria, category));
					builder.setMessage(getString(R.string.mensagem_categoria_arquivada, category));
					builder.setPositiveButton(R.string.restaurar, (dialog, which) -> restoreCategoria(nome, dialog, which));
					builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> showNameTakenError(dialog, which));
					builder.show();
					return true;
				} else {
					categorias.dispose();
					getNameField().selectAll();
					getNameField().setError(getString(R.string.categoria_existente));
					return true;
				}
			} else {
				categorias.dispose();

				// Only the first character is upper-cased, so "aLUGUEL" becomes "ALUGUEL". The
				// empty case has already returned, so charAt(0) always finds a character.
				StringBuilder builder = new StringBuilder();
				char firstChar = getNameField().getText().toString().charAt(0);
				String capitalized = Character.toString(firstChar).toUpperCase();
				builder.append(capitalized);
				for (int i = 1; i < nome.length(); i++)
					builder.append(nome.charAt(i));

				categoria.setNome(builder.toString());

				saveCategoria(categoria);
			}
		}

		return super.isPositiveBlocked();
	}

	private void showNameTakenError(DialogInterface dialog, int which)
	{
		getNameField().setError(getString(R.string.categoria_existente));
	}

	/**
	 * Restores the archived category found by name in this profile and closes the form without
	 * saving what was typed. Failures only go to Crashlytics, and the dialog still closes.
	 */
	private void restoreCategoria(String nome, DialogInterface dialog, int which)
	{
		CategoriasReceita repo = new CategoriasReceita();
		try {
			CategoriaReceita categoria = repo.findByName(profileId, nome);
			repo.restore(categoria.getId());
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			repo.dispose();
		}

		dismiss();
	}

	/**
	 * Inserts or updates depending on editing. Any exception is shown in an error dialog, and the
	 * repository is disposed in every case.
	 */
	private void saveCategoria(CategoriaReceita categoria)
	{
		// todo testar o retorno em todos os tipos de dialog de novas subcategorias e categorias
		CategoriasReceita categorias = new CategoriasReceita();

		try {
			this.categoria.setNaoConsiderarTopCategorias(!getSummaryCheckBox().isChecked());

			if (!editing) {
				categorias.insert(categoria);

				// The grey "outros" subcategory is linked through categoria.getId(), which is read
				// after the insert.
				SubcategoriaReceita subcategoria = new SubcategoriaReceita();
				subcategoria.setIdCategoria(categoria.getId());
				subcategoria.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
				subcategoria.setNome(getString(R.string.outros));
				subcategoria.setProfileId(profileId);

				SubcategoriasReceitas subcategorias = new SubcategoriasReceitas();
				subcategorias.insertSubcategoria(subcategoria);
				subcategorias.dispose();
			} else {
				categorias.update(categoria);
			}

			MFToast toast = new MFToast(getActivity(), MFToast.toastDuration);
			toast.setMessage(getString(R.string.categoria_salva));
			toast.show();

			// Reuses any result bundle already in the arguments and adds the saved category under
			// "categoria".
			Bundle dialogBundle = getArguments().getBundle("result_receiver_data_key");
			if (dialogBundle == null) {
				dialogBundle = new Bundle();
			}

			dialogBundle.putSerializable("categoria", categoria);
			getArguments().putBundle("result_receiver_data_key", dialogBundle);
		} catch (Exception e) {
			AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
		} finally {
			categorias.dispose();
		}
	}
}
