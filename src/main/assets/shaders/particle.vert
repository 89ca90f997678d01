// Stand-in renderer: each particle is a point of its colour; uScale maps world units to 0..2.
attribute vec2 aPosition;
attribute vec4 aColor;
uniform vec2 uScale;
uniform float uPointSize;
varying vec4 vColor;

void main() {
    gl_Position = vec4(aPosition * uScale - 1.0, 0.0, 1.0);
    gl_PointSize = uPointSize;
    vColor = aColor;
}
