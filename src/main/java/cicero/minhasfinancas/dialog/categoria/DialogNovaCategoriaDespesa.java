/*
 * Creates or edits an expense category for one profile, with the same argument and binding flow as
 * the account category dialog. Inserting a new category also inserts an "outros" subcategory for
 * it. When the chosen name belongs to an archived category, a prompt offers to restore it.
 * Restoring persists the found category and closes the dialog, while cancelling marks the name as
 * a duplicate. A successful save stores the category under "categoria" in the result bundle.
 */
package cicero.minhasfinancas.dialog.categoria;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;

public class DialogNovaCategoriaDespesa extends DialogCategoriaBase {

    private CategoriaDespesa expenseCategory;
    private int profileId;

    /**
     * Runs from the restore prompt. It looks up the category by name in the profile and persists
     * it. Any exception goes to Crashlytics instead of the user. The dialog is dismissed whether
     * or not the restore worked.
     */
    private void restoreCategory(String name, DialogInterface dialog, int which) {

        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
        try {
            CategoriaDespesa cat = categoriasDespesa.findCategoriaByName(profileId, name);
            categoriasDespesa.persistCategoria(cat);
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        finally {
            categoriasDespesa.disposeDataAccess();
        }

        //Fecha o diálogo
        dismiss();
    }

    /**
     * Declining the restore leaves the dialog open with the name marked as already used.
     */
    private void showDuplicateError(DialogInterface dialog, int which) {

        getNameField().setError(getString(R.string.categoria_existente));
    }

    public static DialogNovaCategoriaDespesa newInstance(
            final int profileId,
            CategoriaDespesa cat,
            ResultReceiverIon resultReceiver) {

        final Bundle args = BottomSheetDialogFragmentBase.createArguments(
                cat != null ? R.string.editar_categoria : R.string.nova_categoria,
                -1,
                R.layout.dialog_nova_categoria_despesa,
                R.string.btn_save,
                R.string.btn_cancel,
                resultReceiver);

        // The "cat" key only exists when editing; readCategoryArguments sets editing from its
        // presence.
        if (cat != null)
            args.putSerializable("cat", cat);

        args.putInt("profileId", profileId);

        final DialogNovaCategoriaDespesa r = new DialogNovaCategoriaDespesa();
        r.setArguments(args);

        return r;
    }

    private void saveCategory(CategoriaDespesa cat){

        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
        try {
            //Seta os valores
            cat.setNaoConsiderarTopCategorias(!getSummaryCheckBox().isChecked());

            //Insere ou atualiza a categoria
            if (!editing){

                categoriasDespesa.insertCategoria(cat);

                //Cria a subcategoria "outros" da nova categoria
                SubcategoriaDespesa outros = new SubcategoriaDespesa();
                // The new category's id, read after insertCategoria, becomes the parent of the
                // "outros" subcategory.
                outros.setCategoriaId(cat.getId());
                outros.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
                outros.setNome(getString(R.string.outros));
                outros.setProfileId(profileId);

                // The subcategory insert uses its own data access object, disposed right after.
                SubcategoriasDespesas xx = new SubcategoriasDespesas();
                xx.insertSubcategoria(outros);
                xx.dispose();

            } else
                categoriasDespesa.saveCategoriaChanges(cat);

            MFToast t = new MFToast(getActivity(), MFToast.SUCCESS);
            t.setMessage(getString(R.string.categoria_salva));
            t.show();

            // Merged into any existing result bundle so its other keys are kept.
            Bundle result = getArguments().getBundle("result_receiver_data_key");
            if (result == null)
                result = new Bundle();
            result.putSerializable("categoria", cat);
            getArguments().putBundle("result_receiver_data_key", result);
        } catch (Exception e) {
            AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
        } finally{
            categoriasDespesa.disposeDataAccess();
        }
    }

    @Override
    protected void bindCategory() {

        //Define os valores
        if (expenseCategory != null){

            getNameField().setText(expenseCategory.getNome());
            // The "outros" category keeps its fixed name.
            getNameField().setEnabled(!expenseCategory.isCategoriaOutros());
        } else {

            expenseCategory = new CategoriaDespesa();
            expenseCategory.setProfileId(profileId);

            Resources r = getResources();
            expenseCategory.setCor(r.getColor(R.color.cyan_600));
        }

        getColorButton().setColor(expenseCategory.getCor());
        getIconView().setColor(expenseCategory.getCor());

        applyIcon(expenseCategory.getIconId());

        // Checked when the category is not the default one.
        getSummaryCheckBox().setChecked(!expenseCategory.isPadrao());
    }

    @Override
    protected void readCategoryArguments() {
        super.readCategoryArguments();

        final Bundle args = getArguments();
        if (args.containsKey("cat")){

            expenseCategory = (CategoriaDespesa) args.get("cat");
            editing = true;
        }

        profileId = args.getInt("profileId");
    }

    @Override
    protected void onColorChanged(int i) {

        expenseCategory.setCor(i);
    }

    @Override
    protected void onIconChanged(Icon i, int iconId) {

        expenseCategory.setIconId(iconId);
    }

    @Override
    public boolean isPositiveBlocked() {

        //Trata o texto
        getNameField().setText(DataParameter.stripQuotes(getNameField().getText().toString().trim()));

        String name = getNameField().getText().toString();

        //Tenta salvar
        //verifica se o texto não está vazio/nulo
        if (getNameField().getText().toString().equals("")) {
            getNameField().setError(getString(R.string.obrigatorio));
            return true;
        } else {

            //Verifica se essa categoria já existe
            CategoriasDespesa catDespesa = new CategoriasDespesa();
            // Same rule as the account dialog: an unchanged name while editing skips the lookup,
            // and a new category is always checked.
            if ((editing && !expenseCategory.getNome().equals(name) && catDespesa.categoriaExists(profileId, name))
                    || (!editing && catDespesa.categoriaExists(profileId, name))) {

                //Verifica se é uma categoria existente mas está arquivada
                if (catDespesa.hasCategoriaWithName(profileId, name)){

                    final String catNome = getString(R.string.categoria).toLowerCase();
                    androidx.appcompat.app.AlertDialog.Builder d = new androidx.appcompat.app.AlertDialog.Builder(getContext());

                    d.setTitle(getString(R.string.restaurar_categoria, catNome));
                    d.setMessage(getString(R.string.mensagem_categoria_arquivada, catNome));
                    d.setPositiveButton(R.string.restaurar, (dialog1, which) -> restoreCategory(name, dialog1, which));
                    d.setNegativeButton(R.string.btn_cancel, (dialog1, which) -> showDuplicateError(dialog1, which));
                    d.show();

                }
                else{
                    getNameField().selectAll();
                    getNameField().setError(getString(R.string.categoria_existente));
                    catDespesa.disposeDataAccess();
                }
                // The dialog stays open in both cases; a restore closes it later through dismiss.
                return true;//não sai da caixa de diálogo
            }
            catDespesa.disposeDataAccess();

            //Capitaliza o primeiro caractere
            Character c = getNameField().getText().toString().charAt(0);
            StringBuilder sb = new StringBuilder(c.toString().toUpperCase());
            for (int i = 1; i < name.length(); i++)
                sb.append(name.charAt(i));

            // First character uppercased, so "lazer" is saved as "Lazer".
            expenseCategory.setNome(sb.toString());

            //Salva a categoria
            saveCategory(expenseCategory);
        }

        // The base class decides whether the dialog closes after the save.
        return super.isPositiveBlocked();
    }
}
