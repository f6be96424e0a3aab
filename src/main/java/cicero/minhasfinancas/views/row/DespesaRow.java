/*
 * Shows one expense as a list row and turns taps on the row into edits, deletions, payments and
 * filters. The constructor stores display flags and the OnGastoCallbacks host. bindDespesa then
 * fills every view from the Despesa and attaches listeners that capture that record. The listeners
 * open menus and dialogs, then either hand the result back to the host (delete, change account or
 * category, hashtag filter) or write through short-lived Despesas, Contas and CartoesCredito
 * controllers. The utilities field and the fixed reference month from getFixoDate are set during
 * bind, so the status and options handlers depend on bindDespesa having run for the current
 * record.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import at.blogc.android.views.ExpandableTextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.despesa.CategoriaSubcategoriaDespesaDialog;
import cicero.minhasfinancas.dialog.selecao.ContaDespesaDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.DoubleClickUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.views.CircleStatusView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Cria o row de uma despesa
 */
@SuppressLint("NewApi")
@EViewGroup()
public class DespesaRow extends RowView<Despesa> {
    @ViewById
    TextView descricao;

    @ViewById
    TextView valor;

    @ViewById
    TextView data;

    @ViewById
    TextView dataSecundaria;

    /**
     * Its expanded or collapsed state is kept in line with Despesa.isExpanded(), both during bind
     * and in toggleExpanded.
     */
    @ViewById
    ExpandableTextView observacao;

    @ViewById
    MaterialIconView expandIcon;

    /**
     * Hidden whenever there is no non-blank note to show, which also removes the expand icon
     * inside it from view.
     */
    @ViewById
    View observacaoContainer;

    /**
     * Receives the alternating zebra background when zebraStripes is on; otherwise bind leaves its
     * background untouched.
     */
    @ViewById
    View background;

    @ViewById
    ImageView fixaIcon;

    @ViewById
    ImageView pendenteIcon;

    /**
     * Shows the payment status; a click makes the expense effective, unless the expense is
     * excluded, a refund or an early invoice payment.
     */
    @ViewById
    CircleStatusView statusView;

    @ViewById
    ImageView atrasadaIcon;

    @ViewById
    ImageView antecipadaIcon;

    @ViewById
    ImageView pagamentoIcon;

    @ViewById
    ImageView eventoIcon;

    /**
     * Opens the options popup. When ocultarMenu is set it is made INVISIBLE rather than GONE, so
     * the row keeps its layout space.
     */
    @ViewById
    ImageButton menuButton;

    /**
     * Visible only when the expense's own note is non-empty, whatever exibirObs says, so it marks
     * that a note exists even when the note text is hidden.
     */
    @ViewById
    View notaContainer;

    /**
     * Card icon, shown only for expenses linked to a credit card; the matching text is cartaoText.
     */
    @ViewById
    ImageView cartaoImage;

    @ViewById
    TextView contaText;

    /**
     * Visible only when the expense is recurring; fixaIcon separately marks fixed recurrence.
     */
    @ViewById
    ImageView recorrenteIcon;

    @ViewById
    TextView categoriaText;

    @ViewById
    TextView subcategoriaText;

    @ViewById
    TextView cartaoText;

    /**
     * Host setting for the category chips. The chips also need both a category and a subcategory
     * on the expense before they are drawn.
     */
    private boolean mostrarCategorias;

    /**
     * True draws filled chips in the category colour; false draws a faint tint in dark theme or an
     * outlined, lightened chip in light theme.
     */
    private boolean coloredChips;

    /**
     * When set, even positions get the normal selectable background and odd positions the zebra
     * one.
     */
    private boolean zebraStripes;

    /**
     * Fixed at construction; only affects the visibility of menuButton.
     */
    private boolean ocultarMenu;

    /**
     * Required host. bindDespesa throws if it is null or if it returns no FragmentManager, and the
     * delete, account, category and hashtag actions all go through it.
     */
    private OnGastoCallbacks callbacks;

    /**
     * Rebuilt on every bind with the fixed month and fragment manager, so the status click and the
     * options menu act on the month the row was bound for.
     */
    private DespesaUtilities utilities;

    /**
     * Created once per row and reused across binds; consulted only when the
     * CHK_DOIS_CLIQUES_EFETIVAR preference asks for two taps to make an expense effective.
     */
    private DoubleClickUtil doubleClick;

    /**
     * Contract the host screen implements so the row can delegate actions that need list-level
     * state or persistence.
     */
    public interface OnGastoCallbacks {
        /**
         * Receives the delete scope chosen in the UI: UNICA, APENAS_NO_MES, APENAS_INFORMADA,
         * ATUAL_PROXIMAS or TODAS. Exceptions thrown here are caught by the caller, reported to
         * Crashlytics and shown in an error dialog.
         */
        void excluir(Despesa despesa, OperacaoExcluir operation);

        /**
         * The month the list is showing. A null return makes getFixoDate fall back to the first
         * day of the expense's due month.
         */
        LocalDate getDataFixoCorrente();

        /**
         * Called with an empty tag as a bind-time check and with "alterar_conta" when the account
         * dialog is shown.
         */
        FragmentManager getFragmentManager(String tag);

        /**
         * Receives the tag with a leading '#' already added by onHashtagClick.
         */
        void filtrarPorHashtag(String hashtag);

        /**
         * Called from the account sheet option with id 3, passing the expense's current account.
         */
        void alterarConta(Despesa despesa, Conta conta);

        /**
         * Called from the category menus' option with id 1. The subcategory is null when the menu
         * was opened from the category chip.
         */
        void alterarCategoria(Despesa despesa, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa);
    }

    /**
     * Construtor
     * @param context          contexto de execução
     * @param mostrarCategoria Exibe a categoria da despesa
     */
    public DespesaRow(Context context, boolean mostrarCategoria, boolean coloredChips, boolean zebraStripes, OnGastoCallbacks callbacks, boolean ocultarMenu) {
        // Context must be an Activity for the calendar removal, the tips and payParcelas, which
        // cast it.
        super(context);

        // The flags are only read later, during bind, so changing them requires a new bind to take
        // effect.
        this.mostrarCategorias = mostrarCategoria;
        this.coloredChips = coloredChips;
        this.callbacks = callbacks;
        this.ocultarMenu = ocultarMenu;
        this.zebraStripes = zebraStripes;

        // The message resource is shown by DoubleClickUtil; registerClick decides whether a tap
        // counts as the confirming second tap.
        doubleClick = new DoubleClickUtil(context, R.string.clique_novamente_para_alterar);
    }

    /**
     * Seta os dados da despesa
     * @param despesa   registro da despesa
     * @param position  posição da despesa na lista
     * @param exibirObs exibir a observação da despesa
     */
    public void bindDespesa(final Despesa despesa, int position, boolean exibirObs, boolean ocultarData) {
        // Hands the record and its position to the base row before any view is filled.
        super.setData(despesa, position);

        // Alterar a observação da despesa
        boolean isDark = ThemeApplication.getBooleanFromAttr(getContext(), R.attr.darkTheme);
        // Expanded state lives on the Despesa, so it survives the row being rebound to the same
        // record.
        boolean expanded = despesa.isExpanded();
        // True only when the expense has exactly one category and a non-empty category note. In
        // that case the category note is shown even if exibirObs is false, and it takes the place
        // of the general note.
        boolean isMultiplaCategoria = despesa.getNumCategorias() == 1 && !TextUtils.isEmpty(despesa.getObservacaoCategoria());

        // The note block is shown if the caller asked for notes or a category note exists; both
        // paths hide it when the chosen text is empty.
        if (exibirObs || isMultiplaCategoria) {
            // Picks the category note over the general note; null stays null so the isEmpty check
            // below hides the block.
            String obs = isMultiplaCategoria ? despesa.getObservacaoCategoria() : despesa.getObs();
            obs = obs != null ? obs.trim() : null;

            // Whitespace-only notes become empty after trim and are treated like no note.
            if (!TextUtils.isEmpty(obs)) {
                observacaoContainer.setVisibility(View.VISIBLE);
                observacao.setText(obs);

                // Colours hashtags in the note with the blueAccent theme colour and sends taps on
                // them to onHashtagClick.
                HashTagHelper.Creator
                        .create(ThemeApplication.getColorFromAttr(getContext(), R.attr.blueAccent), hotTag -> DespesaRow.this.onHashtagClick(hotTag))
                        .handle(observacao);

                // The widget holds its own expanded state, so it is changed only when it disagrees
                // with the stored flag. A row rebound to an expanded record is expanded, and a
                // collapsed record collapses a previously expanded widget.
                if (expanded && !observacao.isExpanded()) {
                    observacao.expand();
                } else if (!expanded && observacao.isExpanded()) {
                    observacao.collapse();
                }

                // Up arrow when expanded, down arrow when collapsed; toggleExpanded keeps the same
                // mapping.
                expandIcon.setIcon(expanded ? MaterialDrawableBuilder.IconValue.MENU_UP : MaterialDrawableBuilder.IconValue.MENU_DOWN);

                // The same listener serves the icon and the whole container, so a tap anywhere on
                // the note toggles it.
                View.OnClickListener expandListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DespesaRow.this.toggleExpanded(despesa, v);
                    }
                };

                // Attached now and then kept or removed by updateExpandButton once the line count
                // is known.
                expandIcon.setOnClickListener(expandListener);
                observacaoContainer.setOnClickListener(expandListener);

                // Define o botão de expandir somente se houver mais de uma linha de observação
                observacao.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after the text view has been laid out; getLineCount()
                        // reports 0 before layout, which would always hide the button.
                        updateExpandButton(expandListener);
                    }
                });
            } else {
                observacaoContainer.setVisibility(View.GONE);
            }
        } else {
            observacaoContainer.setVisibility(View.GONE);
        }

        // Combines the host flag with a null check on both category and subcategory, because
        // bindCategoryChips reads the subcategory name directly for single-category expenses.
        boolean mostrarCategoria = mostrarCategorias && despesa.getCategoria() != null && despesa.getSubcategoria() != null;
        // Also passes the theme flag so the status circle can pick colours for dark or light
        // themes.
        statusView.setStatus(despesa.getStatus(), isDark);
        notaContainer.setVisibility(TextUtils.isEmpty(despesa.getObs()) ? View.GONE : View.VISIBLE);

        // Example: position 4 gives 4 % 2 == 0 and the plain selectable background; position 3
        // gets selectableBackgroundZebra.
        if (zebraStripes) {
            if (position % 2 == 0) {
                ViewCompat.setBackground(background, ThemeApplication.getSelectableBackground(getContext()));
            } else {
                ViewCompat.setBackground(background, ThemeApplication.getDrawableFromAttr(getContext(), R.attr.selectableBackgroundZebra));
            }
        }

        // Precondition: the row cannot build its DespesaUtilities or show dialogs without a host
        // and a FragmentManager, so bind fails fast with a RuntimeException.
        if (getOnGastoCallbacks() == null || getOnGastoCallbacks().getFragmentManager("") == null) {
            throw new RuntimeException("There is no callback defined on DespesaRow");
        }

        // Built per bind with the fixed month so later status and menu actions apply to the month
        // on screen.
        utilities = new DespesaUtilities(getFixoDate(despesa), getOnGastoCallbacks().getFragmentManager(""), getContext());
        recorrenteIcon.setVisibility(despesa.isRecorrente() ? View.VISIBLE : View.GONE);
        // Visible while the payment is incomplete, and hidden once hasPagamentoCompleto() is true.
        pagamentoIcon.setVisibility(despesa.hasPagamentoCompleto() ? View.GONE : View.VISIBLE);
        // Marks expenses excluded in the fixed month; the same test drives the "restaurar" option
        // in showOptionsMenu.
        atrasadaIcon.setVisibility(despesa.isExcluidaNoMes(getFixoDate(despesa).toDate()) ? View.VISIBLE : View.GONE);
        // Marks early invoice payments; such rows also lose the status click effect and several
        // menu options.
        antecipadaIcon.setVisibility(despesa.isAdiantamentoFatura() ? View.VISIBLE : View.GONE);

        // The event icon needs a non-empty calendar id that is neither the localized "nenhum"
        // string nor the literal "Nenhum"; both are checked, so either stored form means no
        // calendar.
        if (despesa.getIdCalendario() != null && despesa.getIdCalendario().length() > 0 && !despesa.getIdCalendario().equals(getContext().getString(R.string.nenhum)) && !despesa.getIdCalendario().equals("Nenhum")) {
            eventoIcon.setVisibility(View.VISIBLE);
        } else {
            eventoIcon.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the button's space so row layouts stay aligned with rows that show it.
        if (ocultarMenu) {
            menuButton.setVisibility(View.INVISIBLE);
        } else {
            // Each bind replaces the listener, so the popup always refers to the record currently
            // bound.
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DespesaRow.this.showOptionsMenu(despesa, v);
                }
            });
        }

        // Cleared first so a row rebound to an expense without an account keeps no listener from
        // an earlier record.
        contaText.setOnClickListener(null);
        if (despesa.getConta() != null) {
            // Inactive accounts are drawn in the neutral text colour, active ones in the label
            // colour.
            int colorAttr = despesa.getConta().isAtiva() ? R.attr.labelColor : R.attr.textColorNeutral;
            int color = ThemeApplication.getColorFromAttr(getContext(), colorAttr);

            contaText.setTextColor(color);
            contaText.setText(despesa.getConta().getDescricao());
            contaText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesaRow.this.onContaClick(despesa, view);
                }
            });
        } else {
            // With no account, refunds and effective expenses read as "none"; pending ones say the
            // account will be set when the expense is made effective.
            if (despesa.isEstorno() || despesa.isEfetivada()) {
                contaText.setText(R.string.rec_nenhuma);
            } else {
                contaText.setText(R.string.conta_definida_efetivacao);
            }
        }

        // Clears only the strike-through bit so a rebound row does not keep it from an earlier
        // excluded expense.
        descricao.setPaintFlags(descricao.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        if (despesa.isExcluido()) {
            // Excluded expenses are struck through; this call replaces the whole flag set with
            // STRIKE_THRU_TEXT_FLAG.
            descricao.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Card expenses show the card's current invoice date as the secondary date and the launch
        // date's month as the main date.
        if (despesa.getCartaoCredito() != null) {
            dataSecundaria.setVisibility(View.VISIBLE);
            dataSecundaria.setText(DateUtils.dayMonthFormat.format(despesa.getCartaoCredito().getDataFaturaAtual()));
            data.setText(DateUtils.formatMonthSummary(DateUtils.toLocalDate(despesa.getDataLancamento())));
        } else {
            // Without a card, ocultarData shows the launch day and month as the secondary date.
            if (ocultarData) {
                dataSecundaria.setVisibility(View.VISIBLE);
                dataSecundaria.setText(DateUtils.dayMonthFormat.format(despesa.getDataLancamento()));
            } else if (despesa.getDataVencimentoDT().getMonthOfYear() != despesa.getDataReferenciaDT().getMonthOfYear()) {
                // Reached when due and reference months differ, as with a due date in February and
                // a reference in January (2 != 1). Only month numbers are compared, so the same
                // month in different years counts as equal.
                dataSecundaria.setVisibility(View.VISIBLE);
                dataSecundaria.setText(DateUtils.dayMonthFormat.format(despesa.getDataVencimento()));
            } else {
                dataSecundaria.setVisibility(View.GONE);
            }

            // The main date is always the reference month for expenses without a card.
            data.setText(DateUtils.formatMonthSummary(despesa.getDataReferenciaDT()));
        }

        // Excluded expenses cannot be made effective from the status circle, so the listener is
        // removed for them.
        if (!despesa.isExcluido()) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesaRow.this.onStatusClick(despesa, view);
                }
            });
        } else {
            statusView.setOnClickListener(null);
        }

        String rowTitle = despesa.getDescricao();

        // Title text passes through UIUtils.formatDescription before display, as the value does
        // below.
        descricao.setText(UIUtils.formatDescription(rowTitle));

        // Only early payments that are also refunds get the positive colour on the title; all
        // others use the primary text colour.
        if (despesa.isAdiantamentoFatura() && despesa.isEstorno()) {
            descricao.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.textColorPositive));
        } else {
            descricao.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor));
        }

        // Refunds show the amount in the positive colour.
        if (despesa.isEstorno()) {
            valor.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.textColorPositive));
        } else {
            valor.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor));
        }

        // The amount opens the value editor only while the expense is neither confirmed nor
        // excluded; otherwise the tap does nothing.
        if (!despesa.isConfirmado() && !despesa.isExcluido()) {
            valor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesaRow.this.onValorClick(despesa, view);
                }
            });
        } else {
            valor.setOnClickListener(null);
        }

        // Shows the absolute value, so the sign is carried only by the colour chosen above.
        valor.setText(UIUtils.formatDescription(NumberUtil.formatCurrency(despesa.getValorAbsoluto())));
        fixaIcon.setVisibility(despesa.isRecorrenciaFixa() ? View.VISIBLE : View.GONE);
        // Pending icon is the inverse of isEfetivada().
        pendenteIcon.setVisibility(despesa.isEfetivada() ? View.GONE : View.VISIBLE);

        // Card icon and card name are shown or hidden together.
        if (despesa.getCartaoCredito() != null) {
            cartaoImage.setVisibility(View.VISIBLE);
            cartaoText.setVisibility(View.VISIBLE);
            cartaoImage.setImageResource(despesa.getCartaoCredito().getDisplayIconId());
            cartaoText.setText(despesa.getCartaoCredito().getNome());
        } else {
            cartaoImage.setVisibility(View.GONE);
            cartaoText.setVisibility(View.GONE);
        }

        // Chips are drawn first; the listeners below depend on how many categories the expense
        // has.
        if (mostrarCategoria) {
            bindCategoryChips(despesa);

            // One category: a tap opens the quick category menu and a long press opens the full
            // category dialog, for both chips.
            if (despesa.getNumCategorias() == 1) {
                categoriaText.setVisibility(View.VISIBLE);
                subcategoriaText.setVisibility(View.VISIBLE);

                categoriaText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return DespesaRow.this.onCategoriaLongClick(despesa, v);
                    }
                });

                categoriaText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DespesaRow.this.onCategoriaClick(despesa, view);
                    }
                });
                subcategoriaText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DespesaRow.this.onSubcategoriaClick(despesa, view);
                    }
                });
                subcategoriaText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return DespesaRow.this.onSubcategoriaLongClick(despesa, v);
                    }
                });
            } else {
                // Several categories: the subcategory chip is hidden and stripped of listeners,
                // and the category chip, which shows the count, opens the per-category value
                // dialog.
                categoriaText.setOnLongClickListener(null);
                subcategoriaText.setOnLongClickListener(null);
                subcategoriaText.setOnClickListener(null);
                subcategoriaText.setVisibility(View.GONE);

                // Ao clicar na categoria uma caixa é aberta para altera-la
                categoriaText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DespesaRow.this.onMultiplasCategoriasClick(despesa, view);
                    }
                });
            }
        } else {
            categoriaText.setVisibility(View.GONE);
            subcategoriaText.setVisibility(View.GONE);
        }

        // Tips are skipped for rows that disable them or have several categories; a multi-category
        // row shows its own one-time tip instead.
        if (despesa.isDicasDesativadas() || despesa.isMultiplasCategorias()) {
            // The preference flag is set before showing, so the prompt appears at most once even
            // if many rows bind.
            if (despesa.isMultiplasCategorias() && !Prefs.getBoolean("tip_multi_categorias", false)) {
                Prefs.putBoolean("tip_multi_categorias", true);
                // Cast assumes the row lives in an Activity; the prompt is anchored to
                // categoriaText.
                final Activity activity = (Activity) getContext();
                new MaterialTapTargetPrompt.Builder(activity, R.style.MaterialTapTargetPromptTheme_Despesas)
                    .setTarget(categoriaText)
                    .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                    .setPrimaryText(R.string.dica_despesa_divida_row)
                    .setSecondaryText(R.string.dica_despesa_divida_row_msg)
                    .show();
            }
        } else {
            // Waits 200 ms after bind before starting the tip chain. showOptionsTip then also
            // requires the category chip to be visible.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    DespesaRow.this.showOptionsTip();
                }
            }, 200L);
        }
    }

    /**
     * Shows the expand control only for notes longer than one line and removes its listeners
     * otherwise, so single-line notes are not clickable.
     */
    private void updateExpandButton(View.OnClickListener expandListener) {
        if (observacao.getLineCount() > 1) {
            expandIcon.setVisibility(View.VISIBLE);
            expandIcon.setOnClickListener(expandListener);
            observacaoContainer.setOnClickListener(expandListener);
        } else {
            expandIcon.setVisibility(View.GONE);
            expandIcon.setOnClickListener(null);
            observacaoContainer.setOnClickListener(null);
        }
    }

    /**
     * Edits how the amount is split across categories instead of changing a single category.
     */
    private void onMultiplasCategoriasClick(final Despesa despesa, View view) {
        DespesaUtilities.showCategoryValueDialog(getContext(), despesa);
    }

    /**
     * Returning true consumes the long press so the short-click menu does not also fire.
     */
    private boolean onSubcategoriaLongClick(final Despesa despesa, View v) {
        showCategoryDialog(despesa);
        return true;
    }

    /**
     * Opens the quick menu for both category and subcategory. Its choices come back to
     * onSubcategoriaMenuItem.
     */
    private void onSubcategoriaClick(final Despesa despesa, View subcategoriaText) {
        DespesaUtilities.showCategoryMenu(getContext(), despesa, despesa.getCategoria(), despesa.getSubcategoria(), menuItem -> DespesaRow.this.onSubcategoriaMenuItem(despesa, menuItem), true);
    }

    /**
     * Id 1 asks the host to change the category keeping the current category and subcategory, id 2
     * opens the full picker, and other ids are ignored.
     */
    private void onSubcategoriaMenuItem(final Despesa despesa, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                if (getOnGastoCallbacks() != null) {
                    getOnGastoCallbacks().alterarCategoria(despesa, despesa.getCategoria(), despesa.getSubcategoria());
                }
                break;
            case 2:
                showCategoryDialog(despesa);
                break;
        }
    }

    /**
     * Same action as the subcategory long press; true consumes the event.
     */
    private boolean onCategoriaLongClick(final Despesa despesa, View v) {
        showCategoryDialog(despesa);
        return true;
    }

    /**
     * Same menu as the subcategory tap, but with a null subcategory, so only the category is in
     * focus.
     */
    private void onCategoriaClick(final Despesa despesa, View categoriaText) {
        DespesaUtilities.showCategoryMenu(getContext(), despesa, despesa.getCategoria(), null, menuItem -> DespesaRow.this.onCategoriaMenuItem(despesa, menuItem), true);
    }

    /**
     * Mirrors onSubcategoriaMenuItem but passes a null subcategory to the host for id 1.
     */
    private void onCategoriaMenuItem(final Despesa despesa, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                if (getOnGastoCallbacks() != null) {
                    getOnGastoCallbacks().alterarCategoria(despesa, despesa.getCategoria(), null);
                }
                break;
            case 2:
                showCategoryDialog(despesa);
                break;
        }
    }

    /**
     * Does nothing unless the context is a BaseActivity, because the dialog needs its support
     * FragmentManager. A picked pair is applied through applyCategory.
     */
    private void showCategoryDialog(final Despesa despesa) {
        if (getContext() instanceof BaseActivity) {
            CategoriaSubcategoriaDespesaDialog dialog = CategoriaSubcategoriaDespesaDialog.newInstance(despesa);
            dialog.setListener((categoria, subcategoria) -> DespesaRow.this.applyCategory(despesa, categoria, subcategoria));
            dialog.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "change_cats");
        }
    }

    /**
     * The fourth argument is true only when the expense has no credit card; selections return to
     * onContaMenuItem.
     */
    private void onContaClick(final Despesa despesa, final View contaTextView) {
        ContaUtil.showContaSheetOptions(getContext(), despesa.getConta(), getOnGastoCallbacks().getDataFixoCorrente(), despesa.getCartaoCredito() == null, menuItem -> DespesaRow.this.onContaMenuItem(despesa, menuItem));
    }

    /**
     * Id 3 hands the current account back to the host and id 1 opens ContaDespesaDialog for a new
     * account; any other id does nothing.
     */
    private void onContaMenuItem(final Despesa despesa, MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case 3:
                getOnGastoCallbacks().alterarConta(despesa, despesa.getConta());
                break;
            case 1:
                ContaDespesaDialog.newInstance(despesa, null).show(getOnGastoCallbacks().getFragmentManager("alterar_conta"), "alterar_conta");
                break;
        }
    }

    /**
     * Builds the per-expense menu from R.menu.gastos_item and shows or hides each option from the
     * record's state.
     */
    private void showOptionsMenu(final Despesa despesa, View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.inflate(R.menu.gastos_item);

        // oculta o pagamento parcial das despesas com multiplas categorias ou com itens excluídos
        MenuItem pagarParcial = popupMenu.getMenu().findItem(R.id.pagar_parcial);
        // Partial payment needs all of: a single category, not excluded, not a refund, not an
        // early payment, not yet effective, and no credit card.
        pagarParcial.setVisible(
                !despesa.isMultiplasCategorias() &&
                !despesa.isExcluido() &&
                !despesa.isEstorno() &&
                !despesa.isAdiantamentoFatura() &&
                !despesa.isEfetivada() &&
                despesa.getCartaoCredito() == null
        );
        // Still visible but disabled when the expense itself came from an earlier partial payment.
        popupMenu.getMenu().findItem(R.id.pagar_parcial).setEnabled(despesa.getIdOriginouParcial() == null);
        // Paying installments is offered only for pending installment expenses that are not
        // excluded, refunds or early payments.
        popupMenu.getMenu().findItem(R.id.pagar_parcelas).setVisible(!despesa.isExcluido() && !despesa.isEstorno() && !despesa.isAdiantamentoFatura() && despesa.isRecorrenciaParcelada() && !despesa.isEfetivada());
        popupMenu.getMenu().findItem(R.id.alterar_valor).setVisible(!despesa.isAdiantamentoFatura() && !despesa.isExcluido());
        popupMenu.getMenu().findItem(R.id.editar).setVisible(!despesa.isEstorno() && !despesa.isAdiantamentoFatura());
        popupMenu.getMenu().findItem(R.id.ver_parcelas).setVisible(despesa.isRecorrenciaParcelada());
        popupMenu.getMenu().findItem(R.id.antecipar_parcelas).setVisible(despesa.isRecorrenciaParcelada());
        popupMenu.getMenu().findItem(R.id.despesa_cartao).setVisible(!despesa.isExcluido() && !despesa.isEstorno() && !despesa.isAdiantamentoFatura() && despesa.getCartaoCredito() == null);
        popupMenu.getMenu().findItem(R.id.despesa_debito).setVisible(!despesa.isExcluido() && !despesa.isEstorno() && !despesa.isAdiantamentoFatura() && despesa.getCartaoCredito() != null);

        // Restore is offered for excluded expenses and for those excluded in the fixed month.
        boolean naoPossuiConta = despesa.isExcluido() || despesa.isExcluidaNoMes(getFixoDate(despesa).toDate());
        popupMenu.getMenu().findItem(R.id.restaurar).setVisible(naoPossuiConta);
        popupMenu.getMenu().findItem(R.id.action_status).setVisible(!despesa.isEstorno() && !despesa.isAdiantamentoFatura());
        // The check mark mirrors the current effective state; onOptionsMenuItem flips it when
        // tapped.
        popupMenu.getMenu().findItem(R.id.action_status).setChecked(despesa.isEfetivada());

        popupMenu.getMenu().findItem(R.id.editar).setEnabled(!despesa.isExcluido());
        popupMenu.getMenu().findItem(R.id.alterar_valor).setEnabled(!despesa.isExcluido());
        // Handlers capture the bound record, so the popup always acts on the expense it was opened
        // for.
        popupMenu.setOnMenuItemClickListener(item -> DespesaRow.this.onOptionsMenuItem(despesa, item));
        popupMenu.show();
    }

    /**
     * Processa o click no menu da despesa
     * @param despesa  registro da despesa
     * @param menuItem item clicado
     * @return sempre true
     */
    private boolean onOptionsMenuItem(final Despesa despesa, MenuItem menuItem) {
        // Dispatches the chosen option. Items that copy the expense save a standalone copy, while
        // delete items go through the host callbacks.
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.action_status:
                // The check mark is flipped locally before the status change runs through the
                // bind-time utilities.
                menuItem.setChecked(!menuItem.isChecked());
                utilities.effectivateExpense(despesa, false, true);
                break;
            case R.id.pagar_parcial:
                utilities.showPartialPaymentDialog(despesa);
                break;
            case R.id.alterar_valor:
                showValueEditor(despesa);
                break;
            case R.id.despesa_cartao:
                // Opens the expense editor for this id and month; the extra "parse_cartao" marks
                // it for moving to a card.
                Intent it = new Intent(getContext(), NovaDespesaActivity_.class);
                it.putExtra("Despesa", despesa.getId());
                it.putExtra("DataFixoCorrente", getFixoDate(despesa));
                it.putExtra("parse_cartao", true);
                getContext().startActivity(it);
                break;
            case R.id.despesa_debito:
                utilities.showDebitDialog(despesa);
                break;
            case R.id.editar:
                it = new Intent(getContext(), NovaDespesaActivity_.class);
                it.putExtra("Despesa", despesa.getId());
                it.putExtra("DataFixoCorrente", getFixoDate(despesa));
                getContext().startActivity(it);
                break;
            // Saves a standalone copy due today: installment 1 of 0, no recurrence code, no event
            // and no card, with the launch date equal to the new due date.
            case R.id.mudar_hoje:
                Despesas despesaController = new Despesas();
                Despesa gasto2 = (Despesa) despesa.copiar();
                gasto2.setNumeroParcela(1);
                gasto2.setNumeroParcelas(0);
                gasto2.setCodigoRecorrencia(null);
                gasto2.setIdEvento("");
                gasto2.setCartaoCredito(null);
                gasto2.setDataVencimento(LocalDate.now().toDate());
                gasto2.setDataLancamento(gasto2.getDataVencimento());

                // Copies without an account get the profile's default account for the new due
                // date; the Contas controller is disposed right after the lookup.
                if (gasto2.getConta() == null) {
                    Contas contas = new Contas();
                    gasto2.setConta(contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), gasto2.getDataVencimento()));
                    contas.dispose();
                }

                // An effective copy takes the launch date as its effectivation date, keeping both
                // dates aligned.
                if (gasto2.isEfetivada()) {
                    gasto2.setDataEfetivacao(gasto2.getDataLancamento());
                }

                // Saved through a fresh Despesas controller that is disposed immediately after.
                despesaController.saveDespesa(gasto2);
                despesaController.dispose();
                break;
            case R.id.restaurar:
                DespesaUtilities.resetExpenseOnDate(despesa, getFixoDate(despesa));
                break;
            case R.id.excluir:
                // Fixed and installment expenses open a sheet to choose the scope; any other
                // expense goes straight to confirmDelete with no exclusion date.
                if (despesa.isRecorrenciaFixa()) {
                    BottomSheetDialogUtil.showMenu(getContext(), R.menu.excluir_transacao_fixa, item -> DespesaRow.this.onFixaMenuItem(despesa, item));
                } else if (despesa.isRecorrenciaParcelada()) {
                    BottomSheetDialogUtil.showMenu(getContext(), R.menu.excluir_transacao_parcelada, item -> DespesaRow.this.onParceladaMenuItem(despesa, item));
                } else {
                    confirmDelete(despesa, false);
                }
                break;
            // Like "mudar_hoje", but the copy keeps its due date, gets the current date and time
            // as launch date and leaves the effectivation date alone.
            case R.id.manter_atual:
                Despesas despesaController2 = new Despesas();
                Despesa gasto = (Despesa) despesa.copiar();
                gasto.setDataLancamento(LocalDateTime.now().toDate());
                gasto.setNumeroParcela(1);
                gasto.setNumeroParcelas(0);
                gasto.setCodigoRecorrencia(null);
                gasto.setCartaoCredito(null);
                gasto.setIdEvento("");

                if (gasto.getConta() == null) {
                    Contas contas = new Contas();
                    gasto.setConta(contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), gasto.getDataVencimento()));
                    contas.dispose();
                }

                despesaController2.saveDespesa(gasto);
                despesaController2.dispose();
                break;
            case R.id.antecipar_parcelas:
                utilities.showAnticiparInstallmentsDialog(despesa);
                break;
            case R.id.ver_parcelas:
                // Lists every installment that shares this expense's origin id in
                // DespesasActivity.
                FiltroDespesa filtro = new FiltroDespesa();
                filtro.setOriginId(despesa.getIdOrigem());

                DespesasActivity_.intent(getContext()).filtro(filtro).start();
                break;
            case R.id.pagar_parcelas:
                // Card-linked installments (card id not null, 0 or -1) only get a warning; all
                // others go through a confirmation before payParcelas runs.
                if (despesa.getIdCartaoCredito() != null && despesa.getIdCartaoCredito() != 0 && despesa.getIdCartaoCredito() != -1) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createFromResIds(getContext(), R.string.atencao, R.string.alerta_pagar_despesa_cartao);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setTitle(R.string.pagar_parcelas_confirmacao);
                    alert.setMessage(R.string.pagar_parcelas_confirmacao_message);

                    alert.setPositiveButton(R.string.pagar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DespesaRow.this.payParcelas(despesa, dialog, which);
                        }
                    });

                    alert.setNegativeButton(R.string.nao, null);
                    alert.show();
                }
                break;
            case R.id.selecionar_data:
                // DatePickerDialog counts months from 0 while Joda counts from 1, hence the -1
                // here and the +1 in onDateSet.
                final LocalDate mDate = LocalDate.now();

                DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Example: choosing March gives monthOfYear 2, so the LocalDate is built
                        // with month 3.
                        LocalDate date = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                        Despesas despesaController = new Despesas();

                        Despesa gasto = (Despesa) despesa.copiar();
                        gasto.setNumeroParcela(1);
                        gasto.setNumeroParcelas(0);
                        gasto.setCodigoRecorrencia(null);
                        gasto.setCartaoCredito(null);
                        gasto.setIdEvento("");
                        gasto.setDataVencimento(date.toDate());
                        // The picked date becomes the due date and the current moment the launch
                        // date; the rest follows the same standalone-copy rules as "mudar_hoje".
                        gasto.setDataLancamento(LocalDateTime.now().toDate());

                        if (gasto.getConta() == null) {
                            Contas contas = new Contas();
                            gasto.setConta(contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), gasto.getDataVencimento()));
                            contas.dispose();
                        }

                        if (gasto.isEfetivada()) {
                            gasto.setDataEfetivacao(gasto.getDataLancamento());
                        }

                        despesaController.saveDespesa(gasto);
                        despesaController.dispose();
                    }
                }, mDate.getYear(), mDate.getMonthOfYear() - 1, mDate.getDayOfMonth());

                dpd.show();
                break;
        }

        // Always reports the item as handled, including ids not matched above.
        return true;
    }

    /**
     * Handles the delete scopes for fixed expenses: from the current month on, permanently, or
     * only in the current month.
     */
    private void onFixaMenuItem(Despesa despesa, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_a_partir_mes_atual:
                // Compares first-of-month dates, so a due date in any earlier month is refused
                // with a warning and the expense is left unchanged.
                if (despesa.getDataVencimentoDT().withDayOfMonth(1).isBefore(LocalDate.now().withDayOfMonth(1))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.atencao)
                            .setMessage(R.string.alerta_opcao_excluir_a_partir_mes_atual)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    // The exclusion date is set to the month before the fixed month, and then the
                    // expense is marked excluded, not deleted.
                    despesa.setDataExclusao(getFixoDate(despesa).minusMonths(1).toDate());
                    Despesas despesaController = new Despesas();
                    despesaController.markExcluded(despesa);
                    despesaController.dispose();
                }
                break;
            // Permanent deletion goes through the confirmation dialog; the current-month option
            // deletes at once with APENAS_NO_MES.
            case R.id.excluir_definitivamente:
                confirmDelete(despesa, false);
                break;
            case R.id.excluir_mes_atual:
                confirmDelete(despesa, true);
                break;
        }
    }

    /**
     * Maps the installment sheet to deleteWithOption codes: current only is 1, all is 2, and
     * current plus following is 0.
     */
    private void onParceladaMenuItem(Despesa despesa, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_atual:
                deleteWithOption(despesa, 1);
                break;
            case R.id.excluir_todas:
                deleteWithOption(despesa, 2);
                break;
            case R.id.excluir_atual_proximas:
                deleteWithOption(despesa, 0);
                break;
        }
    }

    /**
     * True deletes only in the current month with no confirmation; false asks first and then
     * deletes through deleteUnica.
     */
    private void confirmDelete(final Despesa despesa, boolean set_dt_exclusao) {
        if (set_dt_exclusao) {
            try {
                Log.i("Minhas Finanças", "Excluindo dado");
                // The host deletes first; the calendar event is removed only after that call
                // returns without an exception.
                getOnGastoCallbacks().excluir(despesa, OperacaoExcluir.APENAS_NO_MES);

                // O dado foi excluído, exclui o evento do calendário
                if (!despesa.getIdEvento().equals("")) {
                    // Requires an Activity context; the event is looked up by calendar id and
                    // event id.
                    CalendarEvent calendarEvent = new CalendarEvent((Activity) getContext(), despesa.getIdCalendario());
                    calendarEvent.removerEvento(despesa.getIdCalendario(), despesa.getIdEvento());
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
            }
        } else {
            // The confirmation always warns that balances are recalculated and adds an extra line
            // for early invoice payments.
            String message = getContext().getString(R.string.saldo_recalcular_info);

            // The extra line depends on whether the early payment has a refund.
            if (despesa.isAdiantamentoFatura()) {
                message += "\n" + (despesa.isAdiantadaSemEstorno() ? getContext().getString(R.string.mensagem_excluir_pag_antecipado) : getContext().getString(R.string.mensagem_excluir_estorno_pag_antecipado));
            }

            // Early payments get their own title. Cancelling does nothing, and confirming calls
            // deleteUnica.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(despesa.isAdiantamentoFatura() ? R.string.excluir_pagamento_antecipado : R.string.excluir_despesa_question)
                    .setMessage(message)
                    .setPositiveButton(R.string.excluir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DespesaRow.this.deleteUnica(despesa, dialog, which);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }

    /**
     * Codes 0, 1 and 2 map to ATUAL_PROXIMAS, APENAS_INFORMADA and TODAS; any other code does
     * nothing. Each failure is shown and reported to Crashlytics.
     */
    private void deleteWithOption(final Despesa despesa, int opcao) {
        switch (opcao) {
            case 0:
                // Excluir atual e próximas
                try {
                    getOnGastoCallbacks().excluir(despesa, OperacaoExcluir.ATUAL_PROXIMAS);
                } catch (Exception ex) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                break;
            case 1:
                try {
                    getOnGastoCallbacks().excluir(despesa, OperacaoExcluir.APENAS_INFORMADA);
                } catch (Exception ex) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                break;
            case 2:
                try {
                    getOnGastoCallbacks().excluir(despesa, OperacaoExcluir.TODAS);
                } catch (Exception ex) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                break;
        }
    }

    /**
     * Deletes the single record through the host, then removes any linked calendar event. Errors
     * at either step are reported and shown.
     */
    private void deleteUnica(final Despesa despesa, DialogInterface dialog, int which) {
        try {
            Log.i("Minhas Finanças", "Excluindo dado");
            getOnGastoCallbacks().excluir(despesa, OperacaoExcluir.UNICA);

            // O dado foi excluído, exclui o evento do calendário
            if (!despesa.getIdEvento().equals("")) {
                CalendarEvent calendarEvent = new CalendarEvent((Activity) getContext(), despesa.getIdCalendario());
                calendarEvent.removerEvento(despesa.getIdCalendario(), despesa.getIdEvento());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
        }
    }

    /**
     * Multi-category expenses edit the per-category split; others open the calculator with the
     * current value and pass the result to applyCardValue.
     */
    public void showValueEditor(final Despesa despesa) {
        if (despesa.isMultiplasCategorias()) {
            // On the first multi-category edit, sets "tip_editar_valor_categoria2" and clears
            // "tip_editar_valor_categoria"; later edits leave both flags alone.
            if (!Prefs.getBoolean("tip_editar_valor_categoria2", false)) {
                Prefs.putBoolean("tip_editar_valor_categoria2", true);
                Prefs.putBoolean("tip_editar_valor_categoria", false);
            }

            DespesaUtilities.showCategoryValueDialog(getContext(), despesa);
        } else {
            CalculatorCallbackUtil callbackUtil = new CalculatorCallbackUtil(getContext());
            callbackUtil.setListener(value -> applyCardValue(despesa, value));
            callbackUtil.startCalculatorWithValue(despesa.getValor());
        }
    }

    /**
     * For card expenses, the card is reloaded for the due date to get its current limit before the
     * new value is accepted.
     */
    private void applyCardValue(final Despesa despesa, final double value) {
        if (despesa.getCartaoCredito() != null) {
            CartoesCredito controller = new CartoesCredito();
            CartaoCredito cartaoCredito = controller.findById(despesa.getCartaoCredito().getId().intValue(), despesa.getDataVencimento());
            controller.dispose();

            if (cartaoCredito != null) {
                despesa.setCartaoCredito(cartaoCredito);

                // Projected limit = available + current principal − new value. Example: available
                // 100, principal 50 and new 180 give −30, which shows a warning and stops; a new
                // value of 120 gives 30 and proceeds.
                double limiteDispPrevisto = despesa.getCartaoCredito().getLimiteDisponivel() + despesa.getValorPrincipal() - value;

                if (limiteDispPrevisto < 0) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(),
                            UIUtils.getString(R.string.atencao),
                            getContext().getString(R.string.limite_insuficiente_cartao,
                                    despesa.getCartaoCredito().getNome(),
                                    despesa.getCartaoCredito().getLimiteDisponivel() + despesa.getValorPrincipal(),
                                    value));
                    return;
                }
            } else {
                // If the card cannot be loaded, only a toast is shown and the value change still
                // goes ahead.
                Toast.makeText(getContext(), R.string.erro_load_cartao, Toast.LENGTH_SHORT).show();
            }
        }

        // Expenses without a card, and card expenses within the limit, reach the update here.
        applyValueChange(value, getFixoDate(despesa), despesa);
    }

    /**
     * Chooses the update path: installments that are not the last ask whether to change future
     * installments, fixed expenses ask for the month scope, and others update directly. An
     * unchanged value does nothing.
     */
    private void applyValueChange(final double newValue, final LocalDate fixoCorrente, final Despesa despesa) {
        // One controller is shared by whichever path runs and is disposed inside that path.
        final Despesas despesaController = new Despesas();
        double valor = despesa.getValor();

        // Perguntar se o valor é para as próximas parcelas
        if (newValue != valor && despesa.isRecorrenciaParcelada() && despesa.getNumeroParcela() < despesa.getNumeroParcelas()) {
            // Example: installment 3 of 10 asks this question; installment 10 of 10 fails the "<"
            // test and is treated like any other expense.
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle(R.string.so_mais_uma_coisa);
            alert.setMessage(R.string.alterar_parcelas_futuras);

            alert.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DespesaRow.this.updateFutureParcelas(despesaController, despesa, newValue, fixoCorrente, dialog, which);
                }
            });

            alert.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DespesaRow.this.updateParcelaValue(despesaController, despesa, newValue, fixoCorrente, dialog, which);
                }
            });

            alert.show();
        } else {
            // Certificar se o valor foi alterado
            if (newValue != valor) {
                // Perguntar somente se a despesa for fixa
                if (despesa.isRecorrenciaFixa()) {
                    // The message names the due month; the positive button updates only that month
                    // and the negative one updates from it on.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setTitle(R.string.como_deseja_aplicar_alteracoes);
                    alert.setMessage(getContext().getString(R.string.mesangem_alteracoes_transacao_fixa, DateUtils.formatMonthName(despesa.getDataVencimento())));

                    alert.setPositiveButton(R.string.apenas_mes_selecionado, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DespesaRow.this.updateSelectedMonth(despesaController, despesa, newValue, fixoCorrente, dialog, which);
                        }
                    });

                    alert.setNegativeButton(R.string.a_partir_dele, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DespesaRow.this.updateFromDate(despesaController, despesa, newValue, fixoCorrente, dialog, which);
                        }
                    });

                    alert.show();
                } else {
                    try {
                        // The target date keeps the fixed month and takes the day from the
                        // original due date, through DateUtils.clampDayOfMonth.
                        despesaController.updateValueAndBroadcast(despesa, newValue, false, false, DateUtils.clampDayOfMonth(fixoCorrente, DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth()).toDate());
                        despesaController.dispose();
                        Toast.makeText(getContext(), R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Same call as updateFromDate except the fourth flag, which is true here for the "apenas mes
     * selecionado" choice.
     */
    private void updateSelectedMonth(Despesas despesaController, Despesa despesa, double newValue, LocalDate fixoCorrente, DialogInterface dialog, int which) {
        try {
            despesaController.updateValueAndBroadcast(despesa, newValue, false, true, DateUtils.clampDayOfMonth(fixoCorrente, DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth()).toDate());
            despesaController.dispose();
            Toast.makeText(getContext(), R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
        }
    }

    /**
     * Passes false for both flags, like the direct update for non-fixed expenses.
     */
    private void updateFromDate(Despesas despesaController, Despesa despesa, double newValue, LocalDate fixoCorrente, DialogInterface dialog, int which) {
        try {
            despesaController.updateValueAndBroadcast(despesa, newValue, false, false, DateUtils.clampDayOfMonth(fixoCorrente, DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth()).toDate());
            despesaController.dispose();
            Toast.makeText(getContext(), R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
        }
    }

    /**
     * "Yes" to future installments: the third flag is true. Unlike the fixed-expense paths, the
     * day of month comes from today rather than from the due date.
     */
    private void updateFutureParcelas(Despesas controller, Despesa despesa, double newValue, LocalDate fixoCorrente, DialogInterface dialog, int which) {
        try {
            controller.updateValueAndBroadcast(despesa, newValue, true, false, DateUtils.clampDayOfMonth(fixoCorrente, LocalDate.now().getDayOfMonth()).toDate());
            Toast.makeText(getContext(), R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
        } finally {
            // Disposes the controller and dismisses any progress dialog whether or not the update
            // succeeded.
            controller.dispose();
            UIUtils.dismissProgressDialog();
        }
    }

    /**
     * "No" to future installments: only this installment changes; the date rule and cleanup match
     * updateFutureParcelas.
     */
    private void updateParcelaValue(Despesas controller, Despesa despesa, double newValue, LocalDate fixoCorrente, DialogInterface dialog, int which) {
        try {
            controller.updateValueAndBroadcast(despesa, newValue, false, false, DateUtils.clampDayOfMonth(fixoCorrente, LocalDate.now().getDayOfMonth()).toDate());
            Toast.makeText(getContext(), R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
        } finally {
            controller.dispose();
            UIUtils.dismissProgressDialog();
        }
    }

    /**
     * Shows a progress dialog, runs the installment payment and always dismisses the dialog in
     * finally.
     */
    private void payParcelas(final Despesa despesa, DialogInterface dialog, int which) {
        try {
            UIUtils.showProgress(getContext(), getContext().getString(R.string.please_wait));

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DespesaRow.this.efetivarDespesa(despesa);
                }
            });
        } catch (Exception ex) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), "Error", ex.getMessage());
        } finally {
            UIUtils.dismissProgressDialog();
        }
    }

    /**
     * Uses the utilities built at bind time, with flags (true, false), unlike the status click's
     * (false, false).
     */
    private void efetivarDespesa(final Despesa despesa) {
        utilities.effectivateExpense(despesa, true, false);
    }

    /**
     * Updates the record in memory, redraws the chips and broadcasts the transaction as saved.
     */
    private void applyCategory(final Despesa despesa, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa) {
        despesa.setCategoria(categoriaDespesa);
        despesa.setSubcategoria(subcategoriaDespesa);
        bindCategoryChips(despesa);
        BroadcastManager.getInstance().sendTransactionSaved(despesa);
    }

    /**
     * Refunds and early invoice payments ignore the tap. With the two-tap preference on, only the
     * tap that registerClick accepts makes the expense effective.
     */
    private void onStatusClick(final Despesa despesa, View view) {
        if (!despesa.isEstorno() && !despesa.isAdiantamentoFatura()) {
            if (Prefs.getBoolean("CHK_DOIS_CLIQUES_EFETIVAR", false)) {
                if (doubleClick.registerClick()) {
                    utilities.effectivateExpense(despesa, false, false);
                }
            } else {
                utilities.effectivateExpense(despesa, false, false);
            }
        }
    }

    private void onValorClick(final Despesa despesa, View view) {
        showValueEditor(despesa);
    }

    /**
     * Flips the stored flag first so a later rebind restores the same state, then updates the icon
     * and animates the text.
     */
    private void toggleExpanded(final Despesa despesa, View v) {
        despesa.setExpanded(!despesa.isExpanded());

        // define o ícone do botão conforme o estado expandido da observação
        expandIcon.setIcon(despesa.isExpanded() ? MaterialDrawableBuilder.IconValue.MENU_UP : MaterialDrawableBuilder.IconValue.MENU_DOWN);
        observacao.toggle();
    }

    /**
     * First step of a one-time tip chain: options menu, then status, then category, then value.
     * Each step sets its own preference flag and starts the next when its prompt reports state 6.
     */
    private void showOptionsTip() {
        // Exibe o tutorial do botão de opções
        if (!Prefs.getBoolean("tip_filtrar_trans_options", false) && categoriaText.getVisibility() == View.VISIBLE) {
            // Marked as shown before display, so the tip is not repeated by other rows.
            Prefs.putBoolean("tip_filtrar_trans_options", true);

            // Cast assumes an Activity host, as with the other prompts.
            final Activity context = (Activity) getContext();
            new MaterialTapTargetPrompt.Builder(context, R.style.MaterialTapTargetPromptTheme_Despesas)
                .setTarget(menuButton)
                .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                .setPrimaryText(R.string.button_mais_options)
                .setSecondaryText(R.string.button_mais_options_tip)
                .setPromptStateChangeListener((prompt, state) -> showStatusTip(context, prompt, state))
                .show();
        }
    }

    /**
     * Third step, anchored to the category chip; it starts only after the status prompt reaches
     * state 6 and only if its own flag is unset.
     */
    private void showCategoriaTip(final Activity context, MaterialTapTargetPrompt prompt, int state) {
        if (state == 6) {
            if (!Prefs.getBoolean("tip_filtrar_trans_categoria", false)) {
                Prefs.putBoolean("tip_filtrar_trans_categoria", true);
                new MaterialTapTargetPrompt.Builder(context, R.style.MaterialTapTargetPromptTheme_Despesas)
                        .setTarget(categoriaText)
                        .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                        .setPrimaryText(R.string.opcaoes_categorias)
                        .setSecondaryText(R.string.filtrar_por_categoria_tip)
                        .setPromptStateChangeListener((nextPrompt, nextState) -> showAlterarValorTip(context, nextPrompt, nextState))
                        .show();
            }
        }
    }

    /**
     * Last step, anchored to the amount; it starts no further prompt.
     */
    private void showAlterarValorTip(final Activity context, MaterialTapTargetPrompt prompt, int state) {
        if (state == 6) {
            if (!Prefs.getBoolean("tip_filtrar_trans_alterar_valor", false)) {
                Prefs.putBoolean("tip_filtrar_trans_alterar_valor", true);
                new MaterialTapTargetPrompt.Builder(context, R.style.MaterialTapTargetPromptTheme_Despesas)
                        .setTarget(valor)
                        .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                        .setPrimaryText(R.string.alterar_valor)
                        .setSecondaryText(R.string.alterar_valor_tip)
                        .show();
            }
        }
    }

    /**
     * Second step, anchored to the status circle. If its flag is already set, the chain stops here
     * and the later tips are not started from this prompt.
     */
    private void showStatusTip(final Activity context, MaterialTapTargetPrompt prompt, int state) {
        if (state == 6) {
            if (!Prefs.getBoolean("tip_status_change", false)) {
                Prefs.putBoolean("tip_status_change", true);
                new MaterialTapTargetPrompt.Builder(context, R.style.MaterialTapTargetPromptTheme_Despesas)
                        .setTarget(statusView)
                        .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                        .setPrimaryText(R.string.efetivar_lancamentos)
                        .setSecondaryText(R.string.efetivar_lancamentos_tip)
                        .setPromptStateChangeListener((nextPrompt, nextState) -> showCategoriaTip(context, nextPrompt, nextState))
                        .show();
            }
        }
    }

    /**
     * Retorna uma data fixa, baseada no fixoCorrente
     * @param despesa detalhes da despesa
     * @return
     */
    public LocalDate getFixoDate(Despesa despesa) {
        // Retorna o fixoCorrent ao invés do mês/ano da compra
        if (callbacks != null && callbacks.getDataFixoCorrente() != null) {
            // The callbacks field is checked directly; a host that returns a non-null month makes
            // every action on this row work in that month.
            return getOnGastoCallbacks().getDataFixoCorrente();
        } else {
            // Fallback month: an expense due on the 17th gives the 1st of that same month.
            return despesa.getDataVencimentoDT().withDayOfMonth(1);
        }
    }

    public OnGastoCallbacks getOnGastoCallbacks() {
        return callbacks;
    }

    /**
     * Replaces the host; takes effect for later actions, and the next bind fails if the new host
     * is null.
     */
    public void setOnGastoCallbacks(OnGastoCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * HashTagHelper passes the tag without '#', so it is added before filtering.
     */
    private void onHashtagClick(String hashtag) {
        getOnGastoCallbacks().filtrarPorHashtag("#" + hashtag);
    }

    /**
     * Styles the category chip, and the subcategory chip for single-category expenses, as rounded
     * pills. The subcategory is read directly, so single-category expenses need a non-null
     * subcategory.
     */
    private void bindCategoryChips(Despesa despesa) {
        // Reads the theme flag through a different call than bindDespesa does.
        boolean isDark = ThemeApplication.isDarkTheme();

        // Padding and corner radius are raw pixels, while the text size is 10 sp.
        categoriaText.setPadding(16, 4, 16, 4);
        categoriaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        GradientDrawable categoria1Drawable = new GradientDrawable();
        categoria1Drawable.setShape(GradientDrawable.RECTANGLE);
        categoria1Drawable.setCornerRadius(24);

        String nomeCategoria1;
        int corFundo1;
        int corTexto1;

        // Several categories become one chip with the count and the lower-cased "categorias"
        // label, for example "3 categorias", on blueAccent with white text.
        if (despesa.isMultiplasCategorias()) {
            nomeCategoria1 = despesa.getNumCategorias() + " " + getContext().getString(R.string.categorias).toLowerCase();
            corFundo1 = ThemeApplication.getColorFromAttr(getContext(), R.attr.blueAccent);
            corTexto1 = Color.WHITE;
        } else {
            // One category uses its name, its colour as background and its colour resource as text
            // colour.
            nomeCategoria1 = despesa.getCategoria().getNome();
            corFundo1 = despesa.getCategoria().getCor();
            corTexto1 = despesa.getCategoria().getCorResource();
        }

        categoriaText.setText(nomeCategoria1);
        // Colored chips are filled; dark theme uses the colour at 7% alpha with coloured text;
        // light theme uses a 1 px outline and a 0.9 lightened fill.
        if (coloredChips) {
            categoria1Drawable.setColor(corFundo1);
            categoriaText.setTextColor(corTexto1);
        } else if (isDark) {
            categoria1Drawable.setColor(ColorUtil.withAlpha(corFundo1, .07f));
            categoriaText.setTextColor(corFundo1);
        } else {
            categoria1Drawable.setStroke(1, corFundo1);
            categoria1Drawable.setColor(ColorUtil.lighten(corFundo1, .9f));
            categoriaText.setTextColor(corFundo1);
        }

        ViewCompat.setBackground(categoriaText, categoria1Drawable);

        // The subcategory chip repeats the same three styles with the subcategory's colours and is
        // made visible here.
        if (!despesa.isMultiplasCategorias()) {
            subcategoriaText.setVisibility(View.VISIBLE);
            subcategoriaText.setPadding(16, 4, 16, 4);
            subcategoriaText.setText(despesa.getSubcategoria().getNome());
            subcategoriaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            GradientDrawable subcategoriaDrawable = new GradientDrawable();
            subcategoriaDrawable.setShape(GradientDrawable.RECTANGLE);
            subcategoriaDrawable.setCornerRadius(24);

            if (coloredChips) {
                subcategoriaDrawable.setColor(despesa.getSubcategoria().getCor());
                subcategoriaText.setTextColor(despesa.getSubcategoria().getCorResource());
            } else if (isDark) {
                subcategoriaDrawable.setColor(ColorUtil.withAlpha(despesa.getSubcategoria().getCor(), .07f));
                subcategoriaText.setTextColor(despesa.getSubcategoria().getCor());
            } else {
                subcategoriaDrawable.setStroke(1, despesa.getSubcategoria().getCor());
                subcategoriaDrawable.setColor(ColorUtil.lighten(despesa.getSubcategoria().getCor(), .9f));
                subcategoriaText.setTextColor(despesa.getSubcategoria().getCor());
            }

            ViewCompat.setBackground(subcategoriaText, subcategoriaDrawable);
        }
    }
}
