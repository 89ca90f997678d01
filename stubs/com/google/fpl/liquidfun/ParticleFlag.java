// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public class ParticleFlag {
    public static final int waterParticle = 0;
    public static final int wallParticle = 1 << 2;
}
