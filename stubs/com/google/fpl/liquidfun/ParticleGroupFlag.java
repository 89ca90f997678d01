// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public class ParticleGroupFlag {
    public static final int rigidParticleGroup = 1 << 1;
}
