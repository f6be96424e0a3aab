/*
 * Shows one income-category list fragment as the whole content area and passes it whether only
 * archived categories are listed. It also gives BaseActivity the title, the screen name and the
 * light and dark income themes.
 */
package cicero.minhasfinancas.activity.receita;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasReceitaFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@SuppressLint("Registered")
@EActivity
public class CategoriasReceitasActivity extends BaseActivity {

    /**
     * Read from the launch intent under the key "apenasArquivadas". It stays false when the extra
     * is absent.
     */
    @Extra
    boolean apenasArquivadas;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitleRes(R.string.categorias);

        // Looking up the tag first stops a fragment restored after recreation from being replaced
        // by a fresh copy.
        if (getSupportFragmentManager().findFragmentByTag("cats_frag") == null) {
            CategoriasReceitaFragment_.FragmentBuilder_ builder = CategoriasReceitaFragment_.builder();
            builder.apenasArquivadas(apenasArquivadas);
            replaceFragment(android.R.id.content, builder.build(), "cats_frag");
        }
    }

    @Override
    protected String getScreenName() {
        return "CategoriasReceitasActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Receitas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Receitas;
    }

}
