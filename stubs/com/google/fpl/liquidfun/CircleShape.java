// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public class CircleShape extends Shape {
    private float x, y, r;

    public void setRadius(float radius) { r = radius; }

    public void setPosition(float x, float y) { this.x = x; this.y = y; }

    float[] bounds() { return new float[] {x - r, y - r, x + r, y + r}; }

    boolean contains(float px, float py) { return (px - x) * (px - x) + (py - y) * (py - y) <= r * r; }
}
