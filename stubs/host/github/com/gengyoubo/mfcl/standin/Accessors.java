/*
 * Part of the MFCL stand-in runtime (not the real MFCL): binds annotated view interfaces to legacy
 * classes by reflection. Each view method is bound lazily, by legacy member name and descriptor,
 * so one missing member leaves the rest of the view usable. Every failure is a RuntimeException.
 */
package github.com.gengyoubo.mfcl.standin;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Accessors {

    /** One bound view method: runs against the raw target with raw arguments. */
    @FunctionalInterface
    private interface Binding {
        Object run(Object target, Object[] arguments) throws Throwable;
    }

    private final StandInRuntime runtime;
    private final Map<Method, Binding> bindings = new ConcurrentHashMap<>();

    Accessors(StandInRuntime runtime) {
        this.runtime = runtime;
    }

    <T> T view(Class<T> view, LegacyObject target) {
        Class<?> owner = owner(view);
        Object raw = StandInRuntime.unwrap(target);
        if (target != null && !owner.isInstance(raw)) {
            throw new ClassCastException(target.typeName() + " is not a " + owner.getName());
        }
        Object proxy = Proxy.newProxyInstance(view.getClassLoader(), new Class<?>[] {view}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals": if (method.getParameterCount() == 1) return self == args[0]; break;
                case "hashCode": if (method.getParameterCount() == 0) return System.identityHashCode(self); break;
                case "toString": if (method.getParameterCount() == 0) return view.getSimpleName() + "[" + raw + "]"; break;
                default: break;
            }
            Binding binding = bindings.computeIfAbsent(method, this::bind);
            Object[] values = args == null ? new Object[0] : args;
            try {
                return out(binding.run(raw, values), method.getReturnType());
            } catch (InvocationTargetException thrown) {
                Throwable cause = thrown.getCause();
                throw cause instanceof RuntimeException || cause instanceof Error ? cause
                        : new IllegalStateException(cause);
            }
        });
        return view.cast(proxy);
    }

    private Class<?> owner(Class<?> view) {
        LegacyType type = view.getAnnotation(LegacyType.class);
        if (type == null) throw new IllegalArgumentException(view.getName() + " has no @LegacyType");
        return runtime.legacyClass(type.value());
    }

    private Binding bind(Method method) {
        Class<?> owner = owner(method.getDeclaringClass());
        LegacyMethod legacyMethod = method.getAnnotation(LegacyMethod.class);
        if (legacyMethod != null) {
            Method target = method(owner, legacyMethod.name(), legacyMethod.descriptor());
            checkStatic(target.getModifiers(), legacyMethod.isStatic(), target.toString());
            boolean isStatic = legacyMethod.isStatic();
            return (instance, args) -> target.invoke(isStatic ? null : instance(instance, target),
                    in(args, target.getParameterTypes()));
        }
        LegacyField legacyField = method.getAnnotation(LegacyField.class);
        if (legacyField != null) {
            Field field = field(owner, legacyField.name(), legacyField.descriptor());
            checkStatic(field.getModifiers(), legacyField.isStatic(), field.toString());
            boolean isStatic = legacyField.isStatic();
            if (method.getParameterCount() == 0 && method.getReturnType() != void.class) {
                return (instance, args) -> field.get(isStatic ? null : instance(instance, field));
            }
            if (method.getParameterCount() == 1 && method.getReturnType() == void.class) {
                return (instance, args) -> {
                    field.set(isStatic ? null : instance(instance, field), in(args[0], field.getType()));
                    return null;
                };
            }
            throw new IllegalStateException(method + " is neither a field getter nor a setter");
        }
        LegacyConstructor legacyConstructor = method.getAnnotation(LegacyConstructor.class);
        if (legacyConstructor != null) {
            Constructor<?> constructor = constructor(owner, legacyConstructor.descriptor());
            return (instance, args) -> constructor.newInstance(in(args, constructor.getParameterTypes()));
        }
        throw new IllegalStateException(method + " has no legacy binding");
    }

    private static Object instance(Object instance, Object member) {
        if (instance == null) throw new IllegalStateException(member + " needs a legacy instance");
        return instance;
    }

    private static void checkStatic(int modifiers, boolean expected, String member) {
        if (Modifier.isStatic(modifiers) != expected) {
            throw new IllegalStateException(member + (expected ? " is not static" : " is static"));
        }
    }

    private static Method method(Class<?> owner, String name, String descriptor) {
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            for (Method candidate : type.getDeclaredMethods()) {
                if (candidate.getName().equals(name) && descriptor(candidate).equals(descriptor)) {
                    return accessible(candidate);
                }
            }
        }
        for (Method candidate : owner.getMethods()) {
            if (candidate.getName().equals(name) && descriptor(candidate).equals(descriptor)) {
                return accessible(candidate);
            }
        }
        throw new IllegalStateException("No method " + owner.getName() + "." + name + descriptor);
    }

    private static Field field(Class<?> owner, String name, String descriptor) {
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            for (Field candidate : type.getDeclaredFields()) {
                if (candidate.getName().equals(name) && candidate.getType().descriptorString().equals(descriptor)) {
                    return accessible(candidate);
                }
            }
        }
        throw new IllegalStateException("No field " + owner.getName() + "." + name + " " + descriptor);
    }

    private static Constructor<?> constructor(Class<?> owner, String descriptor) {
        for (Constructor<?> candidate : owner.getDeclaredConstructors()) {
            if (descriptor(candidate).equals(descriptor)) return accessible(candidate);
        }
        throw new IllegalStateException("No constructor " + owner.getName() + descriptor);
    }

    private static <M extends java.lang.reflect.AccessibleObject> M accessible(M member) {
        member.setAccessible(true);
        return member;
    }

    private static String descriptor(Executable member) {
        StringBuilder out = new StringBuilder("(");
        for (Class<?> parameter : member.getParameterTypes()) out.append(parameter.descriptorString());
        out.append(')');
        return out.append(member instanceof Method method ? method.getReturnType().descriptorString() : "V").toString();
    }

    private static Object[] in(Object[] args, Class<?>[] types) {
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) converted[i] = in(args[i], types[i]);
        return converted;
    }

    /** Unwraps handles, deeply through reference arrays, into arrays of the legacy slot's type. */
    static Object in(Object value, Class<?> type) {
        if (value instanceof LegacyObject handle) return StandInRuntime.unwrap(handle);
        if (value instanceof Object[] array) {
            Class<?> component = type.isArray() && !type.getComponentType().isPrimitive()
                    ? type.getComponentType() : Object.class;
            Object converted = Array.newInstance(component, array.length);
            for (int i = 0; i < array.length; i++) Array.set(converted, i, in(array[i], component));
            return converted;
        }
        return value;
    }

    /** Wraps a raw result for the view's declared return type. */
    private static Object out(Object value, Class<?> type) {
        if (type == void.class) return null;
        if (type == LegacyObject[].class && value != null) {
            LegacyObject[] wrapped = new LegacyObject[Array.getLength(value)];
            for (int i = 0; i < wrapped.length; i++) {
                Object element = Array.get(value, i);
                wrapped[i] = element == null ? null : StandInRuntime.handle(element);
            }
            return wrapped;
        }
        if (type == LegacyObject.class) return value == null ? null : StandInRuntime.handle(value);
        if (type == Object.class) return StandInRuntime.wrap(value);
        return value;
    }
}
