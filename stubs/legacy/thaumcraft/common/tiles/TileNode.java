/*
 * Stand-in for the legacy thaumcraft.common.tiles.TileNode (not the real class): an aura node tile
 * with an id, a node type (NORMAL at first), an optional modifier, its current aspects and its
 * base aspects, both live lists.
 */
package thaumcraft.common.tiles;

import net.minecraft.tileentity.TileEntity;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.INode;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;

public class TileNode extends TileEntity implements INode {
    public String id = "";
    private NodeType nodeType = NodeType.NORMAL;
    private NodeModifier nodeModifier;
    private final AspectList aspects = new AspectList();
    private final AspectList aspectsBase = new AspectList();

    public TileNode() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public AspectList getAspects() {
        return aspects;
    }

    @Override
    public AspectList getAspectsBase() {
        return aspectsBase;
    }

    @Override
    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType value) {
        nodeType = value;
    }

    @Override
    public NodeModifier getNodeModifier() {
        return nodeModifier;
    }

    public void setNodeModifier(NodeModifier value) {
        nodeModifier = value;
    }
}
