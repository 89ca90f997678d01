/*
 * Adds 2D vector arithmetic to PointF; add, sub and mul each return a new vector and leave both
 * operands unchanged.
 */
package it.calroro.coloridea.liquid_section.util;

import android.graphics.PointF;

public class Vector2f extends PointF
{
    public Vector2f( float x, float y )
    {
        super( x, y );
    }
    public Vector2f( Vector2f v )
    {
        super( v.x, v.y );
    }
    public Vector2f add( Vector2f p )
    {
        return new Vector2f( x + p.x, y + p.y );
    }
    public Vector2f sub( Vector2f p )
    {
        return new Vector2f( x - p.x, y - p.y );
    }
    public Vector2f mul( float v )
    {
        return new Vector2f( x * v, y * v );
    }
    public static float length( Vector2f p0, Vector2f p1 )
    {
        // Distance between the points, taken as PointF.length() of their difference; for example
        // (3,4) and (0,0) give 5.
        return p0.sub( p1 ).length();
    }

    // Weighted blend: (p0 * (v0 + 1) + p1 * (v1 - v0)) / (v1 + 1)
    static public Vector2f lerpFixedInterval( Vector2f p0, Vector2f p1, float v0, float v1 )
    {
        // The weights v0+1 and v1-v0 sum to v1+1, so the result is a weighted average; p0=(0,0),
        // p1=(4,0), v0=1, v1=3 gives (0+8)/4 = (2,0).
        return p0.mul( v0 + 1 ).add( p1.mul( v1 - v0 ) ).mul( 1 / ( v1 + 1 ) );
    }
}
