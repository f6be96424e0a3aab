/*
 * Loads the transactions of a chosen OFX file and shows them in a pager with tabs. setupViews
 * checks the file extra and starts loader 1. onCreateLoader wraps the URI in a DocumentFile for
 * TransacoesOFXLoader, and onLoadFinished hides the loading view and hands the pair of transaction
 * lists to TransacoesOFXPagerAdapter. setPagingEnabled locks and unlocks swiping between the
 * pages, and fatura also hides the tabs.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;
import br.com.fentanix.libraries.ionmodules.ViewPagerIon;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.pager.TransacoesOFXPagerAdapter;
import cicero.minhasfinancas.loaders.TransacoesOFXLoader;
import cicero.minhasfinancas.util.ofx.Transacao;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Imports the transactions of an OFX file (bank statement or card bill): debits and credits in
 * two pages, where the user checks the ones to save as expenses or incomes.
 */
@SuppressLint("Registered")
@EActivity
public class ImportarOFXActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Pair<List<Transacao>, List<Transacao>>> {

    /**
     * The OFX file chosen in the tools screen.
     */
    @Extra
    Uri fileUri;

    /**
     * The file is a credit card bill (only expenses, no paging between sides).
     */
    @Extra
    boolean fatura;

    @ViewById
    ViewPagerIon viewPager;
    @ViewById
    PagerSlidingTabStrip tabs;
    @ViewById
    View loadingView;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.importar_ofx);

        // Without a file there is nothing to load, so the screen shows a message and closes before
        // any loader starts.
        if (fileUri == null) {
            Toast.makeText(this, R.string.erro_abrir_arquivo, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // initLoader reuses an existing loader with id 1, for example after a configuration
        // change, and delivers its last result instead of creating a second one.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    public boolean isExtratoCartao() {
        return fatura;
    }

    /**
     * While transactions are being selected on one side, the pages cannot be swiped; the tab of
     * the side being edited stays.
     */
    public void setPagingEnabled(boolean enabled, boolean debitos) {
        // Disabling only blocks swiping. Re-enabling moves to the page of the side given: 0 for
        // debits, 1 for credits.
        viewPager.setEnabled(enabled);
        if (enabled)
            viewPager.setCurrentItem(debitos ? 0 : 1);
    }

    @NonNull
    @Override
    public Loader<Pair<List<Transacao>, List<Transacao>>> onCreateLoader(int id, @Nullable Bundle args) {
        DocumentFile file = DocumentFile.fromSingleUri(this, fileUri);
        // A card bill keeps every entry on the expenses page.
        return new TransacoesOFXLoader(this, file, fatura);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Pair<List<Transacao>, List<Transacao>>> loader, Pair<List<Transacao>, List<Transacao>> data) {
        loadingView.setVisibility(View.GONE);
        // A null result or two empty lists only shows a message; the pager is still given an
        // adapter with the data as it is.
        if (data == null || (data.first.isEmpty() && data.second.isEmpty())) {
            Toast.makeText(this, R.string.nenhuma_transacao_encontrada, Toast.LENGTH_SHORT).show();
        }
        viewPager.setAdapter(new TransacoesOFXPagerAdapter(this, getSupportFragmentManager(), data, fatura));
        tabs.setViewPager(viewPager);
        // The tabs are hidden for a card bill.
        tabs.setVisibility(fatura ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Pair<List<Transacao>, List<Transacao>>> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ImportarOFXActivity";
    }
}
