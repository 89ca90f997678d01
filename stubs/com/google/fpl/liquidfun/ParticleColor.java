// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public class ParticleColor {
    final short r, g, b, a;

    public ParticleColor(short r, short g, short b, short a) {
        this.r = r; this.g = g; this.b = b; this.a = a;
    }
}
