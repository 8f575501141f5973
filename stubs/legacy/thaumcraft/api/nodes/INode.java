/*
 * Stand-in for the legacy thaumcraft.api.nodes.INode (not the real interface): an aura node tile.
 */
package thaumcraft.api.nodes;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;

public interface INode extends IAspectContainer {
    String getId();

    AspectList getAspectsBase();

    NodeType getNodeType();

    NodeModifier getNodeModifier();
}
