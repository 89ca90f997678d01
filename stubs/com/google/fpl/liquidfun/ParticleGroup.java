// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

public class ParticleGroup {
    final int groupFlags;
    // per step scratch of a rigid group: summed velocity and member count, then the push out of
    // contacts as the extremes per axis
    float vx, vy, minX, maxX, minY, maxY;
    int n;

    ParticleGroup(int groupFlags) { this.groupFlags = groupFlags; }

    boolean rigid() { return (groupFlags & ParticleGroupFlag.rigidParticleGroup) != 0; }
}
