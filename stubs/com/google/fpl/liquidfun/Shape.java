// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public abstract class Shape {
    /** minX, minY, maxX, maxY */
    abstract float[] bounds();

    abstract boolean contains(float x, float y);
}
