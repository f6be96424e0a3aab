/*
 * Shows a help text chosen by the caller. The "id_ajuda" extra holds a string resource id, and its
 * text is rendered as HTML into the screen's text view. The id is kept in helpTextResId and
 * written to the saved state, so a recreated activity reads it from the Bundle instead of the
 * intent. Without the extra, the activity finishes at once.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;

public class AjudaActivity extends BaseActivity {

    /**
     * String resource id of the help text; it stays 0 until onCreate reads one.
     */
    private int helpTextResId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajuda);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		adContainer = findViewById(R.id.linearADS);

        TextView tvAjuda = (TextView) findViewById(R.id.textViewAjuda);

		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			if (args != null && args.containsKey("id_ajuda")) {
                helpTextResId = args.getInt("id_ajuda");
                tvAjuda.setText(Html.fromHtml(getString(helpTextResId)));
            } else
				finish();
		} else {
            // On recreation the id comes from onSaveInstanceState. Any failure to resolve or
            // render it is swallowed, leaving the text view as the layout defines it.
            helpTextResId = savedInstanceState.getInt("id_ajuda");

            try {
                tvAjuda.setText(Html.fromHtml(getString(helpTextResId)));
            } catch (Exception ignored) {
            }
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id_ajuda", helpTextResId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String getScreenName() {
		return "AjudaActivity";
	}
}
