/*
 * Displays one income entry (Receita) as a list row and wires up its touch actions. bind fills the
 * texts, status icons, dates, category chips and the optional note. It then attaches listeners
 * that open popup menus, bottom sheets and dialogs. Each chosen action either goes to the
 * OnReceitaCallback host (delete, change account, change categories, hashtag, fragment lookup) or
 * writes a changed entry through Receitas. bind rebuilds the ReceitaUtilities helper from the
 * reference month and the host's fragment manager, so bind must run before the status and menu
 * listeners fire. The reference month comes from the callback when it supplies one; otherwise it
 * is the first day of the entry's original month.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import at.blogc.android.views.ExpandableTextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.receita.CategoriaSubcategoriaReceitaDialog;
import cicero.minhasfinancas.dialog.selecao.ContaReceitaDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.DoubleClickUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;
import cicero.minhasfinancas.views.CircleStatusView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@SuppressLint("all")
@EViewGroup(R.layout.receita_row)
public class ReceitaRowView extends RowView<Receita> {
    /**
     * Shown only when the note needs more than one line; toggleExpandVisibility decides this after
     * layout.
     */
    @ViewById
    MaterialIconView iconExpand;
    @ViewById
    View expandClickArea, rowBackground;
    @ViewById
    TextView descricaoText, contaText, categoriaText, subcategoriaText, valorText, dataText, dataSecundariaText;
    @ViewById
    CircleStatusView statusView;
    @ViewById
    ExpandableTextView observacaoText;
    /**
     * bind shows or hides each icon from a single flag of the entry on every call, so a recycled
     * row never keeps icons from a previous entry.
     */
    @ViewById
    ImageView iconPendente, iconParcelada, iconRecebida, iconVencida, iconFixa, iconEfetivada;
    @ViewById
    View menuButton, layoutObservacao;

    /**
     * Replaced on every bind and null before the first one; the status circle, the status menu
     * item and partial receipt all go through it.
     */
    private ReceitaUtilities receitaUtilities;
    /**
     * Host that carries out deletions, account and category changes and hashtag filtering. bind
     * throws if it is null or has no fragment manager for the tag "".
     */
    private OnReceitaCallback mOnReceitaCallback;

    /**
     * Used only when the double-click preference is on; only a click for which registerClick
     * returns true toggles the status.
     */
    private DoubleClickUtil doubleClickUtil;

    /**
     * The three display flags are fixed for the row's lifetime, unlike the note and secondary-date
     * flags, which bind receives on each call.
     */
    private boolean mostrarCategorias;
    private boolean categoriasColoridas;
    private boolean zebraStripes;

    public ReceitaRowView(Context context,
                          boolean mostrarCategorias,
                          boolean categoriasColoridas,
                          boolean zebraStripes,
                          OnReceitaCallback onReceitaCallback,
                          boolean mostrarObservacao) {
        super(context);
        this.mostrarCategorias = mostrarCategorias;
        this.categoriasColoridas = categoriasColoridas;
        this.mOnReceitaCallback = onReceitaCallback;
        this.zebraStripes = zebraStripes;
        this.doubleClickUtil = new DoubleClickUtil(context, R.string.clique_novamente_para_alterar);
    }

    /**
     * Sets up the overflow menu per entry. Partial receipt is hidden for deleted or settled
     * entries and disabled when getIdOriginouParcial is set. Edit and change value are disabled
     * for deleted entries. Restore shows for deleted or overdue ones, and the status toggle is
     * hidden for deleted entries, with its check mark mirroring isEfetivada.
     */
    private void showPopupMenu(final Receita receita, View v) {
        PopupMenu popup = new PopupMenu(getContext(), menuButton);
        popup.inflate(R.menu.receita_item);
        popup.getMenu().findItem(R.id.receber_parcial).setVisible(!receita.isExcluido() && !receita.isEfetivada());
        popup.getMenu().findItem(R.id.ver_parcelas).setVisible(receita.isRecorrenciaParcelada());

        popup.getMenu().findItem(R.id.receber_parcial).setEnabled(receita.getIdOriginouParcial() == null);

        popup.getMenu().findItem(R.id.editar).setEnabled(!receita.isExcluido());
        popup.getMenu().findItem(R.id.alterar_valor).setEnabled(!receita.isExcluido());

        // Despite its name this is also true for deleted entries, which is what makes restore
        // available to them.
        boolean vencida = receita.isExcluido() ||
                receita.isVencida();

        popup.getMenu().findItem(R.id.restaurar).setVisible(vencida);

        popup.getMenu().findItem(R.id.action_status).setVisible(!receita.isExcluido());
        popup.getMenu().findItem(R.id.action_status).setChecked(receita.isEfetivada());

        popup.setOnMenuItemClickListener(item -> onReceitaMenuItemClick(receita, item));

        popup.show();
    }

    /**
     * Needs the laid-out line count, so bind calls it from a posted runnable. With one line or
     * none, the icon is hidden and both listeners are removed, so tapping the area does nothing.
     */
    private void toggleExpandVisibility(OnClickListener onClickListener) {
        if (observacaoText.getLineCount() > 1) {
            iconExpand.setVisibility(VISIBLE);
            iconExpand.setOnClickListener(onClickListener);
            expandClickArea.setOnClickListener(onClickListener);
        } else {
            iconExpand.setVisibility(GONE);
            iconExpand.setOnClickListener(null);
            expandClickArea.setOnClickListener(null);
        }
    }

    /**
     * Handles item ids 1 and 3 from the account sheet built by ContaUtil; any other id is ignored.
     * Item 1 opens the account dialog on the fragment manager the host returns for
     * "alterar_conta". Item 3 hands the entry's current account back to the host's updateConta.
     */
    private void onContaMenuItemClick(Receita receita, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1: {
                ContaReceitaDialog.newInstance(receita, null)
                        .showFragment(getOnDepositoCallbacks()
                                .getFragmentManagerFor("alterar_conta"), "alterar_conta");

                break;
            }

            case 3: {
                getOnDepositoCallbacks().updateConta(receita, receita.getConta());
                break;
            }
        }
    }

    /**
     * Passes the host's own reference month, not getDataReferencia, so the callback must be set;
     * bind guarantees this before attaching the listener.
     */
    private void showContaMenu(final Receita receita, View view) {
        ContaUtil.showContaSheet(getContext(), receita.getConta(),
                getOnDepositoCallbacks().getDataReferencia(),
                item -> ReceitaRowView.this.onContaMenuItemClick(receita, item));
    }

    /**
     * Does the same as the menu's change-value item: both edit the value against
     * getDataReferencia.
     */
    private void showAlterarValorDialog(final Receita receita, View view) {
        ReceitaUtilities.editReceitaValue(getContext(),
                getDataReferencia(receita), receita);
    }

    /**
     * Reads the preference on every click, so changing it takes effect without rebinding. With the
     * default false, one tap toggles the status.
     */
    private void onEfetivarClick(final Receita receita, View view) {
        boolean dois_cliques = Prefs.getBoolean("CHK_DOIS_CLIQUES_EFETIVAR", false);

        if (dois_cliques) {
            if (doubleClickUtil.registerClick()) {
                receitaUtilities.toggleReceitaEfetivacao(receita, false, false);
            }
        } else {
            receitaUtilities.toggleReceitaEfetivacao(receita, false, false);
        }

    }

    /**
     * Category and subcategory long clicks both open the same combined dialog, and returning true
     * consumes the event so no click follows.
     */
    private boolean onCategoriaLongClick(final Receita receita, View view) {
        showChangeCategoriasDialog(receita, false);
        return true;
    }

    private boolean onSubcategoriaLongClick(final Receita receita, View view) {
        showChangeCategoriasDialog(receita, false);
        return true;
    }

    /**
     * Item 1 asks the host to change categories with a null subcategory; item 2 opens the in-row
     * dialog instead.
     */
    private void onCategoriaMenuItemClick(final Receita receita, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case (1): {
                if (getOnDepositoCallbacks() != null)
                    getOnDepositoCallbacks().alterarCategorias(receita, receita.getCategoria(), null);

                break;
            }

            case (2): {
                showChangeCategoriasDialog(receita, false);
                break;
            }
        }
    }

    /**
     * Runs from the confirmation dialog. Any exception from the host is sent to Crashlytics and
     * its message is shown in an error alert instead of propagating.
     */
    private void excluirUnica(Receita d, DialogInterface dialog, int which) {
        try {
            mOnReceitaCallback.excluirReceita(d,
                    OperacaoExcluir.UNICA);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            AlertDialog.show(getContext(),
                    getContext().getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Styles category and subcategory as rounded chips in one of three ways. With colored
     * categories, the fill is the category color and the text uses getCorResource. In a dark
     * theme, the fill is the color at 0.07 alpha. In a light theme, there is a 1 px outline and a
     * fill lightened by 0.9. Padding and corner radius are raw pixels; text size is 10 sp.
     */
    private void bindCategories(final Receita receita, final boolean mostrarAmbas) {
        boolean darkTheme = ThemeApplication.isDarkTheme();

        this.categoriaText.setPadding(16, 4, 16, 4);
        this.categoriaText.setText(receita.getCategoria().getNome());
        categoriaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(24);

        if (categoriasColoridas) {
            drawable.setColor(receita.getCategoria().getCor());
            categoriaText.setTextColor(receita.getCategoria().getCorResource());
        } else {
            if (darkTheme) {
                drawable.setColor(ColorUtil.withAlpha(receita.getCategoria().getCor(), 0.07f));
                categoriaText.setTextColor(receita.getCategoria().getCor());
            } else {
                drawable.setStroke(1, receita.getCategoria().getCor());
                drawable.setColor(ColorUtil.lighten(receita.getCategoria().getCor(), 0.9f));
                categoriaText.setTextColor(receita.getCategoria().getCor());
            }
        }

        ViewCompat.setBackground(categoriaText, drawable);

        // Hides the subcategory chip as INVISIBLE, keeping its space, when its name equals the
        // localized "outros" string and mostrarAmbas is false. bind has already set it VISIBLE, so
        // this check decides the final state.
        if (mostrarAmbas || !receita.getSubcategoria().getNome().equals(getContext().getString(R.string.outros))) {
            subcategoriaText.setVisibility(VISIBLE);
            subcategoriaText.setPadding(16, 4, 16, 4);
            subcategoriaText.setText(receita.getSubcategoria().getNome());
            subcategoriaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            GradientDrawable drawable2 = new GradientDrawable();
            drawable2.setShape(GradientDrawable.RECTANGLE);
            drawable2.setCornerRadius(24);

            if (categoriasColoridas) {
                drawable2.setColor(receita.getSubcategoria().getCor());
                subcategoriaText.setTextColor(receita.getSubcategoria().getCorResource());
            } else {
                if (darkTheme) {
                    drawable2.setColor(ColorUtil.withAlpha(receita.getSubcategoria().getCor(), 0.07f));
                    subcategoriaText.setTextColor(receita.getSubcategoria().getCor());
                } else {
                    drawable2.setStroke(1, receita.getSubcategoria().getCor());
                    drawable2.setColor(ColorUtil.lighten(receita.getSubcategoria().getCor(), 0.9f));
                    subcategoriaText.setTextColor(receita.getSubcategoria().getCor());
                }
            }

            ViewCompat.setBackground(subcategoriaText, drawable2);
        } else {
            subcategoriaText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Does nothing unless the context is a BaseActivity, because the dialog needs that activity's
     * current fragment manager.
     */
    private void showChangeCategoriasDialog(final Receita d, boolean mostrarAmbas) {
        if (getContext() instanceof BaseActivity) {
            CategoriaSubcategoriaReceitaDialog dialog = CategoriaSubcategoriaReceitaDialog.newInstance(d);
            dialog.setCategoriaSubcategoriaChangedListener((categoriaReceita, subcategoriaReceita) ->
                    onCategoriasChanged(d, mostrarAmbas, categoriaReceita, subcategoriaReceita));
            dialog.showFragment(((BaseActivity) getContext()).getFragmentManagerAtual(), "change_cats");
        }
    }

    /**
     * apenasMes takes precedence and maps to APENAS_NO_MES; isUpdate alone maps to ARQUIVAR. Both
     * run at once with no confirmation. With both false, a confirmation dialog appears and only
     * its positive button deletes, as UNICA.
     */
    private void excluirReceita(final Receita d, final boolean apenasMes, final boolean isUpdate, View view) {
        if (apenasMes || isUpdate) {
            try {
                mOnReceitaCallback.excluirReceita(d,
                        apenasMes ? OperacaoExcluir.APENAS_NO_MES : OperacaoExcluir.ARQUIVAR);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                AlertDialog.show(getContext(),
                        getContext().getString(R.string.error), e.getMessage());
            }
        } else {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.excluir_receita_question);
            builder.setMessage(R.string.saldo_recalcular_info);
            builder.setPositiveButton(R.string.excluir, (dialog, which) -> excluirUnica(d, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();

        }
    }

    /**
     * Options 0, 1 and 2 map to ATUAL_PROXIMAS, APENAS_INFORMADA and TODAS; any other value does
     * nothing. Host errors are reported like in excluirUnica.
     */
    private void excluirComOpcao(Receita d, final int option) {
        switch (option) {
            case 0: {
                try {
                    mOnReceitaCallback.excluirReceita(d,
                            OperacaoExcluir.ATUAL_PROXIMAS);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AlertDialog.show(getContext(),
                            getContext().getString(R.string.error), e.getMessage());
                }

                break;
            }

            case 1: {
                try {
                    mOnReceitaCallback.excluirReceita(d
                            , OperacaoExcluir.APENAS_INFORMADA);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AlertDialog.show(getContext(),
                            getContext().getString(R.string.error), e.getMessage());
                }

                break;
            }

            case 2: {
                try {
                    mOnReceitaCallback.excluirReceita(d,
                            OperacaoExcluir.TODAS);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AlertDialog.show(getContext(),
                            getContext().getString(R.string.error), e.getMessage());
                }

                break;
            }
        }

    }

    /**
     * Changes the bound entry in place, so the row shows the new chips at once without a rebind,
     * then broadcasts the entry as saved.
     */
    private void onCategoriasChanged(final Receita receita, boolean mostrarAmbas,
                                     CategoriaReceita categoria, SubcategoriaReceita subcategoria) {
        receita.setCategoria(categoria);
        receita.setSubcategoria(subcategoria);
        bindCategories(receita, mostrarAmbas);
        BroadcastManager.getInstance().sendTransactionSaved(receita);
    }

    /**
     * Puts "#" in front of the tag text passed by the hashtag helper before handing it to the
     * host.
     */
    private void onHashtagClick(String texto) {
        getOnDepositoCallbacks().onHashtagSelected("#" + texto);
    }

    /**
     * Stores the expanded state on the entry itself, so that a later bind of a recycled row
     * restores it.
     */
    private void toggleExpand(final Receita receita, View v) {
        receita.setExpandida(!receita.isExpandida());
        iconExpand.setIcon(receita.isExpandida() ?
                MaterialDrawableBuilder.IconValue.MENU_UP :
                MaterialDrawableBuilder.IconValue.MENU_DOWN);
        observacaoText.toggle();
    }

    /**
     * Passing a null subcategory makes the sheet's choices go to the category handler;
     * showSubcategoriaMenu passes both.
     */
    private void showCategoriaMenu(final Receita receita, View view) {
        ReceitaUtilities.showReceitaOptionsSheet(getContext(), receita, receita.getCategoria(), null,
                item -> onCategoriaMenuItemClick(receita, item), true);
    }

    private void onSubcategoriaMenuItemClick(final Receita receita, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case (1): {
                if (getOnDepositoCallbacks() != null)
                    getOnDepositoCallbacks().alterarCategorias(receita, receita.getCategoria(), receita.getSubcategoria());

                break;
            }
            case (2): {

                showChangeCategoriasDialog(receita, false);
                break;
            }

        }
    }

    private void showSubcategoriaMenu(final Receita receita, View view) {
        ReceitaUtilities.showReceitaOptionsSheet(getContext(), receita, receita.getCategoria(), receita.getSubcategoria(),
                item -> onSubcategoriaMenuItemClick(receita, item), true);
    }

    /**
     * Delete options for a fixed recurring entry. "From current month" archives through
     * excluirReceita with isUpdate. "Definitively" asks for confirmation and then deletes as
     * UNICA. "Current month" deletes only in this month.
     */
    private void onExcluirFixaMenuItemClick(final Receita receita, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_a_partir_mes_atual:
                // Compares first-of-month dates, so only month and year count. An entry whose
                // original month is earlier than today's month gets the warning and is not
                // archived; one in the current or a later month is archived.
                if (receita.getDataOriginalLocal().withDayOfMonth(1).isBefore(LocalDate.now().withDayOfMonth(1))) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.atencao);
                    builder.setMessage(R.string.alerta_opcao_excluir_a_partir_mes_atual);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();

                    break;
                }

                excluirReceita(receita, false, true, ReceitaRowView.this);

                break;

            case R.id.excluir_definitivamente:

                excluirReceita(receita, false, false, ReceitaRowView.this);

                break;

            case R.id.excluir_mes_atual:

                excluirReceita(receita, true, false, ReceitaRowView.this);

                break;

        }
    }

    /**
     * Maps the installment sheet's choices onto excluirComOpcao's numeric options: this
     * installment is 1, this and later ones is 0, all is 2.
     */
    private void onExcluirParceladaMenuItemClick(final Receita receita, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_atual:
                excluirComOpcao(receita, 1);
                break;

            case R.id.excluir_atual_proximas:
                excluirComOpcao(receita, 0);
                break;


            case R.id.excluir_todas:
                excluirComOpcao(receita, 2);
                break;

        }
    }

    /**
     * Returns false for every item, whether or not it was handled.
     */
    private boolean onReceitaMenuItemClick(final Receita receita, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ver_parcelas:

                // Lists every installment of the same plan by using the entry's installment id as
                // the filter's origin id.
                FiltroReceita filtro = new FiltroReceita();
                filtro.setOriginId(receita.getIdParcelamento());

                ReceitasActivity_.intent(getContext()).filtro(filtro).start();

                break;

            case R.id.action_status:

                // Flips the check mark right away, before the toggle call, so the open menu
                // reflects the new state.
                item.setChecked(!item.isChecked());
                receitaUtilities.toggleReceitaEfetivacao(receita, false, true);

                break;

            case R.id.receber_parcial: {
                receitaUtilities.showRecebimentoParcialDialog(receita);
                break;
            }

            case R.id.editar:

                NovaReceitaActivity_.intent(getContext())
                        .receita(receita)
                        .setDataFixoCorrente(getDataReferencia(receita))
                        .start();

                break;

            case R.id.manter_atual: {

                // Marks the copy as altered and not synced, stamps the current time as its change
                // date, and writes it. The Receitas instance is disposed right after the single
                // update.
                final Receitas receitas = new Receitas();

                Receita copia = (Receita) receita.copiar();
                copia.setDataAlteracao(LocalDateTime.now().toDate());
                copia.setAlterada(1);
                copia.setSincronizada(0);

                receitas.atualizar(copia);

                receitas.dispose();

                break;
            }

            case R.id.excluir:

                // Fixed and installment entries each get their own bottom sheet of delete options.
                // Any other entry goes straight to the single-delete confirmation.
                if (receita.isRecorrenciaFixa()) {

                    BottomSheetBuilder builder = new BottomSheetBuilder(getContext(),
                            !ThemeApplication.isDarkTheme() ?
                                    R.style.AppTheme_BottomSheetDialog :
                                    R.style.AppTheme_BottomSheetDialog_Dark);

                    builder.setMode(0);
                    builder.setMenu(R.menu.excluir_transacao_fixa);
                    builder.setIconTintColorResource(R.color.grey_700);
                    builder.setItemClickListener(menuItem -> onExcluirFixaMenuItemClick(receita, menuItem));

                    builder.createDialog().show();


                } else if (receita.isRecorrenciaParcelada()) {

                    BottomSheetBuilder builder = new BottomSheetBuilder(getContext(),
                            !ThemeApplication.isDarkTheme() ?
                                    R.style.AppTheme_BottomSheetDialog :
                                    R.style.AppTheme_BottomSheetDialog_Dark);

                    builder.setMode(0);
                    builder.setMenu(R.menu.excluir_transacao_parcelada);
                    builder.setIconTintColorResource(R.color.grey_700);
                    builder.setItemClickListener(menuItem -> onExcluirParceladaMenuItemClick(receita, menuItem));

                    builder.createDialog().show();

                } else {
                    excluirReceita(receita, false, false, ReceitaRowView.this);
                }

                break;

            case R.id.alterar_valor: {

                ReceitaUtilities.editReceitaValue(getContext(), getDataReferencia(receita), receita);

                break;
            }

            case R.id.restaurar: {
                ReceitaUtilities.refreshReceitaState(receita, getDataReferencia(receita));
                break;
            }

            // DatePickerDialog months run from 0, so the picker is seeded with month minus 1 and
            // the result gets plus 1. Picking the third month yields monthOfYear 2, which becomes
            // LocalDate month 3. The picker opens on today.
            case R.id.selecionar_data: {
                LocalDate date = LocalDate.now();

                DatePickerDialog ddialog = new DatePickerDialog(getContext(),
                        (view, year, monthOfYear, dayOfMonth) -> {
                            LocalDate data = new LocalDate(year, monthOfYear + 1, dayOfMonth);

                            final Receitas receitas = new Receitas();

                            Receita copia = (Receita) receita.copiar();
                            copia.setAlterada(1);
                            copia.setSincronizada(0);
                            copia.setDataVencimento(data.toDate());
                            copia.setDataAlteracao(LocalDateTime.now().toDate());

                            // For a settled entry, the settlement date follows the new due date,
                            // so the two stay equal.
                            if (copia.isEfetivada()) {
                                copia.setDataEfetivacao(copia.getDataVencimento());
                            }

                            receitas.atualizar(copia);

                            receitas.dispose();

                        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());

                ddialog.show();

                break;
            }

            // Moves the due date to today. Unlike the other edit branches, the change date is set
            // to the entry's original date rather than the current time.
            case R.id.mudar_hoje: {
                final Receitas receitas = new Receitas();

                Receita copia = (Receita) receita.copiar();
                copia.setAlterada(1);
                copia.setSincronizada(0);

                copia.setDataVencimento(LocalDate.now().toDate());
                copia.setDataAlteracao(copia.getDataOriginal());

                if (copia.isEfetivada()) {
                    copia.setDataEfetivacao(copia.getDataVencimento());
                }

                receitas.atualizar(copia);

                receitas.dispose();

                break;
            }

            // Any other item id, including the account and category ids handled elsewhere, falls
            // through with no action.
            default:

        }

        return false;
    }

    /**
     * Binding order matters. bindItem runs first, and the callback check must pass before
     * ReceitaUtilities is built. Flags such as strike-through and listeners are reset or
     * overwritten on every call, because the view may be recycled from another entry.
     */
    public void bind(Receita receita, int position, boolean mostrarObservacao, boolean mostrarDataSecundaria) {

        super.bindItem(receita, position);

        final boolean isDark = ThemeApplication.getBooleanAttr(getContext(), R.attr.darkTheme);

        if (mostrarObservacao) {
            // A new HashTagHelper is attached on each bind, coloring tags with the theme's
            // blueAccent and routing taps to onHashtagClick.
            if (!TextUtils.isEmpty(receita.getObs())) {
                expandClickArea.setVisibility(VISIBLE);
                observacaoText.setText(receita.getObs());

                final HashTagHelper mTextHashTagHelper =
                        HashTagHelper.Creator.create(ThemeApplication.getColorAttr(getContext(), R.attr.blueAccent),
                                this::onHashtagClick);
                mTextHashTagHelper.handle(observacaoText);

                // Calls expand or collapse only when the widget disagrees with the stored flag, so
                // an already matching state is left alone.
                if (receita.isExpandida() && !observacaoText.isExpanded()) {
                    observacaoText.expand();
                } else if (!receita.isExpandida() && observacaoText.isExpanded()) {
                    observacaoText.collapse();
                }

                iconExpand.setIcon(receita.isExpandida() ? MaterialDrawableBuilder.IconValue.MENU_UP :
                        MaterialDrawableBuilder.IconValue.MENU_DOWN);

                OnClickListener onChildClick = v -> toggleExpand(receita, v);

                iconExpand.setOnClickListener(onChildClick);
                expandClickArea.setOnClickListener(onChildClick);

                // the line count is only known after layout
                observacaoText.post(() -> {
                    toggleExpandVisibility(onChildClick);
                });
            } else {
                expandClickArea.setVisibility(GONE);
            }
        } else {
            expandClickArea.setVisibility(GONE);
        }

        // Both categories must be non-null, because bindCategories dereferences them without
        // checks.
        boolean mostrarCategoriasSafe = mostrarCategorias &&
                receita.getCategoria() != null && receita.getSubcategoria() != null;

        statusView.setStatus(receita.getStatus(), isDark);

        // Depends only on whether the note is empty, not on mostrarObservacao.
        layoutObservacao.setVisibility(TextUtils.isEmpty(receita.getObs())
                ? GONE : VISIBLE);

        // Even positions get the normal selectable background and odd ones the zebra variant. When
        // zebraStripes is false, the background is left as is.
        if (zebraStripes) {
            if (position % 2 == 0)
                ViewCompat.setBackground(rowBackground, ThemeApplication.getSelectableBackground(getContext()));
            else
                ViewCompat.setBackground(rowBackground, ThemeApplication
                        .getDrawableAttr(getContext(), R.attr.selectableBackgroundZebra));
        }

        // Fails fast here, because ReceitaUtilities and several listeners below depend on the host
        // and its fragment manager.
        if (getOnDepositoCallbacks() == null || getOnDepositoCallbacks().getFragmentManagerFor("") == null) {
            throw new RuntimeException("There is no callback defined on DespesaRow");
        }

        receitaUtilities = new ReceitaUtilities(
                getDataReferencia(receita),
                getOnDepositoCallbacks().getFragmentManagerFor(""),
                getContext());

        iconParcelada.setVisibility(receita.isRecorrenciaParcelada() ? VISIBLE : GONE);
        iconFixa.setVisibility(receita.isRecorrenciaFixa() ? VISIBLE : GONE);
        iconVencida.setVisibility(receita.isVencida() ? VISIBLE : GONE);
        iconPendente.setVisibility(!receita.isEfetivada() ? VISIBLE : GONE);
        iconRecebida.setVisibility(receita.isEfetivada() ? VISIBLE : GONE);
        iconEfetivada.setVisibility(receita.isAgendada() ? GONE : VISIBLE);

        valorText.setText(UIUtils
                .formatDescription(NumberUtil.formatCurrency(receita.getValor())));

        descricaoText.setText(UIUtils
                .formatDescription(receita.getDescricao()));

        // Clears strike-through first, because a recycled row may still carry it from a deleted
        // entry; only deleted entries get it back.
        descricaoText.setPaintFlags(descricaoText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        if (receita.isExcluido()) {
            descricaoText.setPaintFlags(descricaoText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // conta ----------------------------------------------------------------------------------

        contaText.setOnClickListener(null);

        // A row with no account gets no click listener, since it was cleared just above. Pending
        // entries say the account is chosen on settlement, and settled ones say it is unknown.
        if (receita.getConta() == null) {
            if (!receita.isEfetivada()) {
                contaText.setText(R.string.conta_definida_efetivacao);
            } else {
                contaText.setText(R.string.desconhecida);
            }
        } else {
            // Inactive accounts use the neutral text color instead of the label color.
            contaText.setTextColor(ThemeApplication.getColorAttr(getContext(),
                    receita.getConta().isAtiva() ?
                            R.attr.labelColor : R.attr.textColorNeutral));

            contaText.setText(receita.getConta().getDescricao());
            contaText.setOnClickListener(view -> showContaMenu(receita, view));
        }

        // Deleted entries lose the value-edit and status listeners, so tapping those views does
        // nothing.
        if (receita.isExcluido()) {
            valorText.setOnClickListener(null);
        } else {
            valorText.setOnClickListener(view -> showAlterarValorDialog(receita, view));
        }

        // status ---------------------------------------------------------------------------------

        if (!receita.isExcluido()) {
            statusView.setOnClickListener(view -> onEfetivarClick(receita, view));
        } else {
            statusView.setOnClickListener(null);
        }

        // data -----------------------------------------------------------------------------------

        dataText.setText(DateUtils.formatMonthSummary(receita.getDataVencimentoDT()));

        // When the flag is off, the original date is shown only if its month number differs from
        // the due month. An original in month 5 due in month 6 shows the original day and month.
        // Since only month numbers are compared, a due date exactly twelve months away keeps it
        // hidden.
        if (mostrarDataSecundaria) {
            dataSecundariaText.setVisibility(VISIBLE);
            dataSecundariaText.setText(DateUtils.dayMonthFormat.format(receita.getDataVencimento()));
        } else {
            if (receita.getDataOriginalLocal().getMonthOfYear() != receita.getDataVencimentoDT().getMonthOfYear()) {
                dataSecundariaText.setVisibility(VISIBLE);
                dataSecundariaText.setText(DateUtils.dayMonthFormat.format(receita.getDataOriginal()));
            } else {
                dataSecundariaText.setVisibility(GONE);
            }
        }

        // categorias -----------------------------------------------------------------------------

        if (mostrarCategoriasSafe) {
            categoriaText.setVisibility(VISIBLE);
            subcategoriaText.setVisibility(VISIBLE);

            bindCategories(receita, false);

            categoriaText.setOnLongClickListener(view -> onCategoriaLongClick(receita, view));
            subcategoriaText.setOnLongClickListener(view -> onSubcategoriaLongClick(receita, view));

            categoriaText.setOnClickListener(view -> showCategoriaMenu(receita, view));
            subcategoriaText.setOnClickListener(view -> showSubcategoriaMenu(receita, view));
        } else {
            categoriaText.setVisibility(GONE);
            subcategoriaText.setVisibility(GONE);
        }

        // menu -----------------------------------------------------------------------------------

        menuButton.setOnClickListener(view -> showPopupMenu(receita, view));
    }

    /**
     * Without a host date, falls back to the first day of the entry's original month; an original
     * date on day 17 gives day 1 of that month.
     */
    public LocalDate getDataReferencia(Receita receita) {
        if (mOnReceitaCallback == null || mOnReceitaCallback.getDataReferencia() == null)
            return receita.getDataOriginalLocal().withDayOfMonth(1);
        else
            return mOnReceitaCallback.getDataReferencia();
    }

    /**
     * Returns the same callback that setmOnReceitaCallback replaces and bind requires.
     */
    public OnReceitaCallback getOnDepositoCallbacks() {
        return mOnReceitaCallback;
    }

    /**
     * Replaces the host; the next bind rebuilds ReceitaUtilities with the new fragment manager.
     */
    public void setmOnReceitaCallback(OnReceitaCallback onReceitaCallback) {
        this.mOnReceitaCallback = onReceitaCallback;
    }

    /**
     * Contract the hosting screen must implement. getFragmentManagerFor is called with "",
     * "alterar_conta" and other tags, and bind requires it to return non-null for "".
     * getDataReferencia may return null, in which case the row falls back to the entry's own
     * month.
     */
    public interface OnReceitaCallback {

        FragmentManager getFragmentManagerFor(String fragmentTag);

        void onHashtagSelected(String texto);

        void updateConta(Receita receita, Conta conta);

        void excluirReceita(Receita receita, OperacaoExcluir operacao);

        void alterarCategorias(final Receita d,
                               CategoriaReceita categoria,
                               SubcategoriaReceita subcategoria);

        LocalDate getDataReferencia();

    }
}
