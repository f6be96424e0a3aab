/*
 * Shows CategoriasContaFragment_ as the whole content of the activity; onPostCreate sets the title
 * and adds the fragment.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasContaFragment_;

import org.androidannotations.annotations.EActivity;

/**
 * Account categories (new, edit, archive), opened from the account form; the list itself is the
 * categories fragment for accounts.
 */
@SuppressLint({})
@EActivity
public class CategoriasContasActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitleRes(R.string.categorias);

        // The same tag is used both to look for an existing fragment and to add the new one.
        String FRAG_CATS = "cats_frag";
        // A recreated activity already has its fragment restored, so it is added only once.
        if (getSupportFragmentManager().findFragmentByTag(FRAG_CATS) == null) {
            replaceFragment(android.R.id.content, CategoriasContaFragment_.createBuilder().build(), FRAG_CATS);
        }
    }

    @Override
    protected String getScreenName() {
        // Uses the class literal, so the name stays CategoriasContasActivity even when the running
        // instance is the CategoriasContasActivity_ subclass.
        return CategoriasContasActivity.class.getSimpleName();
    }
}
