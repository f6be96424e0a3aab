/*
 * Renders one income entry (Ganho) as a list row and attaches the actions a user can run on it.
 * bind fills icons, colors, amounts and date columns from the entry and wires the expand button
 * and the options button. The options menu either opens another activity with the entry and
 * dateCurrent as extras, or works through a new Ganhos DAO to duplicate, delete or restore the
 * entry, disposing the DAO afterwards. The host passes OnGanhoCallbacks in, and the row uses them
 * to ask for a data reload, a plain adapter redraw, or a FragmentManager for the date picker.
 * dateCurrent, the month the list shows, is shared by bind, the menu handlers and the helper
 * methods.
 */
package cicero.minhasfinancas.views.row;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActExtrato;
import cicero.minhasfinancas.activity.ActGastosDialog;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

@EViewGroup(R.layout.row_ganhos_listagem)
public class GanhoRowView extends RowView<Ganho> {

    @ViewById(R.id.txtDescricaoRow)
    TextView txtDescricaoFinanca;
    @ViewById(R.id.imgMensal)
    ImageView imageRecorrencia;

    @ViewById(R.id.imageButtonMoreInfo)
    View imgMoreOptions;

    @ViewById
    ImageView imgNaoSomar;
    @ViewById(R.id.imageViewExcMesSeguintes)
    ImageView imgExcluidoProxMes;

    @ViewById
    LinearLayout linearTipo;
    @ViewById
    ImageView imageViewSaldo;
    @ViewById
    TextView txtRestante;
    @ViewById
    ImageView imgContaBancaria;

    /**
     * The second saldo and value views can be missing from the layout: bind null-checks txtValor2
     * and txtRestante2 before every use.
     */
    @ViewById
    ImageView imageViewSaldo2;
    @ViewById
    TextView txtRestante2;
    @ViewById
    ImageView imageViewManterSaldo;

    @ViewById(R.id.imageButtonExpandCollapse)
    ImageButton imgExpandCollapse;
    @ViewById
    View linearInformacao;

    /**
     * linearMoreInfo is null-checked before use, so the layout may leave it out.
     */
    @ViewById
    View linearMoreInfo;
    @ViewById(R.id.textViewDiaSemana)
    TextView txtDiaSemana;
    @ViewById(R.id.txtDataRow)
    TextView txtDiaMes;
    @ViewById(R.id.textViewMesAno)
    TextView txtMesAno;
    @ViewById(R.id.txtValorRow)
    TextView txtValor;
    @ViewById(R.id.txtValorRow2)
    TextView txtValor2;
    @ViewById
    TextView txtTipo;

    @ViewById
    View linearSaldoPara;
    @ViewById
    TextView textViewSaldoPara;

    /**
     * When true, the details panel starts hidden and the expand button toggles it. When false,
     * linearMoreInfo is hidden instead.
     */
    boolean showInfoBasic;


    /**
     * Chooses how the category label is painted: white text on a rounded box filled with the
     * category color, or category-colored text with no background. The constructor always
     * overwrites the default.
     */
    boolean IS_INVERTER_CORES_CATEGORIAS = false;
    /**
     * The date of the month being listed. It is sent to other screens as "data", decides the
     * forward-exclusion state, scopes the duplicate-limit count, and starts the
     * associated-expenses filter. infomacoesGastosAssociados fills it in when it is null.
     */
    private Date dateCurrent;
    private OnGanhoCallbacks onGanhoCallbacks;

    /**
     * The context must be an Activity, because the menu handlers cast getContext() to Activity to
     * show messages and start activities for a result. Any other context throws ClassCastException
     * at that point.
     */
    public GanhoRowView(Context context, @NonNull Date dateCurrent, boolean showInfoBasic, boolean IS_INVERTER_CORES_CATEGORIAS, @NonNull OnGanhoCallbacks onGanhoCallbacks) {
        super(context);
        this.dateCurrent = dateCurrent;
        this.showInfoBasic = showInfoBasic;
        this.IS_INVERTER_CORES_CATEGORIAS = IS_INVERTER_CORES_CATEGORIAS;
        this.onGanhoCallbacks = onGanhoCallbacks;
    }

    @Override
    public void bind(final Ganho oGanho, int position) {
        super.bind(oGanho, position);

        // Bank-account entries show the account icon and never the keep-balance icon, so at most
        // one of the two is visible at a time.
        imageViewManterSaldo.setVisibility(!oGanho.isContaBancaria() && oGanho.isManterSaldo() ? View.VISIBLE : View.GONE);
        imgContaBancaria.setVisibility(oGanho.isContaBancaria() ? View.VISIBLE : View.GONE);
        // The "not summed" icon appears only when the entry is left out of totals.
        imgNaoSomar.setVisibility(oGanho.isSomarTotal() ? View.GONE : View.VISIBLE);
        // The forward-deletion marker depends on dateCurrent, so the same entry can show it in one
        // month and not in another.
        imgExcluidoProxMes.setVisibility(oGanho.isExcluidoParaFrente(dateCurrent) ? View.VISIBLE : View.GONE);

        // The panel and icon are reset to collapsed on every bind, so an expansion made for
        // earlier data is not kept.
        if (showInfoBasic) {
            linearInformacao.setVisibility(View.GONE);
            imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
            imgExpandCollapse.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the panel's current visibility rather than a stored flag,
                    // so the view itself holds the state. expand and collapse come from the parent
                    // class.
                    if (linearInformacao.getVisibility() == View.GONE) {
                        imgExpandCollapse.setImageResource(R.drawable.ic_navigation_collapse);
                        expand(linearInformacao);
                    } else {
                        imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
                        collapse(linearInformacao);
                    }
                }
            });
        } else if (linearMoreInfo != null) {
            linearMoreInfo.setVisibility(View.GONE);
        }

        // The "balance for" line needs both the gerarSaldo flag and a non-empty description. A
        // null or empty description hides it even when the flag is set.
        if (oGanho.isGerarSaldo() && oGanho.getDescricaoGanhoSaldo() != null && oGanho.getDescricaoGanhoSaldo().length() > 0) {
            linearSaldoPara.setVisibility(View.VISIBLE);
            textViewSaldoPara.setText(oGanho.getDescricaoGanhoSaldo());
        } else {
            linearSaldoPara.setVisibility(View.GONE);
        }

        // The popup is built anew on each click, so its titles and enabled items reflect the
        // entry's state at click time rather than at bind time.
        imgMoreOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu menu = new PopupMenu(getContext(), view);
                menu.inflate(R.menu.ganhos_item);

                // The trailing arrow marks items that lead to a further choice. For delete, this
                // applies only to monthly entries, which open a second popup.
                menu.getMenu().findItem(R.id.duplicar).setTitle(getContext().getString(R.string.duplicar) + "          > ");
                if (oGanho.isMensal()) {
                    menu.getMenu().findItem(R.id.excluir).setTitle(getContext().getString(R.string.excluir) + "          > ");
                }
                // This runs after the monthly title change, so for a deleted or forward-deleted
                // entry "restore" replaces the arrow title. The excluir case below then restores
                // instead of deleting.
                if (oGanho.isExcluido() || oGanho.isExcluidoParaFrente(dateCurrent)) {
                    menu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar_backup);
                }
                // A deleted entry keeps only the items not disabled here, such as statement, new
                // expense, duplicate and restore.
                if (oGanho.isExcluido()) {
                    menu.getMenu().findItem(R.id.editar).setEnabled(false);
                    menu.getMenu().findItem(R.id.transferir).setEnabled(false);
                    menu.getMenu().findItem(R.id.transferencias).setEnabled(false);
                    menu.getMenu().findItem(R.id.gastos_descontados).setEnabled(false);
                    menu.getMenu().findItem(R.id.depositar).setEnabled(false);
                    menu.getMenu().findItem(R.id.depositos).setEnabled(false);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Transfer and transfer history require the gains feature set. Without it,
                        // an information dialog is shown and the switch below is skipped entirely
                        // for those two items.
                        if (!App.isHaveResourcesGains() && (menuItem.getItemId() == R.id.transferir || menuItem.getItemId() == R.id.transferencias)) {
                            MFDialog mfDialog = new MFDialog(getContext());
                            mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
                            mfDialog.setTextTitle(R.string.recursos_ganhos_title);
                            mfDialog.setTextMessage(R.string.nao_possui_recurso);
                            mfDialog.setTextButton1(R.string.ok);
                            mfDialog.show();
                        } else {
                            switch (menuItem.getItemId()) {
                                case R.id.transferir:
                                    // Transfers are refused when the remaining balance is zero or
                                    // negative. For example, a saldo of 0 shows the info message
                                    // and opens no screen.
                                    if (oGanho.getSaldo() <= 0) {
                                        App.showAppMsg((Activity) getContext(), getContext().getString(R.string.info_transfe_alert_saldo_negativo), Style.INFO);
                                        break;
                                    }
                                    // putExtra accepts the entry itself, so Ganho travels as a
                                    // Serializable or Parcelable extra. The receiving screens read
                                    // these exact keys, and case matters: "ganho" here, "Ganho"
                                    // for edit and the expenses dialog.
                                    Intent intent = new Intent(getContext(), ActTransferir.class);
                                    intent.putExtra("ganho", oGanho);
                                    intent.putExtra("data", dateCurrent);
                                    getContext().startActivity(intent);
                                    break;
                                case R.id.transferencias:
                                    Intent intent_trans = new Intent(getContext(), ActTransferencias.class);
                                    // The transfer history screen receives only the entry id, not
                                    // the entry.
                                    intent_trans.putExtra("id_ganho", oGanho.getId());
                                    getContext().startActivity(intent_trans);
                                    break;
                                case R.id.depositar:
                                    Intent intent1 = new Intent(getContext(), ActDepositar.class);
                                    intent1.putExtra("ganho", oGanho);
                                    intent1.putExtra("data", dateCurrent);
                                    getContext().startActivity(intent1);
                                    break;
                                case R.id.depositos:
                                    Intent intent2 = new Intent(getContext(), ActDepositos.class);
                                    intent2.putExtra("ganho", oGanho);
                                    intent2.putExtra("data", dateCurrent);
                                    getContext().startActivity(intent2);
                                    break;
                                case R.id.editar:
                                    Intent intent_edit = new Intent(getContext(), ActNovoGanho.class);
                                    intent_edit.putExtra("Ganho", oGanho);
                                    // The editor receives the listed month as a Joda LocalDate,
                                    // not as a java.util.Date like the other screens.
                                    intent_edit.putExtra("DataFixoCorrente", new LocalDate(dateCurrent));
                                    getContext().startActivity(intent_edit);
                                    break;
                                case R.id.extrato:
                                    Intent intent_extrato = new Intent(getContext(), ActExtrato.class);
                                    intent_extrato.putExtra("ganho", oGanho);
                                    intent_extrato.putExtra("data", dateCurrent);
                                    getContext().startActivity(intent_extrato);
                                    break;
                                case R.id.new_expense:
                                    addGasto(oGanho);
                                    break;
                                case R.id.gastos_descontados:
                                    infomacoesGastosAssociados(oGanho);
                                    break;
                                // Every duplicate variant copies the entry and turns the copy into
                                // a single one-off entry: no recurrence, installment 1 of 0. This
                                // variant keeps the original dates. Each variant first passes
                                // validarLimiteGanhos.
                                case R.id.manter_atual:
                                    if (validarLimiteGanhos()) {
                                        Ganhos oGanhoDAO = new Ganhos();
                                        Ganho oGanhoDup = oGanho.copy();
                                        oGanhoDup.setRecorrencia(getContext().getString(R.string.rec_nenhuma));
                                        oGanhoDup.setNumParcela(1);
                                        oGanhoDup.setNumParcelas(0);
                                        oGanhoDAO.Salvar(oGanhoDup);
                                        oGanhoDAO.Dispose();
                                    }
                                    break;
                                case R.id.mudar_hoje:
                                    // This variant sets both the due date and the launch date of
                                    // the copy to the current moment.
                                    if (validarLimiteGanhos()) {
                                        Ganhos oGanhoDAO = new Ganhos();
                                        Ganho oGanhoDup = oGanho.copy();
                                        oGanhoDup.setRecorrencia(getContext().getString(R.string.rec_nenhuma));
                                        oGanhoDup.setNumParcela(1);
                                        oGanhoDup.setNumParcelas(0);
                                        oGanhoDup.setDataVencReceb(new Date());
                                        oGanhoDup.setDataLancamento(oGanhoDup.getDataVencReceb());
                                        oGanhoDAO.Salvar(oGanhoDup);
                                        oGanhoDAO.Dispose();
                                    }
                                    break;
                                // This variant asks for the copy's due date. The picker opens on
                                // today, and the launch date is set to the moment the date is
                                // confirmed.
                                case R.id.selecionar_data:
                                    if (validarLimiteGanhos()) {
                                        LocalDate hoje = LocalDate.now();
                                        DatePickerDialog datePickerDialog =
                                                DatePickerDialog.newInstance(
                                                        new DatePickerDialog.OnDateSetListener() {

                                                            @Override
                                                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                                                // The picker's months are zero-based, hence the +1
                                                                // here and the -1 when opening. For example, picking
                                                                // the 15th of the third month arrives as month 2 and
                                                                // becomes LocalDate(year, 3, 15), at the current
                                                                // time of day.
                                                                LocalDateTime data = new LocalDate(year, month + 1, day).toLocalDateTime(LocalTime.now());
                                                                Ganhos oGanhoDAO = new Ganhos();
                                                                Ganho oGanhoDup = oGanho.copy();
                                                                oGanhoDup.setRecorrencia(getContext().getString(R.string.rec_nenhuma));
                                                                oGanhoDup.setNumParcela(1);
                                                                oGanhoDup.setNumParcelas(0);
                                                                oGanhoDup.setDataVencReceb(data.toDate());
                                                                oGanhoDup.setDataLancamento(LocalDateTime.now().toDate());
                                                                oGanhoDAO.Salvar(oGanhoDup);
                                                                oGanhoDAO.Dispose();
                                                            }

                                                        },
                                                        hoje.getYear(),
                                                        (hoje.getMonthOfYear() - 1),
                                                        hoje.getDayOfMonth(),
                                                        true
                                                );
                                        // The host supplies the FragmentManager through the
                                        // callback, keyed by the same tag used to show the dialog.
                                        datePickerDialog.show(onGanhoCallbacks.onGetFragmentManager("DIALOG_DUPLICAR"), "DIALOG_DUPLICAR");
                                    }

                                    break;
                                // Delete is resolved in a fixed order: a deleted entry is
                                // restored; a forward-deleted one has its forward exclusion
                                // removed; a monthly one gets a scope menu; an installment one
                                // gets an installment menu; anything else goes to a plain
                                // confirmed delete.
                                case R.id.excluir:
                                    if (oGanho.isExcluido()) {
                                        Ganhos oGanhosDAO = new Ganhos();
                                        oGanhosDAO.RestaurarGanhoExcluido(oGanho);
                                        oGanhosDAO.Dispose();

                                        // A restore reloads data through the loader, since the
                                        // entry's stored state changed.
                                        onGanhoCallbacks.onRefreshLoader();
                                    } else if (oGanho.isExcluidoParaFrente(dateCurrent)) {
                                        Ganhos oGanhosDAO = new Ganhos();
                                        oGanhosDAO.removeMensalExcluidoParaFrente(oGanho.getId());
                                        oGanhosDAO.Dispose();
                                        // The in-memory entry is cleared to match storage, because
                                        // only the adapter is redrawn and nothing is reloaded.
                                        oGanho.setDataExclusao(null);

                                        onGanhoCallbacks.onRefreshAdapter();
                                        App.animate(getContext(), GanhoRowView.this, R.anim.bounce);
                                    } else if (oGanho.isMensal()) {
                                        PopupMenu menuParc = new PopupMenu(getContext(), view);
                                        menuParc.inflate(R.menu.financa_item_excluir_mensal);
                                        menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                switch (menuItem.getItemId()) {
                                                    case R.id.excluir_mes_atual:
                                                        // excluir mes atual
                                                        excluirGanho(oGanho, true);
                                                        break;
                                                    case R.id.excluir_proximos_meses:
                                                        // excluir atual e para frente
                                                        oGanho.setDataExclusao(dateCurrent);
                                                        Ganhos oGanhosDAO = new Ganhos();
                                                        oGanhosDAO.excluirMensalParaFrente(oGanho.getDataExclusao(), oGanho.getId());
                                                        oGanhosDAO.Dispose();

                                                        onGanhoCallbacks.onRefreshAdapter();
                                                        App.animate(getContext(), GanhoRowView.this, R.anim.bounce);
                                                        break;
                                                    case R.id.excluir_definitivamente:
                                                        // excluir todas
                                                        excluirGanho(oGanho, false);
                                                        break;
                                                    default:
                                                        break;
                                                }

                                                return false;
                                            }
                                        });
                                        menuParc.show();
                                    } else if (oGanho.isParcelado()) {
                                        PopupMenu menuParc = new PopupMenu(getContext(), view);
                                        menuParc.inflate(R.menu.gastos_item_excluir_parc);
                                        menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                // The codes 0, 1 and 2 select the storage call in
                                                // excluirParcelas: keep this installment, delete
                                                // only this one, or delete all of them.
                                                switch (menuItem.getItemId()) {
                                                    case R.id.manter_parcela:
                                                        // manter parcela
                                                        excluirParcelas(oGanho, 0);
                                                        break;
                                                    case R.id.excluir_atual:
                                                        // apenas atual
                                                        excluirParcelas(oGanho, 1);
                                                        break;
                                                    case R.id.excluir_todas:
                                                        // todas parcelas
                                                        excluirParcelas(oGanho, 2);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                return false;
                                            }
                                        });
                                        menuParc.show();
                                    } else {
                                        excluirGanho(oGanho, false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        return false;
                    }
                });
                menu.show();
            }


        });

        // The recurrence icon shows only for monthly entries.
        if (oGanho.isMensal()) {
            imageRecorrencia.setVisibility(View.VISIBLE);
        } else {
            imageRecorrencia.setVisibility(View.GONE);
        }

        // Strike-through is cleared on every bind before it is set again, so a deleted entry's
        // styling is not left on a live one.
        txtDescricaoFinanca.setPaintFlags(txtDescricaoFinanca.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        if (oGanho.isExcluido()) {
            txtDescricaoFinanca.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.vermelho));
        } else {
            // The color of a live entry depends on its due date: today or earlier is green, later
            // is grey. For example, an entry due tomorrow shows grey.
            LocalDate dataGanho = new LocalDate(oGanho.getDataVencReceb());
            if (dataGanho.compareTo(LocalDate.now()) <= 0) {
                txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.verde2_flat));
            } else {
                txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.cinza4_flat));
            }
        }
        if (txtDescricaoFinanca != null) {
            String DescricaoGanho = oGanho.getDescricao(true);
            txtDescricaoFinanca.setText(App.setBoldPreference(DescricaoGanho));
        }

        // Only carried-over remainder entries color their value by sign, red below zero and green
        // otherwise. All others use grey, for both value views.
        if (oGanho.isRestoMesAnterior()) {
            txtValor.setTextColor(oGanho.getValor() < 0 ? getResources().getColor(R.color.vermelho1_flat) : getResources().getColor(R.color.verde1_flat));
            if (txtValor2 != null) {
                txtValor2.setTextColor(oGanho.getValor() < 0 ? getResources().getColor(R.color.vermelho1_flat) : getResources().getColor(R.color.verde1_flat));
            }
        } else {
            txtValor.setTextColor(getResources().getColor(R.color.cinza4_flat));
            if (txtValor2 != null) {
                txtValor2.setTextColor(getResources().getColor(R.color.cinza4_flat));
            }
        }
        txtValor.setText(App.setBoldPreference(App.formatNumberCurrency(oGanho.getValor())));

        if (txtValor2 != null) {
            txtValor2.setText(App.setBoldPreference(App.formatNumberCurrency(oGanho.getValor())));
        }

        // The balance text is built from the magnitude. A saldo of -50 is formatted as 50 and
        // prefixed with "- ", while zero stays grey with no sign.
        String restante_str = App.formatNumberCurrency(oGanho.getSaldo());
        if (oGanho.getSaldo() > 0) {
            txtRestante.setTextColor(getResources().getColor(R.color.verde2_flat));
            if (txtRestante2 != null) {
                txtRestante2.setTextColor(getResources().getColor(R.color.verde2_flat));
            }
        } else if (oGanho.getSaldo() < 0) {
            txtRestante.setTextColor(getResources().getColor(R.color.vermelho2_flat));
            if (txtRestante2 != null) {
                txtRestante2.setTextColor(getResources().getColor(R.color.vermelho2_flat));
            }
            double restante_aux = oGanho.getSaldo() * -1;
            restante_str = "- " + App.formatNumberCurrency(restante_aux);
        } else {
            txtRestante.setTextColor(getResources().getColor(R.color.cinza4_flat));
            if (txtRestante2 != null) {
                txtRestante2.setTextColor(getResources().getColor(R.color.cinza4_flat));
            }
        }

        txtRestante.setText(App.setBoldPreference(restante_str));

        if (txtRestante2 != null) {
            txtRestante2.setText(App.setBoldPreference(restante_str));
        }

        // Both saldo icons are set from the same balance, so the two copies always agree.
        App.setImageViewByValue(imageViewSaldo, oGanho.getSaldo());
        App.setImageViewByValue(imageViewSaldo2, oGanho.getSaldo());

        // An idTipo of -1 means no category, so the label reads "none" and uses grey in place of a
        // category color. In inverted mode the box has a 6 px corner radius and the text is white.
        if (oGanho.getIdTipo() != -1) {
            txtTipo.setText(oGanho.getTipoGanho().getNome().toUpperCase());
            if (IS_INVERTER_CORES_CATEGORIAS) {
                GradientDrawable mDrawable = new GradientDrawable();
                mDrawable.setShape(GradientDrawable.RECTANGLE);
                mDrawable.setCornerRadius(6);
                mDrawable.setColor(oGanho.getTipoGanho().getColor());
                txtTipo.setTextColor(getResources().getColor(R.color.branco));
                // setting the drawable onto your view
                txtTipo.setBackgroundDrawable(mDrawable);
            } else {
                txtTipo.setBackgroundDrawable(null);
                txtTipo.setTextColor(oGanho.getTipoGanho().getColor());
            }
        } else {
            txtTipo.setText(R.string.nenhum);
            if (IS_INVERTER_CORES_CATEGORIAS) {
                GradientDrawable mDrawable = new GradientDrawable();
                mDrawable.setShape(GradientDrawable.RECTANGLE);
                mDrawable.setCornerRadius(6);
                mDrawable.setColor(getResources().getColor(R.color.cinza4_flat));
                txtTipo.setTextColor(getResources().getColor(R.color.branco));
                // setting the drawable onto your view
                txtTipo.setBackgroundDrawable(mDrawable);
            } else {
                txtTipo.setBackgroundDrawable(null);
                txtTipo.setTextColor(getResources().getColor(R.color.cinza4_flat));
            }
        }

        // The date columns are filled from the due date: the weekday in bold through HTML, the day
        // of the month, and the month-year in lower case.
        LocalDate vDataVenc = new LocalDate(oGanho.getDataVencReceb());
        txtDiaSemana.setText(Html.fromHtml("<b>" + App.getDateWithWeekDayString(oGanho.getDataVencReceb(), false, true) + "</b>"));
        txtDiaMes.setText(String.valueOf(vDataVenc.getDayOfMonth()));
        txtMesAno.setText(App.simpleMES_ANO_LONG.format(oGanho.getDataVencReceb()).toLowerCase());
    }

    /**
     * Accounts with the resource package skip the limit. Otherwise, ten or more entries counted
     * for dateCurrent block the duplicate with a dialog that cannot be cancelled; for example, a
     * count of 9 returns true and a count of 10 returns false.
     */
    private boolean validarLimiteGanhos() {
        if (App.isHavePackageResources()) {
            return true;
        }
        Ganhos ganhos = new Ganhos();
        int qtdGanhos = ganhos.getQuantidadeGanhosValidacao(dateCurrent);
        ganhos.Dispose();
        if (qtdGanhos >= 10) {
            MFDialog mfDialog = new MFDialog(getContext());
            mfDialog.setIdIcon(R.drawable.ic_sad);
            mfDialog.setCancelable(false);
            mfDialog.setTextTitle(R.string.oh);
            mfDialog.setTextMessage(R.string.limite_ganhos);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation and then deletes the entry, with excluidoMes limiting the delete to
     * the current month. The DAO is opened here, before the dialog, and kept open until the Yes
     * handler finishes with it.
     */
    private void excluirGanho(final Ganho pGanho, final boolean excluidoMes) {

        final Ganhos oGanhoDAO = new Ganhos();
        // Linked expenses are checked before the question is built, because their presence swaps
        // the whole message for a specific warning.
        boolean hasGastosAssociados = oGanhoDAO.hasGastosAssociados(pGanho.getId());

        String pergunta_excluir = App.getResourceString(R.string.pergunta_excluir);

        // When a user name is set, the question becomes "name, " followed by the lower-cased
        // question. An empty name leaves it unchanged.
        if (!App.getPreferencias().getNomeUsuario().equals("")) {
            pergunta_excluir = App.getPreferencias().getNomeUsuario() + ", " + pergunta_excluir.toLowerCase();
        }

        String messageQuestion = pergunta_excluir + " " + App.getResourceString(R.string.ganho) + " " + App.getResourceString(R.string.selecionado) + "?";

        final MFDialog mfDialog = new MFDialog(getContext());
        mfDialog.setTextButton1(R.string.sim);
        mfDialog.setTextButton2(R.string.nao);
        mfDialog.setIdIcon(R.drawable.ic_question);

        // With linked expenses, the warning replaces the generic question, and only the name
        // prefix is added to it, without lower-casing.
        if (hasGastosAssociados) {
            messageQuestion = App.getResourceString(R.string.excluir_ganho_com_gastos);

            if (!App.getPreferencias().getNomeUsuario().equals("")) {
                messageQuestion = App.getPreferencias().getNomeUsuario() + ", " + messageQuestion;
            }
        }

        mfDialog.setTextTitle(R.string.excluir);
        mfDialog.setTextMessageStr(messageQuestion);
        mfDialog.setOnclickListenerButton1(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i("Minhas Financas", "Excluindo dado");
                    // The last argument carries the month-only choice. On success a confirmation
                    // message is shown and the loader reloads the list.
                    oGanhoDAO.Delete(pGanho, false, excluidoMes);
                    oGanhoDAO.Dispose();
                    App.showAppMsg((Activity) getContext(), getContext().getString(R.string.ganho) + " " + getContext().getString(R.string.excluido_sucesso), Style.CONFIRM);

                    onGanhoCallbacks.onRefreshLoader();
                } catch (Exception e) {
                    MFDialog mfDialog = new MFDialog(getContext());
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(e.getMessage());
                    mfDialog.show();
                } finally {
                    oGanhoDAO.Dispose();
                    mfDialog.dismiss();
                }
            }
        });

        mfDialog.show();
    }

    /**
     * Asks for confirmation and then runs the installment delete chosen by action. 0 calls
     * DeleteParcelas with the entry id and origin id; 1 removes the single installment by its
     * number within the origin; 2 deletes the entry through Delete.
     */
    private void excluirParcelas(final Ganho pGanho, final int action) {
        final MFDialog mfDialog = new MFDialog(getContext());
        mfDialog.setTextButton1(R.string.sim);
        mfDialog.setTextButton2(R.string.nao);
        mfDialog.setIdIcon(R.drawable.ic_question);
        // The dialog cannot be cancelled, so it closes only through its buttons or the handler
        // below.
        mfDialog.setCancelable(false);

        mfDialog.setTextTitle(R.string.confirmacao);
        String deseja_continuar = App.getResourceString(R.string.deseja_continuar);

        if (!App.getPreferencias().getNomeUsuario().equals("")) {
            deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
        }

        mfDialog.setTextMessageStr(deseja_continuar);
        mfDialog.setOnclickListenerButton1(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Ganhos oGanhosDAO = new Ganhos();
                try {
                    // An action outside 0 to 2 makes no storage call but still reports success and
                    // reloads.
                    switch (action) {
                        case 0:
                            oGanhosDAO.DeleteParcelas(pGanho.getId(), pGanho.getIdOrigem(), true);
                            break;
                        case 1:
                            oGanhosDAO.DeleteParcela(pGanho.getNumParcela(), pGanho.getIdOrigem());
                            break;
                        case 2:
                            oGanhosDAO.Delete(pGanho, true, false);
                            break;
                    }
                    oGanhosDAO.Dispose();
                    App.showAppMsg((Activity) getContext(), getContext().getString(R.string.operacao_sucesso), Style.CONFIRM);
                    mfDialog.dismiss();

                    onGanhoCallbacks.onRefreshLoader();
                } catch (Exception e) {
                    MFDialog mfDialog = new MFDialog(getContext());
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(e.getMessage());
                    mfDialog.show();
                } finally {
                    mfDialog.dismiss();
                    oGanhosDAO.Dispose();
                }
            }
        });
        mfDialog.show();
    }

    /**
     * Opens the dialog of expenses linked to this entry, filtered from dateCurrent to the end of
     * that month.
     */
    private void infomacoesGastosAssociados(Ganho oGanho) {
        // With no listed month, a date is derived from the entry's due date and stored in the
        // field, so later actions on this row use it too.
        if (dateCurrent == null) {
            dateCurrent = DateUtils.adaptarData(new LocalDate(oGanho.getDataVencReceb()), 1).toDate();
        }
        Intent intent = new Intent(getContext(), ActGastosDialog.class);
        intent.putExtra("Ganho", oGanho);
        Filtro oFiltro = getFiltroConfiguracoes(dateCurrent, DateUtils.getEndOfMonth(dateCurrent).toDate());
        intent.putExtra("Filtro", oFiltro);
        getContext().startActivity(intent);
    }

    /**
     * Opens the new-expense screen, with this entry preset as the income to deduct from when it is
     * not null. It is started for a result with request code 1 on the hosting Activity.
     */
    public void addGasto(Ganho oGanho) {
        Intent intent = new Intent(getContext(), ActNovoGasto.class);
        intent.putExtra("NewGasto", "NewGasto");
        if (oGanho != null) {
            intent.putExtra("GanhoDescontar", oGanho);
        }
        // data
        LocalDate vInicioMonth = new LocalDate(dateCurrent);
        // A default date is sent only when the listed month differs from today's month or year,
        // and it is day 1 of the listed month. In the current month no "DataNew" extra is added.
        if (LocalDate.now().getMonthOfYear() != vInicioMonth.getMonthOfYear()
                || LocalDate.now().getYear() != vInicioMonth.getYear()) {
            LocalDate data = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
            intent.putExtra("DataNew", data);
        }
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Bounds are set only when both dates are non-null. Otherwise the Filtro keeps whatever
     * defaults its constructor gives it.
     */
    private Filtro getFiltroConfiguracoes(Date inicio, Date fim) {
        Filtro oFiltro = new Filtro();
        if (inicio != null && fim != null) {
            oFiltro.setInicio(inicio);
            oFiltro.setFim(fim);
        }
        return oFiltro;
    }

    /**
     * The host's side of the row: onRefreshLoader reloads data after restores and deletes,
     * onRefreshAdapter redraws after forward-exclusion changes, and onGetFragmentManager returns
     * the manager that shows the date picker under the given tag.
     */
    public interface OnGanhoCallbacks {

        void onRefreshLoader();

        void onRefreshAdapter();

        FragmentManager onGetFragmentManager(String tag);
    }

}
