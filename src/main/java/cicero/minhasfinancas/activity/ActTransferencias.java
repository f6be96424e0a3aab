/*
 * Lists transfers between ganho records, either for one month or over all dates when the date
 * checkbox is cleared, and passes an optional "id_ganho" from the launching intent into the query
 * filter. Each reload runs the query on a background thread, which fills the shared fields
 * allTransferencias, totalDe and totalPara. It then posts back to the UI thread to show the totals
 * and refresh the list adapter. Month navigation moves vInicioMonth and vFimMonth before
 * reloading, and the checkbox listener handles the reload whenever the box changes state. Tapping
 * a row expands its balance details, and a long press offers deletion.
 */
package cicero.minhasfinancas.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ActTransferencias extends ActBase implements View.OnClickListener {

    private TransferenciaAdapter adapter;
    /**
     * Replaced as a whole by each background load and read afterwards on the UI thread; stays null
     * until the first load finishes.
     */
    private List<Transferencia> allTransferencias = null;
    /**
     * Refers to the activity itself, so the anonymous classes and the adapter can use it as a
     * Context.
     */
    private Context context = this;
    ListView listView;
    private CheckBox checkBoxApplyDate;
    /**
     * vInicioMonth is the first day of the shown month, and vFimMonth is derived from it with
     * DateUtils.getEndOfMonth; every place that changes one also recomputes the other.
     */
    private LocalDate vInicioMonth;
    private LocalDateTime vFimMonth;
    private View btnBackMonth, btnNextMonth;
    private TextView txtMonth, txtTotalDe, txtTotalPara;
    private SimpleDateFormat formatMonth;
    /**
     * Set only when the intent extras contain "id_ganho". When it is non-null it goes into the
     * filter, turns on the totals panel and drives the from/to split of the sums.
     */
    Long idGanhoEspecifico;
    /**
     * Sums filled by AtualizarLista: totalDe adds transfers whose origin account equals
     * idGanhoEspecifico, and totalPara adds all other rows. Both stay zero when no id was given.
     */
    private double totalDe = 0, totalPara = 0;
    /**
     * Looked up only when an id was given, so later code uses its null check to decide whether
     * totals are shown.
     */
    private LinearLayout linearTotalizador;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transferencias_ganho);

        // configurando toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.transferencias); // set the top
        // title
        Drawable actionBarBackground = getResources().getDrawable(R.drawable.bkg_action_ganhos); // color
        // action bar
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.green_700));
        }

        elevationActionBar(0);

        // getExtras returns null when the intent carries no extras, hence the check before
        // containsKey.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("id_ganho")) {
                idGanhoEspecifico = extras.getLong("id_ganho");
            }
        }
        LocalDate hoje = LocalDate.now();
        // Any day of the current month maps to day 1 of that month, which is the start of the
        // range.
        vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

        txtTotalDe = (TextView) findViewById(R.id.txtSaida);
        txtTotalPara = (TextView) findViewById(R.id.txtEntrada);
        btnBackMonth = findViewById(R.id.btnBackMonth);
        btnNextMonth = findViewById(R.id.btnNextMonth);
        txtMonth = (TextView) findViewById(R.id.txtMonth);
        listView = (ListView) findViewById(R.id.listView);
        checkBoxApplyDate = (CheckBox) findViewById(R.id.checkBoxApplyDate);
        // Reloads using the new checked state: unchecking lists transfers over all dates, and
        // checking applies the month range again.
        checkBoxApplyDate.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ReloadAdapter(isChecked);
            }
        });

        txtMonth.setOnClickListener(this);
        // Produces the abbreviated month name and the year, which are then upper-cased in the
        // default locale and underlined.
        formatMonth = new SimpleDateFormat("MMM/yyyy");
        String textMonth = formatMonth.format(vInicioMonth.toDate());
        txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase(Locale.getDefault())));
        btnBackMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        if (idGanhoEspecifico != null) {
            linearTotalizador = (LinearLayout) findViewById(R.id.totalizadores);
            linearTotalizador.setVisibility(View.VISIBLE);
        }
        // The first load always filters by month, whatever state the checkbox starts in.
        ReloadAdapter(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        // The toolbar's up arrow behaves like the back button; every other item is passed to the
        // base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    /**
     * A progress dialog stays up while the query runs off the UI thread. The UI Runnable is posted
     * only after AtualizarLista returns, so it reads the list and totals that call just set. The
     * dialog is dismissed at the end of that Runnable.
     */
    private void ReloadAdapter(final boolean apply_date) {
        App.ProgressDialogShow(this, getString(R.string.please_wait));
        new Thread() {
            public void run() {
                AtualizarLista(apply_date);
                ActTransferencias.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (linearTotalizador != null) {
                            App.animate(context, linearTotalizador, R.anim.abc_fade_in);
                            txtTotalDe.setText(App.setBoldPreference(App
                                    .formatNumberCurrency(totalDe)));
                            txtTotalPara.setText(App.setBoldPreference(App
                                    .formatNumberCurrency(totalPara)));
                        }

                        // The adapter is created on the first load only. Later loads refill it
                        // through cleanAndAddAll, so the ListView keeps the same adapter instance.
                        if (adapter == null) {
                            adapter = new TransferenciaAdapter(context,
                                    R.layout.row_transferencias_ganho, allTransferencias);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.cleanAndAddAll(allTransferencias);
                            adapter.notifyDataSetChanged();
                        }
                        App.ProgressDialogDimiss();
                    }
                });
            }
        }.start();
    }

    private void AtualizarLista(boolean apply_date) {
        // The totals are reset first, so repeated reloads don't add onto earlier sums.
        totalDe = 0;
        totalPara = 0;
        Filtro oFiltro = new Filtro();
        // Without apply_date the filter's start and end are left unset.
        if (apply_date) {
            oFiltro.setInicio(vInicioMonth.toDate());
            oFiltro.setFim(vFimMonth.toDate());
        }
        oFiltro.setId(idGanhoEspecifico);
        Transferencias oTransferencias = new Transferencias();
        allTransferencias = oTransferencias.Listar(oFiltro);
        // The DAO is disposed as soon as the query returns.
        oTransferencias.dispose();

        if (idGanhoEspecifico != null) {
            // Example with id 5: a transfer of 100 whose origin is account 5 adds 100 to totalDe,
            // and a transfer of 40 from any other origin adds 40 to totalPara. The cast unboxes
            // the Long so the comparison is numeric.
            for (int i = 0; i < allTransferencias.size(); i++) {
                if (allTransferencias.get(i).getIdContaOrigem() == (long) idGanhoEspecifico) {
                    totalDe += allTransferencias.get(i).getValor();
                } else {
                    totalPara += allTransferencias.get(i).getValor();
                }
            }
        }
    }

    private class TransferenciaAdapter extends ArrayAdapterMinhasFinancas<Transferencia> {

        public TransferenciaAdapter(Context context, int textViewResourceId,
                List<Transferencia> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_transferencias_ganho, null);
            }

            final Transferencia oTransferencia = items.get(position);

            TextView txtGanhoDe = (TextView) v.findViewById(R.id.txtGanhoDe);
            TextView txtGanhoPara = (TextView) v.findViewById(R.id.txtGanhoPara);
            TextView txtData = (TextView) v.findViewById(R.id.txtDataRow);
            TextView txtValor = (TextView) v.findViewById(R.id.txtValorRow);

            TextView txtValorGanhoDe = (TextView) v.findViewById(R.id.txtValorGanhoDe);
            TextView txtValorGanhoPara = (TextView) v.findViewById(R.id.txtValorGanhoPara);
            TextView txtValorOriginalDe = (TextView) v.findViewById(R.id.txtValorOriginalDe);
            TextView txtValorFinalDe = (TextView) v.findViewById(R.id.txtValorFinalDe);
            TextView txtValorOriginalPara = (TextView) v.findViewById(R.id.txtValorOriginalPara);
            TextView txtValorFinalPara = (TextView) v.findViewById(R.id.txtValorFinalPara);

            final LinearLayout linearDados = (LinearLayout) v.findViewById(R.id.linearDados);
            linearDados.setVisibility(View.GONE);

            txtValor.setText(App.formatNumberCurrency(oTransferencia.getValor()));
            txtData.setText(App.dtFormatShortNone.format(oTransferencia.getDataVencimento()));
            txtGanhoDe.setText(oTransferencia.getNomeGanhoDe());
            txtGanhoPara.setText(oTransferencia.getNomeGanhoPara());

            // Balances after the transfer: the origin loses the value and the destination gains
            // it. For example, an origin at 500 with a transfer of 120 shows 380, and a
            // destination at 200 shows 320.
            txtValorGanhoDe.setText(App.formatNumberCurrency(oTransferencia.getValorAntigoGanhoDe() - oTransferencia.getValor()));
            txtValorGanhoPara.setText(App.formatNumberCurrency(oTransferencia.getValorAntigoGanhoPara()
                    + oTransferencia.getValor()));

            txtValorOriginalDe.setText(App.formatNumberCurrency(oTransferencia.getValorAntigoGanhoDe()));
            txtValorOriginalPara.setText(App.formatNumberCurrency(oTransferencia.getValorAntigoGanhoPara()));

            // The final fields copy the text just formatted above, so the two displays match
            // exactly.
            txtValorFinalDe.setText(txtValorGanhoDe.getText().toString());
            txtValorFinalPara.setText(txtValorGanhoPara.getText().toString());

            // A long press opens a yes/no confirmation dialog, and returning true keeps the press
            // from also counting as a tap.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    final MFDialog mfDialog = new MFDialog(ActTransferencias.this);
                    mfDialog.setTextButton1(R.string.sim);
                    mfDialog.setTextButton2(R.string.nao);
                    mfDialog.setIdIcon(R.drawable.ic_question);
                    mfDialog.setTextTitle(R.string.confirmacao);

                    String perguntaExcluir = App.getResourceString(R.string.pergunta_excluir_transferencia);

                    // When a user name is stored, it is put in front of the question and the rest
                    // of the question is lower-cased.
                    if (!App.getPreferencias().getNomeUsuario().equals("")) {
                        perguntaExcluir = App.getPreferencias().getNomeUsuario() + ", " +
                                perguntaExcluir.toLowerCase();
                    }

                    mfDialog.setTextMessageStr(perguntaExcluir);

                    // "Yes" deletes by the transfer's id through deleteByOrigem, then flags
                    // finances as updated in the preferences and shows a success message. It then
                    // reloads with the month filter on, even if the checkbox is cleared.
                    mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                                public void onClick(View v) {
                        Transferencias oTransfDAO = new Transferencias();
                        try {
                            oTransfDAO.deleteByOrigem(oTransferencia.getId());
                            Preferencias.markUpdateFinances(true);
                            App.showAppMsg(ActTransferencias.this, App.getResourceString(R.string.operacao_sucesso), Style.CONFIRM);
                            ReloadAdapter(true);
                        } catch (Exception e) {
                            MFDialog mfDialog = new MFDialog(ActTransferencias.this);
                            mfDialog.setTextButton1(R.string.ok);
                            mfDialog.setIdIcon(R.drawable.ic_error);
                            mfDialog.setTextTitle(R.string.error);
                            mfDialog.setTextMessageStr(e.getMessage());
                            mfDialog.show();
                        } finally {
                            mfDialog.dismiss();
                        }
                                }
                            }
                    );
                    mfDialog.show();
                    return true;
                }
            });

            // A tap toggles the details. Showing them plays the pump animation. Hiding them sets
            // GONE only when the disappear animation ends, so the animation is visible before the
            // panel goes away.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (linearDados.getVisibility() == View.GONE) {
                        linearDados.setVisibility(View.VISIBLE);
                        App.animate(ActTransferencias.this, linearDados, R.anim.pump_top);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.disappear);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                linearDados.setVisibility(View.GONE);
                            }
                        });
                        linearDados.startAnimation(anim);
                    }
                }
            });
            return v;
        }
    }

    @Override
    public void onClick(View v) {

        // Tapping the month label jumps back to the current month.
        if (v == txtMonth) {
            vInicioMonth = new LocalDate(LocalDate.now().getYear(),
                    LocalDate.now().getMonthOfYear(), 1);
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
            String textMonth = formatMonth.format(vInicioMonth.toDate());
            txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase(Locale.getDefault())));
            // Checking the box fires its listener, which already reloads, so the else branch
            // reloads only when the box was already checked. This keeps it to one reload per
            // click.
            if (!checkBoxApplyDate.isChecked()) {
                checkBoxApplyDate.setChecked(true);
            } else {
                ReloadAdapter(true);
            }
        } else if (v == btnBackMonth) {
            // Joda's minusMonths crosses year boundaries, so going back from January gives
            // December of the year before.
            vInicioMonth = vInicioMonth.minusMonths(1);
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
            String textMonth = formatMonth.format(vInicioMonth.toDate());
            txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase(Locale.getDefault())));

            if (!checkBoxApplyDate.isChecked()) {
                checkBoxApplyDate.setChecked(true);
            } else {
                ReloadAdapter(true);
            }
        } else if (v == btnNextMonth) {
            // plusMonths also crosses year boundaries, and since the start is always day 1, the
            // end of month is recomputed correctly for short months.
            vInicioMonth = vInicioMonth.plusMonths(1);
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
            String textMonth = formatMonth.format(vInicioMonth.toDate());
            txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase(Locale.getDefault())));

            // This follows the same single-reload rule as the other month buttons.
            if (!checkBoxApplyDate.isChecked()) {
                checkBoxApplyDate.setChecked(true);
            } else {
                ReloadAdapter(true);
            }
        }
    }

}
