/*
 * Base settings screen that takes the app-wide Preferencia object in onCreate for subclasses or
 * other code to change. It saves that object back to App and persists it whenever finish is
 * called, including on back navigation, so every exit writes the current values.
 */
package cicero.minhasfinancas.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Preferencia;

public class ActConfiguracoes extends ActBase
{

    /**
     * The preferences being edited, shared with App and written back in finish.
     */
    public Preferencia oPreferencia;
    /**
     * True from construction until onPostCreate clears it, before calling super, so code can tell
     * whether the screen is still being set up.
     */
    public boolean isInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oPreferencia = App.getPreferencias();
        final Drawable fundoActionBar = getResources().getDrawable(R.drawable.bkg_action_configuracoes);
        getSupportActionBar().setBackgroundDrawable(fundoActionBar);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_grey_900));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        linearLayoutFrameAds  = (LinearLayout) findViewById(R.id.linearADS);
        isInit = false;
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The action bar home button behaves as back, which reaches finish and saves.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Overridden so that any way of closing the screen persists the preferences before finishing.
     */
    @Override
    public void finish() {
        Preferencias oPreferenciasDAO = new Preferencias();
        App.setPreferencias(oPreferencia);
        oPreferenciasDAO.Salvar(oPreferencia);
        oPreferenciasDAO.Dispose();
        super.finish();
    }
}
