/*
 * Shadows GoogleAccountCredential.getToken in tests configured with it, so the Drive client gets a
 * token string built from the credential's selected account name.
 */
package cicero.minhasfinancas.backup;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The Drive client's OAuth token comes from Play services, which don't run here: a token for the signed-in account. */
@Implements(GoogleAccountCredential.class)
public class ShadowGoogleAccountCredential {
    /**
     * Robolectric injects the shadowed instance here, so the token follows whichever account was
     * selected: "token-" followed by that account's name.
     */
    @RealObject
    private GoogleAccountCredential credential;

    @Implementation
    public String getToken() {
        return "token-" + credential.getSelectedAccountName();
    }
}
