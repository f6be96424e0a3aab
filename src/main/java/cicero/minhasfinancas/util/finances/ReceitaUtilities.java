/*
 * Helpers for incomes (Receita). Static methods change an income's value through the calculator,
 * set or restore its exclusion, post reminders for pending incomes per profile, and build an
 * options bottom sheet off the main thread. An instance holds a context, the month being viewed
 * and a FragmentManager, which it uses to switch an income between pending and effective and to
 * show the effectiveness, partial-receipt and description dialogs. The constructor looks the
 * dialogs up by the same tags the show methods use, so it picks up instances the FragmentManager
 * already holds. Each operation creates its own Receitas or other DAO and releases it after use,
 * in most paths inside finally or try-with-resources.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.EditarDescricaoDialog;
import cicero.minhasfinancas.dialog.receita.EfetivacaoReceitaDialog;
import cicero.minhasfinancas.dialog.receita.RecebimentoParcialReceitaDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.LocalDate;

public class ReceitaUtilities {

    private Context context;
    /**
     * The viewed month. It is passed as the reference date to Receitas.efetivar when effectiveness
     * changes.
     */
    private LocalDate date;
    private FragmentManager fragmentManager;
    /**
     * These dialog fields are null until a dialog with the matching tag exists in the
     * FragmentManager or is shown through this object.
     */
    private EfetivacaoReceitaDialog efetivacaoDialog;
    private RecebimentoParcialReceitaDialog recebimentoParcialDialog;
    private EditarDescricaoDialog editarDescricaoDialog;

    public ReceitaUtilities(LocalDate date, FragmentManager fragmentManager, Context context) {
        this.date = date;
        this.fragmentManager = fragmentManager;
        this.context = context;
        efetivacaoDialog = (EfetivacaoReceitaDialog) fragmentManager.findFragmentByTag("dialog_efetivacao");
        recebimentoParcialDialog = (RecebimentoParcialReceitaDialog) fragmentManager.findFragmentByTag("dialog_recebimento_parcial");
        editarDescricaoDialog = (EditarDescricaoDialog) fragmentManager.findFragmentByTag("dialog_editar_descricao");
    }

    /**
     * Opens the calculator with the current value, and the chosen value is passed to
     * updateReceitaValue with the same date and income.
     */
    public static void editReceitaValue(Context context, LocalDate date, Receita receita) {
        CalculatorCallbackUtil calculatorCallbackUtil = new CalculatorCallbackUtil(context);
        calculatorCallbackUtil.setListener((calculatorCallback) -> {
            updateReceitaValue(context, calculatorCallback, date, receita);
        });
        calculatorCallbackUtil.startCalculatorWithValue(receita.getValor());
    }

    /**
     * The exclusion date is set one month before date, so a May date stores an April date. The
     * entity is updated first, and the DAO then persists the stored value by id.
     */
    public static void revertReceitaMonth(Receita receita, LocalDate date) {
        receita.setDataExclusao(date.minusMonths(1).toDate());

        Receitas receitas = new Receitas();
        receitas.definirDataExclusao(receita.getDataExclusao(), receita.getId());

        receitas.dispose();
    }

    /**
     * An unchanged value does nothing. Otherwise an installment income that still has later
     * installments asks whether future installments change too, and a fixed income asks whether
     * only the selected month changes. Any other income is updated at once. In every path the new
     * date keeps the month of date.
     */
    private static void updateReceitaValue(Context context, double value, LocalDate date, Receita receita) {
        double valorAtual = receita.getValor();
        Receitas receitas = new Receitas();

        // Installment 3 of 10 takes this branch, while installment 10 of 10 falls through to the
        // plain update below.
        if (value != valorAtual && receita.isRecorrenciaParcelada() && receita.getNumeroParcela() < receita.getNumeroParcelas()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.so_mais_uma_coisa);
            builder.setMessage(R.string.alterar_parcelas_futuras_ganhos);
            // The dialog cannot be dismissed without choosing, so one of the two buttons always
            // runs the update.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.sim, (dialog, which) -> {
                try {
                    // The third argument is true here, which applies the change to future
                    // installments. The day of month comes from today.
                    receitas.atualizarValor(receita, value, true, false, DateUtils.clampDayOfMonth(date, LocalDate.now().getDayOfMonth()).toDate());
                    Toast.makeText(context, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), e.getMessage());
                } finally {
                    receitas.dispose();
                    // The progress dialog is dismissed only in the installment branches.
                    UIUtils.dismissProgressDialog();
                }
            });
            builder.setNegativeButton(R.string.nao, (dialog, which) -> {
                try {
                    receitas.atualizarValor(receita, value, false, false, DateUtils.clampDayOfMonth(date, LocalDate.now().getDayOfMonth()).toDate());
                    Toast.makeText(context, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), e.getMessage());
                } finally {
                    receitas.dispose();
                    UIUtils.dismissProgressDialog();
                }
            });
            builder.show();

        } else if (value != valorAtual) {
            if (receita.isRecorrenciaFixa()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.como_deseja_aplicar_alteracoes);
                builder.setMessage(context.getString(R.string.mesangem_alteracoes_transacao_fixa, DateUtils.formatMonthName(receita.getDataVencimento())));
                // The fourth argument is true only for the "selected month only" choice.
                builder.setPositiveButton(R.string.apenas_mes_selecionado, (dialog, which) -> {
                    try {
                        // For a fixed income, the day of month comes from its due date instead of
                        // today.
                        receitas.atualizarValor(receita, value, false, true, DateUtils.clampDayOfMonth(date, DateUtils.toLocalDate(receita.getDataVencimento()).getDayOfMonth()).toDate());
                        Toast.makeText(context, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), e.getMessage());
                    } finally {
                        receitas.dispose();
                    }
                });
                builder.setNegativeButton(R.string.a_partir_dele, (dialog, which) -> {
                    try {
                        receitas.atualizarValor(receita, value, false, false, DateUtils.clampDayOfMonth(date, DateUtils.toLocalDate(receita.getDataVencimento()).getDayOfMonth()).toDate());
                        Toast.makeText(context, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), e.getMessage());
                    } finally {
                        receitas.dispose();
                    }
                });
                builder.show();
            } else {
                try {
                    receitas.atualizarValor(receita, value, false, false, DateUtils.clampDayOfMonth(date, DateUtils.toLocalDate(receita.getDataVencimento()).getDayOfMonth()).toDate());
                    Toast.makeText(context, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), e.getMessage());
                } finally {
                    receitas.dispose();
                }
            }
        }
    }

    /**
     * A fixed income is not flagged in place. A non-recurring copy is saved as effective today,
     * with its note and attachment type cleared, and then the original is deleted through excluir
     * with true. Any other income is marked effective today and saved through efetivar against the
     * viewed month. Errors are only reported to Crashlytics, so the user sees no message.
     */
    private void efetivarReceita(Receita receita, boolean updateState, DialogInterface dialogInterface, int i) {
        Receitas receitas = new Receitas();
        try {
            if (receita.isRecorrenciaFixa()) {
                // A fixed income is turned into a single, non-recurring effective copy
                Receita copiar = receita.copiar();
                copiar.setRecorrencia("N");
                copiar.setObs("");
                copiar.setMimeType("");
                copiar.setDataEfetivacao(LocalDate.now().toDate());
                copiar.setEfetivada(true);
                // The copy is saved before the original is deleted, so an exception in salvar
                // leaves the original untouched.
                receitas.salvar(copiar);
                receitas.excluir(receita, true);
            } else {
                receita.setDataEfetivacao(LocalDate.now().toDate());
                receita.setEfetivada(true);
                receitas.efetivar(receita, getDate().toDate(), updateState);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            receitas.dispose();
        }
    }

    /**
     * Builds one filter with extra and paid entries enabled and asks the notification manager for
     * a reminder only when the query returns something.
     */
    public static void notifyPendingReceitas(@NonNull Context context) {
        FiltroReceita filtroReceita = new FiltroReceita();
        filtroReceita.setShowExtra(true);
        filtroReceita.setShowPaid(true);
        Receitas receitas = new Receitas();
        Profiles profiles = new Profiles();
        try {
            // With several profiles, the same filter object is reused and only its profile id
            // changes before each query. Each non-empty result gets its own reminder naming that
            // profile.
            if (ProfileManager.getInstance().getProfileCount() > 1) {
                for (Profile profile : profiles.listActiveProfiles()) {
                    filtroReceita.setProfileId(profile.getProfileId());
                    List<Receita> pendentes = receitas.listarFiltradas(filtroReceita);
                    if (!pendentes.isEmpty()) {
                        NotificationManager.getInstance().showUpcomingIncomeReminder(context, pendentes, profile);
                    }
                }
            } else {
                // With one profile, the filter has no profile id and the reminder receives a null
                // profile.
                List<Receita> pendentes = receitas.listarFiltradas(filtroReceita);
                if (!pendentes.isEmpty()) {
                    NotificationManager.getInstance().showUpcomingIncomeReminder(context, pendentes, null);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            receitas.dispose();
            profiles.dispose();
        }
    }

    /**
     * The two checks are independent, so one call may both mark the income excluded for the month
     * and then restore it. Receitas is closed by try-with-resources even when an exception is
     * reported.
     */
    public static void refreshReceitaState(@NonNull Receita receita, @NonNull LocalDate date) {
        try (Receitas receitas = new Receitas()) {
            if (receita.isExcluido()) {
                receitas.marcarExcluidoMes(receita.getId(), date.toDate());
            }
            if (receita.isExcluidaNoMes(date.withDayOfMonth(1).toDate())) {
                receita.setDataExclusao(null);
                receita.setExcluido(false);
                receitas.restaurarExclusao(receita.getId());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The budget lookup and category reload run off the main thread; the sheet itself is built
     * back on the main handler. hideFilter stops item 1 from opening the income list again.
     */
    public static void showReceitaOptionsSheet(
            @NonNull Context context,
            @NonNull Receita receita,
            @NonNull CategoriaReceita categoriaReceita,
            @Nullable SubcategoriaReceita subcategoriaReceita,
            BottomSheetItemClickListener bottomSheetItemClickListener,
            boolean hideFilter) {
        BackgroundExecutor.execute(() -> {
            // Reads the same preference key as OrcamentoUtilities.getIncomeReference, defaulting
            // to "E".
            Filtro.DataReferencia reference = Filtro.DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_REC", "E"));
            Orcamentos orcamentos = new Orcamentos();
            // Without a subcategory the budget is found by category and due date only. With one,
            // the saved date reference is also used. orcamento may be null, which hides the
            // budget-details item.
            Orcamento orcamento = subcategoriaReceita == null ? orcamentos.findBudgetByDate(Orcamento.Tipo.RECEITA, categoriaReceita.getId(), receita.getDataVencimentoDT()) : orcamentos.findBudgetByReference(Orcamento.Tipo.RECEITA, categoriaReceita.getId(), subcategoriaReceita.getId(), receita.getDataVencimentoDT(), reference);
            orcamentos.dispose();

            // Categories without a name are reloaded from the database
            CategoriaReceita categoriaCarregada;
            if (TextUtils.isEmpty(categoriaReceita.getNome())) {
                CategoriasReceita categoriasReceita = new CategoriasReceita();
                // If this lookup returns null, the category that was passed in is used.
                categoriaCarregada = categoriasReceita.findById(categoriaReceita.getId());
                categoriasReceita.dispose();
            } else {
                categoriaCarregada = null;
            }
            SubcategoriaReceita subcategoriaFinal;
            // A subcategory is reloaded only when one was passed and its name is empty.
            if (subcategoriaReceita != null && TextUtils.isEmpty(subcategoriaReceita.getNome())) {
                SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
                subcategoriaFinal = subcategoriasReceitas.findByIdAndCategoria(categoriaReceita.getId(), subcategoriaReceita.getId());
                subcategoriasReceitas.dispose();
            } else {
                subcategoriaFinal = null;
            }
            CategoriaReceita categoriaFinal = categoriaCarregada != null ? categoriaCarregada : categoriaReceita;
            // The "others" subcategory is treated as no subcategory
            if (subcategoriaFinal != null) {
                if (subcategoriaFinal.isCategoriaOutros()) {
                    subcategoriaFinal = null;
                }
            } else if (subcategoriaReceita == null || !subcategoriaReceita.isCategoriaOutros()) {
                subcategoriaFinal = subcategoriaReceita;
            } else {
                subcategoriaFinal = null;
            }
            // Final copies so the lambdas below can capture the resolved category and subcategory.
            CategoriaReceita categoriaPassada = categoriaFinal;
            SubcategoriaReceita subcategoriaPassada = subcategoriaFinal;
            // The sheet is built and shown on the main thread through the app handler, because
            // this code runs on a background executor.
            App.getInstance().getHandler().post(() -> {
                BottomSheetBuilder bottomSheetBuilder = new BottomSheetBuilder(context,
                        ThemeApplication.isDarkTheme() ? R.style.AppTheme_BottomSheetDialog_Dark :
                                R.style.AppTheme_BottomSheetDialog);
                bottomSheetBuilder.setMode(BottomSheetBuilder.MODE_LIST);
                bottomSheetBuilder.setIconTintColor(ThemeApplication.resolveColorAttr(context, R.attr.labelColor));
                bottomSheetBuilder.setItemTextColor(ThemeApplication.resolveColorAttr(context, R.attr.primaryTextColor));
                // Item ids are 1 for filter, 2 for change categories, 3 for budget details, 4 for
                // the monthly chart and 5 for the annual chart. Item 2 has no action here. Every
                // click, item 2 included, is also passed to the caller's listener when one is
                // given.
                bottomSheetBuilder.setItemClickListener(menuItem -> {
                    int itemId = menuItem.getItemId();
                    if (itemId != 1) {
                        if (itemId != 3) {
                            if (itemId != 4) {
                                if (itemId == 5) {
                                    if (subcategoriaPassada == null) {
                                        GraficoCategoriasReceitasAnualActivity_.intent(context).categoria(categoriaPassada).start();
                                    } else {
                                        GraficoSubcategoriasReceitasAnualActivity_.intent(context).categoria(categoriaPassada).subcategoria(subcategoriaPassada).start();
                                    }
                                }
                            } else {
                                // The monthly chart opens for the due month with type 0 and the
                                // evolucao_despesas title string.
                                LineChartDetailMonthActivity_.intent(context).mes(receita.getDataVencimentoDT()).titulo(context.getString(R.string.evolucao_despesas)).categoria(categoriaPassada).subcategoria(subcategoriaPassada).tipo(0).start();
                            }
                        } else {
                            // Budget details open for the first day of the income's due month.
                            DetalhesOrcamentoReceitaActivity_.intentBuilder(context).orcamento(orcamento).mes(receita.getDataVencimentoDT().withDayOfMonth(1)).start();
                        }
                    } else if (!hideFilter) {
                        // Opens the income list for the resolved category and subcategory at the
                        // income's due date.
                        ReceitasActivity_.createIntent(context).categoria(categoriaPassada).subcategoria(subcategoriaPassada).data(receita.getDataVencimento()).start();
                    }
                    if (bottomSheetItemClickListener != null) {
                        bottomSheetItemClickListener.onBottomSheetItemClick(menuItem);
                    }
                });
                bottomSheetBuilder.addItem(2, context.getString(R.string.alterar_categorias), R.drawable.ic_pencil);
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.filtrar_por));
                sb.append(" ");
                sb.append("\"");
                // The label names the subcategory when one survived resolution, and otherwise the
                // category.
                sb.append(subcategoriaPassada != null ? subcategoriaPassada.getNome() : categoriaPassada.getNome());
                sb.append("\"");
                bottomSheetBuilder.addItem(1, sb.toString(), R.drawable.ic_filter_list_black_24dp);
                // The divider is added only when at least one of the items below will be added.
                if ((FeaturesAccess.hasSavingsAccess() && orcamento != null) || FeaturesAccess.hasBugHandlerAccess())  {
                    bottomSheetBuilder.addDividerItem();
                }
                if (FeaturesAccess.hasSavingsAccess() && orcamento != null) {
                    bottomSheetBuilder.addItem(3, R.string.detalhes_orcamento, R.drawable.ic_percent_black_24dp);
                }
                if (FeaturesAccess.hasBugHandlerAccess()) {
                    bottomSheetBuilder.addItem(4, context.getString(R.string.grafico_evolucao_mensal), R.drawable.ic_calendar_search);
                    bottomSheetBuilder.addItem(5, context.getString(R.string.grafico_evolucao_anual), R.drawable.ic_chart_line);
                }
                try {
                    // Any exception from creating or showing the sheet is swallowed, so the sheet
                    // does not appear and no error is reported.
                    bottomSheetBuilder.createDialog().show();
                } catch (Exception e) {}
            });
        });
    }

    /**
     * An effective income goes back to pending. Otherwise a dialog is shown when the manual-date
     * preference is on, the income is overdue, or ignorarVerificacao is set. An income due this
     * month is made effective today. Any other income asks which month should count it.
     */
    public void toggleReceitaEfetivacao(Receita receita, boolean salvarTudo, boolean ignorarVerificacao) {
        if (receita.isEfetivada()) {
            Receitas receitas = new Receitas();
            try {
                Log.i("Minhas Finanças", "ReceitasAdapter setada como PENDENTE");
                receita.setEfetivada(false);
                // Going back to pending saves against the viewed month, and salvarTudo is passed
                // through.
                receitas.efetivar(receita, date.toDate(), salvarTudo);
            } catch (Exception e) {
                cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
            } finally {
                receitas.dispose();
            }
        } else if (Prefs.getBoolean("CHK_DT_PAGAMENTO_MANUAL_RECEITAS", false) || receita.isVencida() || ignorarVerificacao) {
            efetivacaoDialog = EfetivacaoReceitaDialog.newInstance(receita);
            // Uses the tag the constructor looks up, so a recreated helper finds this dialog
            // again.
            efetivacaoDialog.show(fragmentManager, "dialog_efetivacao");
        } else if (DateUtils.isSameMonth(receita.getDataVencimentoDT(), LocalDate.now())) {
            receita.setDataEfetivacao(LocalDate.now().toDate());
            receita.setEfetivada(true);
            Receitas receitas = new Receitas();
            receitas.efetivar(receita, date.toDate(), salvarTudo);
            receitas.dispose();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.contabilizar_efetivacao_title);
            builder.setMessage(context.getString(R.string.contabilizar_efetivacao_message, receita.isRecorrenciaFixa() ? context.getString(R.string.message_contabilizar_mes_fixa_efetivacao) : ""));
            // Counting today runs efetivarReceita, which for a fixed income creates an effective
            // one-off copy.
            builder.setPositiveButton(TransacaoUtil.buildContabilizarMessage(), (dialogInterface, i) -> {
                efetivarReceita(receita, salvarTudo, dialogInterface, i);
            });
            builder.setNegativeButton("Contabilizar no vencimento", (dialogInterface, i) -> {
                // The copy keeps the state from before the change and is passed to
                // atualizarReceita as the old version. The updated income is effective on its due
                // date, counted in the first day of its due month.
                Receita copiar = receita.copiar();
                receita.setEfetivada(true);
                receita.setDataEfetivacao(receita.getDataVencimento());
                Receitas receitas2 = new Receitas();
                receitas2.atualizarReceita(copiar, receita, null, receita.getDataVencimentoDT().withDayOfMonth(1).toDate());
                receitas2.dispose();
            });
            builder.show();
        }
    }

    public void showEditarDescricaoDialog(Receita receita) {
        editarDescricaoDialog = EditarDescricaoDialog.newInstance(receita);
        // Uses the tag the constructor looks up for the description dialog.
        editarDescricaoDialog.showFragment(getFragmentManager(), "dialog_editar_descricao");
    }

    public Context getContext() {
        return context;
    }

    public LocalDate getDate() {
        return date;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void showRecebimentoParcialDialog(Receita receita) {
        recebimentoParcialDialog = RecebimentoParcialReceitaDialog.novaInstancia(receita);
        // Uses the tag the constructor looks up for the partial-receipt dialog.
        recebimentoParcialDialog.show(getFragmentManager(), "dialog_recebimento_parcial");

    }
}
