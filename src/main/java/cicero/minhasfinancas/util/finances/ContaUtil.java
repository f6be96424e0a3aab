/*
 * Account helpers used from both the UI and worker threads: opening a bank's app for an account,
 * forcing month-by-month balance recalculation, showing a bottom-sheet menu of account actions,
 * and toasting an account's balance. The menu's "open app" item routes into openContaApp. The
 * English-named methods at the end only forward to the Portuguese-named ones. Recalculation and
 * the balance lookup each open a Contas data object and dispose of it in a finally block, so they
 * must run off the main thread. showSaldoConta schedules its own background task for this.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_;
import cicero.minhasfinancas.activity.conta.ExtratoContaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.system.ContaImage;
import cicero.minhasfinancas.util.NumberUtil;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.LocalDate;

public class ContaUtil {

    /**
     * Opens the installed app whose package is stored on the account image. With no package it
     * shows a toast. With a package that has no launch intent, it asks whether to open the Play
     * Store listing instead.
     */
    public static void openContaApp(@NonNull Context context, @NonNull ContaImage contaImage)
    {
        if(TextUtils.isEmpty(contaImage.getPackageName()))
            Toast.makeText(context, context.getString(R.string.app_conta_indisponivel), Toast.LENGTH_SHORT).show();
        else
        {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, which leads to the download dialog below.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(contaImage.getPackageName());

            if (intent == null)
            {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

                builder.setTitle(R.string.baixar_play_store_pergunta);
                builder.setMessage(R.string.baixar_app_conta_descricao);

                builder.setPositiveButton(R.string.baixar, (dialog, which) ->
                {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("market://details?id=" + contaImage.getPackageName()));
                    // NEW_TASK is needed because the context may not be an Activity, and starting
                    // an activity from a non-Activity context requires this flag.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent1);
                });

                // A null listener makes Cancel simply dismiss the dialog.
                builder.setNegativeButton(R.string.cancelar, null);

                builder.show();
            }
            else
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Walks month by month from startDate, looking up each account at each date. The result of
     * findContaByIdAndDate is discarded, so the loop relies on the lookup itself for the per-month
     * work. An id2 of -1 means only id1 is processed. The first month always runs, even if
     * startDate is already after endDate. Example: start Jan 15 and end Mar 10 processes Jan 15
     * and Feb 15; then Mar 15 is after Mar 10 and the loop returns.
     */
    @WorkerThread
    public static void recalculateSaldos(long id1, long id2, LocalDate startDate, LocalDate endDate)
    {
        Contas contas = new Contas();
        try
        {
            while (true)
            {
                // Recalcula o saldo mês a mês até a data final
                Date dateRecalc = startDate.toDate();
                contas.findContaByIdAndDate(id1, dateRecalc);

                if (id2 != -1)
                    contas.findContaByIdAndDate(id2, dateRecalc);

                // Joda keeps the day of month where possible and clamps it to the month's last
                // valid day, so Jan 31 becomes Feb 28 or 29.
                startDate = startDate.plusMonths(1);
                if (!startDate.isAfter(endDate))
                    continue;

                return;
            }
        } catch (Exception ex)
        {
            // Any exception ends the walk at the month that failed; later months are not
            // attempted.
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally
        {
            // Also runs after the normal return inside try, so the data object is released on
            // every path.
            contas.dispose();
        }
    }

    /**
     * Recalculates a single account's balances by forwarding through recalculateSaldo with no
     * second account.
     */
    @WorkerThread
    public static void recalcularSaldos(Conta conta, LocalDate startDate, LocalDate endDate)
    {
        recalculateSaldo(conta.getId(), startDate, endDate);
    }

    @WorkerThread
    public static void recalculateSaldo(long id1, LocalDate startDate, LocalDate endDate)
    {
        // -1 is the value recalculateSaldos checks to skip the second account.
        recalculateSaldos(id1, -1, startDate, endDate);
    }

    /**
     * Shows the account menu with the edit item included.
     */
    public static void showContaOptions(@NonNull Context context, final @NonNull Conta conta, final @NonNull LocalDate filterDate, BottomSheetItemClickListener onClickItemListener)
    {
        showContaOptionsMenu(context, conta, filterDate, true, onClickItemListener);
    }

    /**
     * Builds a list bottom sheet themed for the current dark or light setting. Items 2, 4 and 5
     * are handled here. Items 1 (edit) and 3 (filter by this account) do nothing here and rely on
     * the caller's listener. When that listener is not null, it is called for every item, after
     * the built-in handling.
     */
    public static void showContaOptionsMenu(@NonNull Context context, final @NonNull Conta conta, final @NonNull LocalDate filterDate, final boolean showEdit, BottomSheetItemClickListener onClickItemListener)
    {
        BottomSheetBuilder builder = new BottomSheetBuilder(context, ThemeApplication.isDarkTheme() ? R.style.AppTheme_BottomSheetDialog_Dark : R.style.AppTheme_BottomSheetDialog);

        builder.setMode(BottomSheetBuilder.MODE_LIST);
        builder.setIconTintColor(ThemeApplication.getColorFromAttr(context, R.attr.labelColor));
        builder.setItemTextColor(ThemeApplication.getColorFromAttr(context, R.attr.primaryTextColor));

        builder.setItemClickListener(item -> {

            switch (item.getItemId())
            {
                case 2: // Abrir app da conta
                    ContaUtil.openContaApp(context, conta.getImagem());
                    break;
                case 4: // Abrir ir para extrato conta
                    // The launch is posted 200 ms later on the app's handler rather than started
                    // inside the click callback. The statement screen receives the account, the
                    // filter date and the fromConta flag.
                    App.getInstance().getHandler().postDelayed(() -> ExtratoContaActivity_.intentFromContext(context).conta(conta).filterDate(filterDate).fromConta(true).start(), 200);
                    break;
                case 5: // Abrir detalhes para contas
                    App.getInstance().getHandler().postDelayed(()-> ContaDetalhesCoolActivity_.createIntentBuilder(context).conta(conta).filterDate(filterDate).start(), 200);
                    break;
            }

            if(onClickItemListener != null)
                onClickItemListener.onBottomSheetItemClick(item);
        });

        // Without the edit item the menu starts at the filter item. The item ids stay fixed, so
        // the switch above is unaffected.
        if(showEdit)
            builder.addItem(1, context.getString(R.string.alterar_conta), R.drawable.ic_pencil);

        // The account description is shown in quotes inside the label.
        builder.addItem(3, context.getString(R.string.filtrar_por) + " \"" + conta.getDescricao() + "\"", R.drawable.ic_filter_list_black_24dp);
        builder.addItem(2, context.getString(R.string.abrir_app_do_banco), R.drawable.ic_action_expand);
        // The divider separates the account actions above it from the two screens below it.
        builder.addDividerItem();
        builder.addItem(4, context.getString(R.string.extrato), R.drawable.round_view_headline_white_24);
        builder.addItem(5, context.getString(R.string.detalhes), R.drawable.ic_action_details_finance);

        builder.createDialog().show();
    }

    /**
     * Shows a toast with the account's description and a bold balance looked up at the given date.
     * The balance is the future one when isPositive is true and the current one otherwise. Does
     * nothing unless the INFO_SALDO_ATUAL preference is on; it is off by default.
     */
    public static void showSaldoConta(@NonNull Date date, long idConta, boolean isPositive)
    {
        if(!Prefs.getBoolean("INFO_SALDO_ATUAL", false))
            return;

        final String TAG = "show_saldo_conta";

        // Every task under the same tag is cancelled first, with interruption allowed. Rapid calls
        // therefore show only the latest balance instead of queuing several toasts.
        BackgroundExecutor.cancelAll(TAG, true);

        BackgroundExecutor.execute(() ->
        {
            Contas accessConta = new Contas();
            try
            {
                Conta accountsDao = accessConta.findContaByIdAndDate(idConta, date);
                // When no account is found at that date, nothing is shown; the finally block still
                // disposes of the data object.
                if (accountsDao == null)
                    return;

                // Toasts must be shown on the main thread, so the message is posted to the app
                // handler with the application instance as context.
                App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), Html.fromHtml(accountsDao.getDescricao() + "<br></br><b>" + NumberUtil.formatCurrency((isPositive ? accountsDao.getSaldo().getSaldoFuturo() : accountsDao.getSaldo().getSaldoAtual())) + "</b>"), Toast.LENGTH_SHORT).show());
            } catch (Exception ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally
            {
                accessConta.dispose();
            }
        }, TAG, 0, "");
    }

    /**
     * Same behaviour as openContaApp.
     */
    public static void openBankApp(@NonNull Context context, @NonNull ContaImage contaImage) {
        openContaApp(context, contaImage);
    }

    /**
     * Same as recalculateSaldo; it must also run on a worker thread.
     */
    @WorkerThread
    public static void recalculateBalance(long idConta, LocalDate startDate, LocalDate endDate) {
        recalculateSaldo(idConta, startDate, endDate);
    }

    /**
     * Same as showContaOptions, with the edit item shown.
     */
    public static void showContaSheet(@NonNull Context context, final @NonNull Conta conta, final @NonNull LocalDate filterDate, BottomSheetItemClickListener onClickItemListener) {
        showContaOptions(context, conta, filterDate, onClickItemListener);
    }

    /**
     * Same as showContaOptionsMenu, including the showEdit switch.
     */
    public static void showContaSheetOptions(@NonNull Context context, final @NonNull Conta conta, final @NonNull LocalDate filterDate, final boolean showEdit, BottomSheetItemClickListener onClickItemListener) {
        showContaOptionsMenu(context, conta, filterDate, showEdit, onClickItemListener);
    }
}
