/*
 * Marks a parameter of a proxied broadcast method. Its value is the map key under which
 * EventProxyHandler stores that argument in the event.
 */
package cicero.minhasfinancas.manager.attributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParameterName {
    /**
     * @return Name of the parameter.
     */
    String value();
}
