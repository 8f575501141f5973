/*
 * Adds suction defaults: 64 when canReceive is true, else 0, with no suction aspect and a zero
 * minimum.
 */
package github.com.gengyoubo.tcmodern.api.essentia;

/** Aspect storage that exposes suction for essentia tubes. */
public interface AspectTubePort extends AspectStorage {
    default int suction() { return canReceive() ? 1 << 6 : 0; }
    default String suctionAspect() { return null; }
    default int minimumSuction() { return 0; }
}
