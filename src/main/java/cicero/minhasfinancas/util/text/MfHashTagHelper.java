package cicero.minhasfinancas.util.text;

/**
 * Holds no members; the click listener lives in its own class.
 */
public class MfHashTagHelper {
}
