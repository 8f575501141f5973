/*
 * Stand-in for the legacy thaumcraft.api.aspects.IAspectContainer (not the real interface): a
 * tile holding aspects.
 */
package thaumcraft.api.aspects;

public interface IAspectContainer {
    AspectList getAspects();
}
