/* Stand-in for Mojang's VertexSorting (not the real one): how vertices are ordered for drawing; nothing is drawn. */
package com.mojang.blaze3d.vertex;

public final class VertexSorting {
    /** The order that setting a GUI projection passes. */
    public static final VertexSorting f_276633_ = new VertexSorting();

    private VertexSorting() {}
}
