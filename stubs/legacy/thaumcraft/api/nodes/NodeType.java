/*
 * Stand-in for the legacy thaumcraft.api.nodes.NodeType (not the real enum): kinds of aura node.
 */
package thaumcraft.api.nodes;

public enum NodeType {
    NORMAL, UNSTABLE, DARK, TAINTED, HUNGRY, PURE
}
