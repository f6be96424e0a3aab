/*
 * Card offering an app update: once its views are bound it shows the store's version in a
 * formatted message, and a click on the update button opens the store, both through the shared
 * PlayStoreVersion instance.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.PlayStoreVersion;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class NewVersionCardView extends FrameLayout {

    @ViewById
    TextView versionText;

    public NewVersionCardView(@NonNull Context context) {
        super(context);
    }

    public NewVersionCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewVersionCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void setupVersionText(){
        // The store version fills the placeholder in atualzacao_disponivel_tip; it is read only
        // when the views are bound, so the text is not refreshed later.
        versionText.setText(getContext().getString(R.string.atualzacao_disponivel_tip, PlayStoreVersion.getInstance().getStoreVersion()));
    }

    @Click
    void onUpdateClicked(){
        PlayStoreVersion.getInstance().openStore(getContext());
    }
}
