/*
 * Sends credit card reminders for statement closing and for upcoming payment. onReceive returns
 * when both reminder preferences are off, otherwise checkCreditCardNotifications runs in the
 * background: it updates the database, builds a current-month filter that includes paid and
 * expired cards, and calls notifyCardsForProfile once per active profile when there is more than
 * one, or once with no profile. notifyCardsForProfile sorts the cards into two lists and posts one
 * notification per non-empty list on the main thread. The filter and DAO are shared across calls,
 * with only the profile id changed each time.
 */
package cicero.minhasfinancas.broadcast;

import android.content.Context;
import android.content.Intent;

import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class NotificationFechamentoFaturaReceiver extends BroadcastReceiverBase {

    private void notifyCardsForProfile(Context context, FiltroCartaoCredito filter, CartoesCredito cartoesCredito, Profile profile) {
        // A null profile, used when only one profile exists, leaves the filter's profile id null.
        filter.setProfileId(profile == null ? null : profile.getProfileId());
        List<CartaoCredito> cartoes = cartoesCredito.listWithTotals(filter).first;

        if (cartoes == null || cartoes.isEmpty()) {
            return;
        }

        // The lead time is stored as a string with default "3"; a non-numeric value throws
        // NumberFormatException, caught in checkCreditCardNotifications, and no reminders are
        // sent.
        int diasAlerta = Integer.parseInt(Prefs.getString("ANTECEDENCIA_VENC_CARTOES", "3"));

        List<CartaoCredito> cartoesLembrarFatura = new ArrayList<>();
        List<CartaoCredito> cartoesLembrarVencimentoFatura = new ArrayList<>();

        org.joda.time.LocalDate now = org.joda.time.LocalDate.now();
        boolean lembrarFechamentoFatura = Prefs.getBoolean("CHK_LEMBRAR_FECHAMENTO_FATURA", true);
        boolean lembrarVencimentoFatura = Prefs.getBoolean("CHK_LEMBRAR_VENCIMENTO_FATURA", true);

        for (CartaoCredito cartao : cartoes) {
            // Closing reminder: the card's getDataVencimento date equals today.
            if (lembrarFechamentoFatura && org.joda.time.LocalDate.fromDateFields(cartao.getDataVencimento()).equals(now)) {
                cartoesLembrarFatura.add(cartao);
            }

            // Due reminder: an open amount above zero, not flagged isFaturaNaoPaga, and today on
            // or after the current statement date minus the lead time; for a statement on the 10th
            // and 3 days, reminders fire from the 7th onward on each run.
            if (lembrarVencimentoFatura && cartao.getValorEmAberto() > 0 && !cartao.isFaturaNaoPaga()) {
                LocalDate dataAlerta = cartao.getLocalDataFaturaAtual().minusDays(diasAlerta);
                if (now.isEqual(dataAlerta) || now.isAfter(dataAlerta)) {
                    cartoesLembrarVencimentoFatura.add(cartao);
                }
            }
        }

        if (!cartoesLembrarFatura.isEmpty()) {
            // Each list's cards go into one notification for that profile, shown through the App
            // handler.
            runOnMainThread(() -> NotificationManager.getInstance().showCardClosingReminder(context, cartoesLembrarFatura, profile));
        }

        if (!cartoesLembrarVencimentoFatura.isEmpty()) {
            runOnMainThread(() -> NotificationManager.getInstance().showCardDueReminder(context, cartoesLembrarVencimentoFatura, profile));
        }
    }

    private void checkCreditCardNotifications(Context context) {
        DatabaseUpdater.updateDatabaseIfNeeded();

        // Both DAOs are closed by try-with-resources after all profiles are processed or an
        // exception is recorded.
        try (CartoesCredito cartoesCredito = new CartoesCredito(); Profiles profiles = new Profiles()) {
            FiltroCartaoCredito filter = new FiltroCartaoCredito();
            filter.setStartDate(DateUtils.startOfCurrentMonth());
            filter.setEndDate(DateUtils.endOfCurrentMonth());
            filter.setShowPaid(true);
            filter.setShowExpired(true);

            if (ProfileManager.getInstance().getProfileCount() > 1) {
                for (Profile profile : profiles.listActiveProfiles()) {
                    notifyCardsForProfile(context, filter, cartoesCredito, profile);
                }
            } else {
                notifyCardsForProfile(context, filter, cartoesCredito, null);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!Prefs.getBoolean("CHK_LEMBRAR_FECHAMENTO_FATURA", true) && !Prefs.getBoolean("CHK_LEMBRAR_VENCIMENTO_FATURA", true)) {
            return;
        }

        runAsync(() -> checkCreditCardNotifications(context));
    }
}
