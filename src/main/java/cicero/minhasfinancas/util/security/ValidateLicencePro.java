package cicero.minhasfinancas.util.security;

import android.content.Context;
import android.text.TextUtils;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.entity.Preferencia;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ValidationException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.LocalDate;

/**
 * Validação da licença PRO vinculada ao e-mail do usuário. Estende a versão antiga
 * (billing.ValidateLicencePro), que valida as chaves vinculadas ao aparelho.
 */
public class ValidateLicencePro extends cicero.minhasfinancas.billing.ValidateLicencePro {

    private static final String PACKAGE_NAME = "cicero.minhasfinancaspro";
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * An e-mail containing this character breaks the field layout: for "a|b" the split yields "a"
     * as the e-mail field, which fails the comparison in validateKey.
     */
    private static final String SEPARADOR = "|";

    private final Context context;

    public ValidateLicencePro(Context context) {
        // The device's Android ID goes to the inherited device-bound validator, which
        // validateCurrent uses through licenceIsValid.
        super(new DeviceID(context).getAndroidID());
        this.context = context;
    }

    /**
     * Revalida a licença salva no aparelho e grava o resultado nos acessos.
     */
    public static void checkLicence(Context context) {
        // Any exception here, from the preference lookup or from validation, is only reported, and
        // FeaturesAccess keeps whatever it held before.
        try {
            Preferencia preferencia = App.getInstance().getPreferencia();
            String chave = preferencia != null ? preferencia.getChaveLicenca() : "";
            if (TextUtils.isEmpty(chave)) {
                FeaturesAccess.setPieChartEnabled(false);
                FeaturesAccess.setLicenceValidated(false);
                return;
            }
            // Only VALID enables the features; EXPIRED and INVALID both turn them off.
            // validateCurrent reads the preferences again on its own.
            boolean valid = new ValidateLicencePro(context).validateCurrent().getResult() == ResultValidation.Result.VALID;
            FeaturesAccess.setPieChartEnabled(valid);
            FeaturesAccess.setLicenceValidated(valid);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Valida a licença PRO salva (mesmo que checkLicence). */
    public static void validate(Context context) {
        checkLicence(context);
    }

    private AESObfuscator obfuscator(String email) {
        // Null becomes empty and spaces are trimmed only for key derivation. The e-mail stored in
        // the key and compared in validateKey stays untrimmed, so a key made for " a@b" decodes
        // under "a@b" but is then rejected.
        return new AESObfuscator(SALT, PACKAGE_NAME, email == null ? "" : email.trim());
    }

    /**
     * Gera a chave de licença para o e-mail; days > 0 é um período de testes que começa hoje.
     */
    public String generateLicenceKey(String email, int days) {
        // LocalDate.toString gives the ISO form that LocalDate.parse reads back in validateKey. A
        // days value of 0 or less makes a key with no date checks.
        String conteudo = "CHAVE_ENCRYPT_PLACEHOLDER" + SEPARADOR + email + SEPARADOR + days + SEPARADOR + LocalDate.now().toString();
        return obfuscator(email).obfuscate(conteudo, "CHAVE_DECRYPT_PLACEHOLDER");
    }

    public String generateLicence(String email, int days) {
        return generateLicenceKey(email, days);
    }

    public String createLicenseKey(String email, int days) {
        return generateLicenceKey(email, days);
    }

    /**
     * Valida a chave para o e-mail informado.
     */
    public ResultValidation validateKey(String key, String email) {
        ResultValidation result = new ResultValidation();
        // Starting as INVALID makes every early return report failure, with no days, date or
        // e-mail set.
        result.setResult(ResultValidation.Result.INVALID);
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            String conteudo = obfuscator(email).unobfuscate(key, "CHAVE_DECRYPT_PLACEHOLDER");
            // split takes a regular expression, so the separator is escaped. A bare "|" would
            // match the empty string and cut between characters.
            String[] partes = conteudo.split("\\" + SEPARADOR);
            // More than four fields is accepted and the extras are ignored. The marker and the
            // e-mail must match exactly.
            if (partes.length < 4 || !partes[0].equals("CHAVE_ENCRYPT_PLACEHOLDER") || !partes[1].equals(email)) {
                return result;
            }
            // A non-numeric day count or a bad date throws a RuntimeException, which the catch
            // below turns into INVALID.
            int days = Integer.parseInt(partes[2]);
            LocalDate startDate = LocalDate.parse(partes[3]);
            result.setDays(days);
            result.setEmail2(partes[1]);
            result.setStartDate(days > 0 ? startDate : null);
            // The trial covers days dates starting at the issue date. With days 30 and start S, S
            // through S+29 are VALID and S+30 is EXPIRED. A current date before S gives INVALID.
            if (days > 0 && !LocalDate.now().isBefore(startDate.plusDays(days))) {
                result.setResult(ResultValidation.Result.EXPIRED);
            } else if (days > 0 && LocalDate.now().isBefore(startDate)) {
                result.setResult(ResultValidation.Result.INVALID);
            } else {
                result.setResult(ResultValidation.Result.VALID);
            }
        } catch (ValidationException | RuntimeException e) {
            result.setMessage(e.getMessage());
            result.setResult(ResultValidation.Result.INVALID);
        }
        return result;
    }

    public ResultValidation validate(String key, String email) {
        return validateKey(key, email);
    }

    /**
     * Valida a licença salva nas preferências: pela chave vinculada ao e-mail ou, nas chaves
     * antigas, ao aparelho.
     */
    public ResultValidation validateCurrent() {
        // A missing App instance or preference leaves key and e-mail empty, so validateKey returns
        // INVALID at once.
        Preferencia preferencia = App.getInstance() != null ? App.getInstance().getPreferencia() : null;
        String chave = preferencia != null ? preferencia.getChaveLicenca() : "";
        String email = preferencia != null ? preferencia.getEmail() : "";
        ResultValidation result = validateKey(chave, email);
        // Only an INVALID result is retried against the device-bound check, so an EXPIRED trial is
        // never rescued. On success the key goes into message, and days and date keep whatever
        // validateKey left.
        if (result.getResult() == ResultValidation.Result.INVALID && !TextUtils.isEmpty(chave) && licenceIsValid(chave)) {
            result.setResult(ResultValidation.Result.VALID);
            result.setMessage(chave);
        }
        return result;
    }

    public ResultValidation validateCurrentLicence() {
        return validateCurrent();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Resultado de uma validação de licença.
     */
    public static class ResultValidation {

        public enum Result {
            VALID, INVALID, EXPIRED
        }

        /**
         * A new instance reports failure until a result is set.
         */
        private Result result = Result.INVALID;
        private int days;
        private LocalDate startDate;
        /**
         * The e-mail read back from the key, set only once the marker and e-mail checks pass.
         */
        private String email2;
        /**
         * Exception text after a failed decode, or the device-bound key when the fallback in
         * validateCurrent succeeds.
         */
        private String message;

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public LocalDate getStartDate() {
            return startDate;
        }

        public void setStartDate(LocalDate startDate) {
            this.startDate = startDate;
        }

        public String getEmail2() {
            return email2;
        }

        public void setEmail2(String email2) {
            this.email2 = email2;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
