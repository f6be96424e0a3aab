/*
 * Reads and writes the single row of the preferencias table: login question and answer, login and
 * calendar flags, license key, the signed-in user as JSON, and a JSON snapshot of the app's shared
 * Prefs. restoreFromJson and restorePrefs rebuild Prefs from such a snapshot, while savePrefs and
 * getPrefsJson store and read it. loadPreferencia also pulls the password through getPassword and
 * pushes the login time onto the current user. The static helpers and capitalised methods at the
 * end pass straight through to PrefsDefault or to the methods above.
 */
package cicero.minhasfinancas.dal;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.PrefCalendario;
import cicero.minhasfinancas.entity.Preferencia;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.manager.JSONSerializationManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.Resources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Objetivo dessa classe é acessar a tabela preferencias
 */
public class Preferencias extends DataAccessLayerBase {
    public Preferencias() {
        super("preferencias");
    }

    /**
     * Prefs.getAll is copied before anything is touched. When the JSON cannot be parsed or
     * restorePrefs reports failure, the old values are written back and false is returned.
     */
    public static boolean restoreFromJson(String jsonPrefs) {
        Map<String, ?> copy = Prefs.getAll();
        try {
            boolean sucesso = restorePrefs(JSONSerializationManager.getInstance().fromJson(jsonPrefs, Map.class));
            if (!sucesso) {
                throw new Exception("Falha na restauração pelo json");
            } else {
                return true;
            }
        } catch (Exception e) {
            restorePrefs(copy);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Apaga as Preferences do usuário para substituir pelo backup.
     */
    public static boolean restorePrefs(Map<String, ?> mapPrefs) {
        try {
            // Prefs is cleared first, so keys missing from the map are gone afterwards. Values of
            // other types, such as null, lists or nested maps, are skipped without notice.
            Prefs.clear();
            Set<? extends Map.Entry<String, ?>> valores = mapPrefs.entrySet();
            Object value;
            String key;
            Exception parseException = null;
            for (Map.Entry<String, ?> entry : valores) {
                value = entry.getValue();
                key = entry.getKey();
                if (value instanceof Boolean) {

                    Prefs.putBoolean(key, (boolean) value);
                } else if (value instanceof Float) {
                    // A float is stored as an int when NumberUtil gives a whole int for it, else
                    // as a long when it gives a whole long, and only otherwise as a float. The
                    // Double branch below follows the same order.
                    try {
                        Integer val = NumberUtil.toWholeIntegerFromFloat((Float) value);

                        if (val != null) {
                            Prefs.putInt(key, val);
                        } else {
                            Long longVal = NumberUtil.toWholeLongFromFloat((Float) value);

                            if (longVal != null) {
                                Prefs.putLong(key, longVal);
                            } else {
                                Prefs.putFloat(key, (float) value);
                            }
                        }
                    } catch (Exception e) {
                        // A failed conversion only drops that key; the loop carries on with the
                        // remaining entries.
                        parseException = e;
                    }
                } else if (value instanceof Double) {
                    try {
                        Integer val = NumberUtil.toWholeInteger((Double) value);

                        if (val != null) {
                            Prefs.putInt(key, val);
                        } else {
                            Long longVal = NumberUtil.toWholeLong((Double) value);

                            if (longVal != null) {
                                Prefs.putLong(key, longVal);
                            } else {
                                Prefs.putDouble(key, (double) value);
                            }
                        }
                    } catch (Exception e) {
                        parseException = e;
                    }
                } else if (value instanceof Integer) {
                    Prefs.putInt(key, (int) value);
                } else if (value instanceof Long) {
                    Prefs.putLong(key, (long) value);
                } else if (value instanceof String) {
                    Prefs.putString(key, (String) value);
                }
            }
            // Returns true even when some entries were dropped; it returns false only when
            // something outside the per-value conversions throws.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Carrega preferencia
     */
    @SuppressLint("Range")
    public Preferencia loadPreferencia() {
        // Reads only the first row and returns null when the table is empty; in that case the
        // password is not loaded either.
        DataReader dr = createCommand(false, loadSql("Carregar")).openReader();

        Preferencia p = null;
        DateTime loginTime = null;

        if (dr.next()) {
            p = new Preferencia(dr.getInt("id"));
            p.setAnswer(dr.getString("asw"));
            p.setQuestion(dr.getString("qst"));
            // Flags are stored as text and count as set only when they are exactly S.
            p.setLoginAtivo(dr.getString("loginativo").equals("S"));
            p.setAtivarIntegracaoCalendario(dr.getString("integracao").equals("S"));

            // A license key held in PrefsDefault wins; when it is empty or N, the chave column is
            // used instead.
            String chave = PrefsDefault.getString("CHAVE", "");
            p.salvarLicenca(chave.length() == 0 || chave.equals("N") ? dr.getStringOrNull("chave") : chave,
                    PrefsDefault.getString("EMAIL", ""));

            // last_count holds epoch milliseconds; a null column leaves the login time null.
            Long dt = dr.getLongOrNull("last_count");
            loginTime = dt != null ? new DateTime(dt) : loginTime;

            p.setDataHoraLogin(loginTime);

            // The login time is copied to the user held by UserManager, when there is one, so both
            // agree.
            if (UserManager.getInstance().getUser() != null) {
                UserManager.getInstance().getUser().setDataLoginDT(p.getDateTimeLogin());
            }

            PrefCalendario prefCalendario = new PrefCalendario();

            prefCalendario.setAtivarAlarme(dr.getString("alarmeintegracao").equals("S"));
            prefCalendario.setMarcarEventosExternos(dr.getString("marcareventos").equals("S"));
            prefCalendario.setIdCalendario(dr.getStringOrNull("idcalendario"));
            prefCalendario.setHorarioAlarme(dr.getLong("horarioalarm"));

            p.setPrefsCalendario(prefCalendario);

        }
        dr.close();
        //carregando a senha, caso exista;
        if (p != null) {
            p.setSenha(getPassword());
            p.setLoginAtivo(p.isLoginAtivo() && !TextUtils.isEmpty(p.getSenha()));
        }
        return p;
    }


    /**
     * Salva preferencia
     */
    public void savePreferencia(Preferencia p) {
        // Every field is written from p in one Atualizar statement. A null login time is bound as
        // null, and getPrefsCalendario must not be null.
        DbCommand command = createCommand(false, loadSql("Atualizar"));

        command.setLongParameter(":lastCountId", p.getDateTimeLogin() == null ? null : p.getDateTimeLogin().getMillis());
        command.setBooleanParameter(":flag", p.isLoginAtivo());
        command.setStringParameter(":nomeusuario", p.getNomeUsuario());
        command.setBooleanParameter(":ativarintegracaocalendario", p.isIntegracaoCalendarioAtiva());

        command.setBooleanParameter(":ativaralarmecalendario", p.getPrefsCalendario().isAtivarAlarme());
        command.setBooleanParameter(":marcareventosexternos", p.getPrefsCalendario().isMarcarEventosExternos());
        command.setStringParameter(":idcalendario", p.getPrefsCalendario().getIdCalendario());
        command.setLongParameter(":horarioalarme", p.getPrefsCalendario().getHorarioAlarme());

        command.setStringParameter(":answer", p.getAnswer());
        command.setStringParameter(":question", p.getQuestion());
        command.execute();
    }


    /**
     * Altera a o flag do dia de acesso
     */
    public void updateFlagDate(String flag, String param) {
        DbCommand command = createCommand(false, loadSql("AtualizarFlagAcess"));

        command.setStringParameter(":flagDate", flag);

        command.execute();
    }

    /**
     * Salva usuario
     */
    public void saveCredentials(String username, String password) {
        // The username goes into question and the hash of the lowercased password into answer, so
        // Abc1 and abc1 give the same answer. Both are set on the app's shared Preferencia before
        // it is saved.
        App.getInstance().getPreferencia().setQuestion(username);
        App.getInstance().getPreferencia().setAnswer(Resources.md5(password.toLowerCase()));

        savePreferencia(App.getInstance().getPreferencia());
    }

    public String getPassword() {
        // The SQL comes from the Login asset folder, not from this layer's own files; an empty
        // string is returned when there is no row.
        String sqlFile =  readAssetSql(new String[]{"Login"}, "Carregar.sql");
        DbCommand command = getCommand(false);
        command.setSql(sqlFile);
        String pwd = "";

        DataReader dr = command.openReader();

        if (dr.next()) {
            pwd = dr.getString("pwd");
        }
        dr.close();

        return pwd;
    }

    public String getPrefsJson() {
        // ifnull turns a null column into an empty string, and a missing row also yields an empty
        // string, so callers only need to test for emptiness.
        String sqlQuery = "select ifnull(prefs, '') as prefs from preferencias";
        DbCommand command = getCommand(false);
        command.setSql(sqlQuery);

        String json = "";

        DataReader dr = command.openReader();

        if (dr.next()) {
            json = dr.getString("prefs");
        }
        dr.close();

        return json;
    }

    public User loadUser() {
        String sqlQuery = "select user from preferencias";

        DataReader dr = null;

        User result = null;

        try {
            // The preferences table is brought up to date first, because the user column is read
            // right after.
            if (!DatabaseUpdater.isDatabaseUpdated()) {
                DatabaseUpdater.updatePreferencesTable();
            }

            dr = createCommand(true, sqlQuery).openReader();

            if (dr.next()) {
                String savedJson = dr.getString("user");
                // Any failure, from the update, the query or the JSON parse, yields null; the
                // finally block still closes the reader.
                result = JSONSerializationManager.getInstance().fromJson(savedJson, User.class);
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (dr != null) {
                dr.close();
            }
        }

        return result;
    }

    public void savePassword(String password, boolean isCriptografada) {
        String sqlFile = readAssetSql(new String[]{"Login"}, "Atualizar.sql");
        DbCommand command = getCommand(false);
        command.setSql(sqlFile);

        // Hashing is skipped when the value is already hashed or is empty, so an empty password is
        // stored as it is. Unlike saveCredentials, the text is not lowercased.
        if (!isCriptografada && !TextUtils.isEmpty(password)) {
            password = Resources.md5(password);
        }

        // The in-memory preference is changed before the write, so it holds the new value even if
        // the statement fails.
        App.getInstance().getPreferencia().setSenha(password);

        command.setStringParameter(":pwd", password);
        command.execute();
    }

    public void saveUser(User user) {
        try {
            DbCommand command = createCommand(false, "update preferencias set user = :user");

            // A null user clears the column, after which hasUser returns false.
            command.setStringParameter(":user", user == null ? null : JSONSerializationManager.getInstance().toJson(user));

            command.execute();

            Log.w("PreferenciasMF", "saveUser(user) - Usuário salvo!");
        } catch (Exception e) {
            // Failures are logged and reported to Crashlytics but not rethrown; an error in the
            // report itself is ignored.
            Log.e("PreferenciasMF", e.getMessage(), e);

            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignore) {
            }
        }
    }

    public boolean hasUser() {
        // Returns false when the base class reports the database as unusable, so no query is
        // tried.
        if (!isDatabaseUsable()) {
            return false;
        }

        DataReader dr = createCommand(true, "select user from preferencias").openReader();
        String savedJson = "";

        if (dr.next()) {
            savedJson = dr.getString("user");
        }

        dr.close();

        // Only emptiness is checked and the JSON is not parsed, so a value that loadUser cannot
        // read still counts as a user.
        return !TextUtils.isEmpty(savedJson);
    }

    public void savePrefs() {
        DbCommand command = createCommand(false, "update preferencias set prefs = :prefs");

        // The whole of Prefs is serialised; this is the text that getPrefsJson returns and
        // restoreFromJson takes back.
        command.setStringParameter(":prefs", JSONSerializationManager.getInstance().toJson(Prefs.getAll()));

        command.execute();
    }

    @Override
    public String getSqlRootPath() {
        return "Preferencias";
    }

    // Members of the old screens: settings kept in the default shared preferences, and other
    // names for the methods above.

    public static final String CHK_LISTAR_CATEGORIAS_GASTO_COM_TOTAIS = "CHK_LISTAR_CATEGORIAS_GASTO_COM_TOTAIS";

    public static boolean getBooleanPreference(String key, boolean defaultValue) {
        return PrefsDefault.getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(String key, boolean value) {
        PrefsDefault.putBoolean(key, value);
    }

    public static int getIntPreference(String key, int defaultValue) {
        return PrefsDefault.getInt(key, defaultValue);
    }

    public static void setIntPreference(String key, int value) {
        PrefsDefault.putInt(key, value);
    }

    public static long getLongPreference(String key, long defaultValue) {
        return PrefsDefault.getLong(key, defaultValue);
    }

    public static void setLongPreference(String key, long value) {
        PrefsDefault.putLong(key, value);
    }

    public static String getStringPreference(String key, String defaultValue) {
        return PrefsDefault.getString(key, defaultValue);
    }

    public static void setStringPreference(String key, String value) {
        PrefsDefault.putString(key, value);
    }

    /**
     * Sort direction chosen in the list menus (ORDENACAO_CRESC), for any sort field.
     */
    public static String getOrdenacaoTipo(int index) {
        // With ORDENACAO_CRESC unset, the default true gives ASC.
        return getBooleanPreference("ORDENACAO_CRESC", true) ? "ASC" : "DESC";
    }

    /**
     * Flags that the finance lists must be reloaded.
     */
    public static void markUpdateFinances(boolean update) {
        setBooleanPreference("UPDATE_FINANCAS", update);
    }

    public static boolean isUpdateFinancas() {
        return getBooleanPreference("UPDATE_FINANCAS", false);
    }

    /**
     * Currency symbol chosen in the settings (MOEDA), else the one of the device's locale.
     */
    public static String getMoeda() {
        // The fallback symbol is looked up from the default locale on every call while MOEDA is
        // unset.
        return getStringPreference("MOEDA", java.text.NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
    }

    public Preferencia Carregar() {
        return loadPreferencia();
    }

    public void Salvar(Preferencia preferencia) {
        savePreferencia(preferencia);
    }

    public void SalvarSenha(String senha, boolean isCriptografada) {
        savePassword(senha, isCriptografada);
    }

    public void Dispose() {
        dispose();
    }

    /**
     * Both hasData and shouldSetupDriveBackup only report whether a user is saved.
     */
    public boolean hasData() {
        return hasUser();
    }

    public boolean shouldSetupDriveBackup() {
        return hasUser();
    }

    /**
     * Guarda os ids das categorias selecionadas no início (lista separada por vírgulas).
     */
    public void SalvarIdCategoriaInicial(java.util.List<Long> idsCategoriaInicial) {
        // Ids are joined with commas, so [3, 7] gives 3,7. A null or empty list stores an empty
        // string, and a null element is written as null.
        StringBuilder ids = new StringBuilder();
        if (idsCategoriaInicial != null) {
            for (Long id : idsCategoriaInicial) {
                if (ids.length() > 0) ids.append(",");
                ids.append(id);
            }
        }
        setStringPreference("IDS_CATEGORIA_INICIAL", ids.toString());
    }
}
