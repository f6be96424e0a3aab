package cicero.minhasfinancas.util.dialog;

/**
 * Has no members.
 */
public class ShowTip {

}
