package cicero.minhasfinancas.manager.broadcast;

import cicero.minhasfinancas.manager.Actions;
import cicero.minhasfinancas.manager.attributes.Action;
import cicero.minhasfinancas.manager.attributes.ParameterName;
import cicero.minhasfinancas.manager.attributes.Tag;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Dynamic proxy handler that turns each annotated interface method call into a broadcast event.
 */
class BroadcastManager$2 implements InvocationHandler {
    BroadcastManager$2() {
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // Object methods such as toString and equals run on the handler itself, not the proxy.
            return method.invoke(this, args);
        }
        Boolean tagFound;
        String tag;
        // Only void methods are accepted; anything else throws below.
        if (method.getReturnType().equals(Void.TYPE)) {
            int i;
            tagFound = Boolean.FALSE;
            HashMap<String, Serializable> parameterValues = new HashMap<>();
            if (!method.isAnnotationPresent(Action.class)) {
                throw new RuntimeException("O método precisa possuir a anotação @br.com.fentanix.ionvendas.managers.broadcasts.attributes.Action");
            }
            Actions action = method.getAnnotation(Action.class).value();
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            tag = null;
            for (i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation paramAnnotation : parameterAnnotations[i]) {
                    if (paramAnnotation instanceof ParameterName) {
                        // Null arguments are left out of the map rather than stored as null keys'
                        // values.
                        if (args[i] != null) {
                            if (args[i] instanceof Serializable) {
                                parameterValues.put(((ParameterName) paramAnnotation).value(), (Serializable) args[i]);
                            } else {
                                throw new RuntimeException("O parametro " + ((ParameterName) paramAnnotation).value() + " do metodo " + method.getName() + " precisa ser Serializable");
                            }
                        }
                    } else if (paramAnnotation instanceof Tag) {
                        // More than one @Tag parameter throws; a missing @Tag leaves the tag null.
                        if (tagFound.booleanValue()) {
                            throw new RuntimeException("Somente um parametro assinado como @Tag por existir no metodo");
                        } else if (method.getParameterTypes()[i].equals(String.class)) {
                            tagFound = Boolean.TRUE;
                            tag = (String) args[i];
                        } else {
                            throw new RuntimeException("O parametro @Tag precisa ser do tipo string");
                        }
                    }
                }
            }
            BroadcastsManagerEvent event = new BroadcastsManagerEvent(action, tag, parameterValues);
            BroadcastManager.getInstance().sendEvent(event);
            return null;
        }
        throw new RuntimeException("O método precisa obrigatoriamente retornar void");
    }
}
