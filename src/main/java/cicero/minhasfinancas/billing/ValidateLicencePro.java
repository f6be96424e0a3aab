package cicero.minhasfinancas.billing;

import android.util.Log;

import cicero.minhasfinancas.App;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ValidationException;

public class ValidateLicencePro {

    private String packageName = "cicero.minhasfinancaspro";
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private AESObfuscator ofuscator;
    private String deviceId, deviceIdOld, chaveInstalacao, chaveEncrypt;

    public ValidateLicencePro(String aDeviceIdNew) {
        deviceId = aDeviceIdNew;
        deviceIdOld = App.getAndroidIDAntigo();
    }

    public boolean licenceIsValid(String licence_key) {
        // The older device ID is tried first and the current one only on failure, so keys issued
        // for either ID are accepted.
        boolean isOK = licenceIsValid(licence_key, deviceIdOld);

        if (!isOK)
            isOK = licenceIsValid(licence_key, deviceId);

        return isOK;
    }

    private boolean licenceIsValid(String licence_key, String aaDeviceId) {

        if (licence_key == null || licence_key.length() == 0)
            return false;

        ofuscator = new AESObfuscator(SALT, packageName, aaDeviceId);
        chaveInstalacao = aaDeviceId + "CHAVE_ENCRYPT_PLACEHOLDER";
        chaveEncrypt = ofuscator.obfuscate(chaveInstalacao, "CHAVE_DECRYPT_PLACEHOLDER");

        try {
            String decripttografado = ofuscator.unobfuscate(licence_key, "CHAVE_DECRYPT_PLACEHOLDER");
            boolean isOK = decripttografado.equals(chaveInstalacao);
            App.getPreferencias().setChaveLicenca(licence_key);
            return isOK;
        } catch (ValidationException e) {
            Log.e("My Finances", "License  Key not allowed!");
        }
        return false;
    }
}
