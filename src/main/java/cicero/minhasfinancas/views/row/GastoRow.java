/*
 * Shows one expense (Gasto) as a list row and turns the row's buttons and popup menus into writes
 * through the Gastos and Categorias data-access objects. bind fills every indicator, color and
 * category label from the item, then wires click listeners that capture the bound item. Those
 * listeners lead to quitOrOpenExpense, excluirGasto, excluirParcelas, alterarValor and
 * atualizarValorGasto, which ask for confirmation or input through MFDialog, date pickers or the
 * number picker before writing. The currentDate given to the constructor is the month the list is
 * showing, and every action uses it to judge per-month status, exclusion and value changes.
 * Fragment managers for dialogs and list refresh requests come from the OnGastoCallbacks owner
 * passed in the constructor.
 */
package cicero.minhasfinancas.views.row;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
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
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@EViewGroup(R.layout.row_gastos_listagem)
public class GastoRow extends RowView<Gasto> {
    @ViewById(R.id.linearGanhoDesc)
    LinearLayout linearLayoutGanhoDesc;
    @ViewById(R.id.txtDescricaoRow)
    TextView txtDescricaoFinanca;

    @ViewById
    TextView txtGanhoDescontar;

    @ViewById(R.id.textViewDiaSemana)
    TextView txtDiaSemana;

    @ViewById(R.id.textViewMesAno)
    TextView txtMesAno;
    @ViewById(R.id.txtValorRow)
    TextView txtValor;
    @ViewById(R.id.txtValorRow2)
    TextView txtValor2;
    @ViewById
    TextView txtCategoria;
    @ViewById
    ImageView imgFixo;
    @ViewById(R.id.txtDataRow)
    TextView txtDiaMes;

    /**
     * Month the list is showing, not the expense's own date. It feeds isExcluidoParaFrente, the
     * status update in AtualizarStatus, the editor intent and the base date for value changes.
     */
    Date currentDate;
    @ViewById(R.id.imageButtonExpandCollapse)
    ImageButton imgExpandCollapse;
    @ViewById(R.id.imageButtonMoreInfo)
    ImageButton btnMoreInfo;


    /**
     * Small indicator icons (location, calendar, card, not-summed). Each one is shown or hidden on
     * every bind, so a recycled row never keeps the previous item's icons.
     */
    @ViewById
    ImageView imgLocal, imgCalendario, imgCartao, imgNaoSomar;
    @ViewById
    ImageButton imgStatus;
    @ViewById(R.id.imageViewExcMesSeguintes)
    ImageView imgExcluidoProxMes;

    /**
     * When false, the pay/reopen status button is hidden and gets no click listener.
     */
    boolean showPauButton;
    /**
     * When true, the details panel starts collapsed behind the expand button. When false,
     * linearMoreInfo is hidden instead.
     */
    boolean showInfoBasic;

    /**
     * When true, categories are drawn as colored chips inside linearLayoutCategorias. When false,
     * they are one HTML-colored string in txtCategoria.
     */
    boolean IS_INVERTER_CORES_CATEGORIAS;

    @ViewById
    View linearInformacao;
    @ViewById(R.id.linearCategorias)
    LinearLayout linearLayoutCategorias;
    @ViewById
    View backgroundView;
    @ViewById
    View linearMoreInfo;

    /**
     * Supplies fragment managers for the pickers and receives refresh requests. It is never
     * null-checked, so it must be non-null for the actions that use it.
     */
    private OnGastoCallbacks onGastoCallbacks;

    /**
     * Only stores the flags and the listed month. Views are not injected yet, so all view work is
     * left to bind.
     */
    public GastoRow(Context context, Date currentDate, boolean showInfoBasic, boolean showPauButton, boolean isColorLabel, OnGastoCallbacks onGastoCallbacks) {
        super(context);
        this.currentDate = currentDate;
        this.showPauButton = showPauButton;
        this.showInfoBasic = showInfoBasic;
        this.IS_INVERTER_CORES_CATEGORIAS = isColorLabel;
        this.onGastoCallbacks = onGastoCallbacks;
    }

    /**
     * Rows are reused for different items, so each visibility, enabled state, color, paint flag
     * and listener is set on both branches for every item. A branch that set only one state would
     * leak the previous item's look into this one.
     */
    @Override
    public void bind(final Gasto item, int position) {
        super.bind(item, position);
        // The panel is collapsed again on each bind. The toggle reads the panel's current
        // visibility, not a stored flag, and swaps the icon so it always matches what is shown.
        if (showInfoBasic) {
            linearInformacao.setVisibility(View.GONE);
            imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
            imgExpandCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (linearInformacao.getVisibility() == View.GONE) {
                        imgExpandCollapse.setImageResource(R.drawable.ic_navigation_collapse);
                        expand(linearInformacao);
                    } else {
                        imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
                        collapse(linearInformacao);
                    }
                }
            });
        } else {
            // This view is null-checked before use, so a layout without it still binds.
            if (linearMoreInfo != null) {
                linearMoreInfo.setVisibility(View.GONE);

            }
        }
        if (showPauButton) {
            imgStatus.setVisibility(View.VISIBLE);
            imgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes false, so only this item's own status is toggled, never its remaining
                    // instalments.
                    quitOrOpenExpense(item, GastoRow.this, false);
                }
            });
        } else {
            imgStatus.setVisibility(View.GONE);
        }
        // The not-summed icon is hidden only when the item is not deleted and counts toward
        // totals. A deleted item always shows it, whatever its isSomarTotal value.
        if (!item.isExcluido() && item.isSomarTotal()) {
            imgNaoSomar.setVisibility(View.GONE);
        } else {
            imgNaoSomar.setVisibility(View.VISIBLE);
        }
        // Re-enabled first because this row may last have shown a deleted item, which disables the
        // button.
        imgStatus.setEnabled(true);
        if (item.isExcluido()) {
            imgStatus.setEnabled(false);
        }
        // Evaluated against the listed month rather than the expense's own date, so the same
        // expense can carry this mark in one listed month and not in another.
        if (item.isExcluidoParaFrente(currentDate)) {
            imgExcluidoProxMes.setVisibility(View.VISIBLE);
        } else {
            imgExcluidoProxMes.setVisibility(View.GONE);
        }
        // A latitude of -1 means no location. Any other value, including 0, shows the location
        // icon.
        if (item.getLatitude() != -1) {
            imgLocal.setVisibility(View.VISIBLE);
        } else {
            imgLocal.setVisibility(View.GONE);
        }
        // The calendar icon is shown only for a non-null, non-empty calendar id that is neither
        // the localized "none" string nor the literal "Nenhum". Duplicates made below store "" and
        // so never show it.
        if (item.getIdCalendario() != null && item.getIdCalendario().length() > 0 && !item.getIdCalendario().equals(getContext().getString(R.string.nenhum)) && !item.getIdCalendario().equals("Nenhum")) {
            imgCalendario.setVisibility(View.VISIBLE);
        } else {
            imgCalendario.setVisibility(View.GONE);
        }
        // The menu is rebuilt on every click, so its items reflect the item's status and exclusion
        // at click time, not at bind time.
        btnMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(getContext(), v);
                menu.inflate(R.menu.gastos_item);
                // The per-month value change is offered only for fixed expenses. Paying
                // instalments is shown only for instalment expenses and is enabled only while the
                // status key is "pd".
                menu.getMenu().findItem(R.id.alterar_valor_mes).setVisible(item.isFixo());
                menu.getMenu().findItem(R.id.pagar_parcelas).setVisible(item.isParcelado());
                menu.getMenu().findItem(R.id.pagar_parcelas).setEnabled(item.getStatusKey().equals("pd"));
                // An arrow suffix is added to these titles. For a fixed expense, the excluir entry
                // opens a second popup, built in the excluir case below.
                menu.getMenu().findItem(R.id.duplicar).setTitle(getContext().getString(R.string.duplicar) + "          > ");
                if (item.isFixo()) {
                    menu.getMenu().findItem(R.id.excluir).setTitle(getContext().getString(R.string.excluir) + "          > ");
                }
                // The pay/reopen entry is added in code with item id 1 and order 0, using the menu
                // resource id as its group, and case 1 of the click switch handles it. A "pg" item
                // gets the reopen title; any other status gets the pay title.
                if (item.getStatusKey().equals("pg")) {
                    menu.getMenu().add(R.menu.gastos_item, 1, 0, R.string.reabrir);
                } else {
                    menu.getMenu().add(R.menu.gastos_item, 1, 0, R.string.pagar);
                }
                // Items that are deleted, or deleted from a month onward, get their excluir entry
                // renamed to restore. The excluir case checks the same two conditions, in the same
                // order, to take the restore paths.
                if (item.isExcluido() || item.isExcluidoParaFrente(currentDate)) {//restaurar
                    menu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar_backup);
                }

                // A deleted item cannot be edited, paid/reopened or revalued. Its other entries,
                // including restore, stay enabled.
                if (item.isExcluido()) {
                    menu.getMenu().findItem(R.id.editar).setEnabled(false);
                    menu.getMenu().findItem(1).setEnabled(false);
                    menu.getMenu().findItem(R.id.alterar_valor).setEnabled(false);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each case that writes opens and disposes its own DAO. Returning true
                        // marks the click as consumed.
                        switch (menuItem.getItemId()) {
                            case 1:
                                quitOrOpenExpense(item, GastoRow.this, false);
                                break;
                            case R.id.editar:
                                // The editor receives the expense id plus the listed month as a
                                // serializable LocalDate, so a fixed expense is edited in the
                                // context of the month being viewed.
                                Intent intent = new Intent(getContext(), ActNovoGasto.class);
                                intent.putExtra("Gasto", item.getId());
                                intent.putExtra("DataFixoCorrente", new LocalDate(currentDate));
                                getContext().startActivity(intent);
                                break;
                            case R.id.excluir: {
                                // A fully deleted item is restored as a whole through
                                // RestaurarGastoExcluido.
                                if (item.isExcluido()) {
                                    //restaurar
                                    Gastos itemsDAO = new Gastos();
                                    itemsDAO.RestaurarGastoExcluido(item);
                                    itemsDAO.Dispose();
                                    break;
                                }
                                // Undoing a forward deletion clears the exclusion date both in
                                // storage and on the in-memory item, so the next bind no longer
                                // shows the marker. The adapter is then refreshed and the anchor
                                // view bounces as feedback.
                                if (item.isExcluidoParaFrente(currentDate)) {
                                    //Excluir data de exclusão que acarretará em nao exclusão para frente mais

                                    Gastos itemsDAO = new Gastos();
                                    itemsDAO.removeFixoExcluidoParaFrente(item.getId());
                                    itemsDAO.Dispose();
                                    item.setDataExclusao(null);

                                    onGastoCallbacks.onRefreshAdapter();
                                    YoYo.with(Techniques.BounceIn).playOn(v);
                                    break;
                                }
                                // A fixed expense offers three choices in a second popup. Deleting
                                // only this month calls excluirGasto with excluidoMes true, and
                                // deleting permanently calls it with false. Deleting from this
                                // month onward writes at once, without a confirmation dialog.
                                if (item.isFixo()) {
                                    final PopupMenu menuParc = new PopupMenu(getContext(), v);
                                    menuParc.inflate(R.menu.financa_item_excluir_mensal);
                                    menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            switch (menuItem.getItemId()) {
                                                case R.id.excluir_mes_atual:
                                                    excluirGasto(item, true);
                                                    break;
                                                case R.id.excluir_proximos_meses:

                                                    //Necessita dessa data para que seja excluido a partir dela, preenche a classe somente para esse fim
                                                    item.setDataExclusao(currentDate);
                                                    Gastos itemsDAO = new Gastos();
                                                    itemsDAO.excluirFixoParaFrente(item.getDataExclusao(), item.getId());
                                                    itemsDAO.Dispose();
                                                    onGastoCallbacks.onRefreshAdapter();
                                                    YoYo.with(Techniques.BounceIn).playOn(v);
                                                    break;
                                                case R.id.excluir_definitivamente:
                                                    excluirGasto(item, false);
                                                    break;
                                            }
                                            // Returning false leaves the nested popup's click
                                            // unconsumed. The chosen action has already run by
                                            // then.
                                            return false;
                                        }
                                    });
                                    menuParc.show();
                                    break;
                                }
                                // An expense that is neither fixed nor in instalments is deleted
                                // through the plain confirmed delete.
                                if (!item.isParcelado()) {
                                    excluirGasto(item, false);
                                    break;
                                }
                                // Instalment expenses choose between 0 (keep lower-numbered
                                // instalments), 1 (only this one) and 2 (all). These integers must
                                // match the switch in excluirParcelas.
                                final PopupMenu menuParc = new PopupMenu(getContext(), v);
                                menuParc.inflate(R.menu.gastos_item_excluir_parc);
                                menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.manter_parcela:
                                                excluirParcelas(item, 0);
                                                break;
                                            case R.id.excluir_atual:
                                                excluirParcelas(item, 1);
                                                break;
                                            case R.id.excluir_todas:
                                                excluirParcelas(item, 2);
                                                break;
                                        }
                                        return false;
                                    }
                                });
                                menuParc.show();
                                break;
                            }
                            case R.id.alterar_valor:
                                alterarValor(item, false);
                                break;
                            case R.id.alterar_valor_mes:
                                alterarValor(item, true);
                                break;
                            case R.id.manter_atual: {
                                // The expense-limit check runs only when the item, and so its
                                // copy, has status "pd". A "pg" item is duplicated without the
                                // check, and a refused check ends the case with nothing saved.
                                if (item.getStatusKey().equals("pd") && !validarLimiteGastos()) {
                                    break;
                                }
                                Gastos itemsDAO = new Gastos();
                                // The copy is made standalone: no recurrence, instalment 1 of 0,
                                // no calendar event, empty calendar id, and categories reloaded
                                // from storage under the original id. Only the entry date moves to
                                // now, so the due date and status are kept.
                                Gasto itemDup = item.copy();
                                itemDup.setRecorrencia(getContext().getString(R.string.rec_nenhuma));
                                itemDup.setDataLancamento(LocalDateTime.now().toDate());
                                itemDup.setNumParcela(1);
                                itemDup.setNumParcelas(0);
                                itemDup.setIdEvento(null);
                                itemDup.setIdCalendario("");
                                Categorias oCategorias = new Categorias();
                                itemDup.setListCategoria(oCategorias.Listar(item.getId()));
                                oCategorias.Dispose();
                                itemsDAO.Salvar(itemDup);
                                itemsDAO.Dispose();
                                break;
                            }
                            // Duplicates with both the due date and the entry date set to now. A
                            // copy whose status is "pg" also gets now as its payment date.
                            case R.id.mudar_hoje: {
                                if (item.getStatusKey().equals("pd") && !validarLimiteGastos()) {
                                    break;
                                }
                                Gastos itemsDAO = new Gastos();
                                Gasto itemDup = item.copy();
                                itemDup.setRecorrencia(getContext().getString(R.string.rec_nenhuma));
                                itemDup.setNumParcela(1);
                                itemDup.setNumParcelas(0);
                                itemDup.setIdEvento(null);
                                itemDup.setIdCalendario("");
                                Categorias oCategorias = new Categorias();
                                itemDup.setListCategoria(oCategorias.Listar(item.getId()));
                                oCategorias.Dispose();
                                itemDup.setDataVencReceb(LocalDateTime.now().toDate());
                                itemDup.setDataLancamento(itemDup.getDataVencReceb());
                                if (itemDup.getStatusKey().equals("pg")) {
                                    itemDup.setDataPagamento(itemDup.getDataLancamento());
                                }
                                itemsDAO.Salvar(itemDup);
                                itemsDAO.Dispose();
                                break;
                            }
                            case R.id.selecionar_data: {
                                if (item.getStatusKey().equals("pd") && !validarLimiteGastos()) {
                                    break;
                                }
                                // The picker counts months from 0 while Joda counts from 1. The
                                // picker opens at month minus one and the listener adds one back;
                                // for example, 15 March opens as month 2 and saves as LocalDate
                                // month 3.
                                final LocalDate hoje = LocalDate.now();
                                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                                // The chosen day becomes the copy's due date while
                                                // the entry date is now. A paid copy takes the entry
                                                // date as its payment date. The copy is built and
                                                // saved only inside this listener, after a day is
                                                // picked.
                                                LocalDate data = new LocalDate(year, month + 1, day);
                                                Gastos itemsDAO = new Gastos();
                                                Gasto itemDup = item.copy();
                                                itemDup.setRecorrencia(getContext().getString(R.string.rec_nenhuma));
                                                itemDup.setNumParcela(1);
                                                itemDup.setNumParcelas(0);
                                                itemDup.setIdEvento(null);
                                                itemDup.setIdCalendario("");//não inclui no calendario
                                                Categorias oCategorias = new Categorias();
                                                itemDup.setListCategoria(oCategorias.Listar(item.getId()));
                                                oCategorias.Dispose();
                                                itemDup.setDataVencReceb(data.toDate());
                                                itemDup.setDataLancamento(LocalDateTime.now().toDate());
                                                if (itemDup.getStatusKey().equals("pg")) {
                                                    itemDup.setDataPagamento(itemDup.getDataLancamento());
                                                }
                                                itemsDAO.Salvar(itemDup);
                                                itemsDAO.Dispose();
                                            }
                                        }, hoje.getYear(), hoje.getMonthOfYear() - 1, hoje.getDayOfMonth()
                                        , true);
                                // The owner supplies the fragment manager for the tag, and the
                                // same tag names the shown dialog.
                                datePickerDialog.show(onGastoCallbacks.onGetFragmentManager("DIALOG_DUPLICAR"), "DIALOG_DUPLICAR");
                                break;
                            }
                            case R.id.pagar_parcelas:
                                // After the user confirms, the toggle runs with pagarParcelas
                                // true, and that flag is passed on to AtualizarStatus.
                                final MFDialog mfDialog = new MFDialog(getContext());
                                mfDialog.setTextTitle(R.string.confirmacao);
                                mfDialog.setTextButton1(R.string.sim);
                                mfDialog.setTextButton2(R.string.nao);
                                mfDialog.setTextMessage(R.string.pagar_parcelas_confirmacao);
                                mfDialog.setIdIcon(R.drawable.ic_question);
                                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mfDialog.dismiss();
                                        try {
                                            App.ProgressDialogShow(getContext(), getContext().getString(R.string.please_wait));
                                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    quitOrOpenExpense(item, GastoRow.this, true);
                                                }
                                            });

                                        } catch (Exception e) {
                                            App.showAppMsg((Activity) getContext(), "Error", Style.ALERT);
                                        } finally {
                                            App.ProgressDialogDimiss();
                                        }
                                    }
                                });
                                mfDialog.show();
                                break;
                        }
                        return true;
                    }
                });
                menu.show();

            }
        });

        // A linked income to deduct shows its description. Without one, that row is hidden.
        if (item.getGanhoDescontar() != null) {
            linearLayoutGanhoDesc.setVisibility(View.VISIBLE);
            txtGanhoDescontar.setText(item.getGanhoDescontar().getDescricao(true));
        } else {
            linearLayoutGanhoDesc.setVisibility(View.GONE);
        }
        // The strike-through flag is cleared first so a recycled row does not keep it. For a
        // deleted item, the flags are then replaced by strike-through alone.
        txtDescricaoFinanca.setPaintFlags(txtDescricaoFinanca.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Color and icon follow a fixed precedence: deleted, then "pg", then overdue, then due
        // soon, then the default. A deleted item that was paid therefore shows the deleted look.
        if (item.isExcluido()) {//STRIKE_THRU_TEXT_FLAG
            txtDescricaoFinanca.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtDescricaoFinanca.setTextColor(getContext().getResources().getColor(R.color.vermelho));
            imgStatus.setImageResource(R.drawable.ic_finance_deleted);
        } else if (item.getStatusKey().equals("pg")) {
            txtDescricaoFinanca.setTextColor(getContext().getResources().getColor(R.color.verde2_flat));
            imgStatus.setImageResource(R.drawable.gasto_pago);
        } else if (item.isVencido()) {
            txtDescricaoFinanca.setTextColor(getContext().getResources().getColor(R.color.vermelho));
            imgStatus.setImageResource(R.drawable.gasto_vencido);
        } else if (item.isProximoVencer()) {
            txtDescricaoFinanca.setTextColor(getContext().getResources().getColor(R.color.laranja));
            imgStatus.setImageResource(R.drawable.gasto_prox);

        } else {
            txtDescricaoFinanca.setTextColor(getContext().getResources().getColor(R.color.cinza4_flat));
            imgStatus.setImageResource(R.drawable.gasto_nao_pago);
        }

        // The description view is null-checked before its text is set.
        if (txtDescricaoFinanca != null) {
            String Descricaitem = item.getDescricao(true);
            txtDescricaoFinanca.setText(App.setBoldPreference(Descricaitem));
        }
        // txtValor2 may be absent, and when present it gets the same formatted value as txtValor.
        txtValor.setText(App.setBoldPreference(App.formatNumberCurrency(item.getValor())));
        if (txtValor2 != null)
            txtValor2.setText(App.setBoldPreference(App.formatNumberCurrency(item.getValor())));
        // Fixed expenses show the fixed icon. Every other expense hides it, so a recycled row
        // cannot keep it.
        if (item.isFixo()) {
            imgFixo.setVisibility(View.VISIBLE);
        } else {
            imgFixo.setVisibility(View.GONE);

        }

        // The card icon is reset to hidden on each bind. Both loops below show it only while it is
        // still GONE, so the first credit-card category sets the image and later card categories
        // never replace it.
        imgCartao.setVisibility(View.GONE);
        try {
            // Categories are loaded lazily on the first bind that needs them. Any failure is
            // swallowed, leaving whatever list the item already holds.
            if (!item.isCategoriasCarregadas()) {
                Categorias oCategorias = new Categorias();
                item.setListCategoria(oCategorias.Listar(item.getId()));
                oCategorias.Dispose();
            }
        } catch (Exception ignore) {
        }
        if (item.getListCategoria().size() > 0) {
            String nomes = "";
            // Chip mode clears the container, then adds a tag icon followed by one rounded chip
            // per category, filled with the category color and showing the name in white and
            // uppercase. txtCategoria is hidden because the chips replace it.
            if (IS_INVERTER_CORES_CATEGORIAS) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutCategorias.removeAllViews();
                ImageView imgCat = new ImageView(getContext());
                imgCat.setLayoutParams(params1);
                imgCat.setImageResource(R.drawable.ic_tag);
                linearLayoutCategorias.addView(imgCat);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margin, padding and corner values are raw pixels, not density-scaled
                // units.
                params2.leftMargin = 4;
                for (int i = 0; i < item.getListCategoria().size(); i++) {
                    if (item.getListCategoria().get(i).isCartaoCredito() && imgCartao.getVisibility() == View.GONE) {
                        imgCartao.setVisibility(View.VISIBLE);
                        imgCartao.setImageResource(item.getListCategoria().get(i).getImgID());
                    }
                    TextView txt = new TextView(getContext());
                    txt.setTextColor(Color.WHITE);
                    txt.setPadding(6, 1, 6, 1);
                    txt.setLayoutParams(params2);
                    GradientDrawable mDrawable = new GradientDrawable();
                    mDrawable.setShape(GradientDrawable.RECTANGLE);
                    mDrawable.setCornerRadius(6);
                    mDrawable.setColor(item.getListCategoria().get(i).getColor());
                    txt.setBackgroundDrawable(mDrawable);
                    txt.setText(item.getListCategoria().get(i).getNome().toUpperCase());
                    linearLayoutCategorias.addView(txt);
                }
                txtCategoria.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < item.getListCategoria().size(); i++) {
                    if (item.getListCategoria().get(i).isCartaoCredito() && imgCartao.getVisibility() == View.GONE) {
                        imgCartao.setVisibility(View.VISIBLE);
                        imgCartao.setImageResource(item.getListCategoria().get(i).getImgID());
                    }
                    // Text mode wraps each name in a font tag colored by the low 24 bits of the
                    // ARGB color, so alpha is dropped; for example, 0xFF336699 becomes "#336699".
                    // Names are joined by " / " with no trailing separator.
                    nomes += "<font color=\"" + String.format("#%06X", (0xFFFFFF & item.getListCategoria().get(i).getColor())) + "\"> " + item.getListCategoria().get(i).getNome().toUpperCase() + "</font>";
                    if (i + 1 < item.getListCategoria().size()) {
                        nomes += " / ";
                    }
                }
                txtCategoria.setText(Html.fromHtml(nomes));
            }
        } else {
            // With no categories, chip mode clears the container and puts txtCategoria back into
            // it, visible. Both modes then show the uppercased "none" text.
            if (IS_INVERTER_CORES_CATEGORIAS) {
                linearLayoutCategorias.removeAllViews();
                linearLayoutCategorias.addView(txtCategoria);
                txtCategoria.setVisibility(View.VISIBLE);
            }
            txtCategoria.setText(App.getResourceString(R.string.rec_nenhuma).toUpperCase());
        }
        // The whole date block (bold weekday, day of month, lowercase month and year) comes from
        // the due date, not from the listed month.
        LocalDate vDataVenc = new LocalDate(item.getDataVencReceb());
        txtDiaSemana.setText(Html.fromHtml("<b>" + App.getDateWithWeekDayString(item.getDataVencReceb(), false, true) + "</b>"));
        txtDiaMes.setText(String.valueOf(vDataVenc.getDayOfMonth()));
        txtMesAno.setText(App.simpleMES_ANO_LONG.format(item.getDataVencReceb()).toLowerCase());
    }

    /**
     * Passes when App.isHavePackageResources() is true or when the validation count from Gastos is
     * below 20; for example, 19 passes and 20 fails. On failure it shows a non-cancelable notice
     * and returns false, and callers must then stop without writing.
     */
    private boolean validarLimiteGastos() {
        boolean flag = true;
        if (!App.isHavePackageResources()) {
            Gastos gastos = new Gastos();
            int qtdGastos = gastos.getQuantidadeGastosValidacao();
            gastos.Dispose();
            if (qtdGastos >= 20) {
                flag = false;
                MFDialog mfDialog = new MFDialog(getContext());
                mfDialog.setIdIcon(R.drawable.ic_sad);
                mfDialog.setTextTitle(R.string.oh);
                mfDialog.setCancelable(false);
                mfDialog.setTextMessage(R.string.limite_gastos_atingido);
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.show();
            }
        }
        return flag;
    }

    //alterna o gasto entre pago e pendente
    private void quitOrOpenExpense(Gasto oGasto, View v, boolean pagarParcelas) {
        // A "pg" item is reopened: the limit check runs first, then the pending status is written.
        // Any other status is paid, either immediately with today's date or later through a date
        // picker, depending on the manual-payment-date preference. The in-memory item is changed
        // before each write, so the row reflects it on its next bind.
        Gastos oGastosDAO = new Gastos();
        if (oGasto != null) {
            if (oGasto.getStatusKey().equals("pg")) {//estava pago, colocar como pendente
                if (!validarLimiteGastos()) {
                    return;
                }
                try {
                    oGasto.setStatus(App.getResourceString(R.string.tipo_pendente));
                    Log.i("Minhas Finanças", "Gasto setado como PENDENTE");
                    oGastosDAO.AtualizarStatus(oGasto, currentDate, pagarParcelas);
                    oGastosDAO.Dispose();
                } catch (Exception ex) {
                    MFDialog mfDialog = new MFDialog(getContext());
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(ex.getMessage());
                    mfDialog.show();
                }

            } else {//estava pendente, ou atrasado, as colocar como pago agora
                //Como esta PENDENTE mudar para PAGO
                try {
                    // In manual mode, the picker opens at the listed month's date and the write
                    // happens only in onDateSet. This method returns before a day is chosen, and
                    // closing the picker leaves the item unchanged. The toast tells the user to
                    // pick a date.
                    if (Preferencias.getBooleanPreference("CHK_DT_PAGAMENTO_MANUAL", false)) {
                        final LocalDate data = new LocalDate(currentDate);
                        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                        final LocalDate data = new LocalDate(year, month + 1, day);
                                        // When the automatic-note preference is on and the item is
                                        // overdue, a late-payment line and a paid line are
                                        // appended to the existing note.
                                        if (App.getPreferencias().isObservacaoAutomatica()) {
                                            if (oGasto.isVencido()) {
                                                oGasto.setObs(oGasto.getObs() + "\n" + getContext().getString(R.string.pagamento_atrasado) + "\n" + getContext().getString(R.string.tipo_pago) + " " + App.dtFormatShortNone.format(LocalDate.now().toDate()));
                                            }
                                        }
                                        // The listener opens its own DAO because the outer one is
                                        // disposed at the end of this method, before any date is
                                        // chosen.
                                        Gastos oGastosDAO = new Gastos();
                                        oGasto.setStatus(App.getResourceString(R.string.tipo_pago));
                                        oGasto.setDataPagamento(data.toDate());
                                        // Payment from the date picker marks the remaining
                                        // instalments as paid only when pagarParcelas is set.
                                        oGastosDAO.AtualizarStatus(oGasto, currentDate, pagarParcelas);
                                        oGastosDAO.Dispose();
                                    }
                                }, data.getYear(), data.getMonthOfYear() - 1, data.getDayOfMonth()
                                , true).show(onGastoCallbacks.onGetFragmentManager("CALENDAR_PAG"), "CALENDAR_PAG");
                        MFToast toast = new MFToast((Activity) getContext(), MFToast.SHORT);
                        toast.setIdTextMessage(R.string.selecione_data_pag);
                        toast.show();
                    } else {
                        // The payment date is set before the note so the note formats that same
                        // date.
                        oGasto.setDataPagamento(LocalDate.now().toDate());
                        if (App.getPreferencias().isObservacaoAutomatica()) {
                            if (oGasto.isVencido()) {
                                oGasto.setObs(oGasto.getObs() + "\n" + getContext().getString(R.string.pagamento_atrasado) + "\n" + getContext().getString(R.string.tipo_pago) + " " + App.dtFormatShortNone.format(oGasto.getDataPagamento()));
                            }
                        }
                        oGasto.setStatus(App.getResourceString(R.string.tipo_pago));
                        oGastosDAO.AtualizarStatus(oGasto, currentDate, pagarParcelas);
                    }

                } catch (Exception ex) {
                    MFDialog mfDialog = new MFDialog(getContext());
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(ex.getMessage());
                    mfDialog.show();
                }
            }
            // The outer DAO is disposed once the chosen branch has returned or, in manual mode,
            // once the picker has been shown.
            oGastosDAO.Dispose();
        }
    }

    /**
     * Asks for confirmation and then deletes with Delete(oGasto, excluidoMes), where true deletes
     * only the listed month of a fixed expense. It then removes the first entry with the same id
     * from the shared App.allGastosProxVenc list and deletes the linked calendar event when an
     * event id exists. Errors show the message with the stack trace appended, and the finally
     * block always disposes the DAO and closes the confirmation.
     */
    private void excluirGasto(final Gasto oGasto, final boolean excluidoMes) {
        final MFDialog mfDialog = new MFDialog(getContext());
        mfDialog.setTextButton1(R.string.sim);
        mfDialog.setTextButton2(R.string.nao);
        mfDialog.setIdIcon(R.drawable.ic_question);
        mfDialog.setTextTitle(R.string.confirmacao);
        String perguntaExcluir = App.getResourceString(R.string.pergunta_excluir);
        // With a user name set, the question becomes that name, a comma and the question in
        // lowercase. With an empty name it stays unchanged.
        if (!App.getPreferencias().getNomeUsuario().equals("")) {
            perguntaExcluir = App.getPreferencias().getNomeUsuario() + ", " + perguntaExcluir.toLowerCase();
        }
        mfDialog.setTextMessageStr(perguntaExcluir + " " + App.getResourceString(R.string.gasto) + " " + App.getResourceString(R.string.selecionado) + "?");
        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gastos oGastosDAO = new Gastos();
                try {
                    Log.i("Minhas Finanças", "Excluindo dado");
                    oGastosDAO.Delete(oGasto, excluidoMes);
                    //Verificar o item em AllProxVenc e removelo da lista
                    if (App.allGastosProxVenc != null && App.allGastosProxVenc.size() > 0) {
                        for (int i = 0; i < App.allGastosProxVenc.size(); i++) {
                            if (App.allGastosProxVenc.get(i).getId() == oGasto.getId()) {
                                App.allGastosProxVenc.remove(i);
                                break;//achou nao precisa mais ir adiante
                            }
                        }
                    }
                    // A null or empty event id means no calendar event to delete. The calendar id
                    // is passed both to build CalendarEvent and to DeleteEvent.
                    if (oGasto.getIdEvento() != null && !oGasto.getIdEvento().equals("")) {
                        CalendarEvent oCalendarEvent = new CalendarEvent((Activity) getContext(), oGasto.getIdCalendario());
                        oCalendarEvent.DeleteEvent(oGasto.getIdCalendario(), oGasto.getIdEvento());
                    }
                    oGastosDAO.Dispose();
                    App.showAppMsg((Activity) getContext(), getContext().getString(R.string.gasto) + " " + getContext().getString(R.string.excluido_sucesso), Style.CONFIRM);
                } catch (Exception ex) {
                    MFDialog mfDialogLocal = new MFDialog(getContext());
                    mfDialogLocal.setTextButton1(R.string.ok);
                    mfDialogLocal.setIdIcon(R.drawable.ic_error);
                    mfDialogLocal.setTextTitle(R.string.error);
                    mfDialogLocal.setTextMessageStr(ex.getMessage() + App.getStackTrace(ex.getStackTrace()));
                    mfDialogLocal.show();
                } finally {
                    oGastosDAO.Dispose();
                    mfDialog.dismiss();
                }
            }
        });
        mfDialog.show();
    }


    /**
     * Runs one of three instalment deletions after a non-cancelable confirmation. The action codes
     * 0, 1 and 2 come from the popup in bind, and any other value deletes nothing but still
     * reports success.
     */
    private void excluirParcelas(final Gasto pGasto, final int action) {
        final MFDialog mfDialog = new MFDialog(getContext());
        mfDialog.setTextButton1(R.string.sim);
        mfDialog.setTextButton2(R.string.nao);
        mfDialog.setIdIcon(R.drawable.ic_question);
        mfDialog.setCancelable(false);
        mfDialog.setTextTitle(R.string.confirmacao);
        String deseja_continuar = App.getResourceString(R.string.deseja_continuar);
        if (!App.getPreferencias().getNomeUsuario().equals("")) {
            deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
        }
        mfDialog.setTextMessageStr(deseja_continuar);
        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gastos oGastosDAO = new Gastos();
                try {
                    Log.i("Minhas Finanças", "Excluindo dado");
                    switch (action) {
                        case 0:
                            //Manter parcelas de número inferior
                            oGastosDAO.DeleteParcelas(pGasto.getId(), pGasto.getIdOrigem(), false);
                            break;
                        case 1:
                            //Excluir somente esta parcela
                            oGastosDAO.DeleteParcela(pGasto.getNumParcela(), pGasto.getIdOrigem());
                            break;
                        case 2:
                            //Excluir todas as parcelas
                            oGastosDAO.Delete(pGasto.getIdOrigem().longValue());
                            break;
                    }
                    oGastosDAO.Dispose();
                    App.showAppMsg((Activity) getContext(), getContext().getString(R.string.operacao_sucesso), Style.CONFIRM);
                    mfDialog.dismiss();
                } catch (Exception ex) {
                    MFDialog mfDialogLocal = new MFDialog(getContext());
                    mfDialogLocal.setTextButton1(R.string.ok);
                    mfDialogLocal.setIdIcon(R.drawable.ic_error);
                    mfDialogLocal.setTextTitle(R.string.error);
                    mfDialogLocal.setTextMessageStr(ex.getMessage());
                    mfDialogLocal.show();
                } finally {
                    mfDialog.dismiss();
                    oGastosDAO.Dispose();
                }
            }
        });
        mfDialog.show();
    }

    /**
     * Opens a number picker limited to 0–999999999, with the sign toggle hidden and the currency
     * as label. The full number is passed with the listed month to atualizarValorGasto, and
     * onlyThisMonth is true only from the fixed-expense menu entry.
     */
    public void alterarValor(final Gasto oGasto, final boolean onlyThisMonth) {
        NumberPickerBuilder npb = new NumberPickerBuilder()
                .setFragmentManager(onGastoCallbacks.onGetFragmentManager("alterar_valor"))
                .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                .setPlusMinusVisibility(View.INVISIBLE)
                .setMinNumber(0)
                .setMaxNumber(999999999)
                .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                    @Override
                    public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                        atualizarValorGasto(fullNumber, new LocalDate(currentDate), oGasto, onlyThisMonth);
                    }
                });
        npb.setLabelText(Preferencias.getMoeda());
        npb.show();

    }

    /**
     * @param pData     A data corrente da listagem de gastos, nao necessariamente a data contida no gasto
     * @param oGasto    o gasto a ser atualizado
     * @param newValue   o valor a ser atualizado no gasto
     */

    private void atualizarValorGasto(final double newValue, final LocalDate pData, final Gasto oGasto, final boolean onlyThisMonth) {
        // Nothing happens when the new value equals the current one. For an instalment that is not
        // the last, the user chooses whether later instalments change too. Otherwise the value is
        // written directly for the listed month, optionally confined to that month alone.
        final double valorAnterior = oGasto.getValor();
        final Gastos oGastosDAO = new Gastos();
        if (newValue != valorAnterior) {
            //nao esta no ultimo mes da parcela, nao é o ultimo mes de todas as parcelas
            if (oGasto.isParcelado() && (oGasto.getNumParcela() < oGasto.getNumParcelas())) {
                final MFDialog mfDialog = new MFDialog(getContext());
                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_alert);
                mfDialog.setTextTitle(R.string.atencao);
                mfDialog.setTextMessage(R.string.alterar_parcelas_futuras);
                // Button 2 ("no") writes with false and button 1 ("yes") writes with true. Both
                // use the listed month adapted to today's day of month. The item's value is
                // changed in memory before each write.
                mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mfDialog.dismiss();
                        try {
                            oGasto.setValor(newValue);
                            oGastosDAO.AtualizarValor(oGasto, false, DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());
                            App.showAppMsg((Activity) getContext(), getContext().getString(R.string.valor_atualizado), Style.CONFIRM);
                        } catch (Exception ex) {
                            MFDialog mfDialogLocal = new MFDialog(getContext());
                            mfDialogLocal.setTextButton1(R.string.ok);
                            mfDialog.setCancelable(false);
                            mfDialogLocal.setIdIcon(R.drawable.ic_alert);
                            mfDialogLocal.setTextTitle(R.string.atencao);
                            mfDialogLocal.setTextMessageStr(ex.getMessage());
                            mfDialogLocal.show();
                        } finally {
                            App.ProgressDialogDimiss();
                        }
                    }
                });
                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mfDialog.dismiss();
                        try {
                            oGasto.setValor(newValue);
                            oGastosDAO.AtualizarValor(oGasto, true, DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());
                            App.showAppMsg((Activity) getContext(), getContext().getString(R.string.valor_atualizado), Style.CONFIRM);
                        } catch (Exception ex) {
                            MFDialog mfDialogLocal = new MFDialog(getContext());
                            mfDialogLocal.setTextButton1(R.string.ok);
                            mfDialog.setCancelable(false);
                            mfDialogLocal.setIdIcon(R.drawable.ic_alert);
                            mfDialogLocal.setTextTitle(R.string.atencao);
                            mfDialogLocal.setTextMessageStr(ex.getMessage());
                            mfDialogLocal.show();
                        } finally {
                            App.ProgressDialogDimiss();
                        }
                    }
                });
                mfDialog.show();
            } else {
                try {
                    // The old value is kept because limiting the change to one month means writing
                    // it back into the following month.
                    double beforeValue = oGasto.getValor();
                    oGasto.setValor(newValue);
                    // The listed month is written using the day of the expense's due date, not
                    // today's day as in the instalment path.
                    oGastosDAO.AtualizarValor(oGasto, false, DateUtils.adaptarData(pData, new LocalDate(oGasto.getDataVencReceb()).getDayOfMonth()).toDate());
                    if (onlyThisMonth) {
                        //atualizar somente a parcela do mes, atualizar dia conforme a data de criacao
                        oGasto.setValor(beforeValue);
                        // The following month is computed from the listed month plus one, with the
                        // due date's day, and its stored record is loaded to see whether one
                        // exists.
                        LocalDate dataAtualizacao = DateUtils.adaptarData(pData.plusMonths(1), new LocalDate(oGasto.getDataVencReceb()).getDayOfMonth());
                        Gasto oGastoProxMes = oGastosDAO.Carregar(oGasto.getId(), dataAtualizacao);
                        String statusKeyBefore = null, obsBefore = null;
                        java.util.Date dataPagamentoBefore = null;
                        long idGanhoDescontar = 0;
                        boolean isExcluidoBefore = false;
                        // When next month's record exists, its status, note, payment date, linked
                        // income and exclusion are copied onto the item for the write below. This
                        // way, writing the old value for next month does not overwrite them with
                        // the listed month's data, and the saved values are put back afterwards.
                        if (oGastoProxMes != null) {
                            statusKeyBefore = oGasto.getStatusKey();
                            obsBefore = oGasto.getObs();
                            dataPagamentoBefore = oGasto.getDataPagamento();
                            isExcluidoBefore = oGasto.isExcluido();
                            idGanhoDescontar = oGasto.getIdGanhoDescontar();
                            oGasto.setStatusKey(oGastoProxMes.getStatusKey());
                            oGasto.setObs(oGastoProxMes.getObs());
                            oGasto.setDataPagamento(oGastoProxMes.getDataPagamento());
                            oGasto.setIdGanhoDescontar(oGastoProxMes.getIdGanhoDescontar());
                            oGasto.setExcluido(oGastoProxMes.isExcluido());
                        }
                        // Writes the old value for next month, so the new value applies only to
                        // the listed month.
                        oGastosDAO.AtualizarValor(oGasto, true, dataAtualizacao.toDate());
                        // The item gets the new value back so the in-memory object matches the
                        // listed month after both writes.
                        oGasto.setValor(newValue);//voltar o valor
                        // A non-null saved status key marks that the swap above happened, and only
                        // then are the listed month's fields restored.
                        if (statusKeyBefore != null) {
                            oGasto.setStatusKey(statusKeyBefore);
                            oGasto.setObs(obsBefore);
                            oGasto.setDataPagamento(dataPagamentoBefore);
                            oGasto.setIdGanhoDescontar(idGanhoDescontar);
                            oGasto.setExcluido(isExcluidoBefore);
                        }
                    }
                    App.showAppMsg((Activity) getContext(), getContext().getString(R.string.valor_atualizado), Style.CONFIRM);
                } catch (Exception ex) {
                    MFDialog mfDialogLocal = new MFDialog(getContext());
                    mfDialogLocal.setTextButton1(R.string.ok);
                    mfDialogLocal.setIdIcon(R.drawable.ic_alert);
                    mfDialogLocal.setTextTitle(R.string.atencao);
                    mfDialogLocal.setTextMessageStr(ex.getMessage());
                    mfDialogLocal.show();
                }
            }
        }
    }

    /**
     * Implemented by whoever hosts the rows. onGetFragmentManager receives the same tag each
     * dialog is shown under, and onRefreshAdapter is called after a forward deletion is added or
     * undone.
     */
    public interface OnGastoCallbacks {
        FragmentManager onGetFragmentManager(String tag);

        void onRefreshAdapter();

        void onRefreshLoader();

    }
}
