/*
 * Screen for composing a formula. Each tap on the new-item button opens a FormulaDialogBuilder
 * dialog, and every item picked there is appended as an ItemFormulaView to a FlexboxLayout.
 */
package cicero.minhasfinancas.activity.fornulas;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dialog.FormulaDialogBuilder;
import cicero.minhasfinancas.entity.Formula;
import cicero.minhasfinancas.views.ItemFormulaView;
import cicero.minhasfinancas.views.ItemFormulaView_;

import com.google.android.flexbox.FlexboxLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({})
@EActivity
public class NovaFormulaActivity extends BaseActivity {

    @ViewById
    FlexboxLayout formulaLayout;

    @Override
    protected String getScreenName() {
        return NovaFormulaActivity.class.getSimpleName();
    }

    @AfterViews
    void afterViews() {
    }

    private void addItemView(Formula.Item item) {

        // Each pick gets a new view, bound with position 0 and the item's own color, and is added
        // at the end of the layout, so items appear in the order they were picked.
        ItemFormulaView view = ItemFormulaView_.build(this);

        view.bind(0, item.getColor(), item, (pos, value) -> {

        });

        formulaLayout.addView(view);
    }

    @Click
    void onNewItemClick() {

        FormulaDialogBuilder builder = FormulaDialogBuilder.create(this);

        // The listener is set before build(), so every selection made in the dialog reaches
        // addItemView.
        builder.setOnFormulaItemSelectedListener(this::addItemView);

        builder.build();
    }
}
