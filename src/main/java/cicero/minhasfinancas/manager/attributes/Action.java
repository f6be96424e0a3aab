/*
 * Names, on an interface method, the Actions constant whose name becomes the broadcast action.
 * Runtime retention lets EventProxyHandler read it reflectively.
 */
package cicero.minhasfinancas.manager.attributes;

import cicero.minhasfinancas.manager.Actions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Action {
    Actions value();
}
