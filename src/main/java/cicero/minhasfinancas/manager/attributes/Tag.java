package cicero.minhasfinancas.manager.attributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica que o valor será utilizado para identificar um evento, podendo
 * os eventos serem diferenciados através do seu valor.
 * @see cicero.minhasfinancas.manager.broadcast.BroadcastManager
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Tag { }
