/*
 * Stand-in for Forge's event bus implementation (not the real one). post runs every listener
 * whose event type is the event's class or one of its supertypes, by priority (HIGHEST first) and
 * then in registration order, skipping listeners that do not receive canceled events once the
 * event is canceled. A listener's exception stops the post and reaches the poster.
 * addListener finds the event type of a lambda or method reference with typetools.
 */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps one list of all listeners, which each add copies, re-sorts and swaps in whole under the
 * bus lock; post reads that list once without locking, so a listener added while an event is being
 * posted does not run for that event. register scans the target's class and its superclasses,
 * stopping before Object, and checks every annotated method before adding any, so one bad method
 * leaves the target unregistered.
 */
public class EventBus implements IEventBus {
    private static final Comparator<Listener> ORDER = Comparator.comparing(Listener::priority)
            .thenComparingLong(Listener::order);

    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    private volatile List<Listener> listeners = List.of();
    private long added;

    @Override
    public synchronized void register(Object target) {
        if (registered.contains(target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<>();
        for (Class<?> type = owner; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers()) != statics) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must "
                            + (statics ? "" : "not ") + "be static to be registered with " + target);
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method
                            + " must take exactly one Event parameter");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                found.add(new Listener(parameters[0], subscribe.priority(), subscribe.receiveCanceled(), 0,
                        event -> invoke(method, receiver, event)));
            }
        }
        registered.add(target);
        found.forEach(listener -> add(listener.type(), listener.priority(), listener.receiveCanceled(),
                listener.handler()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Cannot find the event type of listener " + listener
                    + "; give the lambda's parameter a type");
        }
        add(type, EventPriority.NORMAL, false, event -> ((Consumer<Event>) listener).accept(event));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled())) {
                listener.handler().accept(event);
            }
        }
        return event.isCanceled();
    }

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> handler) {
        List<Listener> next = new ArrayList<>(listeners);
        next.add(new Listener(type, priority, receiveCanceled, added++, handler));
        next.sort(ORDER);
        listeners = List.copyOf(next);
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException failure) {
            Throwable cause = failure.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Listener " + method + " failed", cause);
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException("Cannot call listener " + method, failure);
        }
    }

    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, long order,
            Consumer<Event> handler) {}
}
