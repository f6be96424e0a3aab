/*
 * Creates or edits an account category for one profile. newInstance stores the category under
 * "cat" only when editing, plus the profile id. For a new category, bindCategory creates a fresh
 * entity with the profile and a default cyan color. Color and icon picks are copied into that
 * entity through the base hooks. The positive button cleans and validates the name, checks it is
 * unique in the profile, copies the checkbox states into inverted flags and saves. On success the
 * category goes into the result bundle.
 */
package cicero.minhasfinancas.dialog.categoria;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.CheckBox;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.maltaisn.icondialog.Icon;

public class DialogNovaCategoriaConta extends DialogCategoriaBase {

    //Categoria a ser salva
    private CategoriaConta category;
    /**
     * Extra checkboxes for this layout; each shows the inverse of a "not considered" flag.
     */
    private CheckBox categorySummaryBox, balanceBox;
    private int profileId;

    public static DialogNovaCategoriaConta newInstance(
            final int profileId,
            final CategoriaConta cat,
            final ResultReceiverIon resultReceiver){

        final Bundle args = BottomSheetDialogFragmentBase.createArguments(
                cat != null ? R.string.editar_categoria : R.string.nova_categoria,
                -1,
                R.layout.dialog_nova_categoria_conta,
                R.string.btn_save,
                R.string.btn_cancel,
                resultReceiver);

        // "cat" is present only when editing. readCategoryArguments sets editing from the presence of
        // this key.
        if (cat != null)
            args.putSerializable("cat", cat);

        args.putInt("profileId", profileId);

        final DialogNovaCategoriaConta r = new DialogNovaCategoriaConta();
        r.setArguments(args);

        return r;
    }

    /**
     * editing decides between insert and update. On success a toast is shown and the category is
     * added under "categoria" to the result bundle. Any exception is shown in an alert with its
     * message. The data access object is disposed in every case.
     */
    private void saveCategory(CategoriaConta cat){

        CategoriasConta categorias = new CategoriasConta();

        try {

            //Insere ou atualiza a categoria
            if (!editing)
                categorias.saveCategoria(cat);
            else
                categorias.updateCategoria(cat);

            MFToast t = new MFToast(getActivity(), MFToast.SUCCESS);
            t.setMessage(getString(R.string.categoria_salva));
            t.show();

            // An existing result bundle is reused, so other keys already in it are kept.
            Bundle result = getArguments().getBundle("result_receiver_data_key");
            if (result == null)
                result = new Bundle();
            result.putSerializable("categoria", cat);
            getArguments().putBundle("result_receiver_data_key", result);
        } catch (Exception e) {
            AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
        } finally {
            categorias.dispose();
        }
    }

    @Override
    protected void bindCategory() {

        //Define os valores
        if (category != null){
            getNameField().setText(category.getNome());
            // The "outros" category keeps its name, so the field is disabled for it.
            getNameField().setEnabled(!category.isCategoriaOutros());
        } else {

           category = new CategoriaConta();
           category.setProfileId(profileId);

           Resources r = getResources();
           category.setCor(r.getColor(R.color.cyan_600));
        }

        categorySummaryBox = (CheckBox) findView(R.id.chekNaoConsiderarResumoCategorias);
        balanceBox = (CheckBox) findView(R.id.chekNaoConsiderarBalancoCategorias);

        // A checked box means the category is counted: a naoConsiderarResumo of false shows as
        // checked.
        categorySummaryBox.setChecked(!category.isNaoConsiderarResumo());
        balanceBox.setChecked(!category.isNaoConsiderarBalanco());

        getColorButton().setColor(category.getCor());
        getIconView().setColor(category.getCor());

        applyIcon(category.getIconId());

        // The summary checkbox from the base layout is checked when the category is not the
        // default one.
        getSummaryCheckBox().setChecked(!category.isPadrao());
    }

    @Override
    protected void readCategoryArguments() {
        super.readCategoryArguments();

        final Bundle args = getArguments();

        if (args.containsKey("cat")){

            category = (CategoriaConta) args.get("cat");
            editing = true;
        }

        // newInstance always writes this key; getInt would give 0 if it were missing.
        profileId = args.getInt("profileId");
    }

    @Override
    protected void onColorChanged(int i) {

        category.setCor(i);
    }

    @Override
    protected void onIconChanged(Icon i, int iconId) {

        category.setIconId(iconId);
    }

    @Override
    public boolean isPositiveBlocked() {

        //Trata o texto
        getNameField().setText(DataParameter.stripQuotes(getNameField().getText().toString().trim()));
        // The field was just rewritten trimmed and without quotes, so name holds the cleaned text.
        String name = getNameField().getText().toString();

        //Tenta salvar, verifica se o texto não está vazio/nulo
        if (getNameField().getText().toString().equals("")) {
            getNameField().setError(getString(R.string.obrigatorio));
            return true;//não sai da caixa de diálogo
        } else {

            //Verifica se essa categoria já existe
            CategoriasConta categorias = new CategoriasConta();
            // When editing with the name unchanged (compared case-sensitively), the lookup is
            // skipped so the category does not clash with itself. A new category is always
            // checked.
            if ((editing && !category.getNome().equals(name) && categorias.existsByName(profileId, name))
                    || (!editing && categorias.existsByName(profileId, name))){
                categorias.dispose();
                getNameField().selectAll();
                getNameField().setError(getString(R.string.categoria_existente));
                return true;//não sai da caixa de diálogo
            }
            categorias.dispose();

            //Capitaliza o primeiro caractere
            Character c = getNameField().getText().toString().charAt(0);
            StringBuilder sb = new StringBuilder(c.toString().toUpperCase());
            for (int i = 1; i < name.length(); i++)
                sb.append(name.charAt(i));

            category.setNome(sb.toString());
            // Each flag is stored inverted from its checkbox, matching how bindCategory displayed
            // them.
            category.setPadrao(!getSummaryCheckBox().isChecked());
            category.setNaoConsiderarResumo(!categorySummaryBox.isChecked());
            category.setNaoConsiderarBalanco(!balanceBox.isChecked());

            //Salva a categoria
            saveCategory(category);
        }

        // After a save attempt the base class makes the decision.
        return super.isPositiveBlocked();
    }
}
