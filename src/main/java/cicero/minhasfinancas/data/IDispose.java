package cicero.minhasfinancas.data;

/**
 * Marker interface with no methods; DatabaseManager implements it.
 */
public interface IDispose
{
}
