/*
 * Holds the user's settings and login state. Licence key and email are mirrored in the
 * shared-preferences store under "CHAVE" and "EMAIL": getters fall back to the store when the
 * field is empty, and setEmail and salvarLicenca write to it. The user's short name lives in
 * UserManager's current user, not here. The login time is held both as a Date and as a lazily
 * built Joda DateTime.
 */
package cicero.minhasfinancas.entity;

import android.text.TextUtils;

import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;

import org.joda.time.DateTime;
import java.util.List;
import java.util.ArrayList;

public class Preferencia extends EntityBase {
    @Expose
    private int id;
    @Expose
    private String chaveLicenca;
    @Expose
    private String senha;
    @Expose
    private Date dataHoraLogin;
    @Expose
    private boolean loginAtivo;
    @Expose
    private String prefs;
    @Expose
    private String email;
    @Expose
    private String answer;
    @Expose
    private String question;
    @Expose
    private int secondChance;
    @Expose
    private PrefCalendario prefsCalendario;
    @Expose
    private boolean ativarIntegracaoCalendario;
    private DateTime dataHoraLoginDateTime;

    public Preferencia(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public String getChaveLicenca() {
        // Null and "N" both count as "no key". In that case, and when the field is empty, the
        // value stored under "CHAVE" is returned, or "" if nothing is stored there.
        String chave = chaveLicenca != null && !chaveLicenca.equals("N") ? chaveLicenca : "";
        return TextUtils.isEmpty(chave) ? Prefs.getString("CHAVE", "") : chave;
    }

    public Date getDataHoraLogin() {
        return dataHoraLogin;
    }

    public String getEmail() {
        // When empty, the field is refilled from the stored "EMAIL" value, so later reads skip the
        // store; it may still end up "".
        if (TextUtils.isEmpty(email))
            this.email = Prefs.getString("EMAIL", "");
        return email;
    }

    public DateTime getDateTimeLogin() {
        // Built only once, from the Date, and only if a Date exists; otherwise it returns null.
        if (dataHoraLoginDateTime == null && dataHoraLogin != null)
            dataHoraLoginDateTime = new DateTime(dataHoraLogin);
        return dataHoraLoginDateTime;
    }

    public String getNomeUsuario() {
        // Returns "" when no user is signed in.
        return UserManager.getInstance().getUser() != null ? UserManager.getInstance().getUser().getNomeCurto() : "";
    }

    public PrefCalendario getPrefsCalendario() {
        return prefsCalendario;
    }

    public String getQuestion() {
        return question;
    }

    public String getSenha() {
        return senha;
    }

    public boolean isIntegracaoCalendarioAtiva() {
        // The flag alone is not enough: both the calendar write and read permissions must also be
        // granted at the time of the call.
        return AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.WRITE_CALENDAR") &&
                AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.READ_CALENDAR") &&
                ativarIntegracaoCalendario;
    }

    public boolean isLoginAtivo() {
        return loginAtivo;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAtivarIntegracaoCalendario(boolean ativarIntegracaoCalendario) {
        this.ativarIntegracaoCalendario = ativarIntegracaoCalendario;
    }

    /**
     * Sets the key field, updates the email (an empty email is skipped by setEmail), persists the
     * key under "CHAVE", and then updates the database record. A failure in that update is only
     * reported to Crashlytics and is not rethrown, so the in-memory and stored values stay
     * changed. The Preferencias object is disposed in finally on every path.
     */
    public void salvarLicenca(String chaveLicenca, String email) {
        this.chaveLicenca = chaveLicenca;
        setEmail(email);
        Prefs.putString("CHAVE", chaveLicenca);
        Preferencias preferencias = new Preferencias();
        try {
            preferencias.updateFlagDate(chaveLicenca, email);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            preferencias.dispose();
        }
    }

    public void setDataHoraLogin(DateTime dataHoraLogin) {
        // Updates both representations together; a null clears both.
        this.dataHoraLoginDateTime = dataHoraLogin;
        if (dataHoraLogin != null)
            this.dataHoraLogin = dataHoraLogin.toDate();
        else
            this.dataHoraLogin = null;
    }

    public void setEmail(String email) {
        // An empty email is ignored, so this setter cannot clear the email.
        if (TextUtils.isEmpty(email)) return;
        this.email = email;
        Prefs.putString("EMAIL", email);
    }

    public void setLoginAtivo(boolean loginAtivo) {
        this.loginAtivo = loginAtivo;
    }

    public void setPrefsCalendario(PrefCalendario prefsCalendario) {
        this.prefsCalendario = prefsCalendario;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    // Settings of the old screens.

    private List<Long> idsCategoriaInicial = new ArrayList<>();
    private int indexAtencedenciaAvisos;
    private String iniciarComFinanca;
    private int ordenarGastos;
    /**
     * Notifications and key vibration default to on; the other flags here default to off.
     */
    private boolean enableNotification = true;
    private boolean naoListarPagos;
    private boolean observacaoAutomatica;
    private boolean vibrarTeclas = true;

    public List<Long> getIdsCategoriaInicial() {
        return idsCategoriaInicial;
    }

    public void setIdsCategoriaInicial(List<Long> idsCategoriaInicial) {
        this.idsCategoriaInicial = idsCategoriaInicial;
    }

    public int getIndexAtencedenciaAvisos() {
        return indexAtencedenciaAvisos;
    }

    public void setIndexAtencedenciaAvisos(int indexAtencedenciaAvisos) {
        this.indexAtencedenciaAvisos = indexAtencedenciaAvisos;
    }

    public String getIniciarComFinanca() {
        return iniciarComFinanca;
    }

    public void setIniciarComFinanca(String iniciarComFinanca) {
        this.iniciarComFinanca = iniciarComFinanca;
    }

    public int getOrdenarGastos() {
        return ordenarGastos;
    }

    public void setOrdenarGastos(int ordenarGastos) {
        this.ordenarGastos = ordenarGastos;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public boolean isNaoListarPagos() {
        return naoListarPagos;
    }

    public void setNaoListarPagos(boolean naoListarPagos) {
        this.naoListarPagos = naoListarPagos;
    }

    public boolean isObservacaoAutomatica() {
        return observacaoAutomatica;
    }

    public void setObservacaoAutomatica(boolean observacaoAutomatica) {
        this.observacaoAutomatica = observacaoAutomatica;
    }

    public boolean isVibrarTeclas() {
        return vibrarTeclas;
    }

    /**
     * Sets only the field. Unlike salvarLicenca, it neither writes "CHAVE" nor touches the
     * database.
     */
    public void setChaveLicenca(String chaveLicenca) {
        this.chaveLicenca = chaveLicenca;
    }

    public boolean isAtivarIntegracaoCalendario() {
        return ativarIntegracaoCalendario;
    }

    // Names the screens, the user manager and the licence check use.

    private Integer notificationTime;

    /** The name is the signed-in user's short name (see getNomeUsuario). */
    public void setNomeUsuario(String nomeUsuario) {
        // Does nothing when no user is signed in, so the name set here is lost in that case.
        if (UserManager.getInstance().getUser() != null) {
            UserManager.getInstance().getUser().setNomeCurto(nomeUsuario);
        }
    }

    public Integer getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(Integer notificationTime) {
        this.notificationTime = notificationTime;
    }
}
