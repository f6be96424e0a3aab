/*
 * Shows the budgets of the subcategories of one income category, under a month navigator bar and
 * an add button. Tapping add counts, in the background, the active income subcategories that have
 * no active RECEITA budget. Back on the UI thread, a count of zero shows an alert; any other count
 * opens the new-budget dialog at the month shown in the bar. The parent category and the archived
 * flag come from intent extras read by the subclass.
 */
package cicero.minhasfinancas.activity.orcamentos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.dialog.orcamento.NovoOrcamentoDialog;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoReceitasFragment_;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.NavigatorMonthView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class OrcamentosSubcategoriasReceitasActivity extends BaseActivity {

    /**
     * Required parent category. Without it onPostCreate finishes the activity, and its id filters
     * both the subcategories and the budgets in the count query.
     */
    @Extra
    CategoriaBase categoriaPai;

    /**
     * True for archived data; onPostCreate then hides the add button.
     */
    @Extra
    boolean arquivado;

    /**
     * Month navigator whose start month is passed to the new-budget dialog.
     */
    @ViewById
    NavigatorMonthView barraMes;

    @Click
    void onAddClick() {
        // Counting reads the database, so the tap only starts the background method, which later
        // hands the result to the UI thread.
        countSubcategorias();
    }

    /**
     * Runs on the UI thread because it shows a dialog. Example: 2 income subcategories, both
     * already budgeted, give 0, so the "create new categories" alert appears.
     */
    @UiThread
    void showNovoOrcamentoDialog(Orcamento.Tipo tipo, int qtdCategorias) {
        if (qtdCategorias == 0) {
            UIUtils.showAlertWithTitle(this, R.string.crie_novas_categorias, R.string.crie_novas_categorias_message);
        } else
            NovoOrcamentoDialog.newInstanceForCategoria(categoriaPai,
                    tipo,
                    barraMes.getStartMonth())
                    .show(getSupportFragmentManager(), "novo_frag_dialog");
    }

    @Background
    void countSubcategorias() {
        // A fresh query object for each tap, released with dispose right after the count is read.
        DataAccessLayerBase query = new SubcategoriasReceitas();
        // Active subcategories of this category that have no active budget yet
        int qtdCategorias = query.executeIntQuery(false, "select count(0) from subcat_receitas where idcategoria = " + categoriaPai.getId() + " and data_exclusao is null and id not in (select idsubcategoria from orcamentos where ifnull(idsubcategoria, '') != '' and tipo = 'RECEITA' and data_exclusao is null and idcategoria = " + categoriaPai.getId() + ")");
        query.dispose();
        // Returns the count to the UI-thread method; views must not be touched from this thread.
        showNovoOrcamentoDialog(Orcamento.Tipo.RECEITA, qtdCategorias);
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Receitas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Receitas_Dark;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Returns right after finish so that barraMes and the fragment are not set up for a
        // missing category.
        if (categoriaPai == null) {
            finish();
            return;
        }
        setTitleRes(R.string.orc_subcategorias);
        setToolbarElevation(0.0F);
        elevationView(barraMes);
        barraMes.setMonth(App.getInstance().getToday());
        barraMes.setCallBroadcast(true);
        // Reuses the fragment restored after recreation, found by tag, instead of adding a
        // duplicate.
        if (findFragmentByTag("main_frag") == null) {
            replaceFragment(R.id.container, OrcamentoReceitasFragment_.builder().categoriaPai(categoriaPai).build(), "main_frag");
        }
        // fabAdd already exists here because onCreate set the layout.
        if (arquivado)
            findViewById(R.id.fabAdd).setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "OrcamentosSubcategoriasReceitasActivity";
    }
}
