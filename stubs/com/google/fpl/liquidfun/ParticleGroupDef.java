// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

/**
 * LiquidFun's def also carries position, angle and velocity; here the shape alone places the
 * particles.
 */
public class ParticleGroupDef {
    int flags, groupFlags;
    Shape shape;
    ParticleColor color = new ParticleColor((short) 0, (short) 0, (short) 0, (short) 255);
    ParticleGroup group;

    public void setFlags(int flags) { this.flags = flags; }

    public void setGroupFlags(int groupFlags) { this.groupFlags = groupFlags; }

    public void setShape(Shape shape) { this.shape = shape; }

    public void setColor(ParticleColor color) { this.color = color; }

    /** Adds the new particles to this group; places the group already holds are skipped. */
    public void setGroup(ParticleGroup group) { this.group = group; }
}
