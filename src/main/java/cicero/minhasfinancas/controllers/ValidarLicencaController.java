/*
 * Looks up the license recorded in Firestore for the signed-in user and applies it to the app's
 * local feature flags and preferences. validateLicense signs in anonymously to Firebase when no
 * session exists, then checkLicense loads the users document named after the e-mail.
 * onLicenseDocumentLoaded reads that document's key and enabled fields, validateKey checks the key
 * through ValidateLicencePro, and applyValidation acts on the result. With an Activity context the
 * outcome is shown through dialogs and toasts; with any other context it is shown through
 * notifications.
 */
package cicero.minhasfinancas.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.DialogInfoWithImage;
import cicero.minhasfinancas.dialog.ParabensVersaoPremiumDialog;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pixplicity.easyprefs.library.Prefs;

public class ValidarLicencaController {

    /**
     * Fixed at construction, this flag chooses between dialog feedback and notification feedback
     * in every step.
     */
    private final boolean isActivity;
    /**
     * This receiver is handed only to ParabensVersaoPremiumDialog in the activity branch of
     * applyValidation.
     */
    private final ResultReceiverIon resultReceiver = new ResultReceiverIon(this::onResultReceived);
    private Context context;

    public ValidarLicencaController(@NonNull Context context) {
        this.context = context;
        isActivity = context instanceof Activity;
    }

    //region Métodos auxiliares

    /**
     * Encerra a activity ao receber o resultado do diálogo Pro.
     */
    private void onResultReceived(ResultReceiverIon receiver, int resultCode, Bundle resultData, boolean fromNotifier) {
        // The cast holds because the receiver is only given to a dialog that is created when
        // isActivity is true.
        Activity act = (Activity) context;
        act.finish();
    }

    private void onAuthCompleted(Task task) {
        // The check runs without a second progress dialog, since validateLicense already showed
        // one for activities.
        checkLicense(false);
    }

    private void onValidationError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        if (isActivity) {
            Toast.makeText(context, "Não foi possível realizar a verificação. Veifique sua conexão de internet.", Toast.LENGTH_SHORT).show();
            // Only the activity path has a progress dialog to close.
            UIUtils.dismissProgressDialog();
        }
    }

    private void onLicenseDocumentLoaded(Task task) {
        if (task.isSuccessful()) {
            // The HTML hint, with the user's e-mail in bold, is shown when the document is missing
            // or its key is empty.
            String hintMessage = "Não foi encontrada uma licença vinculada ao e-mail que você está usando no aplicativo: ";
            hintMessage += "<br></br><b>" + UserManager.getInstance().getUser().getEmail() + "</b>";
            hintMessage += "<br></br><br></br>A licença é vinculada ao e-mail usado no app. Letras maiúsculas importam.";

            DocumentSnapshot document = (DocumentSnapshot) task.getResult();
            if (document != null && document.exists()) {
                Object lic = document.get("key");
                // A missing key field becomes an empty string, which leads to the not-found dialog
                // below.
                String key = lic != null ? (String) lic : "";
                Object obj = document.get("enabled");
                @SuppressWarnings("ConstantConditions")
                boolean enabled = obj != null && (boolean) obj;
                if (!TextUtils.isEmpty(key)) {
                    if (enabled) applyValidation(validateKey(key));
                    else {
                        // A key that is present but disabled removes the stored license and turns
                        // off rating and the pie chart, with no message to the user.
                        App.getInstance().getPreferencia().salvarLicenca(null, null);
                        FeaturesAccess.setRatingSupported(false);
                        FeaturesAccess.setPieChartEnabled(false);
                    }
                } else if (isActivity) {
                    UIUtils.dismissProgressDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Licença Não Encontrada");
                    builder.setMessage(Html.fromHtml(hintMessage));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            } else if (isActivity) {
                UIUtils.dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Licença Não Encontrada");
                builder.setMessage(Html.fromHtml(hintMessage));
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        } else if (isActivity) {
            Toast.makeText(context, "Não foi possível realizar a verificação. Veifique sua conexão de internet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With an activity, the result drives dialogs. Without one, only a VALID result acts, through
     * notifications, and any other non-null result cancels notification 15. A null result, which
     * validateKey returns after catching an exception, gives an error dialog for activities and
     * does nothing otherwise.
     */
    private void applyValidation(ValidateLicencePro.ResultValidation resultValidation) {
        if (isActivity) {
            UIUtils.dismissProgressDialog();
            if (resultValidation == null) {
                cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), "Ocorreu um erro ao tentar validar a chave");
            } else {
                FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                switch (resultValidation.getResult()) {
                    case INVALID:
                        String msg = context.getString(R.string.licenca_invalida);
                        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.atencao), msg);
                        break;
                    case EXPIRED:
                        // getDays here is the length the expired license had, shown in bold.
                        String expMsg = "Essa licença era válida por <b>" + resultValidation.getDays() + " dias</b> e já está expirada.";
                        DialogInfoWithImage
                                .getInstance(manager, context.getString(R.string.licenca_teste_expirada), expMsg, R.drawable.test_end)
                                .show(manager);
                        break;
                    case VALID:
                        // days decides the VALID outcome: zero or less grants Pro, while a
                        // positive value extends the trial. For example, 7 shows an end date seven
                        // days after getStartDate.
                        int days = resultValidation.getDays();
                        if (resultValidation.getStartDate() != null) {
                            // Configurar data de expiração de teste local.
                            if (days <= 0 || FeaturesAccess.getNotificationDaysLeft() <= 0) {
                                App.getInstance().getPreferencia().setDataHoraLogin(resultValidation.getStartDate().toDateTimeAtCurrentTime());
                                Prefs.putInt("HOUR_NOTIFICATION_REVENUES", days);
                                Preferencias pref = new Preferencias();
                                // The in-memory preference object is written out through a
                                // short-lived Preferencias DAL, which is disposed right after.
                                pref.savePreferencia(App.getInstance().getPreferencia());
                                pref.dispose();
                            } else {
                                String title = context.getString(R.string.voce_ja_esta_testando);
                                String msgInfo = context.getString(R.string.aguarde_periodo_testes_terminar);
                                DialogInfoWithImage.getInstance(manager, title, msgInfo, R.drawable.test_end).show(manager);
                                break;
                            }
                        }
                        if (days <= 0) {
                            Bundle bundle = new Bundle();
                            if (UserManager.getInstance().getUser() != null) {
                                bundle.putString("email", UserManager.getInstance().getUser().getEmail());
                                bundle.putString("name", UserManager.getInstance().getUser().getNome());
                            }
                            bundle.putString("item_id", "acess_pro");
                            bundle.putString("item_category", "money");
                            // Granting Pro is logged as a Firebase purchase event, which carries
                            // the user's e-mail and name when a user is present.
                            FirebaseAnalytics.getInstance(context).logEvent("purchase", bundle);

                            // getMessage holds the key that validateKey set, so salvarLicenca
                            // stores that key with the second e-mail.
                            App.getInstance().getPreferencia().salvarLicenca(resultValidation.getMessage(), resultValidation.getEmail2());
                            FeaturesAccess.setPieChartEnabled(true);
                            FeaturesAccess.setRatingSupported(true);
                            ParabensVersaoPremiumDialog.newInstance(resultReceiver).show(manager, "parabens");
                        } else {
                            FeaturesAccess.setPieChartEnabled(false);
                            String msgInfo = context.getString(R.string.extender_dias_teste_info,
                                    days + "",
                                    DateUtils.dateFormat.format(resultValidation.getStartDate().plusDays(days).toDate()),
                                    DateUtils.dateFormat.format(resultValidation.getStartDate().toDate()));
                            DialogInfoWithImage
                                    .getInstance(manager, context.getString(R.string.extendendo_dias_teste), msgInfo, R.drawable.test_end)
                                    .show(manager);
                        }
                        // Both the Pro path and the trial-extension path request a backup and flag
                        // the app for restart.
                        BackupManager.getInstance().sendBackupBroadcast(true);
                        App.getInstance().setRestart(true);
                        break;
                }
            }
        } else if (resultValidation != null) {
            // This is the same logic as the activity branch, with notifications in place of
            // dialogs.
            if (resultValidation.getResult() == ValidateLicencePro.ResultValidation.Result.VALID) {
                int days = resultValidation.getDays();
                if (resultValidation.getStartDate() != null) {
                    // Configurar data de expiração de teste local.
                    if (days <= 0 || FeaturesAccess.getNotificationDaysLeft() <= 0) {
                        App.getInstance().getPreferencia().setDataHoraLogin(resultValidation.getStartDate().toDateTimeAtCurrentTime());
                        Prefs.putInt("HOUR_NOTIFICATION_REVENUES", days);
                        Preferencias pref = new Preferencias();
                        pref.savePreferencia(App.getInstance().getPreferencia());
                        pref.dispose();
                    } else return;
                }
                if (days <= 0) {
                    // Configurar Pro para o usuário.
                    Bundle bundle = new Bundle();
                    if (UserManager.getInstance().getUser() != null) {
                        bundle.putString("email", UserManager.getInstance().getUser().getEmail());
                        bundle.putString("name", UserManager.getInstance().getUser().getNome());
                    }
                    bundle.putString("item_id", "acess_pro");
                    bundle.putString("item_category", "money");
                    FirebaseAnalytics.getInstance(context).logEvent("purchase", bundle);

                    App.getInstance().getPreferencia().salvarLicenca(resultValidation.getMessage(), resultValidation.getEmail2());
                    FeaturesAccess.setPieChartEnabled(true);
                    FeaturesAccess.setRatingSupported(true);
                    NotificationManager.getInstance().showProCongratulations(context);
                } else {
                    // Extensão dos dias de teste.
                    String msg = context.getString(R.string.extender_dias_teste_info_not, String.valueOf(days));
                    FeaturesAccess.setPieChartEnabled(false);
                    NotificationManager.getInstance().showSimpleNotification(context, context.getString(R.string.extendendo_dias_teste), msg, null);
                }
                // Restart is flagged only when an activity is known and BaseActivity has no
                // recorded pause time.
                if (App.getInstance().getActivity() != null && BaseActivity.getLastPauseTime() == null) {
                    App.getInstance().setRestart(true);
                }
                BackupManager.getInstance().sendBackupBroadcast(true);
            } else NotificationManager.getInstance().cancelNotification(15);
        }
    }

    /**
     * Verificar a licença de uso do app.
     */
    private void checkLicense(boolean showProgress) {
        // Without a logged-in user nothing is loaded and no callback follows.
        if (UserManager.getInstance().getUser() == null) return;

        FirebaseFirestore database = FirebaseFirestore.getInstance();
        if (showProgress && isActivity) UIUtils.showProgressRes(context, R.string.validando_licenca);
        String docName = UserManager.getInstance().getUser().getEmail().replace(".", "_");
        // The result arrives asynchronously in onLicenseDocumentLoaded.
        database.collection("users").document(docName).get().addOnCompleteListener(this::onLicenseDocumentLoaded);
    }

    /**
     * Faz a validação de uma chave de acesso.
     *
     * @param key Chave a ser validada.
     * @return ResultValidation lançado ou nulo em casos de exceção.
     */
    public ValidateLicencePro.ResultValidation validateKey(@NonNull String key) {
        try {
            ValidateLicencePro validateLicencePro = new ValidateLicencePro(context);
            // With no user or an empty e-mail, validation runs against an empty string.
            String email;
            if (Build.VERSION.CODENAME.contains("alfa")) email = "teste@gmail.com";
            else if (UserManager.getInstance().getUser() == null || TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())) email = "";
            else email = UserManager.getInstance().getUser().getEmail();
            ValidateLicencePro.ResultValidation resultValidation = validateLicencePro.validateKey(key, email);
            // Only VALID and EXPIRED results carry the key back as their message and enable
            // rating; an INVALID result is returned unchanged.
            if (resultValidation.getResult() == ValidateLicencePro.ResultValidation.Result.VALID ||
                    resultValidation.getResult() == ValidateLicencePro.ResultValidation.Result.EXPIRED) {
                resultValidation.setMessage(key);
                FeaturesAccess.setRatingSupported(true);
            }
            return resultValidation;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Any exception, including one from ValidateLicencePro, is reported and turns into null,
        // which applyValidation treats as an error.
        return null;
    }

    /**
     * Validar a licença do Firestore agora ou autenticar no Firebase e validar.
     */
    @SuppressWarnings("ConstantConditions")
    public void validateLicense() {
        // An anonymous Firebase session is created first when none exists. onAuthCompleted then
        // continues the check, and onValidationError receives failures.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (isActivity) UIUtils.showProgressRes(context, R.string.validando_licenca);
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this::onAuthCompleted).addOnFailureListener(this::onValidationError);
        } else checkLicense(true);
    }
}
