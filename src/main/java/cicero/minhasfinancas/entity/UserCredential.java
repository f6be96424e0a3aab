/*
 * Adds no fields of its own; it carries only EntityBase state.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;

public class UserCredential extends EntityBase {
}
