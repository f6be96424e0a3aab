/*
 * Feeds a draggable list of summary widgets, where each row shows a title and a switch that turns
 * the widget on or off. Rows are keyed by widget id, and each bind re-attaches a switch listener
 * that routes toggles through onItemCheckChanged. That method gates every toggle on feature access
 * and on whether the profile has budget or account summaries to show. Only a toggle that passes
 * every gate updates the widget and reaches the registered OnWidgetCheckChangeListener.
 */
package cicero.minhasfinancas.adapter.resumo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.system.WidgetResumo;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.row.WidgetResumoViewHolder;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class ResumoWidgetsAdapter
        extends DragItemAdapter<WidgetResumo, WidgetResumoViewHolder> {

    /**
     * Optional; while it is null, accepted toggles still update the widget but nothing is
     * notified.
     */
    private OnWidgetCheckChangeListener listener;
    private Context context;
    private FragmentManager fragmentManager;

    public ResumoWidgetsAdapter(Context context, FragmentManager fm, List<WidgetResumo> widgets) {
        setItemList(widgets);
        this.context = context;
        fragmentManager = fm;
    }

    /**
     * The widget's own id is used as the row key rather than the position, which changes as rows
     * are dragged.
     */
    @Override
    public long getUniqueItemId(int position) {
        return getItemList().get(position).getId();
    }

    @NonNull
    @Override
    public WidgetResumoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetResumoViewHolder(LayoutInflater.from(context).inflate(R.layout.row_widget_resumo, parent, false));
    }

    @Override
    public void onBindViewHolder(WidgetResumoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final WidgetResumo widget = getItemList().get(position);
        holder.textView.setText(widget.getTitle());
        // The listener is cleared before setChecked so that restoring the saved state on a
        // recycled row does not fire the previous row's callback or re-run the access checks.
        holder.switchCompat.setOnCheckedChangeListener(null);
        holder.switchCompat.setChecked(widget.isEnabled());
        holder.switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckChanged(widget, buttonView, isChecked));
    }

    private void onItemCheckChanged(WidgetResumo item, CompoundButton v, boolean isChecked) {
        // The widget is marked disabled first, so every early return below leaves it disabled,
        // whatever state the switch asked for.
        item.setEnabled(false);

        // Premium-only widgets
        if (!FeaturesAccess.hasLocalStateAccess() && (item.getId() == WidgetResumo.expensesBudget.getId()
                || item.getId() == WidgetResumo.incomeBudget.getId()
                || item.getId() == WidgetResumo.generalIncomeBudget.getId()
                || item.getId() == WidgetResumo.generalExpenseBudget.getId()
                || item.getId() == WidgetResumo.dreamsAndGoals.getId()
                || item.getId() == WidgetResumo.cashFlowBudgets.getId()
                || item.getId() == WidgetResumo.incomesByCategory.getId()
                || item.getId() == WidgetResumo.accountsByCategory.getId())) {

            // These checks run whether the switch is being checked or unchecked. Without
            // local-state access, any of the eight widgets listed above is forced off and the
            // premium dialog is shown.
            VersaoPremiumDialog dialog = VersaoPremiumDialog.newInstanceForFeature(fragmentManager, R.string.versao_completa, R.drawable.premium_ilustration);
            dialog.showDialog(fragmentManager);
            v.setChecked(false);
            return;
        } else if (!FeaturesAccess.hasSavingsAccess() && (item.getId() == WidgetResumo.expenseData.getId()
                || item.getId() == WidgetResumo.accountCategoryBalance.getId()
                || item.getId() == WidgetResumo.accountCategorySummary.getId())) {

            // Reached when local-state access exists or the widget is outside the first group;
            // these three widgets also need savings access.
            VersaoPremiumDialog dialog = VersaoPremiumDialog.newInstanceForFeature(fragmentManager, R.string.versao_completa, R.drawable.premium_ilustration);
            dialog.showDialog(fragmentManager);
            v.setChecked(false);
            return;
        } else if (item.getId() == WidgetResumo.incomeBudget.getId()) {
            // Example: turning on the income budget with local-state access skips the first
            // group's check, and the widget is not in the savings list, so this branch asks
            // whether the profile has an income summary to show. If it has none, an alert is shown
            // and the switch is turned back off. The data access is disposed on both outcomes.
            Orcamentos dal = new Orcamentos();

            if (!dal.hasIncomeSummaryDisplayed(ProfileManager.getInstance().getProfileId())) {
                AlertDialog.createWithOkButton(context, context.getString(R.string.atencao), context.getString(R.string.alerta_widget_orcamentos));
                dal.dispose();
                v.setChecked(false);
                return;
            }

            dal.dispose();
        } else if (item.getId() == WidgetResumo.expensesBudget.getId()) {
            Orcamentos dal = new Orcamentos();

            if (!dal.hasExpenseSummaryDisplayed(ProfileManager.getInstance().getProfileId())) {
                AlertDialog.createWithOkButton(context, context.getString(R.string.atencao), context.getString(R.string.alerta_widget_orcamentos));
                dal.dispose();
                v.setChecked(false);
                return;
            }

            dal.dispose();
        } else if (item.getId() == WidgetResumo.accounts.getId()) {
            // The accounts widget needs an account summary for the profile, and is refused the
            // same way when there is none.
            Contas dal = new Contas();

            if (!dal.hasResumoContas(ProfileManager.getInstance().getProfileId())) {
                AlertDialog.createWithOkButton(context, context.getString(R.string.atencao), context.getString(R.string.alerta_widget_contas));
                dal.dispose();
                v.setChecked(false);
                return;
            }

            dal.dispose();
        }

        // Only after every gate does the widget take the switch's state, so unchecking an
        // unrestricted widget simply leaves it disabled.
        item.setEnabled(isChecked);

        if (getListener() != null)
            getListener().onWidgetChecked(item, isChecked);
    }

    public OnWidgetCheckChangeListener getListener() {
        return listener;
    }

    public void setListener(OnWidgetCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnWidgetCheckChangeListener {
        void onWidgetChecked(WidgetResumo item, boolean isChecked);
    }
}
