// Stand-in for Forge's event bus: calls the @SubscribeEvent methods of registered classes (static) and
// objects (instance) whose parameter type accepts the posted event.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IEventBus {
    private record Listener(Object target, Method method) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        final boolean isClass = target instanceof Class<?>;
        final Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                method.setAccessible(true);
                listeners.add(new Listener(isClass ? null : target, method));
            }
        }
    }

    public void post(Event event) {
        // Runs listeners in registration order, without Forge's priorities.
        for (Listener listener : listeners) {
            if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method.invoke(listener.target, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Wraps the failure, where Forge rethrows the listener's own exception.
                throw new IllegalStateException("event listener " + listener.method + " failed", e);
            }
        }
    }
}
