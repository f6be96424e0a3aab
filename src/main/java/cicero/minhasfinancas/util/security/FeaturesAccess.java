/*
 * Decides whether the paid features are unlocked, using flags stored with Prefs. Purchase records
 * and licence validation each write their own flag, and isProEnabled unlocks when either is true.
 * Almost every feature check delegates to it, and two also allow limited use through
 * LimitedFeaturesManager. The trial count only reports the days left since the saved login date.
 */
package cicero.minhasfinancas.util.security;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.entity.Preferencia;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Acesso aos recursos da versão completa.
 *
 * O acesso PRO vem de duas fontes: a compra do produto "acess_pro" na loja (gravada por
 * {@link #setUserPro(boolean)}) e uma licença validada por {@link ValidateLicencePro} (gravada por
 * {@link #setPieChartEnabled(boolean)}). Sem compra e sem licença válida, todos os recursos
 * bloqueados continuam bloqueados.
 *
 * O período de testes conta "HOUR_NOTIFICATION_REVENUES" dias (15 por padrão) a partir da data de
 * login salva nas preferências; ele só alimenta os avisos de dias restantes e não libera recursos.
 */
public final class FeaturesAccess {

    /**
     * Changing any of these strings makes previously stored values unreadable, since Prefs looks
     * them up by name.
     */
    private static final String KEY_USER_PRO = "FA_USER_PRO";
    private static final String KEY_LICENCA_PRO = "FA_PIE_CHART_ENABLED";
    private static final String KEY_RATING = "FA_RATING_SUPPORTED";
    private static final String KEY_LICENCA_VALIDADA = "FA_LICENCE_VALIDATED";
    private static final String KEY_LICENCA_VINCULADA = "FA_LICENSE_LINKED";
    private static final String KEY_LICENCA_SINCRONIZADA = "FA_LICENCE_SYNCED";

    /**
     * Used when no "HOUR_NOTIFICATION_REVENUES" value is stored.
     */
    private static final int DIAS_TESTE_PADRAO = 15;

    private FeaturesAccess() {
    }

    // ------------------------------------------------------------------------------------------
    // Fontes do acesso PRO
    // ------------------------------------------------------------------------------------------

    /** Compra da versão completa. */
    public static void setUserPro(boolean pro) {
        // Writing false removes only purchase-based access; the licence flag is kept separately.
        Prefs.putBoolean(KEY_USER_PRO, pro);
    }

    /**
     * Defaults to false when nothing was ever stored.
     */
    public static boolean isUserPro() {
        return Prefs.getBoolean(KEY_USER_PRO, false);
    }

    /**
     * Alias of isUserPro; isPro, isPremium, hasPremiumAccess and hasAnyFeature below are likewise
     * aliases of isProEnabled.
     */
    public static boolean isProUser() {
        return isUserPro();
    }

    /** Licença PRO validada (concedida ou revogada pela validação da licença). */
    public static void setPieChartEnabled(boolean enabled) {
        // Stored under KEY_LICENCA_PRO, the second source read by isProEnabled.
        Prefs.putBoolean(KEY_LICENCA_PRO, enabled);
    }

    public static void setRatingSupported(boolean supported) {
        Prefs.putBoolean(KEY_RATING, supported);
    }

    public static void setLicenceValidated(boolean validated) {
        Prefs.putBoolean(KEY_LICENCA_VALIDADA, validated);
    }

    public static boolean isLicenceValidated() {
        return Prefs.getBoolean(KEY_LICENCA_VALIDADA, false);
    }

    public static void setLicenseLinked(boolean linked) {
        Prefs.putBoolean(KEY_LICENCA_VINCULADA, linked);
    }

    public static void setLicenceSynced(boolean synced) {
        Prefs.putBoolean(KEY_LICENCA_SINCRONIZADA, synced);
    }

    /** Versão completa: comprada ou com licença válida. */
    public static boolean isProEnabled() {
        // Either flag is enough. Both default to false, so a fresh install has no PRO access.
        return isUserPro() || Prefs.getBoolean(KEY_LICENCA_PRO, false);
    }

    public static boolean isPro() {
        return isProEnabled();
    }

    public static boolean isPremium() {
        return isProEnabled();
    }

    public static boolean hasPremiumAccess() {
        return isProEnabled();
    }

    public static boolean hasAnyFeature() {
        return isProEnabled();
    }

    // ------------------------------------------------------------------------------------------
    // Período de testes
    // ------------------------------------------------------------------------------------------

    /** Dias que restam do período de testes (0 quando ele já terminou; -1 quando nenhum teste começou). */
    public static int getNotificationDaysLeft() {
        App app = App.getInstance();
        Preferencia preferencia = app != null ? app.getPreferencia() : null;
        DateTime inicio = preferencia != null ? preferencia.getDateTimeLogin() : null;
        // No saved login date means no trial has started.
        if (inicio == null) {
            return -1;
        }
        DateTime agora = DateTime.now();
        // Uma data do aparelho anterior ao início não prolonga o teste
        if (agora.isBefore(inicio)) {
            return 0;
        }
        // Read on every call, so a changed preference takes effect immediately.
        int duracao = Prefs.getInt("HOUR_NOTIFICATION_REVENUES", DIAS_TESTE_PADRAO);
        // Counts whole calendar days between the two start-of-day times, so the hour is ignored.
        // With a duration of 15 and a login three days ago this gives 15 - 3 = 12, and from day 15
        // on max keeps it at 0.
        int passados = Days.daysBetween(inicio.withTimeAtStartOfDay(), agora.withTimeAtStartOfDay()).getDays();
        return Math.max(0, duracao - passados);
    }

    public static int getTrialDaysLeft() {
        return getNotificationDaysLeft();
    }

    public static boolean hasNotificationAccess() {
        // True only while at least one day remains; -1 and 0 both give false.
        return getNotificationDaysLeft() > 0;
    }

    public static boolean isTrialPeriod() {
        return hasNotificationAccess();
    }

    // ------------------------------------------------------------------------------------------
    // Recursos
    // ------------------------------------------------------------------------------------------

    /** Ferramentas, relatório, exportações, calendário, sonhos não realizados. */
    public static boolean hasSavingsAccess() {
        // Like the other feature checks below, this follows only isProEnabled and not the trial.
        return isProEnabled();
    }

    /** Orçamentos, modo viagem, importação de notificações, alerta de backup. */
    public static boolean hasLocalStateAccess() {
        return isProEnabled();
    }

    /** Gráfico anual e gráficos por categoria. */
    public static boolean hasBugHandlerAccess() {
        return isProEnabled();
    }

    /** Orçamentos no saldo previsto. */
    public static boolean hasBudgetsAccess() {
        return isProEnabled();
    }

    /** Seção de sonhos em nova receita. */
    public static boolean hasSonhos() {
        return isProEnabled();
    }

    /** Sonhos: depósitos e edição dos valores; mais de um cartão de crédito. */
    public static boolean hasFullAccess() {
        return isProEnabled();
    }

    /** Nova conta: sem a versão completa, até o limite de contas. */
    public static boolean hasBasicAccess() {
        // The limit check runs only when PRO is off, because of short-circuit evaluation.
        return isProEnabled() || !LimitedFeaturesManager.getInstance().hasReachedAccountLimit();
    }

    /** Novo cartão: sem a versão completa, só um cartão de crédito. */
    public static boolean hasAdvancedAccess() {
        // Likewise, hasCreditCards is consulted only when PRO is off, and any existing card blocks
        // a new one.
        return isProEnabled() || !LimitedFeaturesManager.getInstance().hasCreditCards();
    }

    public static boolean canExportExtratoConta() {
        return isProEnabled();
    }

    public static boolean canExportExtratoCartao() {
        return isProEnabled();
    }

    /**
     * Grava a compra da versão completa: um "acess_pro" no estado comprado libera o acesso PRO.
     * Compras pendentes ou de outros produtos não liberam nada.
     */
    public static void recordPurchases(java.util.List<com.android.billingclient.api.Purchase> purchases) {
        // A null list changes nothing.
        if (purchases == null) return;
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            // Only purchases in the PURCHASED state that include the ACESS_PRO SKU count. This
            // method only ever sets the flag to true, so it never revokes access, and repeated
            // matches just rewrite true.
            if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED
                    && cicero.minhasfinancas.billing.SkuProducts.containsSku(purchase.getSkus(), cicero.minhasfinancas.billing.SkuProducts.ACESS_PRO)) {
                setUserPro(true);
            }
        }
    }
}
