// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

/**
 * Density is ignored and a circle acts as its bounding square, unlike in LiquidFun, where a
 * fixture keeps its shape and density.
 */
public class Body {
    private final World world;

    Body(World world) { this.world = world; }

    /** The shape's bounding box becomes a wall of the world. */
    public void createFixture(Shape shape, float density) { world.boxes.add(shape.bounds()); }
}
