// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
// Boxes only, axis aligned: the angle is ignored.
package com.google.fpl.liquidfun;

/**
 * Keeps two corners only; LiquidFun builds four polygon vertices.
 */
public class PolygonShape extends Shape {
    private float x0, y0, x1, y1;

    public void setAsBox(float hx, float hy, float cx, float cy, float angle) {
        x0 = cx - hx; y0 = cy - hy; x1 = cx + hx; y1 = cy + hy;
    }

    float[] bounds() { return new float[] {x0, y0, x1, y1}; }

    boolean contains(float x, float y) { return x >= x0 && x <= x1 && y >= y0 && y <= y1; }
}
