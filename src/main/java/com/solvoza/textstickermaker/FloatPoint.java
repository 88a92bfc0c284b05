/*
 * Pairs two float coordinates, set by the constructor and read through getters; the fields stay
 * package-visible.
 */
package com.solvoza.textstickermaker;

public class FloatPoint {
    float x, y;
    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
