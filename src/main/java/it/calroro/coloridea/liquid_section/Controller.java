/*
 * Sits between the liquid screen and the shared Renderer: touches go to the current Tool as points
 * in world units, and accelerometer readings become the world's gravity. The activity must call
 * onResume and onPause so that the sensor listens only while the screen is in front.
 */
package it.calroro.coloridea.liquid_section;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.fpl.liquidfun.World;

import it.calroro.coloridea.liquid_section.tool.Tool;
import it.calroro.coloridea.liquid_section.util.Vector2f;

/**
 * Hands the touches on the world view to the current tool, in world coordinates (y up), and tilts
 * the world's gravity with the accelerometer.
 */
public class Controller implements SensorEventListener {
    private final SensorManager mSensorManager;
    private Tool mTool;

    public Controller(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void onResume() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    public void setTool(Tool.ToolType type) {
        // The old tool's stroke ends first, because tool instances are shared and would otherwise
        // resume mid-stroke when selected again. Each type keeps its own colour, since only the
        // current tool's colour is ever set.
        reset();
        mTool = Tool.getTool(type);
    }

    public void setColor(int color) {
        if (mTool != null) mTool.setColor(color);
    }

    /** Ends any stroke. */
    public void reset() {
        if (mTool != null) mTool.reset();
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (mTool == null) return false;
        Renderer renderer = Renderer.getInstance();
        // Example: on a 1080 by 1920 view with world width 3.375, a touch at (540, 480) becomes
        // (1.6875, 4.5), because y is flipped to point up.
        mTool.onTouch(event.getActionMasked(), new Vector2f(event.getX() / v.getWidth() * renderer.getWorldWidth(),
                (1 - event.getY() / v.getHeight()) * Renderer.WORLD_HEIGHT));
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Renderer renderer = Renderer.getInstance();
        synchronized (renderer) {
            World world = renderer.getWorld();
            // Upright and still, the accelerometer reads about (0, 9.8), which gives a gravity of
            // (0, -9.8), straight down the screen.
            if (world != null) world.setGravity(-event.values[0], -event.values[1]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
