/*
 * Saves a list of imported expenses or a list of imported incomes for the current profile on a
 * background thread, with a horizontal progress bar that advances once per item. Only one list is
 * processed: despesas when it is non-null, receitas otherwise. For each item the category and then
 * the subcategory are found by name or created before the item itself is saved. A failing item is
 * added to an error text and the loop goes on. onPostExecute shows a success toast when that text
 * is empty and an alert listing the errors otherwise.
 */
package cicero.minhasfinancas.task.csv;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.manager.ProfileManager;

import java.util.ArrayList;

public class SalvarDadosImportacaoCSV extends AsyncTask<Void, Integer, StringBuilder> {

    private Context context;

    private ProgressDialog progressDialog;
    /**
     * Exactly one of the two lists is expected to be non-null; the one that is set picks the
     * branch in doInBackground and the dialog message and maximum in onPreExecute.
     */
    private ArrayList<Receita> receitas;
    private ArrayList<Despesa> despesas;

    public SalvarDadosImportacaoCSV(Context context, ArrayList<Despesa> despesas, ArrayList<Receita> receitas) {
        this.context = context;
        this.despesas = despesas;
        this.receitas = receitas;
    }

    @Override
    protected StringBuilder doInBackground(Void... voids) {
        Despesas despesasDao = new Despesas();
        Receitas receitasDao = new Receitas();

        CategoriasDespesa categoriasDespesasDao = new CategoriasDespesa();
        SubcategoriasDespesas subcategoriasDespesasDao = new SubcategoriasDespesas();

        CategoriasReceita categoriasReceitasDao = new CategoriasReceita();
        SubcategoriasReceitas subcategoriasReceitaDao = new SubcategoriasReceitas();

        // One-based position of the current item, shared by the progress bar and the error text,
        // so "Item: 3" refers to the third record in the list.
        int countItem = 0;
        StringBuilder errosBuilder = new StringBuilder();
        if (despesas != null) {
            for (Despesa despesa : despesas) {
                countItem++;
                publishProgress(countItem);
                try {
                    // Every imported item is attached to the active profile, whatever profile it
                    // carried before.
                    despesa.setProfileId(ProfileManager.getInstance().getProfileId());
                    // A category without an id is looked up by name within the profile; if one is
                    // found, the stored category replaces the imported one so its id is reused.
                    if (despesa.getCategoria().getId() == null) {
                        CategoriaDespesa categoria = categoriasDespesasDao.findCategoriaByName(ProfileManager.getInstance().getProfileId(), despesa.getCategoria().getNome());
                        if (categoria != null) {
                            despesa.setCategoria(categoria);
                        }
                    }
                    // Still having no id means there was no match, so the category is inserted;
                    // the default subcategory and the subcategory lookup below rely on the insert
                    // filling in its id. Each new category also gets a grey "outros" subcategory.
                    if (despesa.getCategoria().getId() == null) {
                        despesa.getCategoria().setProfileId(ProfileManager.getInstance().getProfileId());
                        categoriasDespesasDao.insertCategoria(despesa.getCategoria());
                        SubcategoriaDespesa subCategoria = new SubcategoriaDespesa();
                        subCategoria.setIdCategoria(despesa.getCategoria().getId());
                        subCategoria.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
                        subCategoria.setNome(context.getString(R.string.outros));
                        subCategoria.setProfileId(despesa.getCategoria().getProfileId());
                        subcategoriasDespesasDao.insertSubcategoria(subCategoria);
                    }

                    // This lookup runs only after the category has an id, because the search is
                    // scoped to that category id.
                    if (despesa.getSubcategoria().getId() == null) {
                        SubcategoriaDespesa subCategoria = subcategoriasDespesasDao.findByNome(despesa.getCategoria().getId(), despesa.getSubcategoria().getNome());
                        if (subCategoria != null) {
                            despesa.setSubcategoria(subCategoria);
                        }
                    }
                    // An unmatched subcategory is created under the resolved category and its
                    // profile.
                    if (despesa.getSubcategoria().getId() == null) {
                        despesa.getSubcategoria().setIdCategoria(despesa.getCategoria().getId());
                        despesa.getSubcategoria().setProfileId(despesa.getCategoria().getProfileId());
                        subcategoriasDespesasDao.insertSubcategoria(despesa.getSubcategoria());
                    }
                    despesasDao.saveDespesa(despesa);
                } catch (Exception ex) {
                    // Each failure appends a block such as "\n\nItem: 2 - Erro: <message>", so the
                    // text stays empty only when every item was saved.
                    errosBuilder.append("\n\n");
                    errosBuilder.append("Item: ");
                    errosBuilder.append(countItem);
                    errosBuilder.append(" - Erro: ");
                    errosBuilder.append(ex.getMessage());
                }
            }
        } else {
            // Mirrors the expense branch with the income DAOs, keeping the same find-then-insert
            // order for category and subcategory.
            for (Receita receita : receitas) {
                countItem++;
                publishProgress(countItem);
                try {
                    receita.setProfileId(ProfileManager.getInstance().getProfileId());
                    if (receita.getCategoria().getId() == null) {
                        CategoriaReceita categoria = categoriasReceitasDao.findByName(ProfileManager.getInstance().getProfileId(), receita.getCategoria().getNome());
                        if (categoria != null) {
                            receita.setCategoria(categoria);
                        }
                    }
                    if (receita.getCategoria().getId() == null) {
                        receita.getCategoria().setProfileId(ProfileManager.getInstance().getProfileId());
                        categoriasReceitasDao.insert(receita.getCategoria());
                        SubcategoriaReceita subCategoria = new SubcategoriaReceita();
                        subCategoria.setIdCategoria(receita.getCategoria().getId());
                        subCategoria.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
                        subCategoria.setNome(context.getString(R.string.outros));
                        // The default subcategory takes the profile id from the income item, which
                        // was set to the active profile at the start of this iteration.
                        subCategoria.setProfileId(receita.getProfileId());
                        subcategoriasReceitaDao.insertSubcategoria(subCategoria);
                    }

                    if (receita.getSubcategoria().getId() == null) {
                        SubcategoriaReceita subCategoria = subcategoriasReceitaDao.findByName(receita.getCategoria().getId(), receita.getSubcategoria().getNome());
                        if (subCategoria != null) {
                            receita.setSubcategoria(subCategoria);
                        }
                    }
                    if (receita.getSubcategoria().getId() == null) {
                        receita.getSubcategoria().setIdCategoria(receita.getCategoria().getId());
                        receita.getSubcategoria().setProfileId(receita.getCategoria().getProfileId());
                        subcategoriasReceitaDao.insertSubcategoria(receita.getSubcategoria());
                    }
                    receitasDao.salvar(receita);
                } catch (Exception ex) {
                    errosBuilder.append("\n\n");
                    errosBuilder.append("Item: ");
                    errosBuilder.append(countItem);
                    errosBuilder.append(" - Erro: ");
                    errosBuilder.append(ex.getMessage());
                }
            }
        }
        // All six DAOs are let go after the loop, whichever branch ran; the expense category DAO
        // uses release while the others use dispose.
        categoriasDespesasDao.release();
        categoriasReceitasDao.dispose();
        subcategoriasDespesasDao.dispose();
        subcategoriasReceitaDao.dispose();
        despesasDao.dispose();
        receitasDao.dispose();
        return errosBuilder;
    }

    @Override
    protected void onPostExecute(StringBuilder errosBuilder) {
        super.onPostExecute(errosBuilder);
        // Any exception while dismissing the dialog or showing feedback is caught and ignored, so
        // the saved data is not followed by a crash.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (errosBuilder.length() == 0) {
                Toast.makeText(context, context.getString(R.string.operacao_sucesso), Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.createWithOkButton(context, context.getString(R.string.atencao), context.getString(R.string.alguns_erros_ocorreram) + "\n\n" + errosBuilder.toString());
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Sets the bar to the count just published; with 10 items, the bar reaches 10 of a maximum
        // of 10 on the last one.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context, (ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress));
        progressDialog.setCancelable(false);
        // With exactly one list set, checking receitas here and despesas in doInBackground both
        // pick the same list.
        progressDialog.setMessage("Salvando " + (receitas != null ? context.getString(R.string.receitas) : context.getString(R.string.despesas)).toLowerCase() + "...");
        // The horizontal style lets setMax and setProgress show a determinate bar.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(receitas != null ? receitas.size() : despesas.size());
        progressDialog.setProgress(0);
        progressDialog.show();
    }
}
