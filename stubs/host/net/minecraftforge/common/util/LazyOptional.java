/*
 * Stand-in for Forge's LazyOptional (not the real one): an optional value made on first use by a
 * supplier and kept; empty when there is no supplier.
 */
package net.minecraftforge.common.util;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final NonNullSupplier<T> supplier;
    @Nullable
    private T value;

    private LazyOptional(@Nullable NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(@Nullable NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public boolean isPresent() {
        return supplier != null;
    }

    public T orElse(T other) {
        return isPresent() ? resolve() : other;
    }

    /** The same optional seen as another type, as capability lookups return it. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private synchronized T resolve() {
        if (value == null) {
            value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        }
        return value;
    }
}
