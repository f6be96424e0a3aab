/*
 * Holds the app's custom permission name as a string constant.
 */
package cicero.minhasfinancas;

public final class Manifest {
 public static final class permission {
	public static final String MAPS_RECEIVE="cicero.minhasfinancas.permission.MAPS_RECEIVE";
}
}
