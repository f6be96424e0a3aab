/*
 * Dispatches events by reflection. post walks a snapshot of the registered objects and calls every
 * public method, inherited ones included, whose name starts with "on" and that takes one
 * parameter. That parameter's type must accept the event and must not be Object. Handlers run on
 * the thread that calls post.
 */
package cicero.minhasfinancas.util;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Barramento simples de eventos: post(evento) chama, em cada objeto registrado, os métodos
 * públicos de um parâmetro cujo tipo aceita o evento.
 */
public class EventBus {

    private final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        // Registering the same object twice keeps one entry, so its handlers are not called twice
        // per event.
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            // An object posted as an event is not delivered to itself.
            if (subscriber == event) continue;
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.getDeclaringClass() == Object.class) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0] != Object.class && params[0].isInstance(event)
                        && method.getName().startsWith("on")) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // A failing handler ends the post, so later subscribers do not receive
                        // that event.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
