/*
 * Course list screen: once its views are bound it sets the toolbar as action bar and fills a
 * dynamic view group with four hard-coded CursoItem entries through CursosRendaFixaAdapter. Each
 * entry gets its texts as string resource ids, the primary color and two links, and the activity
 * itself is handed to the adapter as the item listener.
 */
package cicero.minhasfinancas.activity.menu;

import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.CursosRendaFixaAdapter;
import cicero.minhasfinancas.entity.system.CursoItem;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.views.ViewGroupDynamic;
import cicero.minhasfinancas.views.row.CursotemRowView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cursos_renda_fixa)
public class CursosRendaFixaActivity extends BaseActivity implements CursotemRowView.OnCursoItemListener {

    /**
     * Container that receives the adapter; it is bound before populateCourses runs.
     */
    @ViewById(R.id.cursosItemsView)
    ViewGroupDynamic itemsView;

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_LojaRecursos_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_LojaRecursos;
    }

    @Override
    protected String getActivityName() {
        return "CursosRendaFixaActivity";
    }


    @ViewById
    Toolbar toolbar;

    /**
     * Runs only after itemsView and toolbar are bound, since it uses both.
     */
    @AfterViews
    void populateCourses() {

        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The project's own ArrayList type is used here, which the adapter constructor accepts.
        ArrayList<CursoItem> items = new ArrayList<>();
        CursoItem item = new CursoItem();
        // setCode receives a string resource id; the title, subtitle and summary are resource ids
        // too and are resolved later, not here.
        item.setCode(R.string.planejamento_financeiro);
        item.setTitleRes(R.string.planejamento_financeiro_descricao_short);
        item.setSubtitleRes(R.string.planejamento_financeiro_descricao);
        item.setSummaryRes(R.string.planejamento_financeiro_conteudo);
        // Every entry gets the same color, read from colorPrimary.
        item.setCount(getResources().getColor(R.color.colorPrimary));
        item.setLink("https://eduzz.com/curso/M2JJ/.html?a=AFFILIATE_ID");
        item.setNote("https://sun.eduzz.com/111582?a=AFFILIATE_ID");
        items.add(item);

        item = new CursoItem();
        item.setCode(R.string.combo_carteira_investimentos_tesouro);
        item.setTitleRes(R.string.combo_carteira_investimentos_tesouro_descricao_short);
        item.setSubtitleRes(R.string.combo_carteira_investimentos_tesouro_descricao);
        item.setSummaryRes(R.string.combo_carteira_investimentos_tesouro_conteudo);
        item.setCount(getResources().getColor(R.color.colorPrimary));
        item.setLink("https://eduzz.com/curso/Njlj/.html?a=AFFILIATE_ID");
        item.setNote("https://sun.eduzz.com/125180?a=AFFILIATE_ID");
        items.add(item);

        item = new CursoItem();
        item.setCode(R.string.intro_analise_fundamentalista);
        item.setTitleRes(R.string.intro_analise_fundamentalista_descricao_short);
        item.setSubtitleRes(R.string.intro_analise_fundamentalista_descricao);
        item.setSummaryRes(R.string.intro_analise_fundamentalista_conteudo);
        item.setCount(getResources().getColor(R.color.colorPrimary));
        item.setLink("https://eduzz.com/curso/N2o5/.html?a=AFFILIATE_ID");
        item.setNote("https://sun.eduzz.com/127445?a=AFFILIATE_ID");
        items.add(item);

        item = new CursoItem();
        // This fourth entry sets no summary resource, unlike the other three.
        item.setCode(R.string.consultoria_investimentos);
        item.setTitleRes(R.string.consultoria_investimentos_descricao_short);
        item.setSubtitleRes(R.string.consultoria_investimentos_descricao);
        item.setCount(getResources().getColor(R.color.colorPrimary));
        item.setLink("https://eduzz.com/curso/YmRoQg==/.html?a=AFFILIATE_ID");
        item.setNote("https://sun.eduzz.com/250331?a=AFFILIATE_ID");
        items.add(item);

        // The activity is passed as the CursotemRowView.OnCursoItemListener, so row events come
        // back here; entries appear in insertion order.
        CursosRendaFixaAdapter adapter = new CursosRendaFixaAdapter(this, items, this);
        itemsView.setAdapter(adapter);
    }
}
