/*
 * Fills a grid with an IconsGridAdapter over MaterialIcon.icons, marks the incoming
 * selectedIconId, and finishes when the adapter reports a tapped icon. The icon's code goes back
 * to the caller as the "icon_id" extra with RESULT_OK. The fields and the call to initViews are
 * filled in by the IconPickerActivity_ subclass.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.GridView;

import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.IconsGridAdapter;
import cicero.minhasfinancas.entity.system.MaterialIcon;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class IconPickerActivity extends BaseActivity {

    @ViewById
    GridView gridView;

    @Extra
    String subtitle;
    @Extra
    int selectedIconId;


    @Override
    protected String getActivityName() {
        return "IconPickerActivity";
    }

    /**
     * The result reuses the launching intent, so the caller gets back every extra it sent plus
     * "icon_id".
     */
    private void returnSelectedIcon(MaterialIcon icon) {
        Intent data = this.getIntent();
        data.putExtra("icon_id", icon.getCode());
        setResult(RESULT_OK, data);
        finish();
    }

    @AfterViews
    void initViews() {
        // The subtitle is set only when getSupportActionBar() returns non-null; otherwise no subtitle is set.
        if (getSupportActionBar() != null) {
            setActionBarSubtitle(subtitle);
        }
        IconsGridAdapter adapter = new IconsGridAdapter(this, MaterialIcon.icons);
        adapter.setSelection(selectedIconId);
        // A single tap ends the picker, because returnSelectedIcon calls finish(); there is no
        // separate confirm step.
        adapter.setOnItemClickedListener(this::returnSelectedIcon);

        gridView.setAdapter(adapter);
    }

}
