/*
 * Shows one transfer between two accounts as a list row and sends the user's actions on it back to
 * the host. bindTransferencia fills each widget from a Transferencia and builds a fresh
 * TransferenciasUtilities from the host's reference date and fragment manager. It also attaches
 * click listeners that capture that transferencia; the status, value, observation and
 * overflow-menu handlers then call that helper or the delete path. Deletions reach the host
 * through OnTransferenciaCallbacks.deleteTransferencia, with an OperacaoExcluir picked from the
 * recurrence kind and the chosen menu item. Callbacks must be set before binding, because binding
 * throws when they or their fragment manager are missing.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import at.blogc.android.views.ExpandableTextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.DoubleClickUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.TransferenciasUtilities;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleStatusView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@SuppressLint("All")
@EViewGroup(R.layout.row_transferencias_conta)
public class TransferenciaRowView extends RowView<Transferencia> {


    /**
     * Host that supplies the reference month, the fragment manager and deletion; getCurrentDate
     * dereferences it, so any date lookup before setTransferenciaCallbacks fails with a
     * NullPointerException.
     */
    private OnTransferenciaCallbacks callbacks;
    /**
     * Fixed at construction; when true, bindTransferencia alternates the row background by
     * position parity, and when false the background is left as inflated.
     */
    private boolean zebraStripes;
    /**
     * Rebuilt on every bind so status toggles use the current reference date and fragment manager;
     * it stays null until the first bind, and the listeners that use it are attached only during a
     * bind.
     */
    private TransferenciasUtilities transferenciasUtilities;
    /**
     * Kept across binds so consecutive taps on the status circle are counted; consulted only when
     * the two-click preference is on.
     */
    private DoubleClickUtil doubleClickUtil;

    /**
     * The view fields are assigned by the subclass's onViewChanged after the layout is inflated,
     * and they are null before that.
     */
    @ViewById
    View backgroundView;
    @ViewById
    View encargosLayout;
    @ViewById
    TextView descriptionTextView, dateTextView, fromAccountTextView, toAccountTextView, valueTextView, encargosTextView;
    @ViewById
    CircleStatusView statusView;
    @ViewById
    View excludeNextMonthsImage, fixedImage, autoEffectiveImage, attachIcon;
    @ViewById
    ButtonNavigationMore moreInfoButton;

    @ViewById
    ExpandableTextView observationTextView;
    @ViewById
    MaterialIconView observationToggleIcon;
    @ViewById
    View observationContent;

    public TransferenciaRowView(Context context, boolean zebraStripes) {
        super(context);
        this.zebraStripes = zebraStripes;

        doubleClickUtil = new DoubleClickUtil(context, R.string.clique_novamente_para_alterar);
    }

    /**
     * Chooses the deletion mode from two flags. onlyInMonth plays a bounce and deletes with
     * APENAS_NO_MES; fromCurrentMonth alone deletes with ARQUIVAR and no dialog; neither opens a
     * confirmation whose positive button deletes with UNICA. If both flags are true, onlyInMonth
     * wins, because the ternary checks it first.
     */
    private void confirmDelete(Transferencia transferencia, boolean onlyInMonth, boolean fromCurrentMonth, View view) {
        if (onlyInMonth || fromCurrentMonth) {
            // The bounce is played only for the only-in-this-month case, on the view passed in
            // (this row when called from the menus).
            if (onlyInMonth)
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
            // Exceptions thrown by the host are recorded to Crashlytics and their message is shown
            // in an error dialog instead of crashing the row.
            try {
                callbacks.deleteTransferencia(transferencia, onlyInMonth ? OperacaoExcluir.APENAS_NO_MES : OperacaoExcluir.ARQUIVAR);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                cicero.minhasfinancas.dialog.base.AlertDialog.show(getContext(), getContext().getString(R.string.error),
                        e.getMessage());
            }
        } else {
            // Only the case with both flags false asks for confirmation; the negative button has
            // no listener, so cancelling just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.excluir_transferencia_question)
                    .setMessage(R.string.saldo_recalcular_info)
                    .setPositiveButton(R.string.excluir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Delete
                            try {
                                callbacks.deleteTransferencia(transferencia, OperacaoExcluir.UNICA);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                cicero.minhasfinancas.dialog.base.AlertDialog.show(getContext(), getContext().getString
                                                (R.string.error),
                                        e.getMessage());
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }

    /**
     * Maps the installment bottom-sheet choice to an operation: 0 gives ATUAL_PROXIMAS, 1 gives
     * APENAS_INFORMADA and 2 gives TODAS; any other value only writes the log line.
     */
    private void deleteInstallment(Transferencia transferencia, int operation) {
        try {
            Log.i("Minhas Finanças", "Excluindo dado");
            switch (operation) {
                case 0:
                    callbacks.deleteTransferencia(transferencia, OperacaoExcluir.ATUAL_PROXIMAS);
                    break;
                case 1:
                    callbacks.deleteTransferencia(transferencia, OperacaoExcluir.APENAS_INFORMADA);
                    break;
                case 2:
                    callbacks.deleteTransferencia(transferencia, OperacaoExcluir.TODAS);
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            cicero.minhasfinancas.dialog.base.AlertDialog.show(getContext(), getContext().getString(R.string.error),
                    e.getMessage());
        }
    }

    /**
     * Flips the flag stored on the entity first, so a later rebind of a recycled row restores the
     * same expanded state; the icon then follows the flag and the text view animates.
     */
    private void toggleObservation(Transferencia transferencias, View view) {
        transferencias.setExpanded(!transferencias.isExpanded());
        observationToggleIcon.setIcon(transferencias.isExpanded() ? MaterialDrawableBuilder.IconValue
                .MENU_UP : MaterialDrawableBuilder.IconValue.MENU_DOWN);
        observationTextView.toggle();
    }

    /**
     * Runs after layout through post, so getLineCount reflects the measured text. The toggle is
     * offered only for text that wraps past one line or contains a newline; otherwise the icon is
     * hidden and both listeners are cleared, so tapping a one-line note does nothing.
     */
    private void updateObservationToggle(View.OnClickListener onObservationClick) {
        if (observationTextView.getLineCount() > 1 || observationTextView.getText().toString()
                .contains("\n")) {
            observationToggleIcon.setVisibility(View.VISIBLE);
            observationToggleIcon.setOnClickListener(onObservationClick);
            observationContent.setOnClickListener(onObservationClick);
        } else {
            observationToggleIcon.setVisibility(View.GONE);
            observationToggleIcon.setOnClickListener(null);
            observationContent.setOnClickListener(null);
        }
    }

    private void changeValue(Transferencia transferencia, View view) {
        TransferenciasUtilities.changeValue(getContext(), getCurrentDate(), transferencia);
    }

    /**
     * With preference CHK_DOIS_CLIQUES_EFETIVAR on (it defaults to off), a tap toggles the status
     * only when doubleClickUtil reports a second click; with it off, every tap toggles.
     */
    private void onStatusClick(Transferencia transferencia, View view) {
        if (Prefs.getBoolean("CHK_DOIS_CLIQUES_EFETIVAR", false)) {
            if (doubleClickUtil.isSecondClick()) {
                transferenciasUtilities.toggleStatus(transferencia, false);
            }
        } else {
            transferenciasUtilities.toggleStatus(transferencia, false);
        }
    }

    /**
     * Handles the fixed-recurrence delete sheet. For "from current month" it compares the first
     * day of the due month with the first day of today's real month, not the reference month: a
     * due date two months back makes the first date earlier, so only a warning is shown. Otherwise
     * the transfer is archived without a dialog.
     */
    private void handleFixedMenuItem(Transferencia transferencia, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_a_partir_mes_atual:
                if (transferencia.getDataVencimentoDT().withDayOfMonth(1).isBefore(LocalDate.now().withDayOfMonth(1))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.atencao);
                    builder.setMessage(R.string.alerta_opcao_excluir_a_partir_mes_atual);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                } else {
                    confirmDelete(transferencia, false, true, this);
                }
                break;
            case R.id.excluir_mes_atual:
                confirmDelete(transferencia, true, false, this);
                break;
            case R.id.excluir_definitivamente:
                confirmDelete(transferencia, false, false, this);
                break;
        }
    }


    /**
     * Returns true for each item it handles and false for any other id, so unknown items are left
     * to the menu. Delete branches by recurrence: fixed rows open the fixed sheet, installment
     * rows open the installment sheet, and others go through the confirmation dialog.
     */
    private boolean handleMenuItem(Transferencia transferencia, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.editar:
                NovaTransferenciaActivity_.intent(getContext()).transferencia(transferencia).start();
                return true;
            case R.id.alterar_valor:
                TransferenciasUtilities.changeValue(getContext(), getCurrentDate(), transferencia);
                return true;
            case R.id.restaurar:
                TransferenciasUtilities.restore(transferencia, getCurrentDate());
                return true;
            case R.id.excluir:
                if (transferencia.isRecorrenciaFixa()) {
                    BottomSheetDialogUtil.showMenu(getContext(), R.menu.excluir_transacao_fixa,
                            (MenuItem itemClick) -> {
                                handleFixedMenuItem(transferencia, itemClick);
                            });
                } else if (transferencia.isRecorrenciaParcelada()) {
                    BottomSheetDialogUtil.showMenu(getContext(), R.menu.excluir_transacao_parcelada,
                            new BottomSheetItemClickListener() {
                                @Override
                                public void onBottomSheetItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.excluir_atual_proximas:
                                            deleteInstallment(transferencia, 0);
                                            break;
                                        case R.id.excluir_atual:
                                            deleteInstallment(transferencia, 1);
                                            break;
                                        case R.id.excluir_todas:
                                            deleteInstallment(transferencia, 2);
                                            break;
                                    }
                                }
                            });
                } else {
                    confirmDelete(transferencia, false, false, this);
                }
                return true;
            // The checkbox is flipped locally at once; the stored status is changed through
            // toggleStatus.
            case R.id.action_status:
                item.setChecked(!item.isChecked());
                transferenciasUtilities.toggleStatus(transferencia, false);
                return true;
        }
        return false;
    }

    /**
     * Called for each row, including recycled ones, so each widget state set here is set in both
     * branches. position is passed to super.bind and decides the zebra parity; showObservation
     * false hides the observation area even when the transfer has one.
     */
    public void bindTransferencia(final Transferencia transferencia, int position, boolean showObservation) {
        super.bind(transferencia, position);
        boolean dark = ThemeApplication.getBooleanAttr(getContext(), R.attr.darkTheme);

        if (showObservation) {
            if (!TextUtils.isEmpty(transferencia.getObs())) {
                observationContent.setVisibility(View.VISIBLE);
                observationTextView.setText(transferencia.getObs());
                // The widget's expanded state is brought in line with the entity flag, since a
                // recycled view may still be expanded from a previous item.
                if (transferencia.isExpanded() && !observationTextView.isExpanded())
                    observationTextView.expand();
                else if (!transferencia.isExpanded() && observationTextView.isExpanded()) {
                    observationTextView.collapse();
                }

                observationToggleIcon.setIcon(transferencia.isExpanded() ? MaterialDrawableBuilder.IconValue
                        .MENU_UP : MaterialDrawableBuilder.IconValue.MENU_DOWN);

                // The listeners are attached here unconditionally, and the posted
                // updateObservationToggle then removes them if the text turns out to fit on one
                // line.
                final View.OnClickListener onObservationClick = (View v) -> toggleObservation(transferencia,
                        v);
                observationToggleIcon.setOnClickListener(onObservationClick);
                observationContent.setOnClickListener(onObservationClick);

                observationTextView.post(() -> {
                    updateObservationToggle(onObservationClick);
                });
            } else {
                observationContent.setVisibility(View.GONE);
            }
        } else {
            observationContent.setVisibility(View.GONE);
        }

        //Status
        statusView.setStatus(transferencia.getStatus(), dark);

        //Zebra bar
        if (zebraStripes) {
            // Even positions get the default selectable background and odd positions the zebra
            // one; for example, position 3 gives 3 % 2 = 1 and so the zebra drawable.
            if ((position % 2) == 0)
                ViewCompat.setBackground(backgroundView, ThemeApplication.getDefaultSelectableBackground(getContext()));
            else
                ViewCompat.setBackground(backgroundView,
                        ThemeApplication.getDrawableAttr(getContext(), R.attr.selectableBackgroundZebra));
        }

        //Anexo
        attachIcon.setVisibility(TextUtils.isEmpty(transferencia.getDriveId()) ? View.GONE : View.VISIBLE);

        // A row without callbacks or without a fragment manager cannot build its helper, so
        // binding stops here with a RuntimeException after the observation, status, background and
        // attachment widgets have already been updated.
        if (getTransferenciaCallbacks() != null && getTransferenciaCallbacks().getFragmentManager("") != null) {
            transferenciasUtilities = new TransferenciasUtilities(getCurrentDate(),
                    getTransferenciaCallbacks().getFragmentManager(""), getContext());
        } else {
            throw new RuntimeException("There is no callback defined on TransferenciaRowView");
        }
        valueTextView.setOnClickListener((View view) -> changeValue(transferencia, view));

        // Excluded transfers get no status listener, and the old one is cleared so a recycled row
        // can't toggle them.
        if (!transferencia.isExcluido()) {
            statusView.setOnClickListener((View view) -> onStatusClick(transferencia, view));
        } else {
            statusView.setOnClickListener(null);
        }

        //Fixa
        if (transferencia.isRecorrenciaFixa()) {
            fixedImage.setVisibility(View.VISIBLE);
        } else {
            fixedImage.setVisibility(View.GONE);
        }

        //Efetivar Auto
        if (transferencia.isEfetivarAutomaticamente()) {
            autoEffectiveImage.setVisibility(View.VISIBLE);
        } else {
            autoEffectiveImage.setVisibility(View.GONE);
        }

        //Excluir Meses seguintes
        if (transferencia.hasDataExclusao()) {
            excludeNextMonthsImage.setVisibility(View.VISIBLE);
        } else {
            excludeNextMonthsImage.setVisibility(View.GONE);
        }

        dateTextView.setText(DateUtils.formatDate(transferencia.getDataVencimento()));

        @ColorInt
        int colorReceita = ThemeApplication.getColorAttr(getContext(), R.attr.receitasColorAccent);
        @ColorInt
        int colorDespesa = ThemeApplication.getColorAttr(getContext(), R.attr.despesasColorAccent);

        String sColorReceita = ColorUtil.toHexString(colorReceita);
        String sColorDespesa = ColorUtil.toHexString(colorDespesa);

        // The account names are drawn after a colored arrow: the source gets the expense accent
        // with an up arrow and the destination the income accent with a down arrow, with both
        // colors turned into hex strings for the font tag.
        fromAccountTextView.setText(Html.fromHtml("<font color=\"" + sColorDespesa + "\">▲</font> " + transferencia.getNomeGanhoDe()));
        toAccountTextView.setText(Html.fromHtml("<font color=\"" + sColorReceita + "\">▼</font> " + transferencia.getNomeGanhoPara()));

        descriptionTextView.setText(UIUtils.formatText(transferencia.getDescricao()));
        valueTextView.setText(UIUtils.formatText(NumberUtil.formatCurrency(transferencia.getValor())));

        //Encargos
        if (transferencia.getEncargos() > 0) {
            encargosLayout.setVisibility(View.VISIBLE);
            encargosTextView.setText(UIUtils.formatText(NumberUtil.formatCurrency(transferencia.getEncargos())));
        } else {
            encargosLayout.setVisibility(View.GONE);
        }

        // The strike-through flag is cleared first because a recycled view may still carry it from
        // an excluded item, and it is set again only for excluded transfers.
        descriptionTextView.setPaintFlags(descriptionTextView.getPaintFlags() & ~Paint
                .STRIKE_THRU_TEXT_FLAG);
        if (transferencia.isExcluido()) {
            descriptionTextView.setPaintFlags(descriptionTextView.getPaintFlags() | Paint
                    .STRIKE_THRU_TEXT_FLAG);
        }

        // Restore is offered when the transfer is excluded outright or only excluded in the
        // reference month being viewed.
        boolean shouldShowRestoreButton = transferencia.isExcluido() || transferencia.isExcluidaNoMes(getCurrentDate()
                .toDate());

        //Menu de mais informações
        moreInfoButton.findMenuItem(R.id.restaurar).setVisible(shouldShowRestoreButton);
        moreInfoButton.findMenuItem(R.id.restaurar).setVisible(shouldShowRestoreButton);
        // Excluded transfers keep the menu but have editing and value changes disabled and the
        // status item hidden; the status item's check mark mirrors isEfetivada.
        moreInfoButton.setMenuItemEnable(R.id.editar, !transferencia.isExcluido());
        moreInfoButton.setMenuItemEnable(R.id.alterar_valor, !transferencia.isExcluido());
        moreInfoButton.findMenuItem(R.id.action_status).setVisible(!transferencia.isExcluido());
        moreInfoButton.findMenuItem(R.id.action_status).setChecked(transferencia.isEfetivada());
        moreInfoButton.setOnMenuItemClickListener((MenuItem item) -> handleMenuItem(transferencia, item));

    }

    /**
     * Returns the month the host is showing, not today's date, and needs the callbacks to be set.
     */
    public LocalDate getCurrentDate() {
        return callbacks.getReferenceDate();
    }

    public OnTransferenciaCallbacks getTransferenciaCallbacks() {
        return callbacks;
    }

    public void setTransferenciaCallbacks(OnTransferenciaCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface OnTransferenciaCallbacks {
        LocalDate getReferenceDate();

        FragmentManager getFragmentManager(String tag);

        /**
         * Implementations may throw; every caller in this row catches Exception, records it and
         * shows its message.
         */
        void deleteTransferencia(Transferencia transferencia, OperacaoExcluir operation);
    }
}
