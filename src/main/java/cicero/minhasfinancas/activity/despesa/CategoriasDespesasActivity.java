/*
 * Shows the expense category list: after creation it sets the title and, only when no fragment
 * tagged "cats_frag" exists yet, builds the categories fragment with the archived-only flag and
 * puts it in the content area; it also supplies the screen name and the light and dark themes.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasDespesasFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@SuppressLint({})
@EActivity
public class CategoriasDespesasActivity extends BaseActivity {

    // Filled from the intent extra of the same name before creation; stays false when the extra is
    // absent.
    @Extra
    boolean apenasArquivadas;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitleRes(R.string.categorias);

        String FRAG_CATS = "cats_frag";
        // The tag lookup finds a fragment the manager restored after recreation, so a second copy
        // is not stacked on top of it.
        if(getSupportFragmentManager().findFragmentByTag(FRAG_CATS) == null){
            CategoriasDespesasFragment_.FragmentBuilder_ fragment = CategoriasDespesasFragment_.createBuilder();
            fragment.apenasArquivadas(apenasArquivadas);
            replaceFragment(android.R.id.content, fragment.build(), FRAG_CATS);
        }
    }

    @Override
    protected String getScreenName() {
        return CategoriasDespesasActivity.class.getSimpleName();
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }
}
