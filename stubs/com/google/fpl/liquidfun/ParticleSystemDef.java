// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public class ParticleSystemDef {
    float radius = 1f;

    public void setRadius(float radius) { this.radius = radius; }
}
