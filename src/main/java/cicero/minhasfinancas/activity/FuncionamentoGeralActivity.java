/*
 * Shows the app's general-operation text, a string resource rendered as HTML, on a screen without
 * an action bar. showInfoText runs once the views are bound, so infoText is set by the time it is
 * used.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.text.Html;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({})
@EActivity
public class FuncionamentoGeralActivity extends BaseActivity {

    @ViewById
    TextView infoText;

    @AfterViews
    void showInfoText() {
        String info = getString(R.string.funcionamento_geral);

        infoText.setText(Html.fromHtml(info));
    }

    @Override
    protected String getScreenName() {
        return "FuncionamentoGeralActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar;
    }
}
