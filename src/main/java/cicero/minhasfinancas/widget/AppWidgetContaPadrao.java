/*
 * Widget provider showing the default account's balances for the current month, with buttons to
 * refresh, open its statement or open its details. Both onUpdate and a refresh broadcast end in
 * updateWidget. updateWidget brings the database up to date, loads the default account for the
 * active profile and month, fills the layout and pushes it for one widget id. The refresh button
 * sends actionUpdate back to this provider with the widget id, and onReceive uses that id to
 * redraw just that widget.
 */
package cicero.minhasfinancas.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_;
import cicero.minhasfinancas.activity.conta.ExtratoContaActivity_;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;

import org.joda.time.LocalDate;

public class AppWidgetContaPadrao extends AppWidgetProvider {

    /**
     * Action of the refresh broadcast. onReceive compares incoming actions against this same
     * string, so the sender and the check must share it.
     */
    public static String actionUpdate = "cicero.minhasfinancas.widget.WIDGET_UPDATE_CONTA";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    protected PendingIntent createPendingIntent(Context context, String action, int widgetID) {
        // Targets getClass(), so a subclass receives its own refresh broadcasts.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra("widgetID", widgetID);

        // Extras are ignored when matching PendingIntents, so the widget id is the request code
        // to give each widget instance its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            // A failure here, like any failure below, lands in the catch, so the widget keeps its
            // previous contents.
            DatabaseUpdater.updateDatabaseIfNeeded();

            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_conta_padrao);

            // Moves today to the 1st of its month, so the 17th becomes the 1st. This date selects
            // the balances and is also passed to both activities.
            LocalDate mes = LocalDate.now().withDayOfMonth(1);

            Contas contas = new Contas();
            Conta contaPadrao = contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), mes.toDate());
            // Released right after the one lookup; only the returned account is read afterwards.
            contas.dispose();

            view.setOnClickPendingIntent(R.id.buttonUpdate, createPendingIntent(context, actionUpdate, appWidgetId));

            // Both activity intents use request code 0 and replace the extras of an existing
            // PendingIntent, so they open the current account and month.
            view.setOnClickPendingIntent(R.id.buttonExtrato, PendingIntent.getActivity(context, 0, ExtratoContaActivity_.intentFromContext(context).conta(contaPadrao).mes(mes).get(), PendingIntent.FLAG_UPDATE_CURRENT));

            view.setOnClickPendingIntent(R.id.linearContent, PendingIntent.getActivity(context, 0, ContaDetalhesCoolActivity_.createIntentBuilder(context).conta(contaPadrao).mes(mes).get(), PendingIntent.FLAG_UPDATE_CURRENT));

            // If contaPadrao is null this call throws, and the catch turns that into the toast.
            view.setTextViewText(R.id.txtDescricaoRow, contaPadrao.getDescricao());

            // Eight fields come from the account's balance object, each formatted with
            // NumberUtil.formatAmount; the pairing of view id to getter is set only here.
            view.setTextViewText(R.id.txtSaldoInicial, NumberUtil.formatAmount(contaPadrao.getSaldo().getSaldoInicial()));
            view.setTextViewText(R.id.txtDepositos, NumberUtil.formatAmount(contaPadrao.getSaldo().getDespesasRealizadas()));
            view.setTextViewText(R.id.txtTransferenciasCred, NumberUtil.formatAmount(contaPadrao.getSaldo().getReceitasFuturas()));
            view.setTextViewText(R.id.txtTransferenciasDeb, NumberUtil.formatAmount(contaPadrao.getSaldo().getDespesasFuturas()));
            view.setTextViewText(R.id.txtGastos, NumberUtil.formatAmount(contaPadrao.getSaldo().getReceitasPrevistas()));
            view.setTextViewText(R.id.txtSaldo, NumberUtil.formatAmount(contaPadrao.getSaldo().getSaldoAtual()));
            view.setTextViewText(R.id.txtSaldoPrevisto, NumberUtil.formatAmount(contaPadrao.getSaldo().getSaldoFuturo()));
            view.setTextViewText(R.id.txtSaldoComChequeEspecial, NumberUtil.formatAmount(contaPadrao.getSaldo().getSaldoAtualComLimite()));

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), contaPadrao.getImagem().getIconRes());

            bitmap = UIUtils.toCircleBitmap(bitmap);

            view.setImageViewBitmap(R.id.image, bitmap);

            // The overdraft row shows only for a limit above zero. Zero or a negative limit hides
            // it with GONE, so it takes no space.
            if (contaPadrao.getSaldo().getChequeEspecial() > 0) {
                view.setViewVisibility(R.id.linearComChequeEspecial, View.VISIBLE);
            } else {
                view.setViewVisibility(R.id.linearComChequeEspecial, View.GONE);
            }

            appWidgetManager.updateAppWidget(appWidgetId, view);

        } catch (Exception e) {
            // Any failure skips updateAppWidget, so the widget keeps its last contents and the
            // toast tells the user to remove and re-add it.
            Toast.makeText(context, "Erro ao atualizar widget de conta padrão.\nTente remover o widget e adicionar novamente.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts, such as calling onUpdate; the
        // refresh action is not one of them and is handled below.
        super.onReceive(context, intent);

        if (actionUpdate.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Falls back to id 0 when the extra is missing.
            int appWidgetId = intent.getIntExtra("widgetID", 0);

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
