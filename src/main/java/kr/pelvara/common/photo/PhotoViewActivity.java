package kr.pelvara.common.photo;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.CommonApp;

import base.AnimIds;
import chatting.presenter.BaseActivity;
import chatting.presenter.IdIds;
import chatting.presenter.LayoutIds;
import chatting.presenter.StringIds;

import c3.e_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.github.chrisbanes.photoview.PhotoView;

import d3.i_2;

import java.util.Timer;
import java.util.TimerTask;

import kr.pelvara.common.utils.ContextKt;
import kr.pelvara.common.widget.OutlineTextView;

import m2.q_2;

import yb.a_2;

/**
 * Full-screen photo viewer; if a timeout extra is given, the photo closes itself once the
 * countdown ends.
 */
public final class PhotoViewActivity extends BaseActivity {

    private static final String photoPathKey = "key.photo.path";

    private static final String photoTimeoutKey = "key.photo.timeout";

    private Timer timer = new Timer();

    private int elapsedSeconds;

    public static final PhotoViewExtraKeys keys = new PhotoViewExtraKeys();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(LayoutIds.activity_photo_view);

        Uri photoUri = getIntent().getParcelableExtra(photoPathKey);
        Glide.with(this).load(photoUri).y0(new e_2<Drawable>() {
            @Override
            public boolean a(q_2 e, Object model,
                             i_2<Drawable> target,
                             boolean isFirstResource) {
                // Returning true stops Glide from handling the failure further; the toast is the
                // only feedback shown.
                ContextKt.showToast(PhotoViewActivity.this, StringIds.image_load_failed, 0, 2, null);
                return true;
            }

            @Override
            public boolean b(Drawable resource, Object model,
                             i_2<Drawable> target,
                             DataSource dataSource, boolean isFirstResource) {
                // The timeout is in milliseconds and -1 means none; the countdown starts only
                // after the image is displayed, so loading time is not counted.
                long timeoutValue = getIntent().getLongExtra(keys.getPhotoTimeoutKey(),
                        -1L);
                if (timeoutValue != -1L) {
                    startCountdown(timeoutValue);
                }
                // Returning false lets Glide still put the image into the view.
                return false;
            }
        }).into(((PhotoView) findViewById(IdIds.image_view)));
    }

    public static final class PhotoViewExtraKeys {
        private PhotoViewExtraKeys() {
        }

        public final String getPhotoPathKey() {
            return PhotoViewActivity.photoPathKey;
        }

        public final String getPhotoTimeoutKey() {
            return PhotoViewActivity.photoTimeoutKey;
        }
    }

    private void startCountdown(long second) {
        // Whole seconds are kept and any remainder is dropped, e.g. 5500 ms gives 5.
        int bt = (int) (second / 1000);
        final Animation updateAnimation = AnimationUtils.loadAnimation(this, AnimIds.countdown_update);
        final int timeout = bt;
        // The first tick fires at once and then one follows each second, so with 5 the screen
        // shows 5 down to 1 and closes on the sixth tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    ((OutlineTextView) findViewById(IdIds.countdown)).clearAnimation();
                    ((OutlineTextView) findViewById(IdIds.countdown)).startAnimation(updateAnimation);
                    // Remaining time is taken before the tick is counted
                    int remaining = timeout - elapsedSeconds++;
                    // A timeout under one second closes the activity on the first tick.
                    if (remaining <= 0) {
                        // cancel stops later ticks; the timer cannot be scheduled again after
                        // this.
                        timer.purge();
                        timer.cancel();
                        finish();
                        return;
                    }

                    ((OutlineTextView) findViewById(IdIds.countdown))
                            .setVisibility(View.VISIBLE);
                    ((OutlineTextView) findViewById(IdIds.countdown))
                            .setText(String.format(getString(StringIds.seconds),
                                    remaining));
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Glide memory cache is cleared off the calling path when the viewer closes, so the
        // photo is not kept in memory afterwards.
        a_2.b().d(PhotoViewActivity::clearGlideMemory);
    }

    private static void clearGlideMemory() {
        Glide.get(CommonApp.Companion.getContext()).b();
    }

}
