/*
 * A vertical LinearLayout whose weight sum of 1 is set in every constructor; it also declares an
 * empty nested StackItem type.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EView;

@EView
public class StackBarView extends LinearLayout {

    public static class StackItem {

    }

    public StackBarView(Context context) {
        super(context);
        setupOrientation();
    }

    public StackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOrientation();
    }

    public StackBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupOrientation();
    }

    private void setupOrientation() {
        setOrientation(LinearLayout.VERTICAL);
        // With a weight sum of 1, each child's layout_weight acts as a share of the spare height:
        // 0.25 gets a quarter.
        setWeightSum(1);
    }
}
