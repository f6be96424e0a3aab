/*
 * Card listing budgets through an OrcamentosCardAdapter inside a ViewGroupDynamic, with a "today"
 * marker placed along the month and an options menu. setupViews creates the adapter with an empty
 * list once views are bound. setOrcamentos then stores the list and reference date and pushes them
 * to the adapter, together with the show-values option. Choosing action_previsto re-runs
 * setOrcamentos with the stored data so the adapter picks up the changed option.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.orcamentos.OrcamentosCardAdapter;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class OrcamentosCardView extends FrameLayout {

    @ViewById
    TextView titleText;

    @ViewById
    ViewGroupDynamic ordersGroup;

    @ViewById
    ButtonNavigationMore optionsButton;

    @ViewById
    LineMarkerView todayMarker;

    private List<Orcamento> orcamentos;
    private OrcamentosCardAdapter orcamentosAdapter;
    private LocalDate referenceDate = LocalDate.now();

    public OrcamentosCardView(@NonNull Context context) {
        super(context);
    }

    public OrcamentosCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrcamentosCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean onOptionSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_previsto:
                // Reapplies the stored list and date so setShowValues reads the updated
                // action_previsto preference; before the first setOrcamentos the list passed is
                // null.
                setOrcamentos(orcamentos, referenceDate);
                break;
        }
        return false;
    }

    @AfterViews
    void setupViews() {
        todayMarker.setLineColor(R.color.transparent);
        todayMarker.setText(getContext().getString(R.string.hoje));
        todayMarker.setTextPosition(1);
        // The adapter starts empty with today's date; setOrcamentos must not run before this, as
        // it uses orcamentosAdapter.
        orcamentosAdapter = new OrcamentosCardAdapter(getContext(), new ArrayList<>(), referenceDate);
        ordersGroup.setAdapter(orcamentosAdapter);

        optionsButton.setOnMenuItemClickListener(this::onOptionSelected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The marker is repositioned only when this view's bounds changed.
        if (!changed)
            return;

        int leftMargin = UIUtils.dpToPx(getContext(), 54);
        int rightMargin = UIUtils.dpToPx(getContext(), 28);
        int width = getWidth();
        int usedWidth = width - leftMargin - rightMargin;
        LocalDate today = LocalDate.now();
        // Fraction of the month elapsed, capped at 0.93: day 15 of 30 gives 0.5, and day 31 of 31
        // gives 0.93. It uses the current date, not referenceDate.
        float positionPercent = Math.min((float) today.getDayOfMonth() / today.dayOfMonth().withMaximumValue().getDayOfMonth(), 0.93f);
        int x = leftMargin + (int) (usedWidth * positionPercent);
        // Shifts left by half the marker width less 2 dp; e.g. with 1 px per dp, width 1000, day
        // 15 of 30 and a 40 px marker, x = 54 + 918 * 0.5 = 513, then 513 - (20 - 2) = 495.
        x -= todayMarker.getWidth() / 2 - UIUtils.dpToPx(getContext(), 2);
        todayMarker.setX(x);
    }

    public void setOrcamentos(List<Orcamento> orcamentos, LocalDate date) {
        this.orcamentos = orcamentos;
        this.referenceDate = date;
        orcamentosAdapter.setShowValues(optionsButton.getPreference(R.id.action_previsto, true));
        orcamentosAdapter.setDate(date);
        orcamentosAdapter.updateItems(orcamentos);
    }

    public void setTextTitle(@StringRes int textId) {
        titleText.setText(textId);
    }
}
