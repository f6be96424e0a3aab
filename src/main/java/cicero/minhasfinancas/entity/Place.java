/*
 * Declares an empty type with no fields or behaviour of its own.
 */
package cicero.minhasfinancas.entity;

public class Place {
}
