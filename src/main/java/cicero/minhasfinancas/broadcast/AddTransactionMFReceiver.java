/*
 * Accepts transactions sent by another app as a broadcast, imports them into the current profile
 * and answers with a result broadcast. onReceive takes only the ADD_TRANSACTION_SEND action and
 * hands its extras to addTransactions on a background thread. addTransactions checks the plugin
 * preference and the extras, parses the JSON into TransactionImport objects, reads the option
 * flags, brings the database up to date and runs the import. The import's result, or the exception
 * message, is posted to the main thread and sent back through sendResultBroadcast. The two sender
 * fields are filled inside addTransactions and read later by sendResult and sendError.
 */
package cicero.minhasfinancas.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.system.TransactionImport;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.finances.ImportacaoFonteExternaUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddTransactionMFReceiver extends BroadcastReceiverBase {

    /**
     * The reply goes to the one component named by senderPackage and resultReceiver only when both
     * are non-empty; otherwise the null target makes sendResultBroadcast deliver it to every
     * matching receiver.
     */
    private void sendResult(String result, Context context) {
        Intent intent = new Intent();
        intent.setAction("cicero.minhasfinancas.action.ADD_TRANSACTION_RESULT");
        intent.putExtra("result", result);

        sendResultBroadcast(context, intent, !TextUtils.isEmpty(resultReceiver) && !TextUtils.isEmpty(senderPackage) ? new ComponentName(senderPackage, resultReceiver) : null);
    }

    /**
     * Same addressing as sendResult, but the payload is "ERROR: " followed by the exception
     * message, for example "ERROR: Access denied. The MF Plugin is not enabled on security
     * settings." when the preference is off.
     */
    private void sendError(Exception ex, Context context) {
        Intent intent = new Intent();
        intent.setAction("cicero.minhasfinancas.action.ADD_TRANSACTION_RESULT");
        intent.putExtra("result", "ERROR: " + ex.getMessage());

        sendResultBroadcast(context, intent, !TextUtils.isEmpty(resultReceiver) && !TextUtils.isEmpty(senderPackage) ? new ComponentName(senderPackage, resultReceiver) : null);
    }

    /**
     * Both start empty, so an exception thrown before the extras are read produces an error reply
     * that goes to every receiver of the result action.
     */
    private String senderPackage = "";
    private String resultReceiver = "";

    private void addTransactions(Bundle bundle, Context context) {
        try {
            // The preference defaults to false, so every request is refused until the user turns
            // the plugin on.
            if (!Prefs.getBoolean("CHK_ALLOW_MF_PLUGIN", false)) {
                throw new Exception("Access denied. The MF Plugin is not enabled on security settings.");
            }

            if (bundle == null) {
                throw new Exception("You must pass the expected arguments.");
            }

            // At least one of the two keys must be present; if both are, the single "transaction"
            // key wins in the branch below.
            if (!bundle.containsKey("transaction") && !bundle.containsKey("transactions")) {
                throw new Exception("You didn't pass either the extra parameter \"transaction\" or \"transactions\" on the intent.");
            }

            // Both extras are optional: a missing key yields null, which the TextUtils.isEmpty
            // checks in the reply methods treat like an empty string.
            senderPackage = bundle.getString("package_sender");
            resultReceiver = bundle.getString("result_receiver");

            List<TransactionImport> transactions = new ArrayList<>();

            Gson gson = new GsonBuilder().create();
            // "transaction" holds one JSON object and "transactions" a JSON array; Arrays.asList
            // wraps the parsed array in a fixed-size list.
            if (bundle.containsKey("transaction")) {
                transactions.add(gson.fromJson(bundle.getString("transaction"), TransactionImport.class));
            } else {
                transactions = Arrays.asList(gson.fromJson(bundle.getString("transactions"), TransactionImport[].class));
            }

            boolean createDependencies = false;
            boolean notification = false;

            // Every key is scanned, but only the two option keys are used; the (boolean) casts
            // throw ClassCastException for non-Boolean extras, which ends in the catch below and
            // an error reply.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);

                switch (key) {
                    case "createDependenciesIfNeeded":
                        createDependencies = value != null && (boolean)value;
                        break;
                    case "notification":
                        if (value != null) {
                            notification = (boolean)value;
                        } else break;
                }
            }

            // Started cold by this broadcast (no splash ran since install or update): the database
            // and its profile are brought up to date first, as UserManager.saveUser does.
            if (!DatabaseUpdater.isDatabaseUpdated())
                DatabaseUpdater.updateDatabaseIfNeeded();

            // The import always targets the profile currently selected in ProfileManager, whatever
            // app sent the broadcast.
            ImportacaoFonteExternaUtil importacaoFonteExternaUtil = new ImportacaoFonteExternaUtil(context, ProfileManager.getInstance().getProfileId(), transactions, createDependencies, notification);
            String result = importacaoFonteExternaUtil.importTransactions();

            runOnMainThread(() -> sendResult(result, context));
        } catch(Exception ex) {
            // Validation failures thrown above land here too, so every request gets a reply and
            // none of these exceptions reach runAndFinish.
            runOnMainThread(() -> sendError(ex, context));
        }
    }

    // Without an explicit target, the result goes to every receiver registered for the action.
    private static void sendResultBroadcast(Context context, Intent baseIntent, ComponentName target) {
        // Each receiver found for the action, in any package, gets its own copy of the intent made
        // explicit through setComponent; with no matches nothing is sent.
        if (target == null) {
            List<ResolveInfo> matches = context.getPackageManager().queryBroadcastReceivers(baseIntent, 0);
            for (ResolveInfo info : matches) {
                Intent intent = new Intent(baseIntent);
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                intent.setComponent(componentName);
                context.sendBroadcast(intent);
            }
        } else {
            // With a known target the base intent itself is given the component and sent once.
            baseIntent.setComponent(target);
            context.sendBroadcast(baseIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; extras are read here on the calling thread and a null bundle
        // becomes an error reply inside addTransactions.
        if (intent.getAction() != null && intent.getAction().equals("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND")) {
            Bundle bundle = intent.getExtras();
            runAsync(() -> addTransactions(bundle, context));
        }
    }
}
