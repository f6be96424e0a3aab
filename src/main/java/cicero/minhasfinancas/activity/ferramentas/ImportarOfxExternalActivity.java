/*
 * Opens an OFX file that another app hands over as the intent's data URI, loads its transactions
 * in the background and shows them in tabbed pages. onPostCreate turns the URI into a DocumentFile
 * and starts loader 1. onCreateLoader passes that file to TransacoesOFXLoader. onLoadFinished
 * builds the pager adapter from the pair of transaction lists and attaches the tab strip to the
 * pager. That adapter is also what onBackPressed checks, so once data is shown, how back behaves
 * depends on the current page.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;
import br.com.fentanix.libraries.ionmodules.ViewPagerIon;

import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.pager.TransacoesOFXPagerAdapter;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.loaders.TransacoesOFXLoader;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.ofx.Transacao;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({})
@EActivity
public class ImportarOfxExternalActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Pair<List<Transacao>, List<Transacao>>> {

    @ViewById
    ViewPagerIon viewPager;

    @ViewById
    PagerSlidingTabStrip tabStrip;

    // Set in onPostCreate before the loader starts; onCreateLoader reads it, so it must be
    // non-null by the time loader 1 is created.
    private DocumentFile documentFile;

    private TransacoesOFXPagerAdapter pagerAdapter;

    @Override
    @NonNull
    public Loader<Pair<List<Transacao>, List<Transacao>>> onCreateLoader(int id, Bundle args) {

        // The loading indicator turned on here is turned off in onLoadFinished when the lists
        // arrive.
        setLoading(true);

        return new TransacoesOFXLoader(this, documentFile, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Pair<List<Transacao>, List<Transacao>>> loader, Pair<List<Transacao>, List<Transacao>> data) {

        setLoading(false);

        // A new adapter is built on each delivery and replaces the previous one, and the pager and
        // tab strip are rebound to it.
        pagerAdapter = new TransacoesOFXPagerAdapter(this, getSupportFragmentManager(), data, false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Called after setAdapter, so the strip is attached to a pager that already has its pages.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onBackPressed() {
        // Until data arrives pagerAdapter is null and back closes the screen as usual. After that,
        // if the current page's fragment answers true to canRestoreState, the press is consumed
        // and the activity stays open. getItem must return a FragmentMF here, or the cast throws.
        if (pagerAdapter == null || !((FragmentMF) pagerAdapter.getItem(viewPager.getCurrentItem())).canRestoreState()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return ImportarOfxExternalActivity.class.getSimpleName();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        setToolbarElevation(0.0F);

        // Without a data URI there is no file to import, so the screen closes at once and no
        // loader is started.
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
            return;
        }

        tabStrip.setTypeface(FontUtils.getMediumFont(this), -1);

        // Only built when still null, so a later call keeps the file already chosen; content URIs
        // are wrapped as they are, other URIs are read by their path.
        if (documentFile == null) {
            documentFile = ContentResolver.SCHEME_CONTENT.equals(getIntent().getData().getScheme())
                    ? DocumentFile.fromSingleUri(this, getIntent().getData())
                    : DocumentFile.fromFile(new File(getIntent().getData().getPath()));
        }

        // Must run after documentFile is set, because onCreateLoader reads it. If loader 1 already
        // exists, LoaderManager reuses it instead of calling onCreateLoader again.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }
}
