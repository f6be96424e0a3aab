/*
 * Keeps per-profile suggestion entries in the sug_del table, keyed by a lowercased description, a
 * one-character kind and the profile id. saveSuggestion writes entries with "insert or replace",
 * and removeSuggestions deletes the matching entry. The static deleteSuggestion runs the removal
 * on a throwaway instance, reports any exception to Crashlytics, and disposes the instance in
 * finally.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.system.Suggestion;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Suggestions extends DataAccessLayerBase {

    public Suggestions() {
        super("sug_del");
    }

    public static void deleteSuggestion(int profileId, String desc, char kind) {
        Suggestions svs = new Suggestions();
        try {
            svs.removeSuggestions(profileId, desc, kind);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            svs.dispose();
        }
    }


    public void removeSuggestions(int profileId, String desc, char kind) {
        // The description is lowercased in SQL here and in saveSuggestion, so the match ignores
        // the case of the input.
        DbCommand cmd = createCommand(false, "delete from sug_del where desc = lower(:desc) and type = :type and profile_id = :profile_id");
        cmd.setStringParameter(":desc", desc);
        cmd.setCharParameter(":type", kind);
        cmd.setIntegerParameter(":profile_id", profileId);
        cmd.execute();
    }

    @Override
    public String getSqlRootPath() {
        return "Suggestions";
    }

    /**
     * Any exception from the CREATE, including a table that already exists, is logged and
     * swallowed.
     */
    public void createSuggestionsTable() {
        try {
            executeCommand(false, "CREATE TABLE sug_del (desc VARCHAR NOT NULL, type CHAR NOT NULL);");
            FirebaseCrashlytics.getInstance().log("Tabela de sugestões criada!");
        } catch (Exception err) {
            FirebaseCrashlytics.getInstance().log("Tabela de sugestões excluídas já existe.");
        }
    }

    public void saveSuggestion(Suggestion suggestion) {
        DbCommand suggestionCmd = createCommand(false, "insert or replace into sug_del"
                + " (desc, type, profile_id) values (lower(:desc), :type, :profile_id)");
        suggestionCmd.setStringParameter(":desc", suggestion.getDescription());
        suggestionCmd.setCharParameter(":type", suggestion.getKind());
        suggestionCmd.setIntegerParameter(":profile_id", suggestion.getProfileId());
        suggestionCmd.execute();
    }
}
