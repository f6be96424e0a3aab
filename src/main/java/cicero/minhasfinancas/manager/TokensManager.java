/*
 * Has only a private constructor and no members, so nothing outside it can create an instance.
 */
package cicero.minhasfinancas.manager;

public class TokensManager {

    private TokensManager() {

    }


}
