/*
 * Drawer-based activity whose layout and view setup are generated by AndroidAnnotations; after its
 * views are bound it performs no extra work.
 */
package cicero.minhasfinancas.activity;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_totais)
public class ActTotais extends BaseDrawerActivity {

	private final String TOTAIS_FRAGMENT_TAG = "mClientDetalhesViewPagerFragment";

	@AfterViews
	protected void onAfterViews() {
	}

}
