/*
 * Shows a cashback screen with a toolbar, HTML-formatted details text and a button. Both the
 * button and the backdrop send an ACTION_VIEW intent for the same fixed web address.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.util.FontUtils;

import com.google.android.material.button.MaterialButton;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({})
@EActivity
public class CashbackMeliuzActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView detalhesText;
    @ViewById
    MaterialButton pedirCartaoButton;

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Meliuz;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Donation_Dark;
    }

    @Override
    protected String getScreenName() {
        return "CashbackMeliuzActivity";
    }

    // If no installed app can handle the view intent, startActivity throws
    // ActivityNotFoundException.
    @Click
    void onPedirCartaoClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.meliuz.com.br/cartao/n?utm_source=sampleapp&utm_medium=referral&utm_campaign=cartao_meliuz"));
        startActivity(browserIntent);
    }

    // Runs after onCreate has set the content view, so the fields bound by id are available here.
    // The details string is parsed as HTML so its markup renders.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        setTitleRes(R.string.cashback_meliuz);
        pedirCartaoButton.setTypeface(FontUtils.getMediumFont(this));
        detalhesText.setText(Html.fromHtml(getString(R.string.detalhes_meliuz)));
    }

    @Click
    void onBackdropClicked() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.meliuz.com.br/cartao/n?utm_source=sampleapp&utm_medium=referral&utm_campaign=cartao_meliuz"));
        startActivity(browserIntent);
    }
}
