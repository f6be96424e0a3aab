package cicero.minhasfinancas.util;

public class ListViewUtils {

    private ListViewUtils() {
    }

}
