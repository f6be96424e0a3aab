/*
 * Activity built on BaseResumoActivity that binds one scroll view and passes it to
 * attachScrollElevation.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ScrollView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class ResumoSimpleActivity
        extends BaseResumoActivity
{

    @ViewById
    ScrollView contentScroll;

    /**
     * By onPostCreate the subclass's onCreate has set the layout, so contentScroll is bound here
     * unless the layout lacks that view.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super .onPostCreate(bundle);
        attachScrollElevation(contentScroll);
    }

    @Override
    protected String getActivityName() {
        return "ResumoSimpleActivity";
    }

}
