/*
 * Shows a help screen whose HTML text comes from a string resource id passed in the EXTRA_ID_AJUDA
 * extra. The id is written in onSaveInstanceState and read back in onCreate, so a recreated
 * activity shows the same text. The Up arrow in the action bar behaves like Back.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

public class ActAjuda extends ActBase {

	/**
	 * Extra key for the help string resource id; it has the same value as the literal key used for
	 * saved state.
	 */
	public static final String EXTRA_ID_AJUDA = "id_ajuda";
	/**
	 * Resource id of the help text; it stays 0 until an extra or the saved state supplies it.
	 */
	private int ID_AJUDA=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_ajuda);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		linearLayoutFrameAds=(LinearLayout)findViewById(R.id.linearADS);
		
		TextView textViewAjuda= (TextView) findViewById(R.id.textViewAjuda);

		if (savedInstanceState == null) {
		      Bundle extras = getIntent().getExtras(); 
		      // Without the extra the activity closes, but finish() does not leave onCreate, so
		      // the rest of the method still runs.
		      if(extras == null || (extras != null && !extras.containsKey(EXTRA_ID_AJUDA))) {
		    	  finish();
		      }
		      else
		      {
		    	  ID_AJUDA=extras.getInt(EXTRA_ID_AJUDA);
		    	  textViewAjuda.setText(Html.fromHtml(getString(ID_AJUDA)));
		      }
		}
		else
		{
			ID_AJUDA=savedInstanceState.getInt("id_ajuda");
			// getString throws for an id with no resource, such as 0; the exception is swallowed
			// and the text view stays empty.
			try {
				textViewAjuda.setText(Html.fromHtml(getString(ID_AJUDA)));
			} catch (Exception e) {
			}
			
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The key must match the one read back in onCreate.
		savedInstanceState.putInt("id_ajuda", ID_AJUDA);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes through onBackPressed, so it acts exactly like the Back key.
			onBackPressed();
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}
}
