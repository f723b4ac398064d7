/*
 * A trail position whose life counts down from 10; alpha is life / 10, so life 3 draws at 0.3.
 */
package com.syrolia.rpm.ui.style;

final class TrailPoint {

    int x, y, life;
    boolean frozen;

    TrailPoint(Trail trail, int x, int y) {
        this.x = x;
        this.y = y;
        life = 10;
        frozen = true;
    }

    final float getAlpha() {
        return (float) life / 10.0f;
    }
}
