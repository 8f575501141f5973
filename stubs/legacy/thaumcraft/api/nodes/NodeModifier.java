/*
 * Stand-in for the legacy thaumcraft.api.nodes.NodeModifier (not the real enum): node strength
 * modifiers.
 */
package thaumcraft.api.nodes;

public enum NodeModifier {
    BRIGHT, PALE, FADING
}
