/*
 * Shows the income types as a pickable list and hands the tapped one back to the caller under the
 * "tipo" extra with RESULT_OK. Intent extras may carry a Filtro or a single date, which narrows
 * the query and sets the month header, and an IS_MENU_CHART flag that turns on a read-only mode.
 * Loading runs through LoadDados, which calls AtualizarTipoGanho off the UI thread and then fills
 * or refreshes the shared adapter from tipoGanhosList. Adding, editing and deleting set
 * EDITOU_DADOS and reload the list; on back, the result code becomes 1 if any of these happened
 * and 0 otherwise.
 */
package cicero.minhasfinancas.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.dialog.MFDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActTiposGanhoListagem extends ListActivity {
	/**
	 * Created on the first load and reused by later reloads, so the list view is bound only once.
	 */
	TipoGanhoAdapter adapter;
	/**
	 * Returned as result code 1 by onBackPressed so the caller can tell that types were changed
	 * here.
	 */
	boolean EDITOU_DADOS = false;
	private int REQUEST_ADD_TIPO_GANHO = 1;
	private List<TipoGanho> tipoGanhosList;
	/**
	 * Read-only mode: hides the add button, the per-row options menu and the totals, and leaves
	 * out the "none" entry.
	 */
	private boolean IS_MENU_CHART = false;
	Filtro oFiltro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tipo_ganho_listagem_dialog);

		findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		TextView txtTotalPara = (TextView) findViewById(R.id.txtTotalParaMes);
		if (getIntent().getExtras() != null) {

			if (getIntent().getExtras().containsKey("oFiltro")) {
				// A passed Filtro is used as-is for the query; its start date sets the header.
				oFiltro = (Filtro) getIntent().getExtras().get("oFiltro");

				// Header is the filter start shown as abbreviated month and year, upper-cased.
				SimpleDateFormat formatMonth = new SimpleDateFormat("MMM/yyyy");
				String textMonth = formatMonth.format(oFiltro.getInicio());
				txtTotalPara.setText(App.setBoldPreference(textMonth
						.toUpperCase()));
			} else if (getIntent().getExtras().containsKey("data")) {
				// A single date becomes a filter whose start and end are both that date.
				Date data = (Date) getIntent().getExtras().get("data");

				oFiltro = new Filtro();
				oFiltro.setInicio(data);
				oFiltro.setFim(data);

				SimpleDateFormat formatMonth = new SimpleDateFormat("MMM/yyyy");
				String textMonth = formatMonth.format(oFiltro.getInicio());
				txtTotalPara.setText(App.setBoldPreference(textMonth
						.toUpperCase()));
			} else {
				txtTotalPara.setVisibility(View.GONE);
			}
			if (getIntent().getExtras().containsKey("IS_MENU_CHART")) {
				IS_MENU_CHART = getIntent().getExtras().getBoolean(
						"IS_MENU_CHART");
			}

			// Same view id as txtTotalPara, so whenever extras are present the month label ends up
			// hidden, even when text was set above.
			TextView txtTotalParaMes = (TextView) findViewById(R.id.txtTotalParaMes);
			txtTotalParaMes.setVisibility(View.GONE);
			if (getIntent().getExtras().containsKey("data")) {
				txtTotalParaMes.setText(new SimpleDateFormat("MMM/yyyy")
						.format((Date) getIntent().getExtras().get("data")));
			}
		}

		if (IS_MENU_CHART) {
			findViewById(R.id.imageButtonAdd).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.imageButtonAdd).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(
									ActTiposGanhoListagem.this,
									ActTipoGanhoAdicionar.class);
							startActivityForResult(intent,
									REQUEST_ADD_TIPO_GANHO);
						}
					});
		}

		new LoadDados().execute();
	}

	@Override
	public void onBackPressed() {
		setResult(this.EDITOU_DADOS ? 1 : 0);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add request and the edit request from the row menu use code 1, so either
		// successful return marks data as edited and reloads.
		if ((requestCode == 1 || requestCode == REQUEST_ADD_TIPO_GANHO)
				&& resultCode == RESULT_OK) {
			this.EDITOU_DADOS = true;

			TipoGanho ganho = (TipoGanho) data.getExtras().get("tipo");
			new LoadDados().execute();
		}
	}

	/**
	 * Runs on the AsyncTask background thread and fills tipoGanhosList from the DAO, filtered when
	 * oFiltro is set.
	 */
	private void AtualizarTipoGanho() {
		TiposGanho oTiposGanhoDAO = new TiposGanho();
		if (this.oFiltro != null) {
			this.tipoGanhosList = oTiposGanhoDAO.Listar(this.oFiltro);
		} else {
			this.tipoGanhosList = oTiposGanhoDAO.Listar();
		}
		oTiposGanhoDAO.Dispose();

		// se nao houver tipo de ganho finaliza a tela com um result 0 e a
		// informacao "mensagem_sem_tipo"
		if (this.tipoGanhosList.size() == 0) {
			// Reuses the launching intent so the caller receives the "mensagem_sem_tipo" flag with
			// result code 0.
			Intent data = getIntent();
			data.putExtra("mensagem_sem_tipo", true);
			setResult(0, data);
			finish();
		}

		// Outside chart mode a "none" entry with id -1 goes at position 0, letting the user pick
		// no type; getView keys off this id and name to hide its total and menu.
		if (!IS_MENU_CHART) {
			TipoGanho tipoGanho = new TipoGanho();
			tipoGanho.setNome(getString(R.string.nenhum));
			tipoGanho.setId((long) -1);
			this.tipoGanhosList.add(0, tipoGanho);
		}

	}

	/**
	 * Asks for confirmation first; only the "yes" button touches the database.
	 */
	private void ExcluirTipoGanho(final long ididTipoGanho) {

		final MFDialog dialog = new MFDialog(this);
		dialog.setTextButton1(R.string.sim);
		dialog.setTextButton2(R.string.nao);
		dialog.setTextTitle(R.string.excluir);
		dialog.setIdIcon(R.drawable.ic_question);
		dialog.setTextMessage(R.string.excluir_categoria);
		dialog.setOnclickListenerButton1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TiposGanho oTiposGanhoDAO = new TiposGanho();

				try {
					oTiposGanhoDAO.Deletar(ididTipoGanho);
					App.showAppMsg(ActTiposGanhoListagem.this, getString(R.string.categoria_excluida_sucesso),
							Style.CONFIRM);
					oTiposGanhoDAO.Dispose();

					ActTiposGanhoListagem.this.EDITOU_DADOS = true;

					// Reload refreshes the shared list and adapter after the deletion.
					new LoadDados().execute();

				} catch (Exception e) {
					// Any failure in deleting shows the exception message in a separate error
					// dialog.
					MFDialog dialog = new MFDialog(ActTiposGanhoListagem.this);
					dialog.setTextButton1(R.string.ok);
					dialog.setTextTitle(R.string.error);
					dialog.setIdIcon(R.drawable.ic_error);
					dialog.setTextMessageStr(e.getMessage());
					dialog.show();
				} finally {
					oTiposGanhoDAO.Dispose();
					// Confirmation dialog is closed whether the delete worked or failed.
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	private class TipoGanhoAdapter extends
			ArrayAdapterMinhasFinancas<TipoGanho> {
		public TipoGanhoAdapter(Context context, int textViewResourceId,
				List<TipoGanho> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when the list supplies one and inflates a new row only
			// otherwise.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_tipos_ganho_listagem_dialog, null);
			}
			final TipoGanho oTipoGanho = items.get(position);

			TextView txt_row = (TextView) v.findViewById(R.id.linha);
			TextView txt_total = (TextView) v.findViewById(R.id.txtTotal);
			LinearLayout linearColor = (LinearLayout) v
					.findViewById(R.id.linearColor);

			ImageButton imgMoreOptions = (ImageButton) v
					.findViewById(R.id.imageButtonMoreInfo);

			txt_row.setText(App.setBoldPreference(oTipoGanho.getNome()));
			// The options button stays hidden in chart mode and on the "none" entry, matched by
			// its display name.
			if (IS_MENU_CHART
					|| oTipoGanho.getNome().equals(
							getString(R.string.nenhum))) {
				imgMoreOptions.setVisibility(View.INVISIBLE);
			} else {
				imgMoreOptions.setVisibility(View.VISIBLE);
				imgMoreOptions.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						PopupMenu menuParc = new PopupMenu(
								ActTiposGanhoListagem.this, view);
						menuParc.inflate(R.menu.categorias_item);
						// The shared category menu is reused, with its pay-all item hidden because
						// it does not apply here.
						menuParc.getMenu().findItem(R.id.pagar_todos_desta)
								.setVisible(false);

						menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.editar:
									Intent intent = new Intent(
											ActTiposGanhoListagem.this,
											ActTipoGanhoAdicionar.class);
									intent.putExtra("tipo", oTipoGanho);
									startActivityForResult(intent, 1);
									break;

								case R.id.excluir:
									ExcluirTipoGanho(oTipoGanho.getId());
									break;
								}
								// Returning false leaves the click unconsumed after the chosen
								// action has started.
								return false;
							}
						});
						menuParc.show();
					}
				});
			}

			// The "none" entry (id -1) and chart mode show no total.
			if (IS_MENU_CHART|| oTipoGanho.getId() == -1) {
				txt_total.setVisibility(View.INVISIBLE);
			} else {
				txt_total.setText(App.setBoldPreference(App
						.formatNumberCurrency(oTipoGanho.getTotal())));
				txt_total.setVisibility(View.VISIBLE);
			}

			linearColor.setBackgroundColor(oTipoGanho.getColor());

			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping a row, including the "none" entry, ends the screen and returns that
					// type to the caller.
					Intent data = getIntent();
					data.putExtra("tipo", oTipoGanho);
					setResult(RESULT_OK, data);
					finish();

				}
			});
			return v;
		}
	}

	private class LoadDados extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			App.ProgressDialogShow(ActTiposGanhoListagem.this, getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {
			AtualizarTipoGanho();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The first run creates and binds the adapter; later runs replace its items with the
			// reloaded list.
			if (adapter == null) {
				adapter = new TipoGanhoAdapter(ActTiposGanhoListagem.this,
						R.layout.row_tipos_ganho_listagem_dialog,
						tipoGanhosList);
				setListAdapter(adapter);
			} else {
				adapter.cleanAndAddAll(tipoGanhosList);
			}
			// Closes the progress dialog opened in onPreExecute.
			App.ProgressDialogDimiss();
		}
	};
}
