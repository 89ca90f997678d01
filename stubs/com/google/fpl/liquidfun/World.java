// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
package com.google.fpl.liquidfun;

import java.util.ArrayList;
import java.util.List;

public class World {
    float gx, gy;
    final List<float[]> boxes = new ArrayList<>();
    private final List<ParticleSystem> systems = new ArrayList<>();

    public World(float gravityX, float gravityY) { setGravity(gravityX, gravityY); }

    public void setGravity(float x, float y) { gx = x; gy = y; }

    /**
     * The BodyDef is ignored here, unlike LiquidFun, which applies it.
     */
    public Body createBody(BodyDef def) { return new Body(this); }

    public ParticleSystem createParticleSystem(ParticleSystemDef def) {
        ParticleSystem ps = new ParticleSystem(def.radius);
        systems.add(ps);
        return ps;
    }

    public void destroyParticleSystem(ParticleSystem ps) { systems.remove(ps); }

    /** The particles take particleIterations sub-steps. */
    public void step(float timeStep, int velocityIterations, int positionIterations, int particleIterations) {
        int n = Math.max(1, particleIterations);
        for (int k = 0; k < n; k++) for (ParticleSystem ps : systems) ps.solve(timeStep / n, gx, gy, boxes);
    }

    public void delete() { systems.clear(); boxes.clear(); }
}
