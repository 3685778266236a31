// Small working replacement for the Leonids particle library, which no registry serves, written
// from ResultActivity's calls with only those members. Particles of one drawable are emitted from
// an edge of a view, drawn over the activity's window and moved on the main looper.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final long FRAME_MS = 16;

    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float accelerationX, accelerationY;
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableResId).mutate();
        this.timeToLive = timeToLive;
    }

    /** Acceleration in pixels per square millisecond, towards the angle in degrees (90 is down). */
    public void setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
    }

    /** Each particle's speed, in pixels per millisecond, is taken from these ranges. */
    public void setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        // Speeds are used here as raw pixels per millisecond, whereas Leonids converts the values
        // it is given from dp to pixels by the screen's density.
        minSpeedX = speedMinX;
        maxSpeedX = speedMaxX;
        minSpeedY = speedMinY;
        maxSpeedY = speedMaxY;
    }

    /** Particles fade out over the last milliseconds of their life, through the interpolator. */
    public void setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        fadeOutMillis = millisecondsBeforeEnd;
        fadeOutInterpolator = interpolator;
    }

    /** Emits particlesPerSecond from the edge of the emitter that the gravity names, for as long as the activity lives. */
    public void emitWithGravity(final View emitter, final int gravity, final int particlesPerSecond) {
        final View overlay = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                long now = SystemClock.uptimeMillis();
                for (Particle particle : particles) {
                    particle.draw(canvas, now);
                }
            }
        };
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            long emitted;

            public void run() {
                long now = SystemClock.uptimeMillis();
                for (Iterator<Particle> iter = particles.iterator(); iter.hasNext(); ) {
                    if (now - iter.next().born >= timeToLive) iter.remove();
                }
                for (; emitted < (now - start) * particlesPerSecond / 1000; emitted++) {
                    if (particles.size() < maxParticles) particles.add(new Particle(emitter, gravity, now));
                }
                overlay.invalidate();
                // This stub has no stopEmitting, so emission only ends once the activity is
                // finishing; Leonids lets the caller stop it with stopEmitting.
                if (!activity.isFinishing()) handler.postDelayed(this, FRAME_MS);
            }
        });
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Particle {
        final long born;
        final float x, y, speedX, speedY;

        Particle(View emitter, int gravity, long born) {
            int[] at = new int[2];
            emitter.getLocationInWindow(at);
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK, horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            x = at[0] + (horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? 1 : random.nextFloat()) * emitter.getWidth();
            y = at[1] + (vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? 1 : random.nextFloat()) * emitter.getHeight();
            speedX = between(minSpeedX, maxSpeedX);
            speedY = between(minSpeedY, maxSpeedY);
            this.born = born;
        }

        void draw(Canvas canvas, long now) {
            float t = now - born;
            float alpha = 1;
            if (fadeOutInterpolator != null && t > timeToLive - fadeOutMillis) {
                alpha = 1 - fadeOutInterpolator.getInterpolation((t - timeToLive + fadeOutMillis) / fadeOutMillis);
            }
            int left = (int) (x + speedX * t + accelerationX * t * t / 2) - drawable.getIntrinsicWidth() / 2;
            int top = (int) (y + speedY * t + accelerationY * t * t / 2) - drawable.getIntrinsicHeight() / 2;
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
            drawable.setAlpha((int) (255 * alpha));
            drawable.draw(canvas);
        }
    }
}
