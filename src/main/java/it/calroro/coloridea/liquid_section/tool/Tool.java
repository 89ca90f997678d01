/*
 * Each tool turns a touch stroke into edits of the shared particle system, made under the
 * Renderer's lock. onTouch starts a stroke on down, walks the path on move and ends it on up or
 * cancel. act adds or erases one circle, and drag sets particle velocities. One instance per type
 * lives for the whole process, so a stroke or colour left on a tool carries over until reset or
 * setColor.
 */
package it.calroro.coloridea.liquid_section.tool;

import android.view.MotionEvent;

import com.google.fpl.liquidfun.CircleShape;
import com.google.fpl.liquidfun.ParticleColor;
import com.google.fpl.liquidfun.ParticleFlag;
import com.google.fpl.liquidfun.ParticleGroup;
import com.google.fpl.liquidfun.ParticleGroupDef;
import com.google.fpl.liquidfun.ParticleGroupFlag;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.liquidfun.Transform;

import java.util.EnumMap;

import it.calroro.coloridea.liquid_section.MainActivity;
import it.calroro.coloridea.liquid_section.Renderer;
import it.calroro.coloridea.liquid_section.util.Vector2f;

/**
 * The liquid screen's tools, one per type. A stroke acts in circles of radius
 * MainActivity.SizeValue (world units) at steps of half that radius along the finger's path: water
 * pours liquid of the tool's colour, pencil lays wall particles, rigid makes one rigid body of the
 * whole stroke, eraser removes particles and move drags the particles under the finger along.
 */
public class Tool {
    public enum ToolType { WATER, PENCIL, RIGID, ERASER, MOVE }

    private static final EnumMap<ToolType, Tool> sTools = new EnumMap<>(ToolType.class);

    static {
        // Filled once when the class loads, so getTool returns the same instance for a type every
        // time.
        for (ToolType type : ToolType.values()) sTools.put(type, new Tool(type));
    }

    public static Tool getTool(ToolType type) {
        return sTools.get(type);
    }

    private final ToolType mType;
    private ParticleColor mColor = new ParticleColor((short) 0, (short) 0, (short) 255, (short) 255);
    private Vector2f mLast;
    private ParticleGroup mGroup;

    private Tool(ToolType type) {
        mType = type;
    }

    /** The colour as MainActivity.getColor makes it: red in the low byte, blue in the third. */
    public void setColor(int color) {
        // Example: 0x80FF0000 gives red 0, green 0, blue 255 and alpha 128.
        mColor = new ParticleColor((short) (color & 0xff), (short) (color >> 8 & 0xff),
                (short) (color >> 16 & 0xff), (short) (color >>> 24));
    }

    /** One touch sample of the stroke, p in world coordinates. */
    public void onTouch(int action, Vector2f p) {
        Renderer renderer = Renderer.getInstance();
        synchronized (renderer) {
            ParticleSystem ps = renderer.getParticleSystem();
            // Without a world there is nothing to edit, so the touch is dropped.
            if (ps == null) return;
            if (action == MotionEvent.ACTION_DOWN) {
                reset();
                mLast = p;
                if (mType != ToolType.MOVE) act(ps, p);
            } else if (action == MotionEvent.ACTION_MOVE && mLast != null) {
                if (mType == ToolType.MOVE) {
                    // The velocity covers the finger's move in one step: a move of 0.05 units
                    // times 60 is 3 units a second. It is applied to the particles near the
                    // previous point.
                    drag(ps, mLast, p.sub(mLast).mul(1 / Renderer.TIME_STEP));
                    mLast = p;
                    return;
                }
                // Circles go down every half radius along the path, and any remainder carries over
                // to the next move. Example: a radius of 0.2 gives a step of 0.1, so a 0.35 move
                // places three circles and leaves mLast 0.05 short of the finger. A zero-length
                // move places none.
                float step = MainActivity.SizeValue / 2, length = Vector2f.length(p, mLast);
                Vector2f delta = p.sub(mLast).mul(step / length);
                for (; length >= step; length -= step) {
                    mLast = mLast.add(delta);
                    act(ps, mLast);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                reset();
            }
        }
    }

    /** Ends the stroke. */
    public void reset() {
        mLast = null;
        mGroup = null;
    }

    private void act(ParticleSystem ps, Vector2f p) {
        CircleShape circle = new CircleShape();
        circle.setRadius(MainActivity.SizeValue);
        circle.setPosition(p.x, p.y);
        if (mType == ToolType.ERASER) {
            ps.destroyParticlesInShape(circle, new Transform());
            return;
        }
        ParticleGroupDef def = new ParticleGroupDef();
        def.setShape(circle);
        def.setColor(mColor);
        def.setFlags(mType == ToolType.PENCIL ? ParticleFlag.wallParticle : ParticleFlag.waterParticle);
        if (mType == ToolType.RIGID) def.setGroupFlags(ParticleGroupFlag.rigidParticleGroup);
        // Passing in the stroke's group makes each circle join the group of the first, which is
        // how a rigid stroke becomes one body. reset clears the group for the next stroke.
        def.setGroup(mGroup);
        mGroup = ps.createParticleGroup(def);
    }

    private void drag(ParticleSystem ps, Vector2f at, Vector2f velocity) {
        for (int i = 0; i < ps.getParticleCount(); i++) {
            Vector2f q = new Vector2f(ps.getParticlePositionX(i), ps.getParticlePositionY(i));
            if (Vector2f.length(q, at) <= MainActivity.SizeValue) ps.setParticleVelocity(i, velocity.x, velocity.y);
        }
    }
}
