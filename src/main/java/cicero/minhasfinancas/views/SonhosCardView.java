/*
 * A FrameLayout that shows a list of Sonho items in a ViewGroupDynamic through a
 * SonhosCardAdapter. AndroidAnnotations binds viewGroup and then calls setupAdapter, which starts
 * the adapter with an empty list. setSonhos later replaces the adapter's items.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.adapter.sonhos.SonhosCardAdapter;
import cicero.minhasfinancas.entity.Sonho;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class SonhosCardView extends FrameLayout {

    @ViewById ViewGroupDynamic viewGroup;

    private SonhosCardAdapter adapter;

    public SonhosCardView(@NonNull Context context) {
        super(context);
    }

    public SonhosCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SonhosCardView(@NonNull Context context,
                          @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs only after viewGroup is bound, so the adapter can be attached at once.
     */
    @AfterViews
    void setupAdapter() {
        adapter = new SonhosCardAdapter(getContext(), new ArrayList<>());
        viewGroup.setAdapter(adapter);
    }

    public void setSonhos(List<Sonho> sonhos) {
        BaseAdapterIon baseAdapter = adapter;
        // Calls made before the adapter exists, or with a null list, are ignored and leave the
        // current items unchanged.
        if(baseAdapter == null || sonhos == null) {
            return;
        }

        baseAdapter.setItems(sonhos);
    }

}
