/*
 * Lists one "Country (symbol)" entry per available locale and saves the symbol the user taps as
 * the app currency. LoadCurrency builds the sorted, de-duplicated LOCATES_CURRENCY list off the UI
 * thread. Its onPostExecute wraps that list in StandardArrayAdapter inside SectionListAdapter,
 * then PoplulateSideview builds a column of initials. Touching that column maps the touch height
 * to an initial and scrolls the list there. Typing in the search box runs MyFilter, which matches
 * by prefix, hides the column while text is present and swaps in a new adapter. Tapping a row
 * pulls the symbol out of the parentheses, stores it in App and preferences, and closes the
 * activity.
 */
package cicero.minhasfinancas.activity.edit_currency;

import cicero.minhasfinancas.adapter.SectionListAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.dialog.MFToast;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActConfigurarCurrency extends AppCompatActivity {

	static String[] COUNTRIES_ARY;

	private SectionListView listView;
	/**
	 * Read again from the view on every touch, since the column's height is only known after
	 * layout.
	 */
	private int sideIndexHeight;

	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;
	/**
	 * Sorted, de-duplicated "Country (symbol)" texts. Filled by LoadCurrency and read by the
	 * filter, the adapters and the side index.
	 */
	private ArrayList<String> LOCATES_CURRENCY;
	/**
	 * Gets a locale for every locale that produced a text, even when that text was already in
	 * LOCATES_CURRENCY.
	 */
	private List<Locale> localeList;
	/**
	 * Number of initials in the side column. Set at the end of PoplulateSideview and used as the
	 * divisor when mapping a touch to an initial.
	 */
	private int sideIndexSize;

	EditText search;
	LinearLayout sideIndex;
	/**
	 * Each element is {initial, list position to scroll to}, in the same order as the views in
	 * sideIndex.
	 */
	private ArrayList<Object[]> sideIndexList = new ArrayList<Object[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_configurar_currency);

		getSupportActionBar().setTitle(getString(R.string.altera_moeda));
		getSupportActionBar().setIcon(R.drawable.ic_money);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		search = (EditText) findViewById(R.id.search_query);
		// Every edit to the search box triggers a new filter pass.
		search.addTextChangedListener(filterTextWatcher);

		listView = (SectionListView) findViewById(R.id.section_list_view);

		sideIndex = (LinearLayout) findViewById(R.id.list_index);
		sideIndex.setOnTouchListener(new Indextouch());

		new LoadCurrency(true, getLayoutInflater()).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retorno = true;
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	/**
	 * SideIndex Touch Event to display/scroll to the selected initial
	 */
	private class Indextouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Both DOWN and MOVE scroll, so dragging along the column keeps jumping between
			// initials. Any other action, such as UP, clears the highlight.
			if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {
				sideIndex
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_shape));

				float sideIndexX = event.getX();
				float sideIndexY = event.getY();

				if (sideIndexX > 0 && sideIndexY > 0)
					displayListItem(sideIndexY);

			} else
				sideIndex.setBackgroundColor(0);

			// Returning true consumes DOWN, so the later MOVE and UP events keep reaching this
			// listener.
			return true;
		}
	}

	/**
	 * To display and scroll to the given item position in list
	 */
	private void displayListItem(float sideIndexY) {

		sideIndexHeight = sideIndex.getHeight();
		// The column's height is split evenly among the initials. Example: 260 px and 26 initials
		// give 10 px each, so a touch at y = 125 gives position 12, the thirteenth initial.
		// Touches below the last band are ignored by the size check.
		double pixelPerIndexItem = (double) sideIndexHeight / sideIndexSize;
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		if (itemPosition < sideIndexList.size()) {
			Object[] indexItem = sideIndexList.get(itemPosition);
			// Puts the recorded list position at the top of the list with no pixel offset.
			listView.setSelectionFromTop((Integer) indexItem[1], 0);
		}
	}

	/**
	 * To show all the initial along the right side
	 */
	@SuppressLint("DefaultLocale")
	private void PoplulateSideview() {

		// Walks the sorted list and adds an initial whenever the uppercased first character
		// changes. Its target is i + index, where index counts the initials already added.
		// Example: entries A, A, B at 0, 1, 2 give A→0+0=0 and B→2+1=3.
		String latter = "";
		int index = 0;

		sideIndex.removeAllViews();
		sideIndexList.clear();

		for (int i = 0; i < LOCATES_CURRENCY.size(); i++) {
			Object[] temp = new Object[2];
			// substring(0, 1) needs non-empty entries. LoadCurrency only adds texts that start
			// with a non-empty country name.
			String latter_temp = LOCATES_CURRENCY.get(i).substring(0, 1).toUpperCase();
			if (!latter_temp.equals(latter)) {
				latter = latter_temp;

				temp[0] = latter;
				temp[1] = i + index;
				index++;
				sideIndexList.add(temp);

				TextView latter_txt = new TextView(this);
				latter_txt.setText(latter);
				latter_txt.setSingleLine(true);
				latter_txt.setHorizontallyScrolling(false);
				latter_txt.setTypeface(null, Typeface.BOLD);
				latter_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(
						R.dimen.index_list_font));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				latter_txt.setLayoutParams(params);
				latter_txt.setPadding(10, 0, 10, 0);

				// Each initial gets layout weight 1, so the initials share the column's height
				// evenly, which is the split displayListItem assumes.
				sideIndex.addView(latter_txt);
			}
		}

		sideIndexSize = sideIndexList.size();
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// A throwaway adapter is built only to obtain a MyFilter. Android's Filter runs
			// performFiltering on a worker thread and publishResults on the UI thread.
			new StandardArrayAdapter(LOCATES_CURRENCY).getFilter().filter(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	public class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// The match text is read from the search field itself when filtering runs.
			final CharSequence sequence = search.getText().toString();
			FilterResults result = new FilterResults();

			if (sequence != null && sequence.toString().length() > 0) {

				// This code runs on the filter's worker thread, so the visibility change is posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout sidesBar = (LinearLayout) findViewById(R.id.list_index);
						sidesBar.setVisibility(View.INVISIBLE);
					}
				});

				ArrayList<String> filt = new ArrayList<String>();
				ArrayList<String> Items = new ArrayList<String>();

				synchronized (this) {
					Items = LOCATES_CURRENCY;
				}

				for (int i = 0; i < Items.size(); i++) {
					String item = Items.get(i);

					// Case-insensitive prefix match on the whole entry. Example: "bra" keeps
					// "Brasil (R$)" but not "Gibraltar (£)".
					if (item.toLowerCase().startsWith(sequence.toString().toLowerCase())) {
						filt.add(item);
					}
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				// With no text, the side column is shown again and the full list is returned
				// unchanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout sidesBar = (LinearLayout) findViewById(R.id.list_index);
						sidesBar.setVisibility(View.VISIBLE);
					}
				});

				synchronized (this) {
					result.count = LOCATES_CURRENCY.size();
					result.values = LOCATES_CURRENCY;
				}
			}
			return result;
		}

		/**
		 * Notify about filtered list to ui
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread and installs a fresh adapter pair for each result, instead of
			// updating the existing adapter.
			ArrayList<String> filtered = (ArrayList<String>) results.values;
			arrayAdapter = new StandardArrayAdapter(filtered);
			sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
			listView.setAdapter(sectionAdapter);
		}

	}

	private class StandardArrayAdapter extends BaseAdapter implements Filterable {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		private final ArrayList<String> items;

		public StandardArrayAdapter(ArrayList<String> args) {
			items = args;
		}

		@Override
		public Filter getFilter() {
			Filter listfilter = new MyFilter();
			return listfilter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_configurar_currency, null);
			}

			Locale l = localeList.get(position);

			TextView textView = (TextView) view.findViewById(R.id.row_title);
			if (textView != null) {
				textView.setText(items.get(position));
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Relies on the row layout's first child being the TextView that holds the
					// entry text.
					ViewGroup vg = (ViewGroup) v;
					TextView campoTexto = (TextView) vg.getChildAt(0);
					String pais = campoTexto.getText().toString();
					// the currency symbol is the text between parentheses
					Pattern p = Pattern.compile("[(](.*?)[)]");
					// The lazy group takes the text inside the first pair of parentheses. Example:
					// "Brasil (R$)" gives "R$".
					Matcher m = p.matcher(pais);
					// With no parentheses, nothing is saved and the activity stays open.
					if (m.find()) {
						App.CURRENCY_SIMBOL = m.group(1);
						// The symbol is kept in memory, in preferences under "MOEDA" and under the
						// profile's "MOEDA" key, which NumberUtil formats with.
						Preferencias.setStringPreference("MOEDA", App.CURRENCY_SIMBOL);
						Prefs.putString(ProfileManager.getInstance().getProfileKey("MOEDA"), App.CURRENCY_SIMBOL);
						NumberUtil.clearCache();

						MFToast toast = new MFToast(ActConfigurarCurrency.this, MFToast.SHORT);
						toast.setIdTextMessage(R.string.configuracoes_salvas);
						toast.show();

						finish();
					}

				}
			});
			return view;
		}

	}

	/**
	 * To load the currencies of the available locales in background
	 */
	private class LoadCurrency extends AsyncTask<Void, Void, Void> {
		boolean showProgressDialog = true;
		LayoutInflater view;

		public LoadCurrency(boolean showProgressDialog, LayoutInflater view) {
			this.showProgressDialog = showProgressDialog;
			this.view = view;
			// The list is replaced in the constructor, on the calling thread, before
			// doInBackground fills it.
			localeList = new ArrayList<Locale>();
		}

		@Override
		public void onPreExecute() {
			if (showProgressDialog) {
				App.ProgressDialogShow(ActConfigurarCurrency.this,
						ActConfigurarCurrency.this.getString(R.string.loading));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Each text uses the locale's own country name and that locale's currency symbol.
			// Currency.getInstance throws for locales without a supported country, and the empty
			// catch skips such locales.
			Locale[] locales = Locale.getAvailableLocales();
			LOCATES_CURRENCY = new ArrayList<String>();

			for (Locale locale : locales) {

				try {
					if (locale.getDisplayCountry().length() > 0) {
						String currencyText = locale.getDisplayCountry() + " ("
								+ Currency.getInstance(locale).getSymbol(locale) + ")";

						// The first character is changed before the duplicate check, so duplicates
						// are compared on the changed text.
						currencyText = removerAscento(currencyText);

						if (!LOCATES_CURRENCY.contains(currencyText)) {
							LOCATES_CURRENCY.add(currencyText);
						}

						localeList.add(locale);
					}
				} catch (Exception E) {

				}
			}

			// Natural String order, which PoplulateSideview relies on to group entries by their
			// first character.
			Collections.sort(LOCATES_CURRENCY);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// With an empty list, no adapter or side column is set up. The progress dialog is
			// dismissed either way.
			if (LOCATES_CURRENCY.size() > 0) {
				arrayAdapter = new StandardArrayAdapter(LOCATES_CURRENCY);
				sectionAdapter = new SectionListAdapter(view, arrayAdapter);
				listView.setAdapter(sectionAdapter);

				PoplulateSideview();
			}
			App.ProgressDialogDimiss();
		}

	}

	/**
	 * Changes only the first character. Six patterns run in order on it, and each replaces a match
	 * with the letter at the same index in REPLACES. The rest of the text is appended unchanged.
	 * An empty input would throw at substring.
	 */
	private String removerAscento(String palavra) {
		String[] REPLACES = { "A", "E", "I", "O", "U", "C" };
		Pattern[] PATTERNS = { Pattern.compile("[\ufffd\ufffd\ufffd\ufffd\ufffd]", Pattern.CASE_INSENSITIVE),
				Pattern.compile("[\ufffd\ufffd\ufffd\ufffd]", Pattern.CASE_INSENSITIVE),
				Pattern.compile("[\ufffd\ufffd\ufffd\ufffd]", Pattern.CASE_INSENSITIVE),
				Pattern.compile("[\ufffd\ufffd\ufffd\ufffd\ufffd]", Pattern.CASE_INSENSITIVE),
				Pattern.compile("[\ufffd\ufffd\ufffd\ufffd]", Pattern.CASE_INSENSITIVE),
				Pattern.compile("[\ufffd]", Pattern.CASE_INSENSITIVE) };

		String primeiraLetra, resto;

		primeiraLetra = palavra.substring(0, 1);
		resto = palavra.substring(1, palavra.length());

		for (int i = 0; i < PATTERNS.length; i++) {
			Matcher matcher = PATTERNS[i].matcher(primeiraLetra);
			primeiraLetra = matcher.replaceFirst(REPLACES[i]);
		}

		palavra = primeiraLetra + resto;
		return palavra;
	}

}
