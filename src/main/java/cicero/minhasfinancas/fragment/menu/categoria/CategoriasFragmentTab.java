/*
 * Hosts the category pages in a ViewPager with a tab strip, recolours the tab indicator for the
 * selected page and keeps that page across saved state. It listens for local
 * BROADCAST_TORNAR_CATEGORIA_SUBCATEGORIA broadcasts and asks the user to confirm. It then merges
 * the category into its parent on a background thread and reports on the UI thread, where it also
 * announces the change and refreshes the page for the category's kind. The receiver is registered
 * in initViews and unregistered in onDestroy.
 */
package cicero.minhasfinancas.fragment.menu.categoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;
import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.CategoriasActivity;
import cicero.minhasfinancas.adapter.pager.CategoriasPagerAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CategoriasFragmentTab extends FragmentMF {
    @InstanceState
    int currentPage = 0;

    @ViewById
    ViewPager viewPager;
    @ViewById
    PagerSlidingTabStrip tabStrip;

    private CategoriasPagerAdapter pagerAdapter;
    private BroadcastReceiver tornarReceiver;

    /**
     * Runs once the views are bound, so viewPager and tabStrip are usable here.
     */
    @AfterViews
    void initViews() {
        tabStrip.setTypeface(FontUtils.getMediumFont(getContext()), -1);

        tornarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("BROADCAST_TORNAR_CATEGORIA_SUBCATEGORIA")) {
                    // Both extras are cast to CategoriaBase; categoria is the one to move and
                    // categoria_pai its new parent.
                    confirmarTornarSubcategoria((CategoriaBase) intent.getExtras().get("categoria"), (CategoriaBase) intent.getExtras().get("categoria_pai"));
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_TORNAR_CATEGORIA_SUBCATEGORIA");
        // Registered with the application context and unregistered in onDestroy; the two must stay paired
        // to avoid a leaked receiver.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(tornarReceiver, filter);

        pagerAdapter = new CategoriasPagerAdapter(getActivity(), getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Default method
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicatorColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Default method
            }
        });

        // Colours the indicator for the saved page before any page change is reported.
        updateIndicatorColor(currentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(tornarReceiver);
    }

    @Override
    public boolean canRestoreState() {
        // Returns the current page fragment's answer.
        return ((FragmentMF) pagerAdapter.getItem(viewPager.getCurrentItem())).canRestoreState();
    }

    private void updateIndicatorColor(int position) {
        // Without a context the theme colours cannot be read, so the indicator is left as it is.
        if (getContext() == null) {
            return;
        }

        int color;
        // Page 0 uses despesasColorAccent, page 1 receitasColorAccent, and any other page
        // fabMainBackgroundTint.
        switch (position) {
            case 0:
                color = ThemeApplication.getThemeColor(getContext(), R.attr.despesasColorAccent);
                break;

            case 1:
                color = ThemeApplication.getThemeColor(getContext(), R.attr.receitasColorAccent);
                break;

            default:
                color = ThemeApplication.getThemeColor(getContext(), R.attr.fabMainBackgroundTint);
                break;
        }

        // In tab-background mode the hosting CategoriasActivity recolours the strip, so this path
        // needs the fragment attached to that activity.
        if (ThemeApplication.useTabBackgroundColor()) {
            ((CategoriasActivity) getContext()).updateThemeColors(color, tabStrip);
        } else {
            tabStrip.setIndicatorColor(color);
        }
    }

    @Background
    void tornarSubcategoria(CategoriaBase categoria, CategoriaBase categoriaPai) {
        CategoriasDespesa despesaBLL = new CategoriasDespesa();
        CategoriasReceita receitaBLL = new CategoriasReceita();

        // Declared outside the try so the failure path reports with the same flag and refreshes
        // the same page.
        boolean isExpense = false;
        try {
            if (categoria instanceof CategoriaDespesa) {
                // showResult uses the flag to pick which page to refresh (true gives page 0, false
                // gives page 1).
                isExpense = true;
                // categoriaPai is cast to the same kind as categoria; a mismatch throws
                // ClassCastException, which the catch turns into a failure message.
                despesaBLL.mergeCategoria((CategoriaDespesa) categoria, (CategoriaDespesa) categoriaPai);
            } else {
                receitaBLL.mergeInto((CategoriaReceita) categoria, (CategoriaReceita) categoriaPai);
            }

            showResult(getString(R.string.operacao_sucesso), isExpense);
        } catch (Exception ex) {
            showResult(getString(R.string.problema_operacao), isExpense);
        } finally {
            // Both data-access objects are released whichever branch ran.
            receitaBLL.dispose();
            despesaBLL.disposeDataAccess();
        }
    }

    @UiThread
    void showResult(String message, boolean isExpense) {
        // Closes the progress dialog opened on confirmation, then shows the message and announces
        // the change before the page reloads.
        UIUtils.dismissProgressDialog();
        UIUtils.showSnackbar(getView(), message);
        BroadcastManager.getInstance().sendCategoriasChanged(null);

        ((CategoriasBasePagerFragment) pagerAdapter.getItem(isExpense ? 0 : 1)).refresh();
    }

    private void confirmarTornarSubcategoria(final CategoriaBase categoria, final CategoriaBase categoriaPai) {
        // The message names the new parent; the negative button does nothing else.
        ConfirmDialog.create(getContext(), getString(R.string.confirmacao), getString(R.string.alerta_tornar_categoria_subcategoria, categoriaPai.getNome()), new CustomDialog.ClickListener() {
            @Override
            public boolean onPositiveClick() {
                UIUtils.showProgressDialog(getContext(), getString(R.string.processando));
                tornarSubcategoria(categoria, categoriaPai);
                // tornarSubcategoria returns at once because it runs in the background; the
                // progress dialog stays until showResult dismisses it.
                return false;
            }

            @Override
            public boolean onNegativeClick() {
                return false;
            }
        }).show();
    }
}
