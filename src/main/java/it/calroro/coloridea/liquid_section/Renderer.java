/*
 * One shared instance serves both the GL thread and the UI thread. init sets the activity and the
 * world width, reset builds the world, onSurfaceCreated links the shader program, and onDrawFrame
 * steps the world and draws it. reset, the release methods and onDrawFrame lock this object, and
 * Tool and Controller take the same lock before touching the world, so no change lands in the
 * middle of a step or a draw. init must run before the surface is created, because attachShader
 * reads assets through mActivity.
 */
package it.calroro.coloridea.liquid_section;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.liquidfun.ParticleSystemDef;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.World;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import it.calroro.coloridea.liquid_section.util.FileHelper;

/**
 * Holds the world and its particle system, steps it once a frame while the simulation runs and
 * draws every particle as a point of its colour. The world is WORLD_HEIGHT units high and as wide
 * as the screen's aspect makes it, y up, walled at its edges.
 */
public class Renderer implements GLSurfaceView.Renderer {
    public static final float WORLD_HEIGHT = 6f;
    public static final float TIME_STEP = 1f / 60f;
    private static final float PARTICLE_RADIUS = 0.035f;
    private static final Renderer sInstance = new Renderer();

    public int totalFrames;
    private Activity mActivity;
    /**
     * Until init runs, the width assumes a 720 by 1280 screen: 6 × 720 / 1280 = 3.375.
     */
    private float mWorldWidth = WORLD_HEIGHT * 720 / 1280;
    private World mWorld;
    private ParticleSystem mParticleSystem;
    /**
     * Written by the UI thread and read on the GL thread, hence volatile.
     */
    private volatile boolean mSimulating;
    private int mProgram, mHeight = 1;
    private ByteBuffer mPositions, mColors;

    public static Renderer getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mWorldWidth = WORLD_HEIGHT * metrics.widthPixels / metrics.heightPixels;
    }

    public float getWorldWidth() {
        return mWorldWidth;
    }

    public World getWorld() {
        return mWorld;
    }

    public ParticleSystem getParticleSystem() {
        return mParticleSystem;
    }

    /** A new empty world with walls at its edges and an empty particle system. */
    public synchronized void reset() {
        releaseWorld();
        // Gravity starts pointing down at 10 until the accelerometer replaces it.
        mWorld = new World(0, -10);
        Body ground = mWorld.createBody(new BodyDef());
        PolygonShape box = new PolygonShape();
        float w = mWorldWidth, h = WORLD_HEIGHT;
        // Each wall is a box given by its half-extents and centre, two units thick. With w = 3.375
        // the floor spans x from -1.6875 to 5.0625 and y from -2 to 0. Its top is therefore the
        // world's bottom edge, and it overlaps the side walls, leaving no gap at the corners.
        box.setAsBox(w, 1, w / 2, -1, 0);
        ground.createFixture(box, 0);
        box.setAsBox(w, 1, w / 2, h + 1, 0);
        ground.createFixture(box, 0);
        box.setAsBox(1, h, -1, h / 2, 0);
        ground.createFixture(box, 0);
        box.setAsBox(1, h, w + 1, h / 2, 0);
        ground.createFixture(box, 0);
        ParticleSystemDef def = new ParticleSystemDef();
        def.setRadius(PARTICLE_RADIUS);
        mParticleSystem = mWorld.createParticleSystem(def);
    }

    public synchronized void releaseParticleSystem() {
        if (mWorld != null && mParticleSystem != null) mWorld.destroyParticleSystem(mParticleSystem);
        mParticleSystem = null;
    }

    public synchronized void releaseWorld() {
        if (mWorld != null) mWorld.delete();
        mWorld = null;
        // Deleting the world takes its particle system with it, so that handle is dropped too.
        mParticleSystem = null;
    }

    public void startSimulation() {
        mSimulating = true;
    }

    public void pauseSimulation() {
        mSimulating = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        attachShader(GLES20.GL_VERTEX_SHADER, "shaders/particle.vert");
        attachShader(GLES20.GL_FRAGMENT_SHADER, "shaders/particle.frag");
        GLES20.glLinkProgram(mProgram);
    }

    private void attachShader(int type, String asset) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, FileHelper.loadAsset(mActivity.getAssets(), asset));
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(mProgram, shader);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mHeight = height;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        totalFrames++;
        if (mSimulating && mWorld != null) mWorld.step(TIME_STEP, 6, 2, 3);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int n = mParticleSystem == null ? 0 : mParticleSystem.getParticleCount();
        if (n == 0) return;
        // The buffers only grow. They are reallocated once the positions no longer fit at 8 bytes
        // (two floats) per particle, and are then sized for twice the count. Example: 1000
        // particles give 16000 bytes of positions and 8000 of colours, reused until the count
        // passes 2000.
        if (mPositions == null || mPositions.capacity() < n * 8) {
            // Native byte order is needed because GL reads these bytes as floats; the colour bytes
            // need no order.
            mPositions = ByteBuffer.allocateDirect(n * 16).order(ByteOrder.nativeOrder());
            mColors = ByteBuffer.allocateDirect(n * 8);
        }
        mParticleSystem.copyPositionBuffer(0, n, mPositions);
        mParticleSystem.copyColorBuffer(0, n, mColors);
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uScale"), 2 / mWorldWidth, 2 / WORLD_HEIGHT);
        // The point size is the particle diameter in pixels: 2 × 0.035 × 1920 / 6 = 22.4 on a
        // surface 1920 pixels high.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uPointSize"), 2 * PARTICLE_RADIUS * mHeight / WORLD_HEIGHT);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int color = GLES20.glGetAttribLocation(mProgram, "aColor");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(color);
        // Colours are four unsigned bytes per particle, normalized so that 255 reaches the shader
        // as 1.0.
        GLES20.glVertexAttribPointer(color, 4, GLES20.GL_UNSIGNED_BYTE, true, 0, mColors);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, n);
    }
}
