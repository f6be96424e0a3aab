/*
 * Shows the balance help screen: HTML text from a string resource id passed in EXTRA_ID_AJUDA,
 * plus a button that opens a help video. The id is saved in onSaveInstanceState and restored in
 * onCreate so recreation keeps the same text. The Up arrow acts as Back.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

public class ActAjudaSaldo extends ActBase {
	public static final String EXTRA_ID_AJUDA = "id_ajuda";
	
	/**
	 * Resource id of the help text; it is 0 until the launching extra or saved state sets it.
	 */
	private int ID_AJUDA=0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_ajuda_saldo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		linearLayoutFrameAds=(LinearLayout)findViewById(R.id.linearADS);
		
		TextView textViewAjuda= (TextView) findViewById(R.id.textViewAjuda);

		if (savedInstanceState == null) {
		      Bundle extras = getIntent().getExtras(); 
		      // A missing extra closes the activity; since finish() does not return, the video
		      // button below is still wired up.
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
			try {
				// An id with no matching resource, such as 0, makes getString throw; the error is
				// ignored and the text stays blank.
				textViewAjuda.setText(Html.fromHtml(getString(ID_AJUDA)));
			} catch (Exception e) {
			}
			
		}
		
		findViewById(R.id.buttonVideo).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_VIEW with a web URI lets the system choose a browser or video app
						// to open the link.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/6Mn4jBgwqWo"));
						startActivity(intent);
					}
				});
		
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the same key that onCreate reads back after recreation.
		savedInstanceState.putInt("id_ajuda", ID_AJUDA);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}

}
