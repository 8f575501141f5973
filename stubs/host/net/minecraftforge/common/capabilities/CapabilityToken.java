/*
 * Stand-in for Forge's CapabilityToken (not the real one): made as an anonymous subclass, whose
 * generic argument names the capability's type.
 */
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {

    /** The binary name of T (its raw type when T is itself generic). */
    protected final String getType() {
        if (!(getClass().getGenericSuperclass() instanceof ParameterizedType token)) {
            throw new IllegalStateException("A CapabilityToken must be an anonymous subclass with a type argument");
        }
        Type type = token.getActualTypeArguments()[0];
        if (type instanceof ParameterizedType generic) {
            type = generic.getRawType();
        }
        if (!(type instanceof Class<?> raw)) {
            throw new IllegalStateException("The capability type must be a class: " + type);
        }
        return raw.getName();
    }
}
