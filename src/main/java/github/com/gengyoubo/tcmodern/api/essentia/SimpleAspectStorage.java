/*
 * Keeps aspect amounts in an insertion-ordered map, plus a running total shared by receive,
 * extract and load. Capacity limits the total across all aspects, while maxReceive and maxExtract
 * cap each single transfer. Every real change calls onChanged, which subclasses can override to
 * react.
 */
package github.com.gengyoubo.tcmodern.api.essentia;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Validating in-memory aspect storage. */
public class SimpleAspectStorage implements AspectStorage {
    private final int capacity;
    private final int maxReceive;
    private final int maxExtract;
    private final Map<String, Integer> amounts = new LinkedHashMap<>();
    /**
     * Sum of all values in amounts, kept in step by receive, extract and load, so capacity checks
     * need no recount.
     */
    private int total;

    /**
     * Any limit may be zero. A zero maxReceive or maxExtract makes canReceive or canExtract return
     * false.
     */
    public SimpleAspectStorage(int capacity, int maxReceive, int maxExtract) {
        if (capacity < 0 || maxReceive < 0 || maxExtract < 0) {
            throw new IllegalArgumentException("Negative storage limit");
        }
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
    }

    public SimpleAspectStorage(int capacity) {
        this(capacity, capacity, capacity);
    }

    /**
     * A tag must start with a lowercase letter, followed by lowercase letters, digits or
     * underscores. A null tag throws NullPointerException, and a negative amount throws
     * IllegalArgumentException.
     */
    private static void check(String aspect, int amount) {
        Objects.requireNonNull(aspect, "aspect");
        if (!aspect.matches("[a-z][a-z0-9_]*") || amount < 0) {
            throw new IllegalArgumentException("Invalid aspect or amount");
        }
    }

    @Override public int receive(String aspect, int amount, boolean simulate) {
        check(aspect, amount);
        // Example: with capacity 100, total 90 and maxReceive 50, an amount of 30 gives min(30,
        // 50) = 30, then min(30, 10) = 10 accepted.
        int accepted = Math.min(Math.min(amount, maxReceive), capacity - total);
        if (!simulate && accepted > 0) {
            amounts.merge(aspect, accepted, Integer::sum);
            total += accepted;
            onChanged();
        }
        return accepted;
    }

    @Override public int extract(String aspect, int amount, boolean simulate) {
        check(aspect, amount);
        // Bounded by what this one aspect holds, not by the total; an absent aspect yields 0.
        int taken = Math.min(Math.min(amount, maxExtract), amounts.getOrDefault(aspect, 0));
        if (!simulate && taken > 0) {
            int remaining = amounts.get(aspect) - taken;
            // Dropping entries that reach zero keeps contents free of zero amounts, matching load,
            // which rejects them.
            if (remaining == 0) amounts.remove(aspect); else amounts.put(aspect, remaining);
            total -= taken;
            onChanged();
        }
        return taken;
    }

    /**
     * Validates every entry before amounts changes, so any bad entry throws and leaves the storage
     * as it was. The sum is a long, so adding many entries cannot overflow before the capacity
     * check. onChanged fires only when the new contents differ.
     */
    public void load(Map<String, Integer> snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<>();
        long sum = 0;
        for (Map.Entry<String, Integer> entry : snapshot.entrySet()) {
            if (entry.getValue() == null || entry.getValue() <= 0) {
                throw new IllegalArgumentException("Invalid stored amount");
            }
            check(entry.getKey(), entry.getValue());
            sum += entry.getValue();
            if (sum > capacity) {
                throw new IllegalArgumentException("Storage exceeds capacity");
            }
            copy.put(entry.getKey(), entry.getValue());
        }
        if (!amounts.equals(copy)) {
            amounts.clear();
            amounts.putAll(copy);
            // The cast is lossless because sum never exceeds capacity, which is an int.
            total = (int) sum;
            onChanged();
        }
    }

    @Override public int stored(String aspect) {
        Objects.requireNonNull(aspect);
        return amounts.getOrDefault(aspect, 0);
    }

    @Override public int capacity() { return capacity; }
    @Override public Map<String, Integer> contents() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(amounts));
    }
    @Override public boolean canReceive() { return maxReceive > 0; }
    @Override public boolean canExtract() { return maxExtract > 0; }
    protected void onChanged() {}
}
