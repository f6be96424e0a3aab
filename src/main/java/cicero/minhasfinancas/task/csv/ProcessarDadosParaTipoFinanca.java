/*
 * Turns CSV lines into unsaved income or expense records on a background thread, then asks the
 * user whether to save them. onPreExecute shows a progress dialog sized to the line count,
 * doInBackground parses each line and resolves its account, card, category and subcategory through
 * the data-access objects, and onProgressUpdate advances the dialog per line. Lines that fail are
 * skipped, and their messages are collected as HTML fragments. onPostExecute shows those messages
 * in a confirmation dialog whose positive button hands the built lists to
 * SalvarDadosImportacaoCSV.
 */
package cicero.minhasfinancas.task.csv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.StringUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ProcessarDadosParaTipoFinanca extends AsyncTask<Void, Integer, StringBuilder> {

    /**
     * Used for dialogs, string resources and the theme colour, and kept across the whole
     * background run.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final int tipo;
    /**
     * Each entry is one record, and the list size becomes the progress dialog's maximum.
     */
    private final ArrayList<String> linhas;
    private ProgressDialog progressDialog;
    /**
     * The constructor creates only one of these two lists, based on tipo, so the other stays null
     * all the way to the save task.
     */
    private ArrayList<Despesa> despesas = null;
    private ArrayList<Receita> receitas = null;
    /**
     * When true, a category or subcategory that can't be found is created new instead of failing
     * the line.
     */
    private final boolean importarReceitas;
    private final boolean importarDespesas;
    /**
     * Given to every category and subcategory created during this import.
     */
    private final int accentColor;

    public ProcessarDadosParaTipoFinanca(Context context, int tipo, ArrayList<String> linhas) {
        this.tipo = tipo;
        this.linhas = linhas;
        this.context = context;

        // 0 = receitas, demais valores = despesas
        if (tipo == 0) {
            this.receitas = new ArrayList<>();
        } else {
            this.despesas = new ArrayList<>();
        }

        // Both flags are read once, so changing the preference mid-run has no effect, and they
        // default to true when never set.
        importarReceitas = Prefs.getBoolean("KEY_IMPORTAR_CSV_RECEITAS", true);
        importarDespesas = Prefs.getBoolean("KEY_IMPORTAR_CSV_DESPESAS", true);

        accentColor = ThemeApplication.getColorFromAttr(context, R.attr.blueAccent);
    }

    @Override
    protected StringBuilder doInBackground(Void... strings) {
        StringBuilder erros = new StringBuilder();

        CategoriasDespesa daoCategoriaDespesa = new CategoriasDespesa();
        CategoriasReceita daoCategoriaReceita = new CategoriasReceita();
        Contas daoContas = new Contas();
        CartoesCredito daoCartoes = new CartoesCredito();
        SubcategoriasDespesas daoSubDespesas = new SubcategoriasDespesas();
        SubcategoriasReceitas daoSubReceitas = new SubcategoriasReceitas();

        try {
            CategoriaBase categoria;
            CategoriaBase subcategoria;

            String descricao;
            double valor;
            String mes;
            String dia;
            String ano;

            Conta conta;

            // One timestamp shared by every record of this run, so all imported rows get the same
            // launch and change date.
            Date dataCadastro = LocalDateTime.now().toDate();

            int contadorLinha = 0;
            // Captured once, so every line is judged against the same day when deciding whether it
            // is already settled.
            LocalDate hoje = LocalDate.now();

            for (String linha : this.linhas) {
                contadorLinha++;
                // The counter is 1-based and matches the dialog's max, so after the last line the
                // bar shows full.
                publishProgress(contadorLinha);

                // Any exception inside this block rejects only the current line: its message is
                // logged with the line number and the loop moves on.
                try {
                    if (TextUtils.isEmpty(linha)) {
                        throw new Exception("Linha está vazia e foi ignorada.");
                    }

                    // Commas are tried first and semicolons only if fewer than six fields result.
                    // For example, "Lunch;12.5;…" gives one field with commas and six or more with
                    // semicolons.
                    String[] dadosLinha = linha.split(",");
                    if (dadosLinha.length < 6) {
                        dadosLinha = linha.split(";");
                    }

                    // Columns 0 to 5 are required: description, value, date, category, subcategory
                    // and account.
                    if (dadosLinha.length < 6) {
                        throw new Exception("Linha com tamanho inválido de informações.");
                    }

                    descricao = dadosLinha[0];
                    try {
                        // parseDouble expects a dot as the decimal mark, so a value like "12,5" in
                        // a semicolon file fails here and rejects the line.
                        valor = Double.parseDouble(dadosLinha[1]);
                    } catch (Exception ex) {
                        throw new Exception("Não foi possível converter o valor \"" + dadosLinha[1]  + "\"");
                    }

                    LocalDate data;
                    try {
                        // The date is day/month/year. A part that is missing, not a number or out
                        // of range (such as month 13, which LocalDate rejects) is reported as a
                        // date error.
                        String[] dataValores = dadosLinha[2].split("/");
                        dia = dataValores[0];
                        mes = dataValores[1];
                        ano = dataValores[2];

                        data = new LocalDate(Integer.parseInt(ano), Integer.parseInt(mes), Integer.parseInt(dia));
                    } catch (Exception ex) {
                        throw new Exception("Não foi possível converter a data \"" + dadosLinha[2] + "\"");
                    }

                    CartaoCredito cartaoCredito = null;

                    // The card column (index 6) is read only when tipo is exactly 1, even though
                    // any non-zero tipo produces expenses.
                    if (this.tipo == 1) {
                        if (dadosLinha.length >= 7 && !TextUtils.isEmpty(dadosLinha[6])) {
                            // busca o cartão considerando a data do lançamento
                            cartaoCredito = daoCartoes.findByCard(ProfileManager.getInstance().getProfileId(), dadosLinha[6], data.toDate());

                            // senão, busca sem considerar a data
                            if (cartaoCredito == null) {
                                cartaoCredito = daoCartoes.findByNumber(ProfileManager.getInstance().getProfileId(), dadosLinha[6]);
                            }

                            if (cartaoCredito == null) {
                                throw new Exception("Cartão  \"" + dadosLinha[6] + "\" não encontrado.");
                            }
                        }
                    }

                    // An account is needed unless a card was found that has no linked account. In
                    // that case the record is saved with a null account.
                    if (cartaoCredito == null || cartaoCredito.isContaVinculada()) {
                        FiltroConta filtroConta = new FiltroConta();
                        // Accounts are filtered by the name in column 5 and by a start date set to
                        // the first day of the entry's month, and the first match is used.
                        filtroConta.setStartDate(data.withDayOfMonth(1).toDate());
                        filtroConta.setNome(dadosLinha[5]);

                        List<Conta> contas = daoContas.listarContasSimples(filtroConta);
                        if (contas.isEmpty()) {
                            throw new Exception("Conta  \"" + dadosLinha[5] + "\" não encontrada.");
                        }
                        conta = contas.get(0);
                    } else {
                        conta = null;
                    }

                    // Expense branch. A category without an id (one just created here) can't have
                    // stored subcategories, so the lookup is skipped and a new subcategory is
                    // built.
                    if (this.tipo != 0) {
                        categoria = daoCategoriaDespesa.findCategoriaByName(ProfileManager.getInstance().getProfileId(), dadosLinha[3]);
                        if (categoria == null) {
                            if (importarDespesas) {
                                categoria = new CategoriaDespesa();
                                categoria.setNome(StringUtils.capitalize(dadosLinha[3]));
                                categoria.setCor(accentColor);
                            } else {
                                throw new Exception("Categoria \"" + dadosLinha[3] + "\" não encontrada.");
                            }
                        }

                        // getId is null only for a category created above, and intValue narrows
                        // the id for the lookup call.
                        if (categoria.getId() != null) {
                            subcategoria = daoSubDespesas.findByNome(categoria.getId().intValue(), dadosLinha[4]);
                        } else {
                            subcategoria = null;
                        }

                        if (subcategoria == null) {
                            if (importarDespesas) {
                                subcategoria = new SubcategoriaDespesa();
                                subcategoria.setNome(StringUtils.capitalize(dadosLinha[4]));
                                subcategoria.setCor(accentColor);
                            } else {
                                throw new Exception("Subcategoria \"" + dadosLinha[4] + "\" da categoria \"" + dadosLinha[3] + "\" não foi encontrada.");
                            }
                        }

                        Despesa despesa = new Despesa();
                        despesa.setDescricao(descricao);
                        despesa.setValor(valor);
                        despesa.setConta(conta);
                        // The casts rely on categoria and subcategoria coming from the expense
                        // lookups or being created as expense types in this branch.
                        despesa.setCategoria((CategoriaDespesa) categoria);
                        despesa.setSubcategoria((SubcategoriaDespesa) subcategoria);
                        despesa.setDataVencimento(data.toDate());
                        despesa.setCartaoCredito(cartaoCredito);
                        despesa.setImportado(true);
                        despesa.setDataLancamento(dataCadastro);
                        despesa.setDataAlteracao(despesa.getDataLancamento());
                        // An entry dated today or earlier is marked settled, while a future-dated
                        // entry stays pending.
                        despesa.setEfetivada(data.isBefore(hoje) || data.isEqual(hoje));
                        despesa.setFixa(false);

                        // For expenses the optional note is column 7, after the card column, so an
                        // 8-field line carries a note.
                        if (dadosLinha.length > 7) {
                            despesa.setObs(dadosLinha[7]);
                        }

                        despesas.add(despesa);
                    }
                    else {
                        // Income branch, mirroring the expense branch but governed by
                        // importarReceitas.
                        categoria = daoCategoriaReceita.findByName(ProfileManager.getInstance().getProfileId(), dadosLinha[3]);
                        if (categoria == null) {
                            if (importarReceitas) {
                                categoria = new CategoriaReceita();
                                categoria.setNome(StringUtils.capitalize(dadosLinha[3]));
                                categoria.setCor(accentColor);
                            } else {
                                throw new Exception("Categoria \"" + dadosLinha[3] + "\" não encontrada.");
                            }
                        }

                        // As with expenses, a freshly created category has no id, so no stored
                        // subcategory lookup is possible.
                        if (categoria.getId() == null) {
                            subcategoria = null;
                        } else {
                            subcategoria = daoSubReceitas.findByName(categoria.getId(), dadosLinha[4]);
                        }

                        if (subcategoria == null) {
                            if (importarReceitas) {
                                subcategoria = new SubcategoriaReceita();
                                subcategoria.setNome(StringUtils.capitalize(dadosLinha[4]));
                                subcategoria.setCor(accentColor);
                            } else {
                                throw new Exception("Subcategoria \"" + dadosLinha[4] + "\" da categoria \"" + dadosLinha[3] + "\" não foi encontrada.");
                            }
                        }

                        Receita receita = new Receita();
                        receita.setDescricao(descricao);
                        receita.setValor(valor);
                        receita.setConta(conta);
                        receita.setCategoria((CategoriaReceita) categoria);
                        receita.setSubcategoria((SubcategoriaReceita) subcategoria);
                        receita.setDataVencimento(data.toDate());
                        receita.setDataLancamento(dataCadastro);
                        receita.setDataAlteracao(receita.getDataLancamento());
                        receita.setEfetivada(data.isBefore(hoje) || data.isEqual(hoje));
                        receita.setFixa(false);
                        receita.setImportado(true);

                        // Income lines have no card column, so their optional note sits at index
                        // 6.
                        if (dadosLinha.length > 6) {
                            receita.setObs(dadosLinha[6]);
                        }

                        receitas.add(receita);
                    }

                } catch (Exception ex) {
                    // Each error becomes an HTML fragment with the line number in bold, meant to
                    // be appended to the confirmation text.
                    erros.append("<br></br><br></br>");
                    erros.append("<b>Linha ").append(contadorLinha).append(":</b> ");
                    erros.append(ex.getMessage());
                }
            }

        } catch (Exception ex) {
            // Reached only by failures outside the per-line block. These are sent to Crashlytics
            // and also shown to the user.
            FirebaseCrashlytics.getInstance().recordException(ex);
            erros.append("<br></br><br></br>");
            erros.append("<b>Error: </b>");
            erros.append(ex.getMessage());

        } finally {
            // Every data-access object is released here, whether the loop finished or failed.
            daoCartoes.dispose();
            daoCategoriaDespesa.release();
            daoCategoriaReceita.dispose();
            daoSubDespesas.dispose();
            daoSubReceitas.dispose();
            daoContas.dispose();
        }

        return erros;
    }

    @Override
    protected void onPostExecute(StringBuilder msgErros) {
        super.onPostExecute(msgErros);

        // If the host activity is finishing or destroyed, nothing is shown. The progress dialog is
        // then not dismissed either.
        if ((context instanceof Activity) && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // With no errors the dialog asks plainly for confirmation. Otherwise it lists the
        // collected errors first and asks whether to continue with the lines that parsed.
        ConfirmDialog.create(context, context.getString(R.string.confirmacao),
                msgErros.length() == 0 ? context.getString(R.string.voce_deseja_importar_registros) : context.getString(R.string.alguns_erros_ocorreram) + msgErros.toString() + "<br></br><br></br>" + context.getString(R.string.deseja_continuar),
                new CustomDialog.ClickListener() {
                    @Override
                    public boolean onPositiveClick() {
                        // Both lists are passed, one of them null depending on tipo. Rejected
                        // lines are left out because they were never added.
                        SalvarDadosImportacaoCSV task = new SalvarDadosImportacaoCSV(context, despesas, receitas);
                        task.execute();
                        return false;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return false;
                    }
                }).show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Receives the 1-based line counter published in doInBackground.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog style follows the current light or dark theme, and the dialog can't be
        // cancelled, so the user waits for processing to finish.
        progressDialog = new ProgressDialog(context, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processando " + (this.tipo == 0 ? context.getString(R.string.receitas) : context.getString(R.string.despesas)).toLowerCase() + "...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the raw line count, including empty lines that will be rejected, so
        // progress always reaches the end.
        progressDialog.setMax(linhas.size());
        progressDialog.setProgress(0);
        progressDialog.show();
    }
}
