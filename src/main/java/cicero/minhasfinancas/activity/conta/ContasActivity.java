/*
 * Hosts the accounts list as a fragment, optionally under a month navigator. The category, date
 * and navigator flag arrive as extras. setupContent either configures the navigator or hides it,
 * then adds the accounts fragment with the same date and category. The getters let hosted code
 * read the navigator and the flag.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseAddTransacaoActivity;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.fragment.menu.ContasFragment_;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.Date;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
@SuppressLint("Registered")
public class ContasActivity extends BaseAddTransacaoActivity {

    @Extra
    CategoriaConta categoria;

    @Extra
    Date date;

    @ViewById
    NavigatorMonthView navigatorMonthView;

    /**
     * Defaults to false, so the navigator is hidden unless the caller passes the extra.
     */
    @Extra
    boolean showNavigatorMonthView = false;

    @Override
    protected String getActivityName() {
        return "ContasActivity";
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // When shown, the navigator gets the passed month (only if a date was given) and
        // setCallBroadcast(true), and the toolbar elevation is set to zero.
        if (showNavigatorMonthView) {
            if (date != null) {
                navigatorMonthView.setMonth(date);
            }
            navigatorMonthView.setCallBroadcast(true);
            setToolbarElevation(0f);
        } else {
            navigatorMonthView.setVisibility(View.GONE);
        }
        // After recreation the fragment manager already holds "contas_frag", so the check avoids
        // adding a second copy on top of it.
        if (getSupportFragmentManager().findFragmentByTag("contas_frag") == null) {
            ContasFragment_.FragmentBuilder_ builder = ContasFragment_.builder();
            // date and categoria may be null when their extras were not passed; they go to the
            // fragment as is.
            builder.withDate(date);
            builder.withCategoriaConta(categoria);
            replaceFragment(R.id.container, builder.build(), "contas_frag");
        }
    }

    //region > Visible methods

    public NavigatorMonthView getNavigatorMonthView() {
        return navigatorMonthView;
    }

    public boolean isShowNavigatorMonthView() {
        return showNavigatorMonthView;
    }

    //endregion
}
