/*
 * Shows one dream in a tabbed pager whose adapter receives the dream, tinting the action bar,
 * status bar or tab indicator with the dream's colour. A deposit button appears only on the second
 * tab and, with full access, opens a deposit bottom sheet for the dream; without full access a
 * premium dialog is shown instead. A local broadcast receiver, registered in onCreate and removed
 * in onDestroy, reloads the dream from the repository whenever a "BROADCAST_SONHO_CHANGES" action
 * arrives.
 */
package cicero.minhasfinancas.activity.sonho;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.sonhos.SonhoDetalhesPagerAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.sonho.DepositarDialog;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressLint({"NonConstantResourceId"})
@EActivity
public class SonhoDetalhesActivity extends BaseActivity {

    @ViewById
    PagerSlidingTabStrip indicatorStrip;

    @ViewById
    ViewPager pager;

    @ViewById
    MfFloatingActionButton depositButton;

    // Filled from the "sonho" extra or from saved state by the subclass before onCreate; initViews
    // closes the screen when it is missing.
    @Extra
    @InstanceState
    Sonho dream;

    private BroadcastReceiver dreamChangeReceiver;

    private DepositarDialog depositDialog;

    @Override
    protected String getScreenName() {
        return "SonhoDetalhesActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Sonhos;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Sonhos_Dark;
    }

    @AfterViews
    void initViews() {
        // Returning right after finish is needed because every line below dereferences dream.
        if (this.dream == null) {
            this.finish();
            return;
        }

        if (this.getSupportActionBar() != null) {
            this.setTitleText(this.dream.getDescricao());
            // With a coloured action bar, the bar, a darkened status bar and the tab strip all
            // take the dream colour; otherwise only the tab indicator does.
            if (ThemeApplication.hasColoredActionBar()) {
                this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.dream.getColor()));
                this.setStatusBarColorCompat(BaseActivity.darkenColor(this.dream.getColor()));
                this.indicatorStrip.setBackgroundColor(this.dream.getColor());
            } else {
                this.indicatorStrip.setIndicatorColor(this.dream.getColor());
            }
        }
        this.setToolbarElevation(0);
        this.indicatorStrip.setTypeface(FontUtils.getMediumFont(this), -1);

        // Looks up a deposit sheet under the same "depositar" tag that onDepositClick uses when
        // showing one.
        this.depositDialog = (DepositarDialog) this.findBottomSheetDialog("depositar", null);

        this.depositButton.setBackgroundTintList(ColorStateList.valueOf(this.dream.getColor()));
        // Hidden at start because the pager opens on its first page; only the page at index 1
        // shows it.
        this.depositButton.hide();

        SonhoDetalhesPagerAdapter adapter = new SonhoDetalhesPagerAdapter(
                this,
                this.getSupportFragmentManager(),
                this.dream);
        this.pager.setAdapter(adapter);
        this.indicatorStrip.setViewPager(this.pager);

        this.indicatorStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    SonhoDetalhesActivity.this.depositButton.show();
                } else {
                    SonhoDetalhesActivity.this.depositButton.hide();
                }
            }
        });
    }

    @Click
    void onDepositClick() {
        if (!FeaturesAccess.hasFullAccess()) {
            VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration)
                    .showDialog(getSupportFragmentManager());
            return;
        }
        this.depositDialog = DepositarDialog.newInstance(this.dream, null);
        this.depositDialog.show(getSupportFragmentManager(), "depositar");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces dream with a fresh copy loaded by its linked id, then releases the data access.
        this.dreamChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Sonhos sonhos = new Sonhos();
                SonhoDetalhesActivity.this.dream = sonhos.findSonhoById(SonhoDetalhesActivity.this.dream.getIdVinculado());
                sonhos.disposeDataAccess();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_SONHO_CHANGES");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dreamChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dreamChangeReceiver);
    }

}
