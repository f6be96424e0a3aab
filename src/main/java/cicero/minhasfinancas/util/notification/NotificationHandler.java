/*
 * Turns notifications from banking and messaging apps into recorded expenses or transaction
 * prompts. onNotificationPosted reads the notification extras and picks one text as the key. It
 * skips keys handled within the last 45 seconds and hands the key to processNotification, which
 * branches on the package name and reads the amount and merchant from each app's wording. A branch
 * either acknowledges the text, posts an account transaction notification through
 * notifyTransaction, or goes through registerTransactionFromText, registerCardTransaction and
 * registerCardExpense, which find a card or account, check fixed expenses and save. The
 * recentTimes map and the static smsPackage are the state shared between calls, and every
 * notification shown from this class goes through the App handler.
 */
package cicero.minhasfinancas.util.notification;

import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.system.SmsTransaction;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.sms.SmsHandler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Seconds;

/**
 * The duplicate-suppression state is per instance. Both entry points that read and write it,
 * onNotificationPosted and processNotification, are synchronized on the instance.
 * processNotification is called from inside onNotificationPosted while the monitor is held, which
 * works because Java monitors are reentrant.
 */
public final class NotificationHandler {
    /**
     * Package name of the SMS app that counts as a messaging app, in addition to the fixed list in
     * isMessagingApp. It is static, so every instance shares it. It is assigned only inside
     * onNotificationPosted: first from the USE_SMS_PACKAGE and SMS_PACKAGE preferences, and
     * otherwise from the system default while it is still empty.
     */
    private static String smsPackage = "";
    /**
     * Maps the hashCode of a handled notification key to the epoch milliseconds when it was last
     * handled. Because keys are hashed, two different texts with the same hash share one entry.
     * onNotificationPosted adds an entry only after processNotification succeeds. Entries are
     * never dropped by age; they are only overwritten or removed by clearRecentTimes.
     */
    private final HashMap<Integer, Long> recentTimes = new HashMap<>();

    /**
     * Checks whether an incoming amount matches a fixed expense of the current month. If so, it
     * shows a fixed-expense notification instead of letting the caller save a new expense. Returns
     * true when a matching expense was found, and false when the feature preference is off or
     * nothing matched. The description, account, note, category and card arguments are used only
     * to build the comparison expense shown in the ignored case.
     */
    private boolean updateFixedExpense(String descricao, double amount, Long contaId, String observacao, String category, CartaoCredito cartao) {
        if (Prefs.getBoolean("EFETIVAR_DESPESAS_FIXAS_SMS_NOTIFICACAO", true)) {
            // The search starts on the first day of the current month. On the 17th, for example,
            // LocalDate.now().withDayOfMonth(1) gives the 1st of that same month, so expenses from
            // earlier months are not candidates.
            Despesa despesa = DespesaUtilities.findExpenseByValue(amount, LocalDate.now().withDayOfMonth(1), null);
            if (despesa != null) {
                // An already-effected fixed expense is reported as ignored only when
                // IGNORAR_DESPESAS_FIXAS_SMS_NOTIFICACAO is on. Otherwise an effected expense
                // still takes the else branch and gets the value-changed or effected notification.
                if (despesa.isEfetivada() && Prefs.getBoolean("IGNORAR_DESPESAS_FIXAS_SMS_NOTIFICACAO", false)) {
                    Despesa novaDespesa = DespesaUtilities.buildExpense(descricao, amount, contaId, observacao, category, cartao, true);
                    runOnMainThread(() -> NotificationManager.getInstance().showIgnoredFixedExpense(App.getInstance(), despesa, novaDespesa));
                    return true;
                } else {
                    // The choice between the two notifications is made on the handler by exact
                    // double comparison. If the stored value is 100.0 and the incoming amount is
                    // 100.5, the value-changed notification is shown with 100.5; equal values show
                    // the effected notification. Both paths return true before the posted work
                    // runs.
                    runOnMainThread(() -> {
                        if (despesa.getValor() != amount) {
                            NotificationManager.getInstance().showFixedExpenseValueChanged(App.getInstance(), despesa, amount);
                        } else {
                            NotificationManager.getInstance().showFixedExpenseEffected(App.getInstance(), despesa);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a currency marker, keeps only the digits after it and divides by 100, so two decimal
     * places are assumed. Markers are tried in this order: reais with a space, reais, dollar with
     * a space, dollar, the euro sign, then the word euros; the first hit wins. For "Compra de R$
     * 12,34", the text after "R$ " is "12,34", the digits are "1234" and the result is 12.34.
     * Returns 0.0 when no marker is present. A marker followed by no digits makes parseDouble
     * throw NumberFormatException to the caller.
     */
    public static double parseAmount(String notTitle) {
        double amount;
        // "R$ " is tested before "R$" so that the +3 offset skips the space. Either way the
        // non-digit filter removes a leftover space, so the order only changes which substring is
        // taken, not the digits.
        if(notTitle.contains("R$ ")) {
            amount = Double.parseDouble(notTitle.substring(notTitle.indexOf("R$ ") + 3).replaceAll("[^0-9]", ""));
        } else if(notTitle.contains("R$")) {
            amount = Double.parseDouble(notTitle.substring(notTitle.indexOf("R$") + 2).replaceAll("[^0-9]", ""));
        } else if(notTitle.contains("$ ")) {
            amount = Double.parseDouble(notTitle.substring(notTitle.indexOf("$ ") + 2).replaceAll("[^0-9]", ""));
        }  else if(notTitle.contains("$")) {
            amount = Double.parseDouble(notTitle.substring(notTitle.indexOf("$") + 1).replaceAll("[^0-9]", ""));
        } else if(notTitle.contains("€")) {
            // With the euro sign, the amount comes before the symbol. The text before the first
            // sign is cut three characters after its last "de". For "Pago de 5,00 € en tienda",
            // the prefix is "Pago de 5,00 ", the cut gives "5,00 ", the digits are "500" and the
            // result is 5.0. If there is no "de", lastIndexOf returns -1 and the cut starts at
            // index 2.
            String text = notTitle.substring(0, notTitle.indexOf('€'));
            amount = Double.parseDouble(text.substring(text.lastIndexOf("de") + 3).replaceAll("[^0-9]", ""));
        } else if(notTitle.toLowerCase().contains("euros")) {
            // Uses only the six characters just before the first "euros" in the lowercased text.
            // In "pagado 12,50 euros", the word starts at index 13, so substring(7, 13) is "12,50
            // ", giving 1250 and then 12.5. Fewer than six characters before the word makes
            // substring throw StringIndexOutOfBoundsException.
            String text = notTitle.toLowerCase();
            amount = Double.parseDouble(text.substring(text.indexOf("euros") - 6, text.indexOf("euros")).replaceAll("[^0-9]", ""));
        } else {
            return 0.0;
        }

        // Every branch yields a whole number of cents, and this division puts the decimal point
        // back. An amount written without decimals, such as "R$ 50", becomes 0.5.
        return amount / 100;
    }

    /**
     * Returns the trimmed text before the first currency marker, trying "R$", then "$", then the
     * euro sign. For "Padaria Central R$ 10,00" it returns "Padaria Central". Returns an empty
     * string when no marker is found. It is paired with parseAmount in the branches whose wording
     * the SMS handler does not parse.
     */
    public static String extractMerchant(String notification) {
        if(notification.contains("R$")) {
            return notification.substring(0, notification.indexOf("R$")).trim();
        } else if(notification.contains("$")) {
            return notification.substring(0, notification.indexOf("$")).trim();
        } else if(notification.contains("€")) {
            return notification.substring(0, notification.indexOf("€")).trim();
        }

        return "";
    }

    /**
     * Finds the current profile's account id from an image id that each branch passes in. This
     * lookup is the only link between a package and one of the user's accounts. Any exception is
     * recorded to Crashlytics and becomes null. Callers then carry on and show or save the
     * transaction without an account instead of failing.
     */
    private Long getContaId(Contas contas, int idContaPadrao) {
        Long contaId;
        try {
            contaId = contas.findContaIdByImage(ProfileManager.getInstance().getProfileId(), idContaPadrao);
        } catch (Exception e) {
            contaId = null;
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return contaId;
    }

    /**
     * A key counts as not recent when it has no entry or its entry is more than 45 whole seconds
     * old. For a key stored at 10:00:00, a repeat at 10:00:30 is rejected and one at 10:00:45 is
     * still rejected, because the test is strictly greater. One at 10:00:46 is accepted.
     * secondsBetween truncates, so 45.9 seconds still counts as 45.
     */
    private boolean isNotRecentlyProcessed(String key) {
        Long recentTime = recentTimes.get(key.hashCode());

        return recentTime == null || Seconds.secondsBetween(new DateTime(recentTime), DateTime.now()).getSeconds() > 45;
    }

    /**
     * Matches the package against the configured SMS package and a fixed list of messaging apps.
     * The result decides two things. In onNotificationPosted, the main notification text becomes
     * the key. In processNotification, the text goes to the SMS parser instead of the per-package
     * switch.
     */
    public static boolean isMessagingApp(String packageName) {
        return StringUtils.equalsAny(packageName, smsPackage, "com.samsung.android.messaging", "com.google.android.apps.messaging",
                "com.messaging.textrasms.manager", "com.facebook.orca", "com.facebook.mlite", "com.jb.gosms", "com.imo.android.imoim");
    }

    /**
     * Gate for onNotificationPosted: a notification from a package in neither this list nor the
     * messaging list is dropped before its extras are read. A new case added to the switch in
     * processNotification also needs its package here, or notifications from it never reach that
     * switch through onNotificationPosted.
     */
    public static boolean isBankingApp(String packageName) {
        return StringUtils.equalsAny(packageName, "com.nu.production","br.com.digio",
                "br.com.neon","br.com.santander.way","br.com.portoseguro.cartoes","br.com.portoseguro.experienciacliente.mundoporto",
                "com.trigg.triggcc","br.com.intermedium","br.com.bb.android","com.m4u.cieloverde",
                "br.com.beblue","com.bradesco","br.com.bradesco.next","com.google.android.apps.walletnfcrel","com.samsung.android.spay",
                "com.samsung.android.geargplugin",
                "com.santander.app","tivit.com.cabal.sicoob.cp","br.com.sicoobnet",
                "com.bs2.mobilebanking.hub.conta.digital","br.com.bancopan.cartoes","br.coop.cecred.cecredcartoes",
                "br.com.original.bank","com.c6bank.app","com.credicard.app",
                "br.com.sicredimobi.smart","br.com.sicredi.woop.prod","br.com.sicredi.app", "br.com.meupag","de.number26.android",
                "br.com.agipag.app", "www.ingdirect.nativeframe", "com.picpay","com.picpay.business",
                "br.com.banesecard.android", "goova.sofisa.client.v2",
                "com.bankia.wallet", "br.com.meliuz", "ws.hanzo.Vrrh", "com.superdigital", "br.com.modalmais", "net.nutricard",
                "com.itau","com.itau.pers",
                "br.com.cora.bank", "br.com.uol.ps.myaccount", "br.com.gabba.Caixa", "com.btg.pactual.banking", "br.com.xp.carteira",
                "br.com.flashapp", "com.mercadopago.wallet", "com.taxis99");
    }

    /**
     * Every notification this class shows is posted to the handler held by App rather than shown
     * directly. The posted lambdas read preferences and singletons when the handler runs them, not
     * when they are posted.
     */
    private void runOnMainThread(Runnable action) {
        App.getInstance().getHandler().post(action);
    }

    /**
     * Posts a generic transaction notification with a description, value and optional account id.
     * The raw text is attached only when SALVAR_TEXT_SMS_NOT_OBS is on; otherwise null is passed.
     * The preference is read when the lambda runs. The branches that call this either return true
     * right after it or break with updated still true.
     */
    private void notifyTransaction(String descricao, double valor, Long contaId, String text) {
        runOnMainThread(() -> NotificationManager.getInstance().showTransactionNotification(App.getInstance(), descricao, valor, contaId,
                !Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? null : text));
    }

    /**
     * Same notification with a null account, used by branches that do not look up an account.
     */
    private void notifyTransactionWithoutAccount(String descricao, double valor, String text) {
        notifyTransaction(descricao, valor, null, text);
    }

    /**
     * Empties the duplicate-suppression map, so any key can be processed again at once.
     */
    public void clearRecentTimes() {
        recentTimes.clear();
    }

    /**
     * Entry point for a posted status-bar notification. Returns true only when processNotification
     * reports the text as handled. Returns false when the package is not recognized, when the key
     * was handled within the last 45 seconds, or when any step throws. The first try block
     * refreshes smsPackage before isMessagingApp is consulted, so a changed preference applies
     * from the next notification.
     */
    @RequiresApi
    public synchronized boolean onNotificationPosted(StatusBarNotification sbn) {
        // The configured package replaces smsPackage only when USE_SMS_PACKAGE is on and
        // SMS_PACKAGE is non-empty. Once set, smsPackage keeps its value: turning the preference
        // off later leaves the last value in place, and the system default is not queried again.
        try {
            if (Prefs.getBoolean("USE_SMS_PACKAGE", false) && !TextUtils.isEmpty(Prefs.getString("SMS_PACKAGE", ""))) {
                smsPackage = Prefs.getString("SMS_PACKAGE", "");
            }

            // Falls back to the system default SMS app only while smsPackage is still empty. If
            // that also comes back empty, the gap is reported to Crashlytics, but processing
            // continues with the fixed lists.
            if (TextUtils.isEmpty(smsPackage)) {
                smsPackage = SmsHandler.getDefaultSmsPackage(App.getInstance());
            }

            if (TextUtils.isEmpty(smsPackage)) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("O pacote padrão de SMS não foi definido."));
            }
        } catch (Exception ex) {
            // A failure while reading the SMS package is recorded and processing goes on. The
            // method gives up with false only if recording that failure throws as well.
            try {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);

                return false;
            }
        }

        // Everything from here on is inside a catch-all. Malformed extras or parsing errors are
        // recorded to Crashlytics and end in false instead of reaching the caller.
        try {
            String packageName = sbn.getPackageName();
            boolean isMessagingApp = isMessagingApp(packageName);

            if(isBankingApp(packageName) || isMessagingApp) {
                // Each of the four extras is read with getCharSequence and becomes an empty string
                // when absent. This lets the key selection below call contains and isEmpty without
                // null checks.
                Bundle extras = sbn.getNotification().extras;
                String notificationText, subText, bigText, notTitle;

                if (extras.getCharSequence("android.text") == null) {
                    notificationText = "";
                } else {
                    notificationText = extras.getCharSequence("android.text").toString();
                }

                if (extras.getCharSequence("android.subText") == null) {
                    subText = "";
                } else {
                    subText = extras.getCharSequence("android.subText").toString();
                }

                if (extras.getCharSequence("android.bigText") == null) {
                    bigText = "";
                } else {
                    bigText = extras.getCharSequence("android.bigText").toString();
                }

                if (extras.getCharSequence("android.title") == null) {
                    notTitle = "";
                } else {
                    notTitle = extras.getCharSequence("android.title").toString();
                }

                String key;

                // Chooses which extra is the text to parse. The main text is used when it contains
                // a dollar sign, when the package is a messaging app, or for one banking package
                // that is always keyed on its main text. Otherwise, a non-empty subText without a
                // dollar sign means the details are in bigText; in every other case subText is
                // used. For example, main text "Nova compra" with subText "R$ 10,00 em Loja" picks
                // subText. Main text "Compra aprovada", subText "Conta" and bigText "R$ 10,00 em
                // Loja" picks bigText.
                if (!(notificationText.contains("$") || isMessagingApp || packageName.equals("br.com.intermedium"))) {
                    if (!TextUtils.isEmpty(subText) && !subText.contains("$")) {
                        key = bigText;
                    } else {
                        key = subText;
                    }
                } else {
                    key = notificationText;
                }

                // The key both decides duplication and is the text handed to the parser; the title
                // is passed separately for branches that read it. An empty key passes this check
                // but is rejected at the start of processNotification.
                if (isNotRecentlyProcessed(key)) {
                    boolean updated = processNotification(packageName, key, notTitle);

                    // Only successful results are stamped. A notification that failed or was not
                    // recognized is processed again if it is posted again. A handled one is
                    // suppressed for 45 seconds from this moment.
                    if (updated) {
                        recentTimes.put(key.hashCode(), DateTime.now().getMillis());
                    }

                    return updated;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * Runs the same per-package parsing on text that did not come from a status-bar notification,
     * with an empty title. Branches that read the title therefore take their no-title path; for
     * example, an empty title counts as credit in the first purchase branch. It skips the
     * key-based duplicate check and the recentTimes stamping done by onNotificationPosted.
     */
    public boolean processMessage(String packageName, String text) {
        return processNotification(packageName, text, "");
    }

    /**
     * Sends one notification text to the parsing rules for its package and returns whether it
     * counts as handled. Returns false when the text is empty, local-state access is missing,
     * CHK_IMPORTAR_NOTIFICACOES is off, or an exception escapes a branch. Branches that only show
     * a transaction prompt end with true. The others leave the result of their registration call
     * in updated. The Contas instance opened below serves the account lookups and is disposed in
     * finally on every path after it is created, early returns included.
     */
    public synchronized boolean processNotification(String packageName, String text, String notTitle) {
        String logText = text;
        Contas contas = null;

        try {
            if (TextUtils.isEmpty(text) || !FeaturesAccess.hasLocalStateAccess() || !Prefs.getBoolean("CHK_IMPORTAR_NOTIFICACOES", true)) {
                return false;
            }

            // Consults the same map with the package name itself as the key. It blocks only when a
            // hash equal to that package name's hash was stamped within the last 45 seconds.
            if (!isNotRecentlyProcessed(packageName)) {
                return false;
            }

            // Handled notifications count as processed unless a registration reports otherwise
            boolean updated = true;

            // The database update runs before any data-access object is created in this method. If
            // it throws, contas is still null and the catch below returns false.
            DatabaseUpdater.updateDatabaseIfNeeded();
            contas = new Contas();

            SmsHandler smsHandler = new SmsHandler();

            // Package and text are logged to Crashlytics before parsing, so an exception recorded
            // later carries the input that caused it.
            FirebaseCrashlytics.getInstance().log("Package: " + packageName);
            FirebaseCrashlytics.getInstance().log("Processando: " + text);

            if (isMessagingApp(packageName)) {
                // A deposit message with this exact prefix is handled here instead of by the SMS
                // parser. Every digit in the whole text is joined and divided by 100, so the text
                // must hold no digits besides the amount. A prefix followed by "R$ 150,00" gives
                // the digits "15000" and the value 150.0.
                if (text.startsWith("BB: deposito em conta")) {
                    Long contaId = getContaId(contas, 5);
                    double valor = Double.parseDouble(text.replaceAll("[^0-9]", "")) / 100;

                    notifyTransaction("Depósito BB", valor, contaId, text);
                } else {
                    // Any other messaging text goes to the shared SMS parser. The notification
                    // counts as handled only when the parser returns a non-null result.
                    updated = smsHandler.processSmsMessage(text, true) != null;
                }
            } else {
                switch (packageName) {
                    case "com.nu.production": {
                        // Refusals, received payments, purchase-in-progress alerts and reversals
                        // are acknowledged with true but nothing is recorded. This means
                        // onNotificationPosted stamps them and does not process them again for 45
                        // seconds.
                        if(text.contains("Recebemos seu pagamento") || text.contains("NEGADA") || text.contains("negada") ||
                                text.contains("Você está fazendo uma compra") || text.contains("foi estornada")) {
                            return true;
                        } else if(text.contains("Recebemos sua transferência") || text.contains("Você recebeu uma transferência")) {
                            // For incoming transfers, the amount runs from the first "R$" to the
                            // next " de ", when there is one. In "Você recebeu uma transferência
                            // de R$ 80,00 de um amigo", the slice is "R$ 80,00", the digits are
                            // "8000" and the value is 80.0. Cutting at " de " keeps digits from
                            // later text out of the amount.
                            Long contaId = getContaId(contas, 46);
                            String valorText = text.substring(text.indexOf("R$"));
                            String valorStr = valorText.contains(" de ") ? valorText.substring(0, valorText.indexOf(" de ")) : valorText;
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Transferência NuConta", valor, contaId, text);

                            return true;
                        } else {
                            // For purchases, the merchant is everything after the first " em ".
                            // The amount runs from the dollar sign to two characters past the next
                            // comma. For "Compra de R$ 45,90 APROVADA em Padaria", the slice is "$
                            // 45,90" and the digit string is "4590", which
                            // registerTransactionFromText turns into 45.9. A title containing
                            // "débito" makes it a debit; an empty title counts as credit.
                            int idxDollar = text.indexOf("$");
                            String descricaoCompra = text.substring(text.indexOf(" em ") + 4);
                            String valor = text.substring(idxDollar, text.indexOf(",", idxDollar) + 3).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, TextUtils.isEmpty(notTitle) || !notTitle.contains("débito"));
                            break;
                        }
                    }
                    case "br.com.digio": {
                        // The word pix anywhere, in any case, leads to an account notification
                        // with the amount from the SMS handler's parser. The purchase path below
                        // expects an "Estab." marker before the merchant and a comma-formatted
                        // amount after the dollar sign.
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 88);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        int idxDollar = text.indexOf("$");
                        String descricaoCompra = text.substring(text.indexOf("Estab.") + 6).trim();
                        String valor = text.substring(idxDollar, text.indexOf(",", idxDollar) + 3).replaceAll("[^0-9]", "");

                        updated = registerCreditTransaction(packageName, descricaoCompra, valor, text);
                        break;
                    }
                    case "br.com.neon": {
                        // Pix amounts are all the digits after "valor de", divided by 100.
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 26);
                            String valorStr = text.substring(text.indexOf("valor de") + 8);
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        int idxDollar = text.indexOf("$");

                        // Texts that mention money in the account are treated as account movements
                        // and return at once. Everything else is a card purchase. Its credit flag
                        // comes from the title: an empty title or one containing "crédito" counts
                        // as credit.
                        if(text.contains("na sua conta")) {
                            double valor = Double.parseDouble(text.substring(idxDollar, text.indexOf(",", idxDollar) + 3).replaceAll("[^0-9]", "")) / 100;
                            Long contaId = getContaId(contas, 26);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else {
                            String descricaoCompra = text.substring(text.indexOf(" em ") + 4);
                            String valor = text.substring(idxDollar, text.indexOf(",", idxDollar) + 3).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, TextUtils.isEmpty(notTitle) || notTitle.contains("crédito"));
                            break;
                        }
                    }
                    // Texts that are not pix go through the SMS handler's parser for this bank.
                    // When that parser returns null, updated stays true, so the text is still
                    // reported as handled.
                    case "br.com.santander.way": {
                        if (text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 7);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_SANTANDER, text);

                        if (transacao != null) {
                            updated = registerCardTransaction(packageName, transacao.getDescricao(), transacao.getValor(), text, true);
                        }
                        break;
                    }
                    // Both packages share one branch. Insufficient-balance alerts are acknowledged
                    // without action, and pix texts are shown without an account. Parsed purchases
                    // go straight to registerCardExpense with the card the parser found, skipping
                    // the card lookup in registerCardTransaction.
                    case "br.com.portoseguro.cartoes":
                    case "br.com.portoseguro.experienciacliente.mundoporto": {
                        String title = text;

                        if (title.contains("Saldo insuficiente")) {
                            return true;
                        }

                        if (title.toLowerCase().contains("pix")) {
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, null, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_PORTO_SEGURO, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    case "com.trigg.triggcc": {
                        if (text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 44);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        int idxDollar = text.indexOf("$");

                        // Successful-purchase texts start with the amount. The value is every
                        // digit before the first hyphen, and the merchant runs from two characters
                        // past that hyphen to ". Compra". This branch ignores the registration
                        // result and returns true. Other purchase texts take the merchant between
                        // " em " and " no valor".
                        if (text.contains("Compra efetuada com sucesso")) {
                            String descricaoCompra = text.substring(text.indexOf("-") + 2, text.indexOf(". Compra")).trim();
                            String valor = text.substring(0, text.indexOf("-")).replaceAll("[^0-9]", "");

                            registerCreditTransaction(packageName, descricaoCompra, valor, text);

                            return true;
                        } else {
                            String descricaoCompra = text.substring(text.indexOf(" em ") + 4, text.indexOf(" no valor")).trim();
                            String valor = text.substring(idxDollar, text.indexOf(",", idxDollar) + 3).replaceAll("[^0-9]", "");

                            updated = registerCreditTransaction(packageName, descricaoCompra, valor, text);
                            break;
                        }
                    }
                    // The order of these tests matters because one text can match several:
                    // scheduled payments first, then pix or payment wording, a named transfer,
                    // phone top-up, withdrawal, and finally transfer or cashback wording. Card
                    // purchases are checked only after all of them. A text matching none ends with
                    // updated set to false.
                    case "br.com.intermedium": {
                        if (text.contains("agendado com sucesso")) {
                            Long contaId = getContaId(contas, 11);
                            String valorStr = text.substring(text.indexOf("no valor de "), text.indexOf("foi agendado"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else if (text.contains("Pix") || text.contains("pagamento no valor")) {
                            Long contaId = getContaId(contas, 11);
                            String valorStr = text.substring(text.indexOf("valor de") + 8);
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else if (text.contains("Interpag")) {
                            Long contaId = getContaId(contas, 11);
                            // The description uses the word after the marker phrase, up to the
                            // next space, capitalized; for example, "loja" becomes "Loja". The
                            // value is the digits after "no valor ".
                            String clearStr = text.substring(text.indexOf("Interpag de ") + 12);
                            String nomeInterpag = clearStr.substring(0, clearStr.indexOf(" "));
                            String valorStr = text.substring(text.indexOf("no valor ") + 9);
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Interpag de " + StringUtils.capitalize(nomeInterpag), valor, contaId, text);

                            return true;
                        } else if (text.startsWith("Recarga de celular")) {
                            String descricaoCompra = "Recarga de celular";
                            // The top-up amount sits between "valor de" and " em ". It is
                            // registered as a debit with a fixed description.
                            String valor = text.substring(text.indexOf("valor de"), text.indexOf(" em ")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, false);
                            break;
                        } else if(text.contains("Saque no valor de")) {
                            Long contaId = getContaId(contas, 11);
                            String valorStr = text.substring(text.indexOf("no valor de "), text.indexOf(", em"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Saque Banco Inter", valor, contaId, text);

                            return true;
                        } else if(text.contains("TED") || text.contains("DOC") || text.toLowerCase().contains("transferencia") ||
                                text.toLowerCase().contains("transferência") || text.toLowerCase().contains("cashback no valor de") ||
                                text.toLowerCase().contains("realizado com sucesso")) {
                            // For these transfer and cashback wordings the amount is every digit
                            // in the text, so the text must contain no other numbers.
                            Long contaId = getContaId(contas, 11);
                            double valor = Double.parseDouble(text.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        // Credit purchases read the amount from after "de comprar " up to " em ",
                        // and the merchant from " em " to ". A compra".
                        if (text.contains("crédito")) {
                            String descricaoCompra = text.substring(text.indexOf(" em ") + 4, text.indexOf(". A compra")).trim();
                            String valor = text.substring(text.indexOf("de comprar ") + 11, text.indexOf(" em ")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, true);
                            break;
                        } else if (text.contains("débito")) {
                            // Debit texts come in two shapes, "débito no" and "débito em", each
                            // cut at its own end marker. The value starts 11 characters after
                            // "valor de", which skips "valor de R$", so only the amount digits
                            // remain.
                            String descricaoCompra = text.contains("débito no") ?
                                    text.substring(text.indexOf("débito no") + 9, text.indexOf(" valor de")).trim() :
                                    text.substring(text.indexOf("débito em") + 9, text.indexOf(", no valor de")).trim();
                            String valor = text.substring(text.indexOf("valor de") + 11).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, false);
                            break;
                        }

                        // A text from this package that matches none of the tests above is
                        // reported as not handled, so onNotificationPosted does not stamp it.
                        updated = false;
                        break;
                    }
                    // Low-balance alerts return true without action. Receipt, withdrawal and
                    // transfer texts use every digit in the text as the amount. A text containing
                    // "débito" is registered as a debit before the credit test is reached, so a
                    // text containing both words counts as a debit.
                    case "br.com.bradesco.next": {
                        if (text.contains("Tá sem grana")) {
                            return true;
                        } else if((text.contains("Você") || text.contains("Voce")) && (text.contains("receber") || text.contains("recebeu"))) {
                            Long contaId = getContaId(contas, 42);
                            String valorStr = text.replaceAll("[^0-9]", "");
                            double valor = Double.parseDouble(valorStr) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else if (text.contains("débito")) {
                            String descricaoCompra = "Débito Next";
                            String valor = text.replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, false);
                            break;
                        }

                        // Credit purchases get a description built from the localized string
                        // resource plus a fixed suffix, and an amount made of all the digits in
                        // the text.
                        if (text.contains("crédito")) {
                            String descricaoCompra = App.getInstance().getString(R.string.despesa) + " Crédito Next";
                            String valor = text.replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, true);
                            break;
                        } else if (text.toLowerCase().contains("saque")) {
                            Long contaId = getContaId(contas, 42);
                            String valorStr = text.replaceAll("[^0-9]", "");
                            double valor = Double.parseDouble(valorStr) / 100;

                            notifyTransaction("Saque Banco Next", valor, contaId, text);

                            return true;
                        } else if(text.contains("TED") || text.contains("DOC") || text.toLowerCase().contains("transferencia") ||
                                text.toLowerCase().contains("transferência")) {
                            Long contaId = getContaId(contas, 42);
                            String valorStr = text.replaceAll("[^0-9]", "");
                            double valor = Double.parseDouble(valorStr) / 100;

                            notifyTransaction("Transferencia Banco Next", valor, contaId, text);

                            return true;
                        }

                        break;
                    }
                    // Texts without transfer markers are either pix receipts or go to the bank
                    // parser, whose credit flag depends on a card-brand word in the text. A null
                    // parse is recorded to Crashlytics while updated stays true. Transfers take
                    // the digits after "valor de".
                    case "com.santander.app": {
                        if(!text.contains("Transferencia") && !text.contains(" TED ") && !text.contains(" DOC ")) {
                            if(text.contains("receber um Pix")) {
                                double valor = Double.parseDouble(text.substring(text.indexOf("valor de")).replaceAll("[^0-9]", "")) / 100;
                                Long contaId = getContaId(contas, 7);

                                notifyTransaction("", valor, contaId, text);

                                return true;
                            }

                            SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_SANTANDER, text);

                            if (transacao != null) {
                                updated = registerCardTransaction(packageName, transacao.getDescricao(), transacao.getValor(), text, text.contains("Mastercard"));
                            } else {
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Not. Santander: " + text));
                            }
                        } else {
                            Long contaId = getContaId(contas, 7);
                            String valorStr = text.substring(text.indexOf("valor de"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Transferência Santander", valor, contaId, text);

                            return true;
                        }

                        break;
                    }
                    case "br.com.bb.android": {
                        // The reais marker is rewritten to "RS" before parsing, and logText
                        // follows the rewritten text. Every index in this branch therefore looks
                        // for "RS", and the failure log shows the same text the parser saw.
                        String title = text.replace("R$", "RS");
                        logText = title;

                        if (title.contains("Pix")) {
                            Long contaId = getContaId(contas, 5);
                            String valorStr = title.substring(title.indexOf("RS"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Pix", valor, contaId, title);

                            return true;
                        } else if(title.contains("Débito em")) {
                            Long contaId = getContaId(contas, 5);
                            String valorStr = title.substring(title.indexOf("RS"), title.indexOf("canal"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Transferência BB", valor, contaId, title);

                            return true;
                        } else if(!title.contains("Crédito referente") && !title.trim().startsWith("TED")) {
                            // On the path that is not a transfer, withdrawals and scheduled
                            // payments become account notifications. Everything else goes to the
                            // bank parser and is registered as a debit, because false is passed as
                            // the credit flag.
                            if(title.contains("Saque")) {
                                Long contaId = getContaId(contas, 5);
                                String valorStr = title.substring(title.indexOf("RS"), title.indexOf("cartão"));
                                double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                                notifyTransaction("Saque no BB", valor, contaId, title);

                                return true;
                            } else if(title.contains("Agendado pagamento")) {
                                Long contaId = getContaId(contas, 5);
                                String valorStr = title.substring(title.indexOf("valor de"));
                                double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                                notifyTransaction("Transferência BB", valor, contaId, title);

                                return true;
                            }

                            SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_BB, title);

                            if (transacao != null) {
                                updated = registerCardTransaction(packageName, transacao.getDescricao(), transacao.getValor(), title, false);
                            }
                        } else {
                            // Credit notices and texts starting with "TED" end here as transfers,
                            // with the amount made of the digits from the first "RS" onward.
                            Long contaId = getContaId(contas, 5);
                            String valorStr = title.substring(title.indexOf("RS"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Transferência BB", valor, contaId, title);

                            return true;
                        }

                        break;
                    }
                    case "com.m4u.cieloverde": {
                        // The amount runs from the dollar sign to " APROVADA", and the merchant
                        // from " em " to ". Veja seu". Purchases from this package are always
                        // registered as debits.
                        int idxDollar = text.indexOf("$");
                        String descricaoCompra = text.substring(text.indexOf(" em ") + 4, text.indexOf(". Veja seu")).trim();
                        String valor = text.substring(idxDollar, text.indexOf(" APROVADA")).replaceAll("[^0-9]", "");

                        updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, false);
                        break;
                    }
                    case "br.com.beblue": {
                        // A transfer here does not return early, so updated stays true. A payment
                        // is registered as credit, with the merchant starting 19 characters after
                        // "ao estabelecimento", which skips that phrase and the following space.
                        // Any other text also reaches break with updated true.
                        if(text.contains("recebeu uma transferência")) {
                            Long contaId = getContaId(contas, 55);
                            double valor = Double.parseDouble(text.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("Transferência Beblue", valor, contaId, text);
                        } else if(text.contains("Você pagou")) {
                            int idxDollar = text.indexOf("$");
                            String descricaoCompra = text.substring(text.indexOf("ao estabelecimento") + 19).trim();
                            String valor = text.substring(idxDollar, text.indexOf(" ao estabelecimento")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, true);
                        }

                        break;
                    }
                    case "com.bradesco": {
                        // Pix is matched with a leading space, so the word cannot be the start of
                        // the text. Purchase texts take the merchant after " em: ", up to but not
                        // including the last character.
                        if(text.toLowerCase().contains(" pix")) {
                            Long contaId = getContaId(contas, 6);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        if (text.contains("Você fez uma compra")) {
                            String descricaoCompra = text.substring(text.indexOf(" em: ") + 5, text.length() - 1).trim();

                            updated = registerCardTransaction(packageName, descricaoCompra, SmsHandler.parseAmount(text), text, text.contains("crédito"));
                        }

                        break;
                    }
                    case "com.google.android.apps.walletnfcrel": {
                        // The value is the digits after the first "$ ", and the merchant is the
                        // notification title. The account is found later in registerCardExpense,
                        // by a search on the text after " com ".
                        if(text.contains("$")) {
                            String valorStr = text.substring(text.indexOf("$ ") + 2).replaceAll("[^0-9]", "");
                            double valor = Double.parseDouble(valorStr) / 100;

                            updated = registerCardTransaction(packageName, notTitle, valor, text, false);
                        }
                        break;
                    }
                    // Both packages share one branch. Approved purchases become debit card
                    // transactions, with the merchant after " em ". Any other text with a reais
                    // amount is shown without an account, described by the text before "R$".
                    case "com.samsung.android.spay":
                    case "com.samsung.android.geargplugin": {
                        if(text.contains("R$")) {
                            double valor = SmsHandler.parseAmount(text);

                            if (text.contains("Compra aprovada")) {
                                String destino = text.substring(text.indexOf(" em ") + 4).trim();

                                updated = registerCardTransaction(packageName, destino, valor, text, false);
                            } else {
                                String descricao = text.substring(0, text.indexOf("R$")).trim();

                                notifyTransactionWithoutAccount(descricao, valor, text);
                            }
                        }
                        break;
                    }
                    case "br.com.sicoobnet":
                    case "tivit.com.cabal.sicoob.cp": {
                        if(text.contains(" negada ")) {
                            return true;
                        } else if(text.toLowerCase().contains("pix")) {
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, null, text);

                            return true;
                        }

                        // Credit and debit purchases from both packages are registered under a
                        // single package name, so the card and account lookups use that package's
                        // entries. Credit and debit are told apart by the word with or without its
                        // accent, and the merchant is the text after "Local:". A third wording is
                        // saved as a debit payment under the other package name.
                        if (text.contains("crédito") || text.contains("credito")) {
                            String descricaoCompra = text.substring(text.indexOf("Local:") + 6).trim();
                            String valor = SmsHandler.findAmountText(text).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("tivit.com.cabal.sicoob.cp", descricaoCompra, valor, text, true);
                        } else if (text.contains("débito") || text.contains("debito")) {
                            String descricaoCompra = text.substring(text.indexOf("Local:") + 6).trim();
                            String valor = SmsHandler.findAmountText(text).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("tivit.com.cabal.sicoob.cp", descricaoCompra, valor, text, false);
                        } else if (text.contains("Sicoob Informa")) {
                            String descricao = "Pagament de título";
                            String valor = SmsHandler.findAmountText(text).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("br.com.sicoobnet", descricao, valor, text, false);
                        }

                        break;
                    }
                    // Sent TEDs take the amount from the digits between "sucesso" and the marker.
                    // Otherwise the marker chain below picks a phrase, and the amount is every
                    // digit before it. For "R$ 300,00 TED RECEBIDA ...", the digits are "30000"
                    // and the value is 300.0.
                    case "com.bs2.mobilebanking.hub.conta.digital": {
                        if(text.contains("TED ENVIADA")) {
                            Long contaId = getContaId(contas, 73);
                            double valor = Double.parseDouble(text.substring(text.indexOf("sucesso"), text.indexOf("TED ENVIADA")).replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else {
                            // The chain is evaluated in order and returns the first match. For the
                            // last two wordings the returned marker differs from the phrase
                            // tested. Null means nothing matched.
                            String limitador = text.contains("TED RECEBIDA") ? "TED RECEBIDA" : text.contains("DOC RECEBIDO") ? "DOC RECEBIDO" :
                                    text.contains("RECEBIMENTO TED") ? "RECEBIMENTO TED" :  text.contains("PAGTO") ? "PAGTO" :
                                    text.contains("PIX RECEBIDO CHAVE") ? "PIX" :  text.contains("Pix recebido") ? "Acesse" : null;

                            if(!TextUtils.isEmpty(limitador)) {
                                Long contaId = getContaId(contas, 73);
                                double valor = Double.parseDouble(text.substring(0, text.indexOf(limitador)).replaceAll("[^0-9]", "")) / 100;

                                notifyTransaction("", valor, contaId, text);

                                return true;
                            } else if(text.contains("Pix realizado para")) {
                                Long contaId = getContaId(contas, 73);
                                // The recipient is the text before "instituição" minus the two
                                // characters just before it. The value is the digits after "no
                                // valor de ".
                                String destinatario = text.substring(0, text.indexOf("instituição") - 2);
                                double valor = Double.parseDouble(text.substring(text.indexOf("no valor de ") + 12).replaceAll("[^0-9]", "")) / 100;

                                notifyTransaction(destinatario, valor, contaId, text);

                                return true;
                            }
                        }

                        // Reached only when neither receipt path returned. Purchases come in five
                        // wordings. The successful-transaction wording finds the amount text first
                        // and starts the merchant two characters past its end, up to "no dia". The
                        // credit-function wording and the final fallback register as credit; the
                        // other three register as debit.
                        if (text.contains("Transação realizada com sucesso")) {
                            String valor = SmsHandler.findAmountText(text);
                            String descricaoCompra = text.substring(text.indexOf(valor) + valor.length() + 2, text.indexOf("no dia")).trim();

                            updated = registerTransactionFromText("com.bs2.mobilebanking.hub.conta.digital", descricaoCompra,
                                    valor.replaceAll("[^0-9]", ""), text, false);
                        } else if (text.contains("PGTO")) {
                            String descricaoCompra = text.substring(text.indexOf("PGTO") + 4, text.indexOf("no dia")).trim();
                            String valor = text.substring(text.indexOf("sucesso"), text.indexOf("PGTO")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("com.bs2.mobilebanking.hub.conta.digital", descricaoCompra,
                                    valor, text, false);
                        } else if (text.contains("função crédito")) {
                            String descricaoCompra = text.substring(text.lastIndexOf("em ") + 3).trim();
                            String valor = text.substring(text.indexOf("valor de"), text.lastIndexOf(" em ")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("com.bs2.mobilebanking.hub.conta.digital", descricaoCompra,
                                    valor, text, true);
                        } else if(text.startsWith("Compra APROVA")) {
                            String descricaoCompra = text.substring(text.indexOf("no(a) ") + 6).trim();
                            String valor = text.substring(text.indexOf("valor de"), text.indexOf("no(a)")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("com.bs2.mobilebanking.hub.conta.digital", descricaoCompra,
                                    valor, text, false);
                        } else {
                            int idxDollar = text.indexOf("$");
                            String descricaoCompra = text.substring(text.indexOf("no(a) ") + 6, text.indexOf(", em")).trim();
                            String valor = text.substring(idxDollar, text.indexOf(" com seu cartão")).replaceAll("[^0-9]", "");

                            updated = registerTransactionFromText("com.bs2.mobilebanking.hub.conta.digital", descricaoCompra,
                                    valor, text, true);
                        }

                        break;
                    }
                    // The parser's card, which may be null, goes straight to registerCardExpense.
                    // When it is null, that method's account lookup by package runs instead.
                    case "br.com.bancopan.cartoes": {
                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_PAN, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    case "br.com.original.bank": {
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 12);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_ORIGINAL_DEBIT, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }

                        break;
                    }
                    case "br.coop.cecred.cecredcartoes": {
                        String descricaoCompra = text.substring(text.indexOf("Local:") + 6).trim();
                        String valor = SmsHandler.findAmountText(text).replaceAll("[^0-9]", "");

                        updated = registerTransactionFromText(packageName, descricaoCompra, valor, text, text.contains("crédito") || text.contains("credito"));
                        break;
                    }
                    case "com.c6bank.app": {
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 72);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("PIX", valor, contaId, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_C6, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    case "br.com.gabba.Caixa": {
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 8);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("PIX", valor, contaId, text);
                        }

                        break;
                    }
                    case "br.com.sicredimobi.smart": {
                        if (text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 39);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("PIX", valor, contaId, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_SICREDI, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    case "br.com.sicredi.app": {
                        // Only approved transactions whose title contains the credit word are
                        // recorded. Without such a title, for example through processMessage, this
                        // branch records nothing and still returns true.
                        if (notTitle.contains("CRÉDITO") && text.contains("Transação aprovada")) {
                            String valor = SmsHandler.findAmountText(text);
                            String descricaoCompra = text.substring(text.indexOf(" no ") + 4).trim();

                            updated = registerTransactionFromText("br.com.sicredi.app", descricaoCompra, valor.replaceAll("[^0-9]", ""), text, true);
                        }
                        break;
                    }
                    case "br.com.sicredi.woop.prod": {
                        String title = text;

                        if (title.contains("Você recebeu um Pix")) {
                            Long contaId = getContaId(contas, 90);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("PIX", valor, contaId, text);

                            return true;
                        }

                        String valor = SmsHandler.findAmountText(title);
                        // The merchant lies between the amount text followed by " no " and "com o
                        // seu". If findAmountText returns "R$ 25,00" for "... R$ 25,00 no Mercado
                        // com o seu cartão", the slice is "Mercado". The credit flag comes from
                        // the accented or plain credit word.
                        String descricaoCompra = title.substring(title.indexOf(valor + " no ") + (valor + " no ").length(), title.indexOf("com o seu")).trim();

                        updated = registerTransactionFromText("br.com.sicredi.woop.prod",descricaoCompra, valor.replaceAll("[^0-9]", ""),
                                title, text.contains("crédito") || text.contains("credito"));
                        break;
                    }
                    case "br.com.meupag": {
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 34);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_PAG, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    case "com.credicard.app": {
                        if (text.contains("Compra aprovada de")) {
                            String destino = text.substring(text.indexOf(" em ") + 4);

                            updated = registerCardTransaction("com.credicard.app", destino, SmsHandler.parseAmount(text), text, true);
                            break;
                        }

                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_CREDICARD, text);

                        if (transacao != null) {
                            updated = registerCardExpense("com.credicard.app", transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    // Pix texts are shown without an account. Every other text is recorded to
                    // Crashlytics as an exception with its content, then parsed with this class's
                    // own parseAmount and extractMerchant. A zero amount means no marker was
                    // found, and nothing is shown.
                    case "de.number26.android": {
                        if(text.toLowerCase().contains("pix")) {
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, null, text);

                            return true;
                        }

                        FirebaseCrashlytics.getInstance().recordException(new Exception("Notificação N26: " + text));

                        double valor = parseAmount(text);

                        if(valor != 0) {
                            notifyTransactionWithoutAccount(extractMerchant(text), valor, text);
                        }

                        break;
                    }
                    case "br.com.agipag.app": {
                        SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_AGIBANK, text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    // Every text is recorded to Crashlytics first. The merchant is cut between
                    // "euros en" and "Pulsa", then trimmed at its last period. If either cut
                    // throws, the transaction is still shown, without an account and with an empty
                    // description.
                    case "www.ingdirect.nativeframe": {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Notificação ING: " + text));

                        double valor = parseAmount(text);

                        if(valor != 0) {
                            try {
                                String merchant = text.substring(text.indexOf("euros en") + 8, text.indexOf("Pulsa"));
                                merchant = merchant.substring(0, merchant.lastIndexOf('.')).trim();

                                updated = registerCardTransaction(packageName, merchant, valor, text, false);
                            } catch (Exception ex) {
                                notifyTransactionWithoutAccount("", valor, text);
                            }
                        }

                        break;
                    }
                    case "com.bankia.wallet": {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Notificação BANKIA: " + text));

                        double valor = parseAmount(text);

                        if(valor != 0) {
                            notifyTransactionWithoutAccount(extractMerchant(text), valor, text);
                        }

                        break;
                    }
                    // Both packages share one branch, and the order of the phrase tests decides
                    // the outcome: a text containing both "pagou" and "Compra" takes the pagou
                    // path. Card purchases are always registered under the first package name, so
                    // both packages get the same card type and account.
                    case "com.picpay": case "com.picpay.business": {
                        String title = text;

                        if(title.contains("colocou")) {
                            Long contaId = getContaId(contas, 52);
                            String valorSrt = title.substring(title.indexOf("colocou"));
                            double valor = Double.parseDouble(valorSrt.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else if(title.contains("recebeu um")) {
                            Long contaId = getContaId(contas, 52);
                            String valorSrt = title.substring(title.indexOf("recebeu um"));
                            double valor = Double.parseDouble(valorSrt.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else if(title.contains("pagou")) {
                            Long contaId = getContaId(contas, 52);
                            String valorSrt = title.substring(title.indexOf("pagou"));
                            double valor = Double.parseDouble(valorSrt.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        } else if(title.contains("Sua compra")) {
                            // The merchant runs from " em " to the next " foi", and the amount
                            // comes from the SMS handler's parser.
                            String destinatario = title.substring(title.indexOf(" em ") + 4);
                            destinatario = destinatario.substring(0, destinatario.indexOf(" foi"));

                            updated = registerCardTransaction("com.picpay", destinatario, SmsHandler.parseAmount(text), text, true);
                        } else if(title.contains("Compra")) {
                            Long contaId = getContaId(contas, 52);
                            String valorSrt = title.substring(title.indexOf("de"));
                            double valor = Double.parseDouble(valorSrt.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valor, contaId, title);
                        }

                        break;
                    }
                    case "br.com.banesecard.android": {
                        String title = text;

                        // The merchant lies between "Compra em" and two characters before "cartao
                        // final". The amount is taken from the first "valor" up to the first "em"
                        // after it.
                        if (title.contains("Compra")) {
                            String valorSrt = title.substring(title.indexOf("valor"));
                            String destinatario = title.substring(title.indexOf("Compra em") + 9, title.indexOf("cartao final") - 2).trim();
                            double valor = Double.parseDouble(valorSrt.substring(valorSrt.indexOf("valor"), valorSrt.indexOf("em")).replaceAll("[^0-9]", "")) / 100;

                            updated = registerCardTransaction("br.com.banesecard.android", destinatario, valor, title, true);
                        }
                        break;
                    }
                    // Only transfer texts containing "Agência" are handled. The description adds
                    // the text that starts seven characters after "Banco:" and ends at "Agência".
                    // The amount is every digit before the first hyphen.
                    case "goova.sofisa.client.v2": {
                        if (text.contains("Agência")) {
                            Long contaId = getContaId(contas, 43);
                            String destinatario = "Transferência " + text.substring(text.indexOf("Banco:") + 7, text.indexOf("Agência")).trim();
                            String valorSrt = text.substring(0, text.indexOf("-"));
                            double valor = Double.parseDouble(valorSrt.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction(destinatario, valor, contaId, text);
                        }

                        break;
                    }
                    case "br.com.meliuz": {
                        if(text.contains("Transferimos")) {
                            Long contaId = getContaId(contas, 91);
                            String destinatario = "Transferência Méliuz";
                            String valorStr = text.substring(text.indexOf("R$"), text.indexOf("para"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction(destinatario, valor, contaId, text);
                        }

                        break;
                    }
                    case "ws.hanzo.Vrrh": {
                        if(text.contains("Compra de")) {
                            String destino = text.substring(text.indexOf("APROVADA em") + 11).trim();
                            String valorStr = text.substring(text.indexOf("R$"), text.indexOf("APROVADA"));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            updated = registerCardTransaction("ws.hanzo.Vrrh", destino, valor, text, false);
                        }
                        break;
                    }
                    case "net.nutricard": {
                        if(text.contains("Compra de")) {
                            String destino = text.substring(text.indexOf("em ") + 3).trim();
                            String valorStr = text.substring(text.indexOf("R$"), text.indexOf(" em "));
                            double valor = Double.parseDouble(valorStr.replaceAll("[^0-9]", "")) / 100;

                            updated = registerCardTransaction("net.nutricard", destino, valor, text, false);
                        }
                        break;
                    }
                    case "com.superdigital": {
                        if(text.contains("Você adicionou")) {
                            Long contaId = getContaId(contas, 87);
                            String valor = text.substring(text.indexOf("R$"), text.indexOf("|"));
                            double valorDouble = Double.parseDouble(valor.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valorDouble, contaId, text);
                        }

                        break;
                    }
                    case "br.com.modalmais": {
                        if(text.contains("Sua transferência")) {
                            Long contaId = getContaId(contas, 51);
                            String valor = text.substring(text.indexOf("R$"), text.indexOf("foi"));
                            double valorDouble = Double.parseDouble(valor.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valorDouble, contaId, text);
                        }

                        break;
                    }
                    case "com.itau": case "com.itau.pers": {
                        // Received and sent pix are both account notifications, with the amount
                        // between "R$" and the first "em" in the text. Card purchases are handled
                        // only for the second package. Other texts from the first package end with
                        // updated true and nothing recorded.
                        if(text.contains("recebeu um Pix")) {
                            Long contaId = getContaId(contas, 4);
                            String valor = text.substring(text.indexOf("R$"), text.indexOf("em"));
                            double valorDouble = Double.parseDouble(valor.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valorDouble, contaId, text);

                            return true;
                        } else if(text.contains("fez um Pix")) {
                            Long contaId = getContaId(contas, 4);
                            String valor = text.substring(text.indexOf("R$"), text.indexOf("em"));
                            double valorDouble = Double.parseDouble(valor.replaceAll("[^0-9]", "")) / 100;

                            notifyTransaction("", valorDouble, contaId, text);

                            return true;
                        }

                        if(packageName.equals("com.itau.pers")) {
                            if(text.contains("Compra aprovada de")) {
                                String destino = text.substring(text.indexOf(" em ") + 4);

                                updated = registerCardTransaction("com.itau.pers", destino, SmsHandler.parseAmount(text), text, true);
                            } else if(text.contains("Compra aprovada no")) {
                                // For this wording the merchant is the text after " para ", from
                                // its first "- 2" onward.
                                String destino = text.substring(text.indexOf(" para ") + 6);
                                destino = destino.substring(destino.indexOf("- 2"));

                                updated = registerCardTransaction("com.itau.pers", destino, SmsHandler.parseAmount(text), text, true);
                            } else {
                                SmsTransaction transacao = smsHandler.parseByBank(SmsHandler.BANK_CREDICARD, text);

                                if (transacao != null) {
                                    updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                                }
                            }
                        }
                        break;
                    }
                    case "br.com.uol.ps.myaccount": {
                        if(text.contains("recebeu um Pix")) {
                            double valor = SmsHandler.parseAmount(text);
                            Long contaId = getContaId(contas, 33);

                            notifyTransaction("", valor, contaId, text);
                        }
                        break;
                    }
                    case "br.com.cora.bank": {
                        if(text.toLowerCase().contains("pix")) {
                            Long contaId = getContaId(contas, 96);
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, contaId, text);

                            return true;
                        }

                        SmsTransaction transacao = smsHandler.parseSms(text);

                        if (transacao != null) {
                            updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                        }
                        break;
                    }
                    // Pix or transfer texts become account notifications. Texts with "Sua compra
                    // de" are credit purchases, with the merchant between " em " and " foi".
                    // Anything else goes to the generic SMS parser. Its result is split again on
                    // pix and transfer wording, this time ignoring case and also accepting the
                    // unaccented spelling.
                    case "com.btg.pactual.banking": {
                        if(text.toLowerCase().contains(" pix ") || text.contains("transferência")) {
                            double valor = SmsHandler.parseAmount(text);
                            Long contaId = getContaId(contas, 62);

                            notifyTransaction("", valor, contaId, text);
                        } else if(text.contains("Sua compra de")) {
                            String destino = text.substring(text.indexOf(" em ") + 4, text.indexOf(" foi")).trim();

                            updated = registerCardTransaction("com.btg.pactual.banking", destino, SmsHandler.parseAmount(text), text, true);
                        } else {
                            SmsTransaction transacao = smsHandler.parseSms(text);

                            if (transacao != null) {
                                if(text.toLowerCase().contains(" pix ") || text.toLowerCase().contains("transferência") ||
                                        text.toLowerCase().contains("transferencia")) {
                                    Long contaId = getContaId(contas, 62);

                                    notifyTransaction("", transacao.getValor(), contaId, text);
                                } else {
                                    updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), text, transacao.getCard());
                                }
                            }
                        }
                        break;
                    }
                    case "br.com.xp.carteira": {
                        if(text.contains("Compra de")) {
                            String destino = text.substring(text.indexOf("em ") + 3, text.indexOf("via cartão")).trim();
                            String valor = text.substring(text.indexOf("R$"), text.indexOf(" em ")).replaceAll("[^0-9]", "");
                            double valorDouble = Double.parseDouble(valor) / 100;

                            updated = registerCardTransaction("br.com.xp.carteira", destino, valorDouble, text, true);
                        }

                        break;
                    }
                    case "br.com.flashapp": {
                        if(text.contains("Compra de")) {
                            String destino = text.substring(text.indexOf(" em ") + 4, text.indexOf("Seu saldo")).trim();
                            String valor = text.substring(text.indexOf("R$"), text.indexOf(" APROVADA ")).replaceAll("[^0-9]", "");
                            double valorDouble = Double.parseDouble(valor) / 100;

                            updated = registerCardTransaction("br.com.flashapp", destino, valorDouble, text, false);
                        }

                        break;
                    }
                    case "com.mercadopago.wallet": {
                        // Payments described in the title are registered as credit, with the title
                        // as the text and the merchant after " para ". Otherwise the body is
                        // parsed first, and the title only when the body gives nothing. title then
                        // holds whichever text was parsed, and it decides between an account
                        // notification and a card expense.
                        if(notTitle.contains("Você pagou")) {
                            String destino = notTitle.substring(notTitle.indexOf(" para ") + 6).trim();
                            String valor = notTitle.substring(notTitle.indexOf("R$"), notTitle.indexOf(" para ")).replaceAll("[^0-9]", "");
                            double valorDouble = Double.parseDouble(valor) / 100;

                            updated = registerCardTransaction("com.mercadopago.wallet", destino, valorDouble, notTitle, true);
                        } else {
                            SmsTransaction transacao = smsHandler.parseSms(text);
                            String title = text;

                            if(transacao == null) {
                                transacao = smsHandler.parseSms(notTitle);
                                title = notTitle;
                            }

                            if (transacao != null) {
                                if(title.toLowerCase().contains(" pix ") || title.toLowerCase().contains("transferência") ||
                                        title.toLowerCase().contains("transferencia")) {
                                    Long contaId = getContaId(contas, 47);

                                    notifyTransaction("", transacao.getValor(), contaId, text);
                                } else {
                                    updated = registerCardExpense(packageName, transacao.getDescricao(), transacao.getValor(), title, transacao.getCard());
                                }
                            }
                        }

                        break;
                    }
                    // Only titles containing "transferiu" are handled. They are shown for the
                    // account with that image id, looked up inline in the call.
                    case "com.taxis99": {
                        if(notTitle.contains("transferiu")) {
                            double valor = SmsHandler.parseAmount(text);

                            notifyTransaction("", valor, getContaId(contas, 119), text);
                        }
                        break;
                    }
                }
            }

            // updated stays true unless the SMS parser, a registration call or an explicit
            // assignment set it to false. So a known package whose text matched no rule still
            // returns true.
            return updated;
        } catch (Exception setup) {
            // Only failures on texts that look like money, containing "$" or "valor" in any case,
            // are reported, with the package and text in the message. Other failures return false
            // without a report. logText holds the text as rewritten by the branch that handled it.
            if (StringUtils.containsAny(logText.toLowerCase(), "$", "valor")) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Erro ao processar notificação do pacote " + packageName + "==" +
                        logText + " (Exception: " + setup.getMessage() + ")", setup.getCause()));
            }

            return false;
        } finally {
            // contas is null when the method returned or failed before creating it, and the check
            // keeps dispose from being called on null.
            if (contas != null) {
                contas.dispose();
            }
        }
    }

    /**
     * Saves an expense for a purchase, either on a given credit card or, when there is no card, on
     * an account chosen by package. The steps are: find the account, let updateFixedExpense claim
     * the amount, read an installment count, then save through one of two paths. Returns true once
     * handled, even when saving yields null. Returns false only after recording an exception.
     */
    public boolean registerCardExpense(String packageName, String merchant, double value, String text, CartaoCredito cartaoCredito) {
        // This data-access object serves every account lookup in the switch below. It is disposed
        // in finally whether the method returns or throws.
        Contas contas = new Contas();

        try {
            Long contaId = null;

            // When a card is known, no account is looked up and contaId stays null. Packages not
            // listed in the switch also leave it null.
            if(cartaoCredito == null) {
                switch (packageName) {
                    case "br.com.intermedium":
                        contaId = getContaId(contas, 11);
                        break;
                    case "com.santander.app":
                        contaId = getContaId(contas, 7);
                        break;
                    case "br.com.bradesco.next":
                        contaId = getContaId(contas, 42);
                        break;
                    case "br.com.neon":
                        contaId = getContaId(contas, 26);
                        break;
                    case "br.com.beblue":
                        contaId = getContaId(contas, 55);
                        break;
                    case "com.nu.production":
                        contaId = getContaId(contas, 46);
                        break;
                    case "br.com.bancopan.cartoes":
                        contaId = getContaId(contas, 80);
                        break;
                    case "br.com.original.bank":
                        contaId = getContaId(contas, 12);
                        break;
                    case "br.com.meupag":
                        contaId = getContaId(contas, 34);
                        break;
                    case "com.bs2.mobilebanking.hub.conta.digital":
                        contaId = getContaId(contas, 73);
                        break;
                    case "br.com.bb.android":
                        contaId = getContaId(contas, 5);
                        break;
                    case "com.c6bank.app":
                        contaId = getContaId(contas, 72);
                        break;
                    case "br.com.agipag.app":
                        contaId = getContaId(contas, 54);
                        break;
                    case "br.com.sicredi.app":
                    case "br.com.sicredimobi.smart":
                        contaId = getContaId(contas, 39);
                        break;
                    case "ws.hanzo.Vrrh":
                        contaId = getContaId(contas, 49);
                        break;
                    case "com.picpay":
                        contaId = getContaId(contas, 52);
                        break;
                    case "br.com.uol.ps.myaccount":
                        contaId = getContaId(contas, 33);
                        break;
                    case "com.btg.pactual.banking":
                        contaId = getContaId(contas, 62);
                        break;
                    case "br.com.flashapp":
                        contaId = getContaId(contas, 116);
                        break;
                    case "com.mercadopago.wallet":
                        contaId = getContaId(contas, 47);
                        break;
                    case "com.bradesco":
                        contaId = getContaId(contas, 6);
                        break;
                    case "br.com.sicredi.woop.prod": {
                        // Tries one image id first and falls back to another when the first lookup
                        // returns null or fails.
                        Long contaId1 = getContaId(contas, 90);
                        contaId = contaId1 != null ? contaId1 : getContaId(contas, 39);
                        break;
                    }
                    case "com.google.android.apps.walletnfcrel": {
                        // Searches the accounts, transfer accounts included, for the text after
                        // the first " com ". The account flagged as the import default wins;
                        // otherwise the first result is used. For "Pagamento R$ 10,00 com Conta
                        // Azul", the search value is "Conta Azul". No results leave contaId null.
                        FiltroConta filtro = new FiltroConta();
                        filtro.setSearchValue(text.substring(text.indexOf(" com ") + 5).trim());
                        filtro.setShowTransfers(true);

                        List<Conta> contasResult = contas.listarContas(filtro);

                        if (contasResult != null && !contasResult.isEmpty()) {
                            for (Conta conta : contasResult) {
                                if (conta.isPadraoImportacao()) {
                                    contaId = conta.getId();
                                    break;
                                }
                            }

                            if (contaId == null) contaId = contasResult.get(0).getId();
                        }

                        break;
                    }
                }
            }

            // A match with a fixed expense of the current month ends the method with true before
            // anything is saved. The fixed-expense notification is shown instead.
            if (updateFixedExpense(merchant, value, contaId, "", null, cartaoCredito)) {
                return true;
            }

            Integer parcelas = null;

            if(text.contains("parcelada")) {
                try {
                    // The installment count is read from 11 characters after "parcelada" up to
                    // "x)". For "compra parcelada (3x)", the slice starts after "parcelada (" and
                    // gives "3". Any parse failure leaves parcelas null, and null is what gets
                    // passed on.
                    parcelas = Integer.parseInt(text.substring(text.indexOf("parcelada") + 11, text.indexOf("x)")));
                } catch (Exception ignored) {
                }
            }

            // With QUESTIONAR_IMPORTACAO on, saveExpense is called, and the detailed notification
            // is built from the returned expense's value and account. A null result shows nothing,
            // but the method still returns true.
            if(Prefs.getBoolean("QUESTIONAR_IMPORTACAO", false)) {
                Despesa despesa = DespesaUtilities.saveExpense(merchant, value, contaId,
                        Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? text : null, null,
                        cartaoCredito, null, parcelas, true, false);

                if(despesa != null) {
                    runOnMainThread(() -> NotificationManager.getInstance().showTransactionNotificationDetailed(App.getInstance(), "", despesa.getValor(),
                            despesa.getContaId(), !Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? null : text, despesa, null));
                }
            } else {
                // Otherwise the expense is created and saved in one call. The SMS-expense
                // notification is posted only when an expense comes back.
                Despesa despesa = DespesaUtilities.createExpenseAndSave(merchant, value, contaId,
                        Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? text : null, null,
                        cartaoCredito, null, parcelas, true);

                if (despesa == null) {
                    return true;
                }

                runOnMainThread(() -> NotificationManager.getInstance().showSmsExpenseNotification(App.getInstance(), despesa));
            }

            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            contas.dispose();
        }

        return false;
    }

    /**
     * Finds the credit card for a purchase and hands saving to registerCardExpense. For credit,
     * the card is searched by the digits the SMS handler extracts from the text. If that fails, it
     * is searched by the card type tied to the package, and then by an external id matched against
     * the whole text. For debit the card stays null, so registerCardExpense looks up an account
     * instead. Returns registerCardExpense's result, or false after recording an exception.
     */
    public boolean registerCardTransaction(String packageName, String merchant, double value, String text, boolean isCredit) {
        CartoesCredito cartoesCredito = new CartoesCredito();
        DataAccessLayerBase dal = new Contas();
        CartaoCredito cartaoCredito = null;

        try {
            if(isCredit) {
                String cardNumber = SmsHandler.extractCardDigits(text);

                // The digits are used only when non-empty and digits-only. They are searched for
                // the current profile and today's date.
                if (!TextUtils.isEmpty(cardNumber) && TextUtils.isDigitsOnly(cardNumber)) {
                    cartaoCredito = cartoesCredito.findByCard(ProfileManager.getInstance().getProfileId(), cardNumber, LocalDate.now().toDate());
                }

                if(cartaoCredito == null) {
                    switch (packageName) {
                        case "br.com.intermedium":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.INTER);
                            break;
                        case "com.nu.production":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.NUBANK);
                            break;
                        case "br.com.digio":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.DIGIO);
                            break;
                        case "br.com.neon":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.NEON);
                            break;
                        case "br.com.santander.way":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.WAY);
                            break;
                        case "com.santander.app":
                            // This package first tries a card found by a fixed word, then falls
                            // back to the card type that another package also uses.
                            cartaoCredito = cartoesCredito.findByNumber(ProfileManager.getInstance().getProfileId(), "Santander");

                            if(cartaoCredito == null) {
                                cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.WAY);
                            }
                            break;
                        case "br.com.bradesco.next":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.NEXT);
                            break;
                        case "br.com.portoseguro.cartoes":
                        case "br.com.portoseguro.experienciacliente.mundoporto":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.PORTO_SEGURO);
                            break;
                        case "com.trigg.triggcc":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.TRIGG);
                            break;
                        case "br.com.beblue":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.BEBLUE);
                            break;
                        case "com.credicard.app":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.CREDICARD);
                            break;
                        case "com.picpay":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.PIC_PAY);
                            break;
                        case "br.com.xp.carteira":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.XP);
                            break;
                        case "com.bs2.mobilebanking.hub.conta.digital":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.BS2);
                            break;
                        case "br.com.meupag":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.PAG);
                            break;
                        case "br.com.sicredi.app":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.SICREDI_X);
                            break;
                        case "com.mercadopago.wallet":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.MERCADO_PAGO);
                            break;
                        case "com.btg.pactual.banking":
                            cartaoCredito = cartoesCredito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), CartaoCredito.Tipo.BTG);
                            break;
                    }

                    // Packages without a listed type, and listed types with no card for today,
                    // reach this last lookup.
                    if (cartaoCredito == null) {
                        cartaoCredito = cartoesCredito.findByExternalId(ProfileManager.getInstance().getProfileId(), text);
                    }
                }
            }

            return registerCardExpense(packageName, merchant, value, text, cartaoCredito);
        } catch(Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // Both data-access objects are disposed after registerCardExpense returns, including
            // when it throws.
            dal.dispose();
            cartoesCredito.dispose();
        }

        return false;
    }

    /**
     * Same as registerTransactionFromText with the credit flag set to true.
     */
    public boolean registerCreditTransaction(String packageName, String merchant, String value, String text) {
        return registerTransactionFromText(packageName, merchant, value, text, true);
    }

    /**
     * Serves branches that extract the amount as a string of digits in cents: "4590" becomes 45.9
     * and is passed to registerCardTransaction. An empty or non-numeric string throws here. The
     * text is then logged, the exception recorded, and the method returns false. Failures inside
     * registerCardTransaction are caught there and do not reach this catch.
     */
    public boolean registerTransactionFromText(String packageName, String merchant, String value, String text, boolean isCredit) {
        try {
            return registerCardTransaction(packageName, merchant, Double.parseDouble(value) / 100, text, isCredit);
        } catch (Exception ex) {
            // The Crashlytics calls are wrapped so that a failure while logging cannot escape this
            // method.
            try {
                FirebaseCrashlytics.getInstance().log(text);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (Exception ignored) {}
        }

        return false;
    }
}
