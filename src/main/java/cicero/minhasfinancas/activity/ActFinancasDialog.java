/*
 * Hosts the expense and income screens as two tabs, passing each child activity dates taken from
 * the launching intent. onCreate reads is_dialog, data_calendar and the optional
 * data_inicio/data_fim range, where a single date fills both ends. Without extras it calls finish
 * but still builds the tabs. setTabs then adds the two tabs in the order set by the
 * getIniciarComFinanca preference.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

@SuppressWarnings("deprecation")
public class ActFinancasDialog extends TabActivity {

	TabHost tabHost;
	Date data_calendar;
	boolean isDialog = false;

	/**
	 * Range bounds: when only one date is supplied both hold it, and both stay null when neither
	 * is supplied.
	 */
	private LocalDate vInicioMonth, vFimMonth;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.financas_tab_dialog);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			isDialog = extras.containsKey("is_dialog")
					&& extras.getBoolean("is_dialog");

			if(extras.containsKey("data_calendar")) {
				this.data_calendar = (Date) extras.get("data_calendar");
			}
			// Exactly one of the three branches applies whenever at least one date key is present;
			// with neither key the dates are untouched.
			if (extras.containsKey("data_inicio")
					&& !extras.containsKey("data_fim")) {
				this.vInicioMonth = (LocalDate) extras.get("data_inicio");
				this.vFimMonth = vInicioMonth;
			} else if (!extras.containsKey("data_inicio")
					&& extras.containsKey("data_fim")) {
				this.vFimMonth = (LocalDate) extras.get("data_fim");
				this.vInicioMonth = vFimMonth;
			} else if (extras.containsKey("data_inicio")
					&& extras.containsKey("data_fim")) {
				this.vInicioMonth = (LocalDate) extras.get("data_inicio");
				this.vFimMonth = (LocalDate) extras.get("data_fim");
			}
		} else {
			finish();
		}

		setTabs();

	}

	private void setTabs() {
		tabHost = getTabHost();

		String ordem_abas = App.getPreferencias().getIniciarComFinanca();

		// The values "1", "2" and "4" put expenses first, and any other value puts income first.
		// TabHost opens on the first tab added.
		if (ordem_abas.equals("1") || ordem_abas.equals("2")
				|| ordem_abas.equals("4")) {
			addTabGastos();
			addTabGanhos();
		} else {
			addTabGanhos();
			addTabGastos();
		}

	}

	@SuppressLint("NewApi")
	private void addTabGastos() {
		// Only the calendar date is passed to the expense tab; the income tab gets the start date,
		// and the end date when it differs, as the end of that day.
		Intent intent = new Intent(this, ActGastosDialog.class);
		// The child always gets is_dialog false, whatever this activity received.
		intent.putExtra("is_dialog", false);
		intent.putExtra("data_calendar", this.data_calendar);
		
		// Appending the resource id to "tab" gives each tab a distinct tag.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + R.id.tab_gastos);
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.view_tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(getString(R.string.gastos).toUpperCase());
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.ic_gastos);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	private void addTabGanhos() {
		Intent intent = new Intent(this, ActGanhosDialog.class);
		intent.putExtra("data_inicio", this.vInicioMonth);
		// data_fim is sent only when it differs from the start. It is sent as a LocalDateTime at
		// 23:59:59 of the end date, while data_inicio stays a LocalDate.
		if (this.vFimMonth != null && !this.vFimMonth.equals(this.vInicioMonth))
			intent.putExtra("data_fim", this.vFimMonth.toLocalDateTime(new LocalTime(23, 59, 59)));
		intent.putExtra("is_dialog", false);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + R.id.tab_ganhos);
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.view_tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(getString(R.string.ganhos).toUpperCase());
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.ic_ganhos);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

}
