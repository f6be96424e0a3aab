/*
 * Builds a hover menu with exactly one section. Its tab is a calculator icon and its content is a
 * CalculatorHoverMenuScreen that starts at the given value. Lookups by index and by SectionId
 * resolve only to that single section and return null for anything else.
 */
package cicero.minhasfinancas.services.calculator;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;

import io.mattcarroll.hover.Content;
import io.mattcarroll.hover.HoverMenu;
import io.mattcarroll.hover.HoverView;

import java.util.Collections;
import java.util.List;

public class CalculatorHoverMenu extends HoverMenu {
    public static final String MENU_ID = "calculator_menu";

    private Context mContext;
    private HoverMenu.Section mSection;

    /**
     * mContext must be assigned before the section is built, because createTabView and
     * createScreen both read it.
     */
    CalculatorHoverMenu(@NonNull Context context, HoverView hoverView, double value) {
        mContext = context;
        mSection = new Section(
                new SectionId(MENU_ID),
                createTabView(),
                createScreen(hoverView, value)
        );
    }

    @Override
    public String getId() {
        return MENU_ID;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    @Nullable
    public Section getSection(final int index) {
        // Index 0 is the only valid section; any other index, including a negative one, gives
        // null.
        switch (index) {
            case 0:
                return mSection;
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public List<Section> getSections() {
        return Collections.singletonList(mSection);
    }

    @Nullable
    @Override
    public Section getSection(@NonNull SectionId sectionId) {
        // An id whose string form is empty never matches. Any other id must equal the section's
        // id, which is built from MENU_ID.
        if (!TextUtils.isEmpty(sectionId.toString())) {
            if(sectionId.equals(mSection.getId())) {
                return mSection;
            }
        }
        return null;
    }

    private View createTabView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.ic_calculator);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    private Content createScreen(HoverView hoverView, double value) {
        return new CalculatorHoverMenuScreen(mContext, hoverView, value);
    }
}
