/*
 * Models a point that spawns just outside a square of side bound centred on the origin, steps
 * toward the origin, and respawns once it gets close. The static maxSpeed, minSpeed, bound and
 * speedFactor are shared by all dots. They must be set before the no-argument constructor runs,
 * because that constructor calls reset at once. Callers then call update once per frame.
 */
package com.cylerix.android.keepclean.widget;

import java.util.Random;

public class Dot {

    public static int maxSpeed;
    public static int minSpeed;
    public static int bound;
    public static int speedFactor;

    private float x;
    private float y;
    private float speed;

    private int layer;

    public Random random;

    public Dot(float x, float y, float speed) {
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    public Dot() {
        reset();
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void update() {
        // Respawns once distance minus speed falls under bound / 4; with bound 400, that means
        // under 100.
        if (getDistance() - getSpeed() < bound / 4) {
            reset();
        } else {
            move();
        }
    }

    public int getLayer() {
        return layer;
    }

    public float getSpeed() {
        return speed;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public double getDistance() {
        return Math.sqrt(x * x + y * y);
    }

    public void reset() {
        if (random == null) {
            random = new Random();
        }
        // Speed is drawn from [minSpeed, maxSpeed) and then truncated to a whole number. It sets
        // how far outside the square the dot spawns.
        speed = random.nextFloat() * (maxSpeed - minSpeed) + minSpeed;
        speed = (int) speed;
        // Each 90-degree band picks one side of the square. Subtracting the band's midpoint leaves
        // an angle from -45 to 44 degrees, and its tangent times bound / 2 places the dot along
        // that side. For example, direction 60 becomes 15, tan is about 0.268, so with bound 400,
        // x is 53.
        int direction = random.nextInt(360);
        if (direction < 90) {
            y = -bound / 2 - speed - random.nextInt(50);
            direction -= 45;
            double tan = direction < 0 ?
                    -Math.tan(direction * Math.PI / 180) :
                    Math.tan(direction * Math.PI / 180);
            x = (int) (tan * bound / 2);
        } else if (direction < 180) {
            x = bound / 2 + speed + random.nextInt(50);
            direction -= 135;
            double tan = direction < 0 ?
                    -Math.tan(direction * Math.PI / 180) :
                    Math.tan(direction * Math.PI / 180);
            y = (int) (tan * bound / 2);
        } else if (direction < 270) {
            y = bound / 2 + speed + random.nextInt(50);
            direction -= 225;
            double tan = direction < 0 ?
                    Math.tan(direction * Math.PI / 180) :
                    -Math.tan(direction * Math.PI / 180);
            x = (int) (tan * bound / 2);
        } else {
            x = -bound / 2 - speed - random.nextInt(50);
            direction -= 315;
            double tan = direction > 0 ?
                    -Math.tan(direction * Math.PI / 180) :
                    Math.tan(direction * Math.PI / 180);
            y = (int) (tan * bound / 2);
        }
    }

    public void move() {
        // Each step moves the dot about speedFactor pixels toward the origin; speed does not
        // change the step size.
        float dX = (float) (x * speedFactor / getDistance());
        x -= dX;
        float dY = (float) (y * speedFactor / getDistance());
        y -= dY;
    }
}
