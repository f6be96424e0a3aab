/*
 * Shows one CursoItem passed as an extra, with its title, subtitle, image and optional summary. A
 * button opens the item's link through an ACTION_VIEW Intent.
 */
package cicero.minhasfinancas.activity.cursos_renda_fixa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.entity.system.CursoItem;
import cicero.minhasfinancas.views.MfCollapsingToolbarLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CursoRendaFixaInfoActivity extends BaseActivity {
    @ViewById
    MfCollapsingToolbarLayout collapsingToolbar;
    @ViewById
    Toolbar toolbar;
    @Extra
    CursoItem item;
    @ViewById
    ImageView image;
    @ViewById
    TextView infoItem;
    @ViewById
    TextView infoItemContent;
    @ViewById
    View contentItem;

    @SuppressLint("SetTextI18n")
    @AfterViews
    void bindViews() {
        if (item == null) {
            return;
        }

        setSupportActionBar(toolbar);
        // getCode() is an int used as a string resource id, set on both the Toolbar and the
        // collapsing toolbar.
        toolbar.setTitle(item.getCode());
        collapsingToolbar.setTitle(getString(item.getCode()));

        // Subtitle and summary text are parsed as HTML.
        infoItem.setText(Html.fromHtml(item.getSubtitle()));

        // getCount() is passed as a drawable resource id.
        image.setImageResource(item.getCount());

        // An empty or null summary hides the whole contentItem block instead of showing empty
        // text.
        if (!TextUtils.isEmpty(item.getSummary())) {
            infoItemContent.setText(Html.fromHtml(item.getSummary()));
        } else {
            contentItem.setVisibility(View.GONE);
        }
    }

    @Click
    void onBuyClicked() {
        // Any app that handles ACTION_VIEW for the parsed link receives it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
    }

    @Override
    protected String getScreenName() {
        return "CursoRendaFixaInfoActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_LojaRecursos_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_LojaRecursos;
    }
}
