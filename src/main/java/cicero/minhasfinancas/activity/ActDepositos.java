/*
 * Shows the deposits of one calendar month, optionally only those of a single Ganho, and lets the
 * user move between months and edit, delete or restore each deposit. onCreate fixes the month
 * range and the optional Ganho id, then calls ReloadAdapter, which runs AtualizarLista on a worker
 * thread and fills the list and total back on the UI thread. The month fields vInicioMonth and
 * vFimMonth are shared by the loader, the row icons and every edit action, so each month change
 * replaces both before reloading. Row actions write through Depositos and then refresh, either by
 * notifying the adapter or by a full reload.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Depositos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ActDepositos extends ActBase implements
		View.OnClickListener {
	/**
	 * Activity reference kept for the adapter built inside the UI-thread Runnable, where a bare
	 * this would mean the Runnable.
	 */
	Context context = this;

	private View btnBackMonth, btnNextMonth;
	private TextView txtMonth, txtEntrada;
	/**
	 * Always the first day of the displayed month; it also decides which row icons and menu titles
	 * apply.
	 */
	private LocalDate vInicioMonth;
	/**
	 * End of the displayed month as computed by DateUtils; every assignment follows a change of
	 * vInicioMonth so the two always describe the same month.
	 */
	private LocalDateTime vFimMonth;

	/**
	 * Written by the worker thread from the last entry of the loaded list and read afterwards on
	 * the UI thread to fill txtEntrada.
	 */
	private double total = 0;

    private DepositosAdapter adapter;
	private List<Ganho.Deposito> depositoList;
	ListView listView;
	private SimpleDateFormat formatMonth;
    private View relativeSemDepositos;
    private LinearLayout linearTotalizador;

    /**
     * Stays null unless a "ganho" extra arrived; passed unchanged as the filter argument of every
     * Depositos.listar call.
     */
    Long idGanhoEspecifico;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_depositos);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable backgroundDrawable = this.getResources().getDrawable(R.drawable.bkg_action_ganhos);
		getSupportActionBar().setBackgroundDrawable(backgroundDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.verde3_flat));
        }
        elevationActionBar(0f);

        // recupera o Ganho específico (Se não estiver setado, retorna o total)
        Bundle extras = getIntent().getExtras();
        // Defaults to the current moment; a "data" extra replaces it so the screen can open on
        // another month.
        Date data = new Date();
        if (extras != null) {
            if(extras.containsKey("ganho")){
                Ganho ganho = (Ganho) extras.get("ganho");
                idGanhoEspecifico = ganho.getId();
                getSupportActionBar().setTitle(getString(R.string.depositos_para) + " " + ganho.getDescricao(true));
            }
            if (extras.containsKey("data"))
                data = (Date) extras.get("data");
        }

		// Truncates to the first of the month, e.g. day 17 of month 3 becomes day 1 of month 3.
		LocalDate hoje = new LocalDate(data);
        vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

        txtEntrada = (TextView) findViewById(R.id.txtEntrada);
		btnBackMonth = findViewById(R.id.btnBackMonth);
		btnNextMonth = findViewById(R.id.btnNextMonth);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		listView = (ListView) findViewById(R.id.listView);
        linearTotalizador = (LinearLayout) findViewById(R.id.totalizadores);
        relativeSemDepositos = findViewById(R.id.relativeSemDepositos);

        txtMonth.setOnClickListener(this);

		// Month abbreviation and four-digit year in the device's default locale, upper-cased
		// before display.
		formatMonth = new SimpleDateFormat("MMM/yyyy");
		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

		btnBackMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);

        // First load; later loads come only from month navigation and confirmed deletions.
        ReloadAdapter();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {

		// Tapping the month label always jumps to the current month, whatever date the screen was
		// opened with.
		if (v == txtMonth) {
            vInicioMonth = new LocalDate(LocalDate.now().getYear(), LocalDate.now().getMonthOfYear(), 1);
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
			String textMonth = formatMonth.format(vInicioMonth.toDate());
			txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
			ReloadAdapter();
		} else if (v == btnBackMonth) {
			// Joda month arithmetic rolls the year over, so month 1 minus one month gives month 12
			// of the previous year.
			vInicioMonth = vInicioMonth.minusMonths(1);
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
            String textMonth = formatMonth.format(vInicioMonth.toDate());
			txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
			ReloadAdapter();
		} else if (v == btnNextMonth) {
			vInicioMonth= vInicioMonth.plusMonths(1);
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
            String textMonth = formatMonth.format(vInicioMonth.toDate());
			txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
			ReloadAdapter();
		}
	}

	/**
	 * Shows a progress dialog, loads on a background thread, then switches to the UI thread to
	 * update the total, the adapter and to dismiss the dialog. Calls overlapping in time each
	 * start their own thread writing the same fields.
	 */
	private void ReloadAdapter() {
        App.ProgressDialogShow(this, getString(R.string.please_wait));
		new Thread() {
			public void run() {
				AtualizarLista();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // Animates the totals strip in and shows the total left behind by
                        // AtualizarLista.
                        if (linearTotalizador != null) {
                            YoYo.with(Techniques.FadeInUp).playOn(linearTotalizador);
                            txtEntrada.setText(App.setBoldPreference(App.formatNumberCurrency(total)));
                        }

						// The adapter is created once with the first list; later reloads replace
						// its contents in place so the ListView keeps the same adapter.
						if (adapter == null) {
							adapter = new DepositosAdapter(context,
									R.layout.row_transferencias_ganho, depositoList);
							listView.setAdapter(adapter);
						} else {
							adapter.cleanAndAddAll(depositoList);
							adapter.notifyDataSetChanged();
						}

                        // Dismissed last, after the list and total have been updated.
                        App.ProgressDialogDimiss();
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. It expects Depositos.listar to return the deposits followed by
	 * one extra entry whose value is the month total; that entry is read into total and removed.
	 */
	private void AtualizarLista() {
		total = 0;
		Depositos oDepositos = new Depositos();
		depositoList = oDepositos.listar(vInicioMonth, vFimMonth, idGanhoEspecifico, true);
        oDepositos.Dispose();
        total = depositoList.get(depositoList.size() -1).getValor();

        // Drops the total entry so it is never shown as a row.
        depositoList.remove(depositoList.size() -1);

        // Hands the adapter a new ArrayList instance holding the remaining entries.
        depositoList = new ArrayList<>(depositoList);

        // View visibility can only be changed on the UI thread: an empty month shows the
        // empty-state view and hides the totals strip.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (depositoList.size() == 0) {
                    relativeSemDepositos.setVisibility(View.VISIBLE);
                    linearTotalizador.setVisibility(View.GONE);
                } else {
                    relativeSemDepositos.setVisibility(View.GONE);
                    linearTotalizador.setVisibility(View.VISIBLE);
                }
            }
        });
	}

	/**
	 * Does nothing when the picked number equals the current value. Otherwise it sets the value on
	 * the object, persists it for vInicioMonth, passing onlyThisMonth through, and shows any
	 * thrown exception's message in an alert dialog.
	 */
	private void atualizarValorDeposito(double fullNumber, LocalDate vInicioMonth, Ganho.Deposito deposito,
                                        boolean onlyThisMonth) {
		if (fullNumber != deposito.getValor()) {
			try {
				deposito.setValor(fullNumber);
				Depositos depositos = new Depositos();
				depositos.atualizarValor(deposito, vInicioMonth.toDate(), onlyThisMonth);
                App.showAppMsg(this, getString(R.string.valor_atualizado), Style.CONFIRM);
				// Refreshes rows from the mutated object without reloading, so the total shown is
				// not recalculated here.
				adapter.notifyDataSetChanged();

                // Raises the shared finances-updated flag after a successful change.
                Preferencias.markUpdateFinances(true);
			} catch (Exception e) {
				MFDialog mfDialogLocal = new MFDialog(this);
				mfDialogLocal.setTextButton1(R.string.ok);
				mfDialogLocal.setIdIcon(R.drawable.ic_alert);
				mfDialogLocal.setTextTitle(R.string.atencao);
				mfDialogLocal.setTextMessageStr(e.getMessage());
				mfDialogLocal.show();
			}
		}
	}

	/**
	 * Builds each deposit row and wires its long-click delete and its options popup to the edit,
	 * delete and restore helpers below.
	 */
	private class DepositosAdapter extends ArrayAdapterMinhasFinancas<Ganho.Deposito> {

		public DepositosAdapter(Context context, int textViewResourceId,
                                List<Ganho.Deposito> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            final View vFinal;
			View v = convertView;
			// Inflates a new row only when no recycled view is supplied.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_depositos, null);
			}
			// Final copy so the listeners below can animate this row.
			vFinal = v;

			final Ganho.Deposito oDeposito = items.get(position);

            TextView txtDescricao = (TextView) v.findViewById(R.id.txtDescricao);
			TextView txtNomeGanho = (TextView) v.findViewById(R.id.txtNomeGanho);
			TextView txtData = (TextView) v.findViewById(R.id.txtDataRow);
			TextView txtValor = (TextView) v.findViewById(R.id.txtValorDeposito);
			TextView txtValorGanhoAntes = (TextView) v.findViewById(R.id.txtValorGanhoAntes);
			TextView txtValorGanhoDepois = (TextView) v.findViewById(R.id.txtValorGanhoDepois);
			ImageView imgNaoSomar = (ImageView) v.findViewById(R.id.imgNaoSomar);
			ImageView imgExcluidoProxMes = (ImageView) v.findViewById(R.id.imageViewExcMesSeguintes);
			ImageView imgMensal = (ImageView) v.findViewById(R.id.imgMensal);
			final View imageButtonMoreOptions = v.findViewById(R.id.imageButtonMoreInfo);

			// INVISIBLE keeps the icon's space, so monthly and one-off rows stay aligned.
			imgMensal.setVisibility(oDeposito.isMensal() ? View.VISIBLE : View.INVISIBLE);
            // Shown when the deposit is excluded from the displayed month onward.
            imgExcluidoProxMes.setVisibility(oDeposito.isExcluidoParaFrente(vInicioMonth.toDate()) ?
                    View.VISIBLE : View.GONE);
            // Shown only when an exclusion date exists and the next-month exclusion date falls on
            // the first day of the displayed month.
            imgNaoSomar.setVisibility((oDeposito.getDataExcluido() != null
                    && new LocalDate(oDeposito.getDataProxMesExclusao()).compareTo(vInicioMonth) == 0) ? View.VISIBLE : View.GONE);

			txtValor.setText(App.formatNumberCurrency(oDeposito.getValor()));
            txtData.setText(App.dtFormatShortNone.format(oDeposito.getData()));
			txtDescricao.setText(oDeposito.getDescricao());
			txtNomeGanho.setText(oDeposito.getNomeGanho());
			txtValorGanhoAntes.setText(App.formatNumberCurrency(oDeposito.getValorGanhoAntes()));
			txtValorGanhoDepois.setText(App.formatNumberCurrency(oDeposito.getValorGanhoDepois()));

            // Long press goes straight to the confirmed permanent deletion, whether or not the
            // deposit is monthly.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    excluir(oDeposito, false, true, vFinal);
                    return true;
                }
            });

            imageButtonMoreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu popupMenu = new PopupMenu(ActDepositos.this, imageButtonMoreOptions);
                    popupMenu.inflate(R.menu.depositos_item);
                    // Changing the value for one month only makes sense for monthly deposits.
                    popupMenu.getMenu().findItem(R.id.alterar_valor_mes).setVisible(oDeposito.isMensal());
                    // When excluded from the displayed month onward, the delete entry turns into a restore action.
                    if (oDeposito.isExcluidoParaFrente(vInicioMonth.toDate()))
                        popupMenu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar_backup);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.alterar_descricao:
                                    alterarDescricao(oDeposito);
                                    break;
                                case R.id.alterar_valor:
                                    alterarValor(oDeposito, false);
                                    break;
                                case R.id.alterar_valor_mes:
                                    alterarValor(oDeposito, true);
                                    break;
                                case R.id.excluir:

                                    // Chooses among three paths: restore when already excluded
                                    // onward, a second menu for monthly deposits, otherwise a
                                    // confirmed permanent delete.
                                    if (oDeposito.isExcluidoParaFrente(vInicioMonth.toDate()))
                                        restaurar(oDeposito, vFinal);
                                    else if (oDeposito.isMensal()) {
                                        PopupMenu popupMenuMensal = new PopupMenu(ActDepositos.this, imageButtonMoreOptions);
                                        popupMenuMensal.inflate(R.menu.financa_item_excluir_mensal);
                                        // Only "from next months" and "permanently" are offered
                                        // here.
                                        popupMenuMensal.getMenu().findItem(R.id.excluir_mes_atual).setVisible(false);
                                        popupMenuMensal.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                switch (menuItem.getItemId()) {
                                                    case R.id.excluir_proximos_meses:
                                                        excluir(oDeposito, true, false, vFinal);
                                                        break;
                                                    case R.id.excluir_definitivamente:
                                                        excluir(oDeposito, false, true, vFinal);
                                                        break;
                                                }
                                                return false;
                                            }
                                        });

                                        popupMenuMensal.show();
                                    } else
                                        excluir(oDeposito, false, true, vFinal);

                                    break;
                            }
                            return false;
                        }
                    });

                    popupMenu.show();
                }
            });

			return v;
		}

        /**
         * Opens a non-negative number picker from 0 to 999999999 labelled with the configured
         * currency; onlyThisMonth is true only from the alterar_valor_mes entry.
         */
        private void alterarValor(final Ganho.Deposito deposito, final boolean onlyThisMonth){
            NumberPickerBuilder npb = new NumberPickerBuilder()
                    .setFragmentManager(getSupportFragmentManager())
                    .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                    .setPlusMinusVisibility(View.INVISIBLE)
                    .setMinNumber(0)
                    .setMaxNumber(999999999)
                    .addNumberPickerDialogHandler(
                            new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                                @Override
                                public void onDialogNumberSet(int reference,
                                                              int number, double decimal, boolean isNegative,
                                                              double fullNumber) {
                                    // Marks the result as OK for the calling screen, then applies
                                    // the value against the month on display when the dialog
                                    // returns.
                                    ActDepositos.this.setResult(Activity.RESULT_OK);
                                    atualizarValorDeposito(fullNumber, vInicioMonth, deposito, onlyThisMonth);
                                }
                            });
            npb.setLabelText(Preferencias.getMoeda());
            npb.show();
        }

        /**
         * Edits the description in a dialog, pre-selecting the old text so typing replaces it.
         */
        private void alterarDescricao(final Ganho.Deposito deposito){
            final Dialog dialogAlterarDesc = new Dialog(ActDepositos.this, R.style.RoundedDialogTheme);
            dialogAlterarDesc.setContentView(R.layout.dialog_edit_text);

            final Button btnSalvar = (Button) dialogAlterarDesc.findViewById(R.id.btnSalvar);
            final Button btnCancelar = (Button) dialogAlterarDesc.findViewById(R.id.btnCancelar);
            final EditText txtDescricao = (EditText) dialogAlterarDesc.findViewById(R.id.txtDescricao);


            txtDescricao.setText(deposito.getDescricao());
            txtDescricao.selectAll();
            txtDescricao.requestFocus();

            txtDescricao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's Done action goes through the same validation and save path as
                    // the Save button.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btnSalvar.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

            btnSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // valida se todos os campos obrigatórios estão devidamente preenchidos
                    if (txtDescricao.getText().toString().length() == 0){
                        txtDescricao.setError(getString(R.string.obrigatorio));
                    } else {
                        // The object is changed before it is persisted, so the row shows the new
                        // text as soon as the adapter is notified.
                        deposito.setDescricao(txtDescricao.getText().toString());

                        Depositos depositos = new Depositos();
                        depositos.ataulizarDescricao(deposito);
                        depositos.Dispose();

                        adapter.notifyDataSetChanged();
                        App.showAppMsg(ActDepositos.this, App.getResourceString(R.string.operacao_sucesso), Style.CONFIRM);

                        // Dismissed only after a successful save; an empty field keeps the dialog
                        // open with an error.
                        dialogAlterarDesc.dismiss();
                    }
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAlterarDesc.dismiss();
                }
            });

            dialogAlterarDesc.show();
        }

		/**
		 * Clears the exclusion date on the object and in storage, bounces the row, flags the
		 * update and redraws the rows.
		 */
		private void restaurar(Ganho.Deposito deposito, View view) {
			deposito.setDataExcluido(null);
            Depositos depositos = new Depositos();
            depositos.removeMensalExcluidoParaFrente(deposito.getId());
            depositos.Dispose();

            view.startAnimation(AnimationUtils.loadAnimation(ActDepositos.this, R.anim.bounce));

            Preferencias.markUpdateFinances(true);

            adapter.notifyDataSetChanged();
		}

		/**
		 * Every caller passes either proximosMeses true with definitivamente false, or the
		 * reverse. The first path excludes the deposit from the displayed month onward without
		 * asking; the second asks for confirmation first.
		 */
		private void excluir(final Ganho.Deposito deposito, boolean proximosMeses,
                             final boolean definitivamente, final View view) {
			if (proximosMeses) {
				Depositos oDepositos = new Depositos();
                // The exclusion starts at the first day of the month on display.
                deposito.setDataExcluido(vInicioMonth.toDate());
                oDepositos.excluirMensalParaFrente(deposito.getDataExcluido(), deposito.getId());
                oDepositos.Dispose();

                view.startAnimation(AnimationUtils.loadAnimation(ActDepositos.this, R.anim.bounce));

                // Only redraws: the row stays in the list with the excluded-onward icon.
                adapter.notifyDataSetChanged();
			} else {
				final MFDialog mfDialog = new MFDialog(ActDepositos.this);
				mfDialog.setTextButton1(R.string.sim);
				mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_question);
                mfDialog.setTextTitle(R.string.confirmacao);
                String perguntaExcluir = App.getResourceString(R.string.pergunta_excluir_deposito);
                // Prefixes the user's name and lower-cases the question when a name is set.
                if (!App.getPreferencias().getNomeUsuario().equals(""))
                    perguntaExcluir = App.getPreferencias().getNomeUsuario()+", "+perguntaExcluir.toLowerCase();
                mfDialog.setTextMessageStr(perguntaExcluir);
				mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
					public void onClick(View v) {
						Depositos oDepositos = new Depositos();
						try {
							// Marks the result as OK before the delete, so the calling screen is
							// told of a change.
							setResult(Activity.RESULT_OK);

							// The delete runs only when definitivamente is true; the reload and
							// flag still run otherwise.
							if (definitivamente){
                                oDepositos.excluir(deposito.getId());
                            }

                            App.showAppMsg(ActDepositos.this, App.getResourceString(R.string.operacao_sucesso), Style.CONFIRM);

							// A full reload, unlike the other actions, so the deleted row and the
							// total are refreshed.
							ReloadAdapter();

                            Preferencias.markUpdateFinances(true);
						} catch (Exception e) {
							MFDialog mfDialogLocal = new MFDialog(ActDepositos.this);
							mfDialogLocal.setTextButton1(R.string.ok);
                            mfDialogLocal.setIdIcon(R.drawable.ic_error);
                            mfDialogLocal.setTextTitle(R.string.error);
							mfDialogLocal.setTextMessageStr(e.getMessage());
							mfDialogLocal.show();
						} finally {
							// The confirmation dialog closes whether the delete succeeded or
							// failed.
							mfDialog.dismiss();
						}
					}
				});
				mfDialog.show();
			}
		}
	}
}
