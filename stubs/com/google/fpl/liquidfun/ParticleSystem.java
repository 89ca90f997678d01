// Stand-in for the LiquidFun engine (com.google.fpl.liquidfun): plain Java, only what the liquid screen calls.
// Particles sit on a lattice of one diameter; a step is position based: gravity, then pushes apart
// of touching particles and out of the world's walls, with a little damping. Wall particles never move; a rigid group
// moves as one (by its averaged velocity, stopped by the hardest push of its contacts).
package com.google.fpl.liquidfun;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticleSystem {
    private static final class P {
        float x, y, vx, vy, px, py;
        int i, cx, cy;
        final int flags;
        final ParticleColor c;
        final ParticleGroup g;

        P(float x, float y, int flags, ParticleColor c, ParticleGroup g) {
            this.x = x; this.y = y; this.flags = flags; this.c = c; this.g = g;
        }

        boolean wall() { return (flags & ParticleFlag.wallParticle) != 0; }
    }

    private final float radius;
    private final List<P> ps = new ArrayList<>();

    ParticleSystem(float radius) { this.radius = radius; }

    public ParticleGroup createParticleGroup(ParticleGroupDef def) {
        ParticleGroup g = def.group != null ? def.group : new ParticleGroup(def.groupFlags);
        float s = 2 * radius;
        float[] b = def.shape.bounds();
        for (int i = (int) Math.ceil(b[0] / s); i * s <= b[2]; i++)
            for (int j = (int) Math.ceil(b[1] / s); j * s <= b[3]; j++)
                if (def.shape.contains(i * s, j * s) && !(def.group != null && holds(g, i * s, j * s)))
                    ps.add(new P(i * s, j * s, def.flags, def.color, g));
        return g;
    }

    private boolean holds(ParticleGroup g, float x, float y) {
        for (P p : ps) if (p.g == g && Math.abs(p.x - x) < radius && Math.abs(p.y - y) < radius) return true;
        return false;
    }

    /**
     * The transform is ignored, so the shape is tested where it stands, and matching particles are
     * removed at once, which shifts every later index. LiquidFun places the shape by xf and
     * removes the particles during its next step.
     */
    public int destroyParticlesInShape(Shape shape, Transform xf) {
        int n = ps.size();
        ps.removeIf(p -> shape.contains(p.x, p.y));
        return n - ps.size();
    }

    public int getParticleCount() { return ps.size(); }

    public float getParticlePositionX(int i) { return ps.get(i).x; }

    public float getParticlePositionY(int i) { return ps.get(i).y; }

    public void setParticleVelocity(int i, float vx, float vy) { ps.get(i).vx = vx; ps.get(i).vy = vy; }

    /** x, y floats per particle, in the buffer's byte order, from index 0 of the buffer. */
    public void copyPositionBuffer(int start, int count, ByteBuffer out) {
        for (int k = 0; k < count; k++) {
            out.putFloat(8 * k, ps.get(start + k).x);
            out.putFloat(8 * k + 4, ps.get(start + k).y);
        }
    }

    /** r, g, b, a bytes per particle. */
    public void copyColorBuffer(int start, int count, ByteBuffer out) {
        for (int k = 0; k < count; k++) {
            ParticleColor c = ps.get(start + k).c;
            out.put(4 * k, (byte) c.r).put(4 * k + 1, (byte) c.g).put(4 * k + 2, (byte) c.b).put(4 * k + 3, (byte) c.a);
        }
    }

    void solve(float dt, float gx, float gy, List<float[]> boxes) {
        float d = 2 * radius, vmax = radius / dt;
        for (P p : ps) { p.g.vx = p.g.vy = 0; p.g.n = 0; }
        for (P p : ps) {
            if (p.wall()) { p.vx = p.vy = 0; continue; }
            p.vx = (p.vx + gx * dt) * (1 - 2 * dt); p.vy = (p.vy + gy * dt) * (1 - 2 * dt);
            p.g.vx += p.vx; p.g.vy += p.vy; p.g.n++;
        }
        HashMap<Long, List<P>> grid = new HashMap<>();
        int i = 0;
        for (P p : ps) {
            if (!p.wall()) {
                // A rigid group only translates here, by its members' mean velocity, whereas
                // LiquidFun's rigid groups also rotate.
                if (p.g.rigid()) { p.vx = p.g.vx / p.g.n; p.vy = p.g.vy / p.g.n; }
                float v = (float) Math.hypot(p.vx, p.vy);
                if (v > vmax) { p.vx *= vmax / v; p.vy *= vmax / v; }
            }
            p.px = p.x + p.vx * dt; p.py = p.y + p.vy * dt;
            p.i = i++; p.cx = (int) Math.floor(p.px / d); p.cy = (int) Math.floor(p.py / d);
            grid.computeIfAbsent(key(p.cx, p.cy), k -> new ArrayList<>()).add(p);
        }
        for (int it = 0; it < 2; it++) {
            for (P p : ps) p.g.minX = p.g.maxX = p.g.minY = p.g.maxY = 0;
            for (P a : ps) {
                if (a.wall()) continue;
                for (int cx = a.cx - 1; cx <= a.cx + 1; cx++)
                    for (int cy = a.cy - 1; cy <= a.cy + 1; cy++) {
                        List<P> cell = grid.get(key(cx, cy));
                        if (cell != null) for (P b : cell) if (b.wall() || b.i > a.i) collide(a, b, d);
                    }
                for (float[] w : boxes) {
                    float l = a.px - w[0] + radius, r = w[2] + radius - a.px;
                    float bo = a.py - w[1] + radius, t = w[3] + radius - a.py;
                    if (l <= 0 || r <= 0 || bo <= 0 || t <= 0) continue;
                    float m = Math.min(Math.min(l, r), Math.min(bo, t));
                    push(a, m == l ? -l : m == r ? r : 0, m == bo ? -bo : m == t ? t : 0);
                }
            }
            for (P p : ps) if (p.g.rigid()) { p.px += p.g.minX + p.g.maxX; p.py += p.g.minY + p.g.maxY; }
        }
        for (P p : ps) {
            if (p.wall()) continue;
            p.vx = (p.px - p.x) / dt; p.vy = (p.py - p.y) / dt;
            p.x = p.px; p.y = p.py;
        }
    }

    private static long key(int cx, int cy) { return ((long) cx << 32) ^ (cy & 0xffffffffL); }

    private void collide(P a, P b, float d) {
        boolean aw = a.wall(), bw = b.wall(), ar = a.g.rigid(), br = b.g.rigid();
        if ((aw && bw) || (a.g == b.g && (ar || aw))) return;
        float dx = b.px - a.px, dy = b.py - a.py, l = (float) Math.hypot(dx, dy);
        if (l >= d) return;
        float nx = l > 1e-6f ? dx / l : (float) Math.cos(a.i + b.i);
        float ny = l > 1e-6f ? dy / l : (float) Math.sin(a.i + b.i), pen = d - l;
        // walls don't give way, a rigid body pushes liquid aside, equals share the push
        float sa = aw || (ar && !br && !bw) ? 0 : bw || (br && !ar) ? 1 : 0.5f;
        push(a, -nx * pen * sa, -ny * pen * sa);
        push(b, nx * pen * (1 - sa), ny * pen * (1 - sa));
    }

    private static void push(P p, float cx, float cy) {
        if (p.wall()) return;
        if (!p.g.rigid()) { p.px += cx; p.py += cy; return; }
        ParticleGroup g = p.g;
        g.minX = Math.min(g.minX, cx); g.maxX = Math.max(g.maxX, cx);
        g.minY = Math.min(g.minY, cy); g.maxY = Math.max(g.maxY, cy);
    }
}
