/*
 * Builds and posts the app's notifications: alerts for imported expenses and incomes, reminders
 * for card invoices and upcoming bills, budget alerts, backup upload progress, a permanent
 * quick-action shortcut and one-off messages. A lazily created singleton registers three channels
 * on first use: basic, reminders and alerts. Each show method fills a NotificationCompat builder
 * for one of those channel ids and posts it through NotificationManagerCompat. Taps and action
 * buttons fire PendingIntents that open an activity or start a service, often carrying the posted
 * id. Large icons come from createCircularIcon, which draws a drawable over a coloured disc. The
 * only shared mutable state is the builder map used by the backup upload, and
 * showBackupUploadProgress must run before updateProgressNotification has anything to update.
 */
package cicero.minhasfinancas.manager;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.SplashActivity_;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesContasActivity;
import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitaDetalhesActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.services.DespesaFixaNotificacaoService;
import cicero.minhasfinancas.services.ExcluirDespesaService;
import cicero.minhasfinancas.services.ExcluirReceitaService;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconHelper;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.joda.time.LocalDate;

/**
 * Singleton that owns channel setup and notification building. Callers reach it through
 * getInstance and pass a Context to most calls, though some methods use the App instance instead
 * for resources and posting.
 */
public final class NotificationManager {

    /**
     * Set by the first getInstance call and kept for the rest of the process.
     */
    private static NotificationManager instance;
    /**
     * Resource URI of the raw alert sound, built once in the constructor. It is the alerts
     * channel's sound and also the per-notification sound for builders that call setSound.
     */
    private final Uri alertSoundUri;
    /**
     * Builders kept by notification id so an ongoing notification can be re-posted with new
     * progress. Reads and writes in getActiveBuilder and putActiveBuilder synchronize on the map
     * itself. Only the backup upload, id 13, is ever registered here.
     */
    private final HashMap<Integer, NotificationCompat.Builder> activeBuilders;
    /**
     * Milliseconds, read by Android as a starting delay followed by alternating vibrate and pause
     * times: wait 10, buzz 50, pause 10, buzz 50, pause 10, buzz 50. Shared by the alerts channel
     * and by builders that call setVibrate.
     */
    private final long[] vibrationPattern = {10, 50, 10, 50, 10, 50};

    private NotificationManager() {
        this.activeBuilders = new HashMap<>();

        // The URI is built before the SDK check, so the final field is set even on old versions or
        // when the system service is missing; builders use it on every version.
        alertSoundUri = Uri.parse("android.resource://"
                + App.getInstance().getAppPackageName() + "/raw/" + R.raw.alert_sound_1);

        // Channels exist only from API 26. Below that, NotificationCompat ignores the channel ids
        // passed to the builders, and the per-notification defaults, vibration and priority take
        // effect instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager mNotificationManager =
                    (android.app.NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            // Without the system service no channel is registered. On API 26 and later the system
            // drops a notification posted to a channel id it does not know, so the builders below
            // would post nothing.
            if (null == mNotificationManager) {
                return;
            }

            // These three id strings are the ones every builder below passes, so renaming one
            // means updating each builder that uses it. Low importance makes no sound, which keeps
            // the ongoing upload and quick-action notifications quiet.
            NotificationChannel basicChannel = new NotificationChannel("mf_basic_channel",
                    App.getInstance().getString(R.string.basicas),
                    android.app.NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(basicChannel);

            // Default importance makes a sound but does not pop up over other apps. Vibration is
            // switched on with the system's default pattern, because no pattern is set here.
            NotificationChannel reminderChannel = new NotificationChannel("mf_reminders_channel",
                    App.getInstance().getString(R.string.lembretes),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            reminderChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(reminderChannel);

            // Alerts get high importance, the custom sound, lights and the shared vibration
            // pattern. Once a channel exists on a device, creating it again with the same id only
            // updates its name and description. Changes to importance, sound, lights or vibration
            // here therefore do not reach users who already have the channel.
            NotificationChannel alertsChannel = new NotificationChannel("mf_alerts_channel",
                    App.getInstance().getString(R.string.alertas),
                    android.app.NotificationManager.IMPORTANCE_HIGH);
            alertsChannel.setSound(this.alertSoundUri, null);
            alertsChannel.enableLights(true);
            alertsChannel.enableVibration(true);
            alertsChannel.setVibrationPattern(vibrationPattern);
            mNotificationManager.createNotificationChannel(alertsChannel);

        }

    }

    /**
     * Decodes the resource into a full bitmap on every call and sets it as the background shown on
     * a paired watch. Each show method that calls extend gets a freshly decoded extender.
     */
    private NotificationCompat.WearableExtender createWearableExtender(@NonNull Context context, @DrawableRes int backgroundImage) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), backgroundImage);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setBackground(background);
        return wearableExtender;
    }

    /**
     * Renders a square large icon UIUtils.dpToPx(32) pixels wide. The drawable is drawn inset on a
     * transparent bitmap, a filled disc is drawn on a second bitmap, and the first bitmap is then
     * copied over the disc. The colour only picks the disc shade and never tints the drawable, so
     * callers that want a tinted glyph apply a colour filter first, as createIconBitmap and
     * showProCongratulations do.
     */
    public static Bitmap createCircularIcon(Context context, Drawable drawable, @ColorInt int color) {

        //We need a drawable, so if none was given, an empty one is used
        if (drawable == null) {
            // An empty BitmapDrawable paints nothing, so a null drawable produces just the
            // coloured disc.
            drawable = new BitmapDrawable();
        }

        int largeIconWidth = UIUtils.dpToPx(context, 32);
        int largeIconHeight = largeIconWidth;

        Bitmap bitmap = Bitmap.createBitmap(largeIconWidth, largeIconHeight, Bitmap.Config.ARGB_8888);

        // Inset on each side, converted from 6.5dp using the display density and then truncated.
        // At density 2.0 it is 13 px; at density 3.0 it is 19.5, truncated to 19 px. The drawable
        // fills the side length minus twice this padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.5f, context.getResources().getDisplayMetrics());
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding);
        drawable.draw(canvas);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        // With the dark theme active, the passed colour is ignored and the disc is a fixed dark
        // grey. Otherwise the disc is the colour lightened by 0.9 through ColorUtil, a pale shade
        // behind a glyph tinted with the full colour.
        paint.setColor(ThemeApplication.isDarkThemeActive() ? Color.parseColor("#2E2F32") : ColorUtil.lighten(color, .9f));

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        // The centre and the radius are both half the shorter side, so the circle touches all four
        // edges. For a 64 px square, the disc is centred at (32, 32) with radius 32.
        int size = Math.min(sourceHeight / 2, sourceWidth / 2);

        Bitmap circledBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(circledBitmap);
        canvas.drawCircle(size, size, size, paint);

        // Both bitmaps have the same size, so the inset glyph lands at the centre without scaling,
        // and the padding leaves the disc visible around it.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return circledBitmap;
    }

    /**
     * Turns an Icon from the icon dialog library into a large notification icon. SRC_IN gives the
     * drawable's opaque pixels the colour, and the same colour then sets the disc shade in
     * createCircularIcon. A null icon skips the tint and produces a plain disc.
     */
    public static Bitmap createIconBitmap(Context context, Icon categoryIcon, @ColorInt int color) {
        Drawable icon = null;

        if (categoryIcon != null) {
            icon = categoryIcon.getDrawable(context);
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        return createCircularIcon(context, icon, color);
    }

    /**
     * Chooses the dark or light variant of the blue accent from
     * ThemeApplication.isDarkMode(context). getExpenseColor, getIncomeColor and getTransferColor
     * follow the same pattern with their own colour pairs. These helpers ask isDarkMode(context),
     * while createCircularIcon and showSmsExpenseNotification ask isDarkThemeActive().
     */
    private int getAccentColor(Context context) {
        return ThemeApplication.isDarkMode(context) ?
                ContextCompat.getColor(context, R.color.blueAccentDark) :
                ContextCompat.getColor(context, R.color.blueAccent);
    }

    private int getExpenseColor(Context context) {
        return ThemeApplication.isDarkMode(context) ?
                ContextCompat.getColor(context, R.color.despesasDarkColor) :
                ContextCompat.getColor(context, R.color.gastosColor);
    }

    /**
     * Creates the instance on first use, and creating it registers the channels. An early call to
     * this method therefore ensures the channels exist before any show method posts.
     */
    public static NotificationManager getInstance() {
        if (NotificationManager.instance == null) {
            NotificationManager.instance = new NotificationManager();
        }

        return NotificationManager.instance;
    }

    /**
     * Returns the builder registered for the id. The result is null when none was registered or
     * cancelNotification has removed it; updateProgressNotification treats null as nothing to
     * update.
     */
    private NotificationCompat.Builder getActiveBuilder(int notificationId) {
        NotificationCompat.Builder builder;
        synchronized (this.activeBuilders) {
            builder = this.activeBuilders.get(notificationId);
        }
        return builder;
    }

    private int getIncomeColor(Context context) {
        return ThemeApplication.isDarkMode(context) ?
                ContextCompat.getColor(context, R.color.receitasDarkColor) :
                ContextCompat.getColor(context, R.color.receitaColor);
    }

    private int getTransferColor(Context context) {
        return ThemeApplication.isDarkMode(context) ?
                ContextCompat.getColor(context, R.color.transferenciaDarkColor) :
                ContextCompat.getColor(context, R.color.transferenciaPrimary);
    }

    /**
     * Show a budget alert that is posted to the user.
     */
    private void showBudgetAlert(Context context, Orcamento orcamento, int notificationId) {
        // Three inbox lines: the goal, the projected total and their difference. A goal of 1000
        // with 1200 projected gives 1000 - 1200 = -200 on the last line, formatted by NumberUtil.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(Html.fromHtml(context.getString(R.string.atencao_orcamento) + " " + orcamento.getDescricao()));
        inboxStyle.addLine(context.getString(R.string.meta) + ": " + NumberUtil.formatCurrency(orcamento.getMeta()));
        inboxStyle.addLine(context.getString(R.string.previsto) + ": " + NumberUtil.formatCurrency(orcamento.getValorTotal()));
        inboxStyle.addLine(context.getString(R.string.saldo_previsto) + ": " + NumberUtil.formatCurrency(orcamento.getMeta() - orcamento.getValorTotal()));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        // Uses the budget's own colour instead of a theme accent. No content intent is set, so a
        // tap opens no screen.
        mBuilder.setColor(orcamento.getColor());
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVibrate(vibrationPattern);
        // The percentage is cast to int, which truncates: 87.9 realised shows as 87%.
        mBuilder.setSubText(Html.fromHtml(context.getString(R.string.orcamento_em_x, (int) orcamento.getPercentualRealizado() + "%")));
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(Html.fromHtml(context.getString(R.string.atencao_orcamento) + " " + orcamento.getDescricao()));
        mBuilder.setStyle(inboxStyle);
        mBuilder.setContentText(Html.fromHtml(context.getString(R.string.orcamento_a_x_da_meta, orcamento.getDescricao(), (int) orcamento.getPercentualRealizado() + "%")));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posted under the caller's id, so a second alert with the same id replaces the first.
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Stores the builder under its id and replaces any earlier one for that id.
     * showBackupUploadProgress is its only caller.
     */
    private void putActiveBuilder(int notificationId, NotificationCompat.Builder builder) {
        synchronized (this.activeBuilders) {
            this.activeBuilders.put(notificationId, builder);
        }
    }

    /**
     * Show a message to the user giving him a tip that he can record expenses using the application.
     */
    public void showNewExpenseReminder(Context context) {
        final Intent intentGasto = new Intent(context, NovaDespesaActivity_.class);
        // The extras use plain string keys, so any rename must be mirrored in the activity that
        // reads them.
        intentGasto.putExtra("NewGasto", "NewGasto");
        intentGasto.putExtra("ValidarLogin", true);

        // Masking the clock with 0xfffffff keeps its low 28 bits, which gives a non-negative
        // request code from 0 to 268,435,455. Android compares action, data, component and
        // categories, but not extras, when matching pending intents. Two intents that match and
        // share a request code therefore share one PendingIntent, and FLAG_UPDATE_CURRENT
        // overwrites the earlier one's extras.
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intentGasto, PendingIntent.FLAG_UPDATE_CURRENT);

        String basicTitle = context.getString(R.string.registrar) + " " + context.getString(R.string.despesas);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(basicTitle);
        inboxStyle.addLine(context.getString(R.string.nao_deixe_registrar_despesas));
        inboxStyle.addLine(context.getString(R.string.toque_para_adicionar_agora));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setColor(getAccentColor(context));
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setAutoCancel(true);
        mBuilder.setLargeIcon(createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500)));
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(basicTitle);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setContentText(UIUtils.getString(R.string.nao_deixe_registrar_despesas));
        // Fixed id 7, so each reminder replaces the previous one instead of stacking.
        notificationManager.notify(7, mBuilder.build());
    }

    public void showAppUpdateAvailable(Context context, String version) {
        // Opens the app's store listing with ACTION_VIEW. The version string only goes into the
        // tip text, not into the link.
        final Intent intentAtualizarApp = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=cicero.minhasfinancas"));

        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intentAtualizarApp, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.setColor(getAccentColor(context));
        mBuilder.setAutoCancel(true);
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSubText(context.getString(R.string.clique_para_atualizar));
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(context.getString(R.string.nova_versao_disponivel));
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(context.getString(R.string.atualzacao_disponivel_tip, version));
        mBuilder.setStyle(bigText);
        mBuilder.setContentText(context.getString(R.string.atualzacao_disponivel_tip, version));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Fixed id 12, so repeated checks leave a single update notification.
        notificationManager.notify(12, mBuilder.build());
    }

    /**
     * Builds the alert for an imported income: delete and edit actions, and a tap that opens its
     * details. When the SMS_EXIBIR_TOTAIS preference is on, its default, account and category
     * totals are reloaded from the database so the lines show running balances. Otherwise only the
     * data already on the Receita is used.
     */
    public void showIncomeNotification(Context context, Receita receita) {

        //Used in the notification callback to identify the notification, also, this id is the same for edition
        int notificationId = generateNotificationId();

        boolean showTotals = Prefs.getBoolean("SMS_EXIBIR_TOTAIS", true);

        Intent intentReceita = NovaReceitaActivity_
                .intentBuilder(context)
                .receita(receita)
                .sms(true)
                .validarLogin(true)
                .notificationId(notificationId)
                .get();

        intentReceita.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intentReceita, PendingIntent.FLAG_UPDATE_CURRENT);

        // Delete runs in ExcluirReceitaService, with the notification id and the income's origin
        // id as extras, so it acts without opening a screen.
        Intent excluirIntent = new Intent(context, ExcluirReceitaService.class);
        excluirIntent.putExtra("EXTRA_ID_NOTIFICATION", notificationId);
        excluirIntent.putExtra("EXTRA_ID_RECEITA", receita.getIdOrigem());
        excluirIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fresh request code is taken each time. The three pending intents here target different
        // components (edit activity, service, details activity), so they stay distinct even within
        // the same millisecond.
        int deleteReceitaRequestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent deleteReceitaIntent = PendingIntent.getService(context, deleteReceitaRequestId, excluirIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent receitaDetalhesIntent = ReceitaDetalhesActivity_
                .intentBuilder(context)
                .receita(receita)
                .fromNotification(true)
                .notificationId(notificationId)
                .get();

        receitaDetalhesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentReceitaDetalhes = PendingIntent.getActivity(context, requestId, receitaDetalhesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Plain names are the fallback text. The totals branch replaces them with names from the
        // database plus a bullet and the current total, and leaves them as they are if a lookup
        // fails.
        String category = receita.getCategoria().getNome();
        String subcategory = receita.getSubcategoria().getNome();

        Icon categoryIcon = null;
        // White and no icon until a branch below fills them in. Without an icon, no large icon is
        // set.
        int categoryColor = Color.WHITE;

        if (showTotals) {

            Contas contas = new Contas();

            try {
                // Replaces the income's account with the one found by its id and the due date, so
                // the balance line below reflects that date; this changes the Receita passed in.
                // On failure the original account stays, and the error is logged and recorded in
                // Crashlytics.
                receita.setConta(contas.findContaByIdAndDate(receita.getConta().getId(), receita.getDataVencimento()));
            } catch (Exception ex) {
                Log.e("NotificationManager", ex.getMessage(), ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                // dispose runs in finally, so the data access object is released even when the
                // lookup throws.
                contas.dispose();
            }

            // Get category icon and color.
            CategoriasReceita categoriasBll = new CategoriasReceita();
            SubcategoriasReceitas subcategoriasBll = new SubcategoriasReceitas();
            try {
                // Category first, then subcategory. A found subcategory's icon and colour override
                // the category's unless isCategoriaOutros marks it as the catch-all one. Its name
                // and total replace the subcategory text in either case.
                CategoriaBase selectedCatTypeTriple = categoriasBll.findById(receita.getCategoria().getId());
                if (selectedCatTypeTriple != null) {
                    categoryIcon = IconHelper.getInstance(context).getIcon(selectedCatTypeTriple.getIconId());
                    categoryColor = selectedCatTypeTriple.getCor();

                    category = selectedCatTypeTriple.getNome();
                    // The line becomes the category name, a bullet (U+2022) and that category's
                    // current total formatted as currency.
                    category += " \u2022 " + NumberUtil.formatCurrency(selectedCatTypeTriple.getValorTotal());
                }

                selectedCatTypeTriple = subcategoriasBll.findByIdAndCategoria(receita.getCategoria().getId(), receita.getSubcategoria().getId());
                if (selectedCatTypeTriple != null) {
                    if (!selectedCatTypeTriple.isCategoriaOutros()) {
                        categoryIcon = IconHelper.getInstance(context).getIcon(selectedCatTypeTriple.getIconId());
                        categoryColor = selectedCatTypeTriple.getCor();
                    }

                    subcategory = selectedCatTypeTriple.getNome();
                    subcategory += " \u2022 " + NumberUtil.formatCurrency(selectedCatTypeTriple.getValorTotal());
                }

            } catch (Exception ex) {
                Log.e("NotificationManager", ex.getMessage(), ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                subcategoriasBll.dispose();
                categoriasBll.dispose();
            }
        } else {
            // Without totals, the same override rule uses the objects on the Receita: a catch-all
            // subcategory shows its category's icon and colour.
            if (receita.getSubcategoria().isCategoriaOutros()) {
                categoryIcon = IconHelper.getInstance(context).getIcon(receita.getCategoria().getIconId());
                categoryColor = receita.getCategoria().getCor();
            } else {
                categoryIcon = IconHelper.getInstance(context).getIcon(receita.getSubcategoria().getIconId());
                categoryColor = receita.getSubcategoria().getCor();
            }
        }

        String basicTitle;
        // Installment incomes show the full amount and the split. Three installments of 50 give
        // the currency total of 150 followed by (3 X 50), each amount formatted as currency.
        if (receita.isRecorrenciaParcelada()) {
            basicTitle = NumberUtil.formatCurrency(receita.getValor() * receita.getNumeroParcelas())
                    + " (" + receita.getNumeroParcelas()
                    + " X " + NumberUtil.formatCurrency(receita.getValor()) + ")";
        } else {
            basicTitle = NumberUtil.formatCurrency(receita.getValor());
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The description passes through StringUtils.ellipsize with a limit of 20 before the
        // bullet and the amount, which keeps the title short.
        inboxStyle.setBigContentTitle(StringUtils.ellipsize(receita.getDescricao(), 20)
                + " \u2022 " + basicTitle);

        // The balance appended below comes from the account reloaded above, or from the original
        // one if that reload failed.
        String account = receita.getConta().getDescricao();

        if (showTotals) {
            //Add both account name and amount
            account += " \u2022 " + NumberUtil.formatCurrency(receita.getConta().getSaldo().getSaldoAtual());
        }

        // The account text serves both as the collapsed summary and as the third inbox line.
        inboxStyle.setSummaryText(account);
        inboxStyle.addLine((Html.fromHtml(category)));
        inboxStyle.addLine((Html.fromHtml((subcategory))));
        inboxStyle.addLine(account);

        int accentColor = getIncomeColor(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_receita_watch));
        // On API 26 and later the alerts channel's settings decide sound and vibration. These
        // builder values take effect only on older versions.
        mBuilder.setSound(alertSoundUri);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setColor(accentColor);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(StringUtils.ellipsize(receita.getDescricao(), 20)
                + " \u2022 " + basicTitle);
        mBuilder.setSubText(StringUtils.toTitleCase(receita.getLocal()));
        mBuilder.setContentText(receita.getConta().getDescricao());
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setContentIntent(pendingIntentReceitaDetalhes);
        // Actions appear in the order they are added: delete first, then edit.
        mBuilder.addAction(R.drawable.round_delete_white_24, context.getString(R.string.excluir), deleteReceitaIntent);
        mBuilder.addAction(R.drawable.ic_mode_edit_white_24dp, context.getString(R.string.editar), pendingIntent);

        if (categoryIcon != null) {
            //Let's create a circular shaped icon with the category color.
            mBuilder.setLargeIcon(createIconBitmap(context, categoryIcon, categoryColor));
        }

        // Posted under the hash of the description, so a later income with the same description
        // replaces this notification.
        notificationManager.notify(receita.getDescricao().hashCode(), mBuilder.build());

    }

    /**
     * Sums up incomes due soon, one notification per profile. A tap opens the incomes list
     * filtered to the current calendar month for that profile.
     */
    public void showUpcomingIncomeReminder(Context context, List<Receita> upcomingIncomes, Profile profile) {

        FiltroReceita filtro = new FiltroReceita();
        // Runs from the first to the last day of today's month; on any day in March the range is 1
        // March to 31 March.
        LocalDate firstDay = LocalDate.now().withDayOfMonth(1);
        filtro.setStartDate(firstDay.toDate());

        LocalDate lastDay = DateUtils.lastDayOfMonthDate(filtro.getStartDate());
        filtro.setEndDate(lastDay.toDate());
        // The filter gets the profile id, or null when there is no profile.
        filtro.setProfileId(profile != null ? profile.getProfileId() : null);

        Intent intentReceitas =
                ReceitasActivity_
                        .createIntent(context)
                        .fromNotification(true)
                        .filtro(filtro)
                        .get();

        intentReceitas.setAction(Intent.ACTION_MAIN);
        intentReceitas.addCategory(Intent.CATEGORY_LAUNCHER);

        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intentReceitas, PendingIntent.FLAG_UPDATE_CURRENT);

        String basicTitle;
        double totalIncomes = 0;
        // Adds up getValor over the list. An empty list gives 0 and a title of 0 with the plural
        // word, because only a size of exactly 1 picks the singular.
        for (int i = 0; i < upcomingIncomes.size(); i++) {
            totalIncomes += upcomingIncomes.get(i).getValor();
        }

        basicTitle = upcomingIncomes.size() + "";
        if (upcomingIncomes.size() == 1) {
            basicTitle += " " + context.getString(R.string.receita);
        } else {
            basicTitle += " " + context.getString(R.string.receitas);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(basicTitle);
        inboxStyle.addLine(NumberUtil.formatCurrency(totalIncomes) + " " + context.getString(R.string.receitas_prox_vencimento_alert_1));
        inboxStyle.addLine(context.getString(R.string.receitas_prox_vencimento_alert_2));

        int accentColor = this.getAccentColor(context);
        Bitmap largeBitmapIcon = null;

        // A profile supplies the accent colour and an icon tinted with it. Without a profile, the
        // app logo on a disc based on grey is used.
        if (profile != null) {
            accentColor = profile.getColor();

            Icon categoryIcon = IconHelper.getInstance(context).getIcon(profile.getIconId());

            //Let's create a circular shaped icon with the profile color.
            largeBitmapIcon = createIconBitmap(context, categoryIcon, profile.getColor());
        } else {
            largeBitmapIcon = createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500));
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setLargeIcon(largeBitmapIcon);
        mBuilder.setColor(accentColor);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setAutoCancel(true);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(basicTitle);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setSubText(profile != null ? profile.getName() : null);
        mBuilder.setContentText(
                NumberUtil.formatCurrency(totalIncomes) + " " + context.getString(R.string.receitas_prox_vencimento_alert_1) +
                        " " + context.getString(R.string.receitas_prox_vencimento_alert_2));

        // Posts through the App context instead of the caller's. The id is the hash of the profile
        // name, or the fixed 3 without a profile, so each profile keeps one reminder and later
        // runs replace it.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getInstance());
        notificationManager.notify(profile != null ? profile.getName().hashCode() : 3, mBuilder.build());
    }

    /**
     * Reminds about credit card invoices that are due. One card gets a detailed line with its date
     * and open amount; several cards get a count and the summed open amount. Both open the splash
     * screen.
     */
    public void showCardDueReminder(Context context, List<CartaoCredito> creditCards, Profile profile) {

        String basicTitle;
        Bitmap largeBitmapIcon;
        NotificationCompat.InboxStyle inboxStyle;
        String inboxLine;

        if (creditCards.size() == 1) {
            CartaoCredito cartaoCredito = creditCards.get(0);

            // Overdue when the current invoice date is before today. An invoice due today or later
            // gets the due wording.
            if (cartaoCredito.getLocalDataFaturaAtual().isBefore(LocalDate.now())) {
                basicTitle = context.getString(R.string.fatura) + " " + context.getString(R.string.vencida).toLowerCase() + ": " + cartaoCredito.getNome();
            } else {
                basicTitle = context.getString(R.string.vencimento) + " " + context.getString(R.string.fatura) + ": " + cartaoCredito.getNome();
            }

            // The line is passed through Html.fromHtml both as the inbox line and as the collapsed
            // content text below.
            inboxLine = StringUtils.capitalize(context.getString(R.string.em)) + " " + DateUtils.dayMonthFormat.format(cartaoCredito.getDataFaturaAtual()) + ", " +
                    context.getString(R.string.valor).toLowerCase() + " " + NumberUtil.formatCurrency(cartaoCredito.getValorEmAberto());

            // -1 means the card has no round artwork. In that case its regular image is drawn on a
            // disc through createCircularIcon.
            if (cartaoCredito.getCircleImageId() != -1) {
                largeBitmapIcon = UIUtils.toCircleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), cartaoCredito.getCircleImageId()));
            } else {
                largeBitmapIcon = createCircularIcon(App.getInstance(), ContextCompat.getDrawable(App.getInstance(), cartaoCredito.getImageId()), ContextCompat.getColor(App.getInstance(), R.color.grey_500));
            }

            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(Html.fromHtml(inboxLine));
        } else {
            // An empty list also lands here and reads as 0 cards with a zero total.
            basicTitle = context.getString(R.string.vencimento) + " " + context.getString(R.string.fatura) + ": " +
                    creditCards.size() + " " + context.getString(R.string.cartoes);
            largeBitmapIcon = createCircularIcon(App.getInstance(), ContextCompat.getDrawable(App.getInstance(), R.drawable.ic_logo_mf), ContextCompat.getColor(App.getInstance(), R.color.grey_500));

            // Sum of the open amounts of all cards; two cards with 300 and 200 open give 500.
            double valorPlanejado = 0;

            for (int i = 0; i < creditCards.size(); i++) {
                valorPlanejado += creditCards.get(i).getValorEmAberto();
                creditCards.get(i).getLimiteDisponivel();
            }

            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(basicTitle);
            inboxLine = context.getString(R.string.fatura) + ": " + " " + NumberUtil.formatCurrency(valorPlanejado);

            inboxStyle.addLine(inboxLine);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() & 0xfffffff),
                SplashActivity_.intent(context).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.setColor(this.getAccentColor(context));
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setAutoCancel(true);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setLargeIcon(largeBitmapIcon);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(basicTitle);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContentText(Html.fromHtml(inboxLine));
        mBuilder.setStyle(inboxStyle);
        mBuilder.setSubText(profile != null ? profile.getName() : null);
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        // Id is the hash of the profile name or the fixed 9, so each profile keeps one due
        // reminder.
        notificationManager.notify(profile != null ? profile.getName().hashCode() : 9, mBuilder.build());
    }

    /**
     * Hands showBudgetAlert to the App handler, so callers on any thread can request it. The
     * notification appears only when the handler runs the task, after this method has returned.
     */
    public void postBudgetAlert(final Context context, final Orcamento orcamento, final int notificationId) {
        App.getInstance().getHandler().post(() -> showBudgetAlert(context, orcamento, notificationId));
    }

    /**
     * Generic titled message that opens the splash screen. The title's hash is the id, so the
     * title must not be null, and a second message with the same title replaces the first.
     */
    public void showSimpleNotification(Context context, String title, String subTitle, String longText) {

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() & 0xfffffff),
                SplashActivity_.intent(context).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.setColor(this.getAccentColor(context));
        mBuilder.setAutoCancel(true);
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(subTitle);

        // The expanded text is added only when longText has content. Null or empty leaves a plain
        // two-line notification.
        if (!TextUtils.isEmpty(longText)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(longText);
            mBuilder.setStyle(bigTextStyle);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(title.hashCode(), mBuilder.build());
    }

    /**
     * The crown glyph is tinted with the transfer colour, and that colour also sets the disc
     * shade, while the builder accent stays the blue one. Fixed id 15.
     */
    public void showProCongratulations(Context context) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff), SplashActivity_.intent(context).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        int accentColor = this.getTransferColor(context);

        MaterialDrawableBuilder builder = MaterialDrawableBuilder.with(context);
        builder.setIcon(MaterialDrawableBuilder.IconValue.CROWN);
        Drawable drawable = builder.build();

        drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        Bitmap icon = createCircularIcon(context, drawable, accentColor);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.setColor(this.getAccentColor(context));
        mBuilder.setAutoCancel(true);
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(context.getString(R.string.parabens));
        mBuilder.setLargeIcon(icon);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(context.getString(R.string.parabens_usuario_pro));
        mBuilder.setStyle(bigText);
        mBuilder.setContentText(context.getString(R.string.parabens_usuario_pro_not));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(15, mBuilder.build());
    }

    /**
     * Re-posts the registered upload builder under id 13 with a new title, new progress or both.
     * Does nothing until showBackupUploadProgress has registered the builder, and again after
     * cancelNotification(13) removes it.
     */
    public void updateProgressNotification(Context context, String message, int max, Integer progress) {
        NotificationCompat.Builder builder = getActiveBuilder(13);

        if (builder == null) {
            return;
        }

        // A null or empty message keeps the current title. A new title also clears the content
        // text.
        if (!TextUtils.isEmpty(message)) {
            builder.setContentTitle(message);
            builder.setContentText("");
        }

        // A null progress skips the bar and the percentage, so a call can change only the title.
        // The percentage truncates: 37 of 200 is 18.5, shown as 18%. With max 0 the bar is still
        // set, but the percentage text is left as it was.
        if (progress != null) {
            builder.setProgress(max, progress, false);
            if (max > 0) {
                builder.setSubText(((int) (progress / (double) max * 100)) + "%");
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(13, builder.build());
    }

    /**
     * Removes the posted notification and drops its builder. Later updateProgressNotification
     * calls for that id then do nothing, and hasActiveNotification returns false.
     */
    public void cancelNotification(int notificationId) {
        NotificationManagerCompat.from(App.getInstance()).cancel(notificationId);
        this.activeBuilders.remove(notificationId);
    }

    /**
     * Reports whether a builder is registered, not whether the system still shows the
     * notification.
     */
    public boolean hasActiveNotification(int notificationId) {
        return this.activeBuilders.containsKey(notificationId);
    }

    /**
     * Get an ID that can be used to identify the notification on the callback
     */
    public int generateNotificationId() {
        // Hash of a random UUID string. Any int can come out, including zero and negatives, and
        // two calls can rarely return the same value.
        return UUID.randomUUID().toString().hashCode();
    }

    /**
     * Tells the user an import was skipped because it matches a fixed expense, and opens that
     * expense's details. It posts under the hash of the fixed expense's description, as
     * showFixedExpenseValueChanged and showFixedExpenseEffected do, so these three replace each
     * other for the same expense.
     */
    public void showIgnoredFixedExpense(Context context, Despesa despesaFixa, Despesa novaDespesa) {
        final Intent despesaDetalhesIntent = DespesaDetalhesActivity_
                .intentFor(context)
                .fromNotification(true)
                .despesa(despesaFixa)
                .get();

        despesaDetalhesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentDespesaDetalhes = PendingIntent.getActivity(context, requestId, despesaDetalhesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        int accentColor = this.getExpenseColor(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.setColor(accentColor);
        mBuilder.setSound(alertSoundUri);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setLargeIcon(createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500)));
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(context.getString(R.string.importacao_ignorada));
        mBuilder.setContentText("A despesa fixa \"" + StringUtils.ellipsize(despesaFixa.getDescricao(), 15) + "\" equivale a essa notificação.");
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntentDespesaDetalhes);

        notificationManager.notify(despesaFixa.getDescricao().hashCode(), mBuilder.build());
    }


    /**
     * Asks what to do when a fixed expense has a different amount this month. Both actions start
     * DespesaFixaNotificacaoService with the expense and the new amount; the nova_despesa flag
     * tells them apart, false for updating the expense and true for a new one.
     */
    public void showFixedExpenseValueChanged(Context context, Despesa despesaFixa, double newValue) {
        Intent task1 = new Intent(context, DespesaFixaNotificacaoService.class);
        task1.putExtra("despesa", despesaFixa);
        task1.putExtra("novo_valor", newValue);
        task1.putExtra("nova_despesa", false);

        PendingIntent configurarLembreteDespesa = PendingIntent.getService(context,
                (int) (System.currentTimeMillis() & 0xfffffff),
                task1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent task2 = new Intent(context, DespesaFixaNotificacaoService.class);
        task2.putExtra("despesa", despesaFixa);
        task2.putExtra("novo_valor", newValue);
        task2.putExtra("nova_despesa", true);

        // Its own request code: with the first one's, FLAG_UPDATE_CURRENT would give both buttons these extras.
        PendingIntent configurarLembreteReceita = PendingIntent.getService(context,
                (int) (System.currentTimeMillis() & 0xfffffff) + 1,
                task2,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent despesaDetalhesIntent = DespesaDetalhesActivity_
                .intentFor(context)
                .despesa(despesaFixa)
                .fromNotification(true)
                .get();

        despesaDetalhesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentDespesaDetalhes = PendingIntent.getActivity(context, requestId, despesaDetalhesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("Despesa fixa encontrada");
        inboxStyle.addLine("A despesa fixa \"" + despesaFixa.getDescricao() + "\"");
        // The three lines read as one sentence split across the inbox rows, comparing the stored
        // amount with newValue.
        inboxStyle.addLine("possui um valor de " + NumberUtil.formatCurrency(despesaFixa.getValor()) + ", mas este mês");
        inboxStyle.addLine("ela foi de " + NumberUtil.formatCurrency(newValue) + ". O que deseja fazer?");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        int accentColor = this.getExpenseColor(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.setColor(accentColor);
        mBuilder.setSound(this.alertSoundUri);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setLargeIcon(createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500)));
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle("Despesa fixa encontrada");
        mBuilder.setContentText("A despesa fixa \"" + StringUtils.ellipsize(despesaFixa.getDescricao(), 15) + "\" teve alteração de valor este mês.");
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntentDespesaDetalhes);
        mBuilder.addAction(R.drawable.ic_stat_notification_default, "Atualizar despesa", configurarLembreteDespesa);
        mBuilder.addAction(R.drawable.ic_add_white_18dp, "Nova despesa", configurarLembreteReceita);

        notificationManager.notify(despesaFixa.getDescricao().hashCode(), mBuilder.build());
    }

    /**
     * Confirms that a fixed expense was carried out. The details action reuses the same pending
     * intent as the tap.
     */
    public void showFixedExpenseEffected(Context context, Despesa despesaFixa) {
        final Intent despesaDetalhesIntent = DespesaDetalhesActivity_
                .intentFor(context)
                .fromNotification(true)
                .despesa(despesaFixa)
                .get();

        despesaDetalhesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentDespesaDetalhes = PendingIntent.getActivity(context, requestId, despesaDetalhesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(R.string.despesa_fixa_efetivada));
        inboxStyle.addLine("A despesa fixa \"" + despesaFixa.getDescricao() + "\"");
        inboxStyle.addLine("no valor de " + NumberUtil.formatCurrency(despesaFixa.getValor()) + " foi efetivada.");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        int accentColor = this.getExpenseColor(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.setColor(accentColor);
        mBuilder.setSound(this.alertSoundUri);
        mBuilder.setVibrate(this.vibrationPattern);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setLargeIcon(createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500)));
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(context.getString(R.string.despesa_fixa_efetivada));
        mBuilder.setContentText(context.getString(R.string.despesa_fixa_efetivada_mensagem, StringUtils.ellipsize(despesaFixa.getDescricao(), 15), NumberUtil.formatCurrency(despesaFixa.getValor())));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntentDespesaDetalhes);
        mBuilder.addAction(R.drawable.ic_action_details_finance, context.getString(R.string.detalhes), pendingIntentDespesaDetalhes);

        notificationManager.notify(despesaFixa.getDescricao().hashCode(), mBuilder.build());
    }

    /**
     * Builds the alert for an expense imported from an SMS, with delete and edit actions and, for
     * premium users, a card action. Its text allows a missing category, subcategory or account. It
     * posts under the random notificationId, so separate expenses stack instead of replacing each
     * other.
     */
    public void showSmsExpenseNotification(Context context, Despesa gasto) {

        //Used in the notification callback to identify the notification, also, this id is the same for edition
        int notificationId = generateNotificationId();

        boolean showTotals = Prefs.getBoolean("SMS_EXIBIR_TOTAIS", true);

        // Edit passes the expense's origin id rather than the object, along with the sms flag and
        // the notification id.
        Intent intentGasto = new Intent(context, NovaDespesaActivity_.class);
        intentGasto.putExtra("Despesa", gasto.getIdOrigem());
        intentGasto.putExtra("ValidarLogin", true);
        intentGasto.putExtra("sms", true);
        intentGasto.putExtra("notificationId", notificationId);
        intentGasto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intentGasto, PendingIntent.FLAG_UPDATE_CURRENT);

        // Delete goes to ExcluirDespesaService with the notification id and the expense's origin
        // id.
        Intent intent = new Intent(context, ExcluirDespesaService.class);
        intent.putExtra("EXTRA_ID_NOTIFICATION", notificationId);
        intent.putExtra("EXTRA_ID_GASTO", gasto.getIdOrigem());

        requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent deleteIntent = PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent gastoDetalhesIntent = DespesaDetalhesActivity_
                .intentFor(context)
                .despesa(gasto)
                .fromNotification(true)
                .notificationId(notificationId)
                .get();

        gastoDetalhesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentGastoDetalhes = PendingIntent.getActivity(context, requestId, gastoDetalhesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The card action is offered only to premium users, and only when the expense has no card
        // yet. It opens the same activity as edit, with an extra parse_cartao flag.
        PendingIntent pendingIntentGasto = null;
        if (FeaturesAccess.isPremium() && gasto.getCartaoCredito() == null) {
            Intent cartaoIntent = new Intent(context, NovaDespesaActivity_.class);
            cartaoIntent.putExtra("Despesa", gasto.getIdOrigem());
            cartaoIntent.putExtra("ValidarLogin", true);
            cartaoIntent.putExtra("sms", true);
            cartaoIntent.putExtra("notificationId", notificationId);
            cartaoIntent.putExtra("parse_cartao", true);
            cartaoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Adding 1 keeps this request code apart from the edit intent's code taken in the same
            // millisecond. Both target the same activity, so a shared code would let
            // FLAG_UPDATE_CURRENT give one the other's extras.
            pendingIntentGasto = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff) + 1, cartaoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        String category = "";
        if (gasto.getCategoria() != null) {
            category = gasto.getCategoria().getNome();
        }

        String subcategory = "";
        if (gasto.getSubcategoria() != null) {
            subcategory = gasto.getSubcategoria().getNome();
        }

        Icon categoryIcon = null;
        int categoryColor = Color.WHITE;

        if (showTotals) {

            Contas contas = new Contas();

            try {
                // The account is reloaded only when one is set, and it uses the reference date,
                // where the income version uses the due date.
                if (gasto.getConta() != null) {
                    gasto.setConta(contas.findContaByIdAndDate(gasto.getConta().getId(), gasto.getDataReferencia()));
                }
            } catch (Exception ex) {
                Log.e("NotificationManager", ex.getMessage(), ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                contas.dispose();
            }

            CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
            SubcategoriasDespesas subcatDAO = new SubcategoriasDespesas();

            try {

                // Top categories are filtered from the first day of the due month, by the
                // expense's category, and to unpaid entries; the first row supplies icon, colour,
                // name and total. A null category throws inside this try and is only logged,
                // leaving the plain texts.
                FiltroDespesa filtro = new FiltroDespesa();
                filtro.setStartDate(gasto.getDataVencimentoDT().withDayOfMonth(1).toDate());
                filtro.setIdCategoria(gasto.getCategoria().getId());
                filtro.setPaid(false);

                List<CategoriaDespesa> categories = categoriasDespesa.listTopCategorias(filtro);
                if (!categories.isEmpty()) {
                    CategoriaDespesa selectedCatTypeTriple = categories.get(0);
                    categoryIcon = IconHelper.getInstance(context).getIcon(selectedCatTypeTriple.getIconId());
                    categoryColor = selectedCatTypeTriple.getCor();

                    category = selectedCatTypeTriple.getNome();
                    category += " \u2022 " + NumberUtil.formatCurrency(selectedCatTypeTriple.getValorTotal());
                }

                filtro.setMonthFilter(gasto.getCategoria().getId());
                filtro.setCardId(gasto.getSubcategoria().getId());

                // The same filter, with two more fields set from the category and subcategory ids,
                // selects the subcategory row. As for incomes, its icon and colour win unless it
                // is the catch-all one.
                List<SubcategoriaDespesa> data = subcatDAO.listByFiltro(filtro);
                if (!data.isEmpty()) {
                    SubcategoriaDespesa subcategoriaDespesa = data.get(0);
                    if (!subcategoriaDespesa.isCategoriaOutros()) {
                        categoryColor = subcategoriaDespesa.getCor();
                        categoryIcon = IconHelper.getInstance(context).getIcon(subcategoriaDespesa.getIconId());
                    }

                    subcategory = subcategoriaDespesa.getNome();
                    subcategory += " \u2022 " + NumberUtil.formatCurrency(subcategoriaDespesa.getValorTotal());
                }

            } catch (Exception ex) {
                Log.e("NotificationManager", ex.getMessage(), ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                // Both helpers are released in finally, even when a query throws.
                subcatDAO.dispose();
                categoriasDespesa.release();
            }

        } else {

            // Without totals, a catch-all subcategory borrows its category's icon and colour and a
            // normal one uses its own. A missing subcategory leaves no large icon.
            if (gasto.getSubcategoria() != null && gasto.getSubcategoria().isCategoriaOutros()) {
                categoryIcon = IconHelper.getInstance(context).getIcon(gasto.getCategoria().getIconId());
                categoryColor = gasto.getCategoria().getCor();
            } else if (gasto.getSubcategoria() != null) {
                categoryIcon = IconHelper.getInstance(context).getIcon(gasto.getSubcategoria().getIconId());
                categoryColor = gasto.getSubcategoria().getCor();
            }

        }

        String basicTitle;
        if (gasto.isRecorrenciaParcelada()) {
            basicTitle = NumberUtil.formatCurrency(gasto.getValor() * gasto.getNumeroParcelas())
                    + " (" + gasto.getNumeroParcelas()
                    + " X " + NumberUtil.formatCurrency(gasto.getValor()) + ")";
        } else {
            basicTitle = NumberUtil.formatCurrency(gasto.getValor());
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(StringUtils.ellipsize(gasto.getDescricao(), 20) + " \u2022 " +
                basicTitle);

        // With totals, category and subcategory get separate lines with their amounts. Without
        // totals they share one line joined by a slash, which is just " / " when both are missing.
        if (showTotals) {
            inboxStyle.addLine(Html.fromHtml((category)));
            inboxStyle.addLine(Html.fromHtml((subcategory)));
        } else {
            inboxStyle.addLine(Html.fromHtml((category + " / " + subcategory)));
        }

        int accentColor;
        // A card purchase takes the card's colour. In the dark theme, a dark card colour is
        // lightened by 0.3 so it stays visible.
        if (gasto.getCartaoCredito() != null) {
            accentColor = gasto.getCartaoCredito().getCor();
            if (ThemeApplication.isDarkThemeActive() && ColorUtil.isDarkColor(accentColor)) {
                accentColor = ColorUtil.lighten(accentColor, .3f);
            }

            if (showTotals) {
                // Shows the card's open amount plus this expense: 500 open and an 80 expense give
                // 580.
                inboxStyle.addLine(gasto.getCartaoCredito().getNome() + " \u2022 " + NumberUtil.formatCurrency(gasto.getCartaoCredito().getValorEmAberto() + gasto.getValor()));
            } else {
                inboxStyle.addLine(gasto.getCartaoCredito().getNome());
            }
        } else {

            // With neither a card nor an account, no account line is added. In both non-card cases
            // the accent is the expense colour.
            if (gasto.getConta() != null) {
                if (showTotals) {
                    inboxStyle.addLine(gasto.getConta().getDescricao() + " \u2022 " + NumberUtil.formatCurrency(gasto.getConta().getSaldo().getSaldoAtual()));
                } else {
                    inboxStyle.addLine(gasto.getConta().getDescricao());
                }
            }

            accentColor = this.getExpenseColor(context);
        }

        String location = StringUtils.toTitleCase(gasto.getLocal());

        // With a backup mode above 1 and more than one profile, an expense of the current profile
        // shows the profile name as subtext in place of the place name.
        if (ProfileManager.getInstance().getBackupMode() > 1 && ProfileManager.getInstance().getProfileCount() > 1) {
            if (gasto.getProfileId() == ProfileManager.getInstance().getProfileId()) {
                location = ProfileManager.getInstance().getProfile().getName();
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_despesa_watch));
        mBuilder.setColor(accentColor);
        mBuilder.setSound(this.alertSoundUri);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(StringUtils.ellipsize(gasto.getDescricao(), 20) + " \u2022 " + basicTitle);
        mBuilder.setSubText(location);
        // The collapsed line shows the account, or the category text when there is no account.
        mBuilder.setContentText(gasto.getConta() != null ? gasto.getConta().getDescricao() : category);
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setContentIntent(pendingIntentGastoDetalhes);
        mBuilder.addAction(R.drawable.round_delete_white_24, context.getString(R.string.excluir),
                deleteIntent);
        mBuilder.addAction(R.drawable.ic_mode_edit_white_24dp, context.getString(R.string.editar), pendingIntent);

        // Buttons are delete, edit and then the optional card action, three at most.
        if (pendingIntentGasto != null) {
            mBuilder.addAction(R.drawable.ic_credit_card_white_24dp, context.getString(R.string.despesa_cartao), pendingIntentGasto);
        }

        if (categoryIcon != null) {
            //Let's create a circular shaped icon with the category color.
            mBuilder.setLargeIcon(createIconBitmap(context, categoryIcon, categoryColor));
        }

        // Posted under the random id that was also given to the edit, delete and details targets.
        notificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Prompts about a missing Drive backup permission and opens the splash screen. Fixed id 14.
     */
    public void showDriveBackupPermissionNeeded(Context context) {

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() & 0xfffffff),
                SplashActivity_.intent(context).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(R.string.backup_drive));
        inboxStyle.addLine(context.getString(R.string.backup_drive_permissao_necessaria));
        inboxStyle.addLine(context.getString(R.string.solucao_problema_drive));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.setColor(this.getAccentColor(context));
        mBuilder.setSound(this.alertSoundUri);
        mBuilder.setVibrate(this.vibrationPattern);
        mBuilder.setStyle(inboxStyle);

        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(context.getString(R.string.backup_drive));
        mBuilder.setContentText(context.getString(R.string.backup_drive_permissao_necessaria));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(14, mBuilder.build());
    }

    /**
     * Starts the ongoing upload notification on the basic channel and registers its builder under
     * 13, the id that updateProgressNotification and cancelNotification(13) work on. The bar
     * starts indeterminate, at 0%.
     */
    public void showBackupUploadProgress(Context context) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_basic_channel");
        mBuilder.setContentTitle(App.getInstance().getString(R.string.enviando_backup_drive));
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        mBuilder.setTicker("");
        mBuilder.setColor(this.getAccentColor(context));
        // The map keeps this same builder object, so the settings made after this call still carry
        // into later updates.
        putActiveBuilder(13, mBuilder);

        mBuilder.setProgress(100, 0, true);
        mBuilder.setSubText("0%");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(13, mBuilder.build());
    }

    /**
     * Same shape as showCardDueReminder, but for invoices that have just closed. One card lists
     * its amount, remaining limit and the invoice date that new purchases fall into. Several cards
     * list summed open amounts and limits. Id is the hash of the profile name or the fixed 8.
     */
    public void showCardClosingReminder(Context context, List<CartaoCredito> creditCards, Profile profile) {

        String basicTitle;
        Bitmap largeBitmapIcon;
        NotificationCompat.InboxStyle inboxStyle;
        String inboxLine;

        if (creditCards.size() == 1) {
            CartaoCredito cartaoCredito = creditCards.get(0);

            basicTitle = context.getString(R.string.fatura) + " " + context.getString(R.string.fechada) + ": " + cartaoCredito.getNome();
            inboxLine = StringUtils.capitalize(context.getString(R.string.em)) + " " + DateUtils.dayMonthFormat.format(cartaoCredito.getDataFaturaAtual()) + ", " +
                    context.getString(R.string.valor).toLowerCase() + " " + NumberUtil.formatCurrency(cartaoCredito.getValorEmAberto());

            if (cartaoCredito.getCircleImageId() != -1) {
                largeBitmapIcon = UIUtils.toCircleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), cartaoCredito.getCircleImageId()));
            } else {
                largeBitmapIcon = createCircularIcon(App.getInstance(), ContextCompat.getDrawable(App.getInstance(), cartaoCredito.getImageId()), ContextCompat.getColor(App.getInstance(), R.color.grey_500));
            }

            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(Html.fromHtml(inboxLine));

            inboxStyle.addLine(context.getString(R.string.limite_abrev) + " " + NumberUtil.formatCurrency(cartaoCredito.getLimiteDisponivel()));

            // The next invoice date from getProximaFatura is converted with toDate for the shared
            // day-month formatter.
            inboxStyle.addLine(Html.fromHtml(context.getString(R.string.compras_a_partir_de_hoje_fatura_dia_x, DateUtils.dayMonthFormat.format(cartaoCredito.getProximaFatura().toDate()))));
        } else {
            basicTitle = String.format(
                    context.getString(R.string.fechamento_para_x_cartoes),
                    creditCards.size() + ""
            );
            largeBitmapIcon = createCircularIcon(App.getInstance(), ContextCompat.getDrawable(App.getInstance(), R.drawable.ic_logo_mf), ContextCompat.getColor(App.getInstance(), R.color.grey_500));

            double valorPlanejado = 0;
            double limiteRestante = 0;

            // Two cards with 300 and 200 open and limits of 700 and 800 give 500 and 1500.
            for (int i = 0; i < creditCards.size(); i++) {
                valorPlanejado += creditCards.get(i).getValorEmAberto();
                limiteRestante += creditCards.get(i).getLimiteDisponivel();
            }

            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(basicTitle);
            inboxLine = context.getString(R.string.fatura) + ": " + " " + NumberUtil.formatCurrency(valorPlanejado);

            inboxStyle.addLine(inboxLine);

            inboxStyle.addLine(context.getString(R.string.limite_abrev) + "  " + NumberUtil.formatCurrency(limiteRestante));

            inboxStyle.addLine(Html.fromHtml(context.getString(R.string.compras_a_partir_hoje_proxima_fatura)));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() & 0xfffffff),
                SplashActivity_.intent(context).get(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.setColor(this.getAccentColor(context));
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setAutoCancel(true);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setLargeIcon(largeBitmapIcon);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(basicTitle);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContentText(Html.fromHtml(inboxLine));
        mBuilder.setStyle(inboxStyle);
        mBuilder.setSubText(profile != null ? profile.getName() : null);
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        notificationManager.notify((profile != null ? profile.getName().hashCode() : 8), mBuilder.build());
    }

    /**
     * Keeps a permanent, minimum-priority shortcut notification with income, expense and transfer
     * buttons, filled in with the current profile's default account for this month. It uses the
     * App context throughout, so it needs no caller context.
     */
    public void showQuickActionsNotification() {

        Contas contas = new Contas();
        // The helper is disposed right after this single lookup. The account may be null; the
        // income and transfer screens then receive null, and the large icon falls back to the
        // logo.
        Conta contaSelecionada = contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), DateUtils.startOfCurrentMonth());
        contas.dispose();

        final Intent contasIntent = new Intent(App.getInstance(), ConfiguracoesContasActivity.class);
        // Each pending intent here targets a different activity, so equal request codes within one
        // millisecond do not merge them.
        PendingIntent contasPendingIntent = PendingIntent.getActivity(App.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffff),
                contasIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent intentGasto = new Intent(App.getInstance(), NovaDespesaActivity_.class);
        intentGasto.putExtra("NewGasto", "NewGasto");
        intentGasto.putExtra("ValidarLogin", true);
        PendingIntent pendingIntentGasto = PendingIntent.getActivity(App.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffff),
                intentGasto,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent intentReceita = NovaReceitaActivity_.intentBuilder(App.getInstance())
                .conta(contaSelecionada)
                .validarLogin(true)
                .get();
        PendingIntent pendingIntentReceita = PendingIntent.getActivity(App.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffff),
                intentReceita,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent intentTransferencia = NovaTransferenciaActivity_.createIntentBuilder(App.getInstance())
                .conta(contaSelecionada)
                .validarLogin(true)
                .get();

        intentTransferencia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentTransferencia = PendingIntent.getActivity(App.getInstance(), requestId, intentTransferencia, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getInstance());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getInstance(), "mf_basic_channel");
        mBuilder.extend(this.createWearableExtender(App.getInstance(), R.drawable.background_default_watch));
        mBuilder.setColor(this.getAccentColor(App.getInstance()));

        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(UIUtils.getString(R.string.nova_transacao));
        mBuilder.setContentText(UIUtils.getString(R.string.clique_config_recurso));
        mBuilder.setAutoCancel(false);

        mBuilder.setSound(this.alertSoundUri);
        mBuilder.setVibrate(vibrationPattern);

        // Ongoing and not auto-cancelled, so it stays until code cancels it. On API 26 and later
        // the basic channel's low importance keeps it silent despite the sound and vibration set
        // here.
        mBuilder.setOngoing(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        mBuilder.setContentIntent(contasPendingIntent);
        mBuilder.addAction(R.drawable.round_add_circle_white_24, App.getInstance().getString(R.string.receita), pendingIntentReceita);
        mBuilder.addAction(R.drawable.round_remove_circle_white_24, App.getInstance().getString(R.string.despesa), pendingIntentGasto);
        mBuilder.addAction(R.drawable.ic_swap_vertical_circle_white_24dp, App.getInstance().getString(R.string.transferencia), pendingIntentTransferencia);

        if (contaSelecionada != null) {
            mBuilder.setLargeIcon(UIUtils.toCircleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), contaSelecionada.getImagem().getIconRes())));
        } else {
            mBuilder.setLargeIcon(createCircularIcon(App.getInstance(), ContextCompat.getDrawable(App.getInstance(), R.drawable.ic_logo_mf), ContextCompat.getColor(App.getInstance(), R.color.grey_500)));
        }

        // Cancelling id 1 first removes any earlier copy, so the re-post is a new notification
        // instead of an in-place update.
        notificationManager.cancel(1);
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Expense counterpart of showUpcomingIncomeReminder, with the same month filter and profile
     * handling. The fallback id is 2.
     */
    public void showUpcomingExpenseReminder(Context context, List<Despesa> upcomingExpenses, Profile profile) {

        FiltroDespesa filtro = new FiltroDespesa();
        LocalDate firstDay = LocalDate.now().withDayOfMonth(1);
        filtro.setStartDate(firstDay.toDate());

        LocalDate lastDay = DateUtils.lastDayOfMonthDate(filtro.getStartDate());
        filtro.setEndDate(lastDay.toDate());
        filtro.setProfileId(profile != null ? profile.getProfileId() : null);

        Intent intentGastos =
                DespesasActivity_
                        .intentBuilder(context)
                        .fromNotification(true)
                        .filtro(filtro)
                        .get();

        intentGastos.setAction(Intent.ACTION_MAIN);
        intentGastos.addCategory(Intent.CATEGORY_LAUNCHER);

        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intentGastos, PendingIntent.FLAG_UPDATE_CURRENT);

        String basicTitle;
        double totalExpenses = 0;
        for (int i = 0; i < upcomingExpenses.size(); i++) {
            // Adds up getValorPrincipal, where the income version uses getValor.
            totalExpenses += upcomingExpenses.get(i).getValorPrincipal();
        }

        basicTitle = upcomingExpenses.size() + "";
        if (upcomingExpenses.size() == 1) {
            basicTitle += " " + context.getString(R.string.despesa);
        } else {
            basicTitle += " " + context.getString(R.string.despesas);
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(basicTitle);
        inboxStyle.addLine(NumberUtil.formatCurrency(totalExpenses) + " " + UIUtils.getString(R.string.despesas_prox_vencimento_alert_1));
        inboxStyle.addLine(UIUtils.getString(R.string.despesas_prox_vencimento_alert_2));

        int accentColor = this.getAccentColor(context);
        Bitmap largeBitmapIcon = null;

        if (profile != null) {
            accentColor = profile.getColor();

            Icon categoryIcon = IconHelper.getInstance(context).getIcon(profile.getIconId());

            //Let's create a circular shaped icon with the profile color.
            largeBitmapIcon = createIconBitmap(context, categoryIcon, profile.getColor());
        } else {
            largeBitmapIcon = createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500));
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_reminders_channel");
        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setLargeIcon(largeBitmapIcon);
        mBuilder.setColor(accentColor);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setAutoCancel(true);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        mBuilder.setContentTitle(basicTitle);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setStyle(inboxStyle);
        mBuilder.setSubText((profile != null ? profile.getName() : null));
        mBuilder.setContentText(NumberUtil.formatCurrency(totalExpenses) + " " + UIUtils.getString(R.string.despesas_prox_vencimento_alert_1) +
                " " + UIUtils.getString(R.string.despesas_prox_vencimento_alert_2));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getInstance());
        notificationManager.notify((profile != null ? profile.getName().hashCode() : 2), mBuilder.build());
    }

    /**
     * For a transaction with no parsed expense or income, so the given title, amount, account id
     * and text are used as they are.
     */
    public void showTransactionNotification(Context context, String transferTitle, double totalValor, Long idConta, String longDebug) {
        this.showTransactionNotificationDetailed(context, transferTitle, totalValor, idConta, longDebug, null, null);
    }

    /**
     * Offers an unclassified imported amount as an income, an expense or a transfer. Each button
     * opens the matching form filled in with description, amount, account, notes and date. A
     * non-null expense wins over an income, and whichever is present overrides the passed title,
     * amount, account id and notes.
     */
    public void showTransactionNotificationDetailed(Context context, String transferTitle, double totalValue, Long idConta, String longDebug, Despesa gasto, Receita receita) {
        TransacaoPrincipal principal = null;
        if (gasto != null) {
            principal = gasto;
        } else if (receita != null) {
            principal = receita;
        }

        String title;
        double totalValor;
        String obs;

        if (principal != null) {
            title = principal.getDescricao();
            totalValor = principal.getValor();
            idConta = principal.getIdConta();
            obs = principal.getObs();
        } else {
            title = transferTitle;
            // An empty title falls back to the generic new transaction string.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.nova_transacao);
            }

            totalValor = totalValue;
            obs = longDebug;
        }

        int notificationId = generateNotificationId();

        Conta targetConta = null;
        // The account is loaded for the first day of the current month, not for the transaction
        // date. A null id leaves the forms without an account.
        if (idConta != null) {
            Contas contas = new Contas();
            targetConta = contas.findContaByIdAndDate(idConta,
                    LocalDate.now().withDayOfMonth(1).toDate());
            contas.dispose();
        }

        // The date comes from the expense, else from the income, else it is null.
        Intent intentTransferencia = NovaTransferenciaActivity_.createIntentBuilder(context)
                .descricao(title)
                .valor(totalValor)
                .conta(targetConta)
                .obs(obs)
                .notificationId(notificationId)
                .date(gasto != null ? gasto.getDataVencimentoDT() : receita != null ? receita.getDataVencimentoDT() : null)
                .validarLogin(true)
                .get();

        intentTransferencia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntentTransferencia = PendingIntent.getActivity(context, requestId, intentTransferencia, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentReceita = NovaReceitaActivity_.intentBuilder(App.getInstance())
                .descricao(title)
                .valor(totalValor)
                .conta(targetConta)
                .obs(obs)
                .sms(true)
                .data(gasto != null ? gasto.getDataVencimentoDT() : receita != null ? receita.getDataVencimentoDT() : null)
                .notificationId(notificationId)
                .validarLogin(true)
                .get();

        PendingIntent pendingIntentReceita = PendingIntent.getActivity(App.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffff),
                intentReceita,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent intentGasto = new Intent(App.getInstance(), NovaDespesaActivity_.class);
        intentGasto.putExtra("NewGasto", "NewGasto");
        intentGasto.putExtra("valor", totalValor);
        intentGasto.putExtra("DataNew", gasto != null ? gasto.getDataVencimentoDT() : receita != null ? receita.getDataVencimentoDT() : null);
        intentGasto.putExtra("obs", obs);
        intentGasto.putExtra("descricao", title);
        intentGasto.putExtra("notificationId", notificationId);
        intentGasto.putExtra("sms", true);
        intentGasto.putExtra("ValidarLogin", true);
        // The parsed expense itself, possibly null, is passed to the expense form under
        // duplicar_despesa_notificacao.
        intentGasto.putExtra("duplicar_despesa_notificacao", gasto);

        if (targetConta != null) {
            intentGasto.putExtra("ContaDescontar", targetConta);
        }

        // Transfer, income and expense intents target three different activities, so sharing a
        // request code within one millisecond does not merge them.
        PendingIntent pendingIntentGasto = PendingIntent.getActivity(App.getInstance(),
                (int) (System.currentTimeMillis() & 0xfffffff),
                intentGasto,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getInstance());

        int accentColor = this.getAccentColor(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "mf_alerts_channel");

        mBuilder.extend(this.createWearableExtender(context, R.drawable.background_default_watch));
        mBuilder.setColor(accentColor);
        mBuilder.setLargeIcon(createCircularIcon(context, ContextCompat.getDrawable(context, R.drawable.ic_logo_mf), ContextCompat.getColor(context, R.color.grey_500)));
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(this.alertSoundUri);
        mBuilder.setVibrate(vibrationPattern);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        mBuilder.setSmallIcon(R.drawable.ic_stat_notification_default);
        // The title joins the new transaction string, a connecting word and the amount formatted
        // as currency.
        mBuilder.setContentTitle(UIUtils.getString(R.string.nova_transacao) + " " + UIUtils.getString(R.string.de2) + " " + NumberUtil.formatCurrency(totalValor));
        mBuilder.addAction(R.drawable.round_add_circle_white_24, context.getString(R.string.receita), pendingIntentReceita);
        mBuilder.addAction(R.drawable.round_remove_circle_white_24, context.getString(R.string.despesa), pendingIntentGasto);
        mBuilder.addAction(R.drawable.ic_swap_vertical_circle_white_24dp, context.getString(R.string.transferencia), pendingIntentTransferencia);
        mBuilder.setSubText(targetConta != null ? targetConta.getDescricao() : null);
        mBuilder.setContentText(context.getString(R.string.como_voce_deseja_importar));

        // A random id lets several pending imports stack. The same id is carried in each of the
        // three forms' intents.
        notificationManager.notify(notificationId, mBuilder.build());
    }

    public void notifyExpense(Context context, Despesa despesa) {
        // Delegates to showSmsExpenseNotification.
        showSmsExpenseNotification(context, despesa);
    }

    public void notifyIncome(Context context, Receita receita) {
        // Delegates to showIncomeNotification.
        showIncomeNotification(context, receita);
    }

    public boolean isActive(int notificationId) {
        // Same answer as hasActiveNotification: true only for ids registered through
        // putActiveBuilder and not yet cancelled.
        return hasActiveNotification(notificationId);
    }
}
