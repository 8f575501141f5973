/*
 * Declares an aspect store keyed by tag strings, whose receive and extract take a simulate flag.
 * Both capability checks default to true.
 */
package github.com.gengyoubo.tcmodern.api.essentia;

import java.util.Map;

/** Aspect storage contract; independent of MFCL types. */
public interface AspectStorage {
    int receive(String aspect, int amount, boolean simulate);
    int extract(String aspect, int amount, boolean simulate);
    int stored(String aspect);
    int capacity();
    Map<String, Integer> contents();
    default boolean canReceive() { return true; }
    default boolean canExtract() { return true; }
}
