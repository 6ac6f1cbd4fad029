// Replacement for Android-SpinKit (not served here): a ProgressBar showing three bouncing dots (SpinKit's
// ThreeBounce). Colour: setColor, android:indeterminateTint, or an app:SpinKit_Color attribute if the app declares it.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    private final ThreeBounce dots = new ThreeBounce();

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = Color.WHITE;
        // Only SpinKit_Color is read: a SpinKit_Style attribute is ignored and three dots are
        // always drawn, unlike SpinKit, which draws the style it names.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (!"SpinKit_Color".equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            color = res != 0 ? context.getColor(res) : attrs.getAttributeIntValue(i, color);
        }
        if (getIndeterminateTintList() != null) color = getIndeterminateTintList().getDefaultColor();
        dots.paint.setColor(color);
        setIndeterminateDrawable(dots);
    }

    public void setColor(int color) {
        dots.paint.setColor(color);
        dots.invalidateSelf();
    }

    private static final class ThreeBounce extends Drawable implements Animatable, Runnable {
        private static final long CYCLE = 1400;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean running;

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width() / 6f, b.height() / 2f);
            long now = SystemClock.uptimeMillis();
            for (int i = 0; i < 3; i++) {
                float phase = ((now + i * 160) % CYCLE) / (float) CYCLE;
                float scale = phase < 0.4f ? phase / 0.4f : phase < 0.8f ? (0.8f - phase) / 0.4f : 0f;
                canvas.drawCircle(b.left + radius * (1 + 2 * i), b.exactCenterY(), radius * scale, paint);
            }
        }

        @Override
        public void start() {
            if (running) return;
            running = true;
            run();
        }

        @Override
        public void stop() {
            running = false;
            unscheduleSelf(this);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            invalidateSelf();
            if (running) scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }

        @Override
        public void setTintList(ColorStateList tint) {
            if (tint != null) paint.setColor(tint.getDefaultColor());
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
