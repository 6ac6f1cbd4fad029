/*
 * Shows one photo full screen with screen capture blocked, and can close itself after a countdown.
 * onCreate loads the Uri extra with Glide. Only once the image is ready does it read the timeout
 * extra, and unless that is -1 it starts a once-a-second Timer. Each tick updates the countdown
 * label on the UI thread and finishes the activity when the time runs out. onDestroy cancels the
 * Timer.
 */
package kr.pelvara.common.photo;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import app.common.CommonApp;

import chatting.presenter.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Timer;
import java.util.TimerTask;

import kr.pelvara.common.R;
import kr.pelvara.common.utils.ContextKt;
import kr.pelvara.common.widget.OutlineTextView;

public final class PhotoViewActivity extends BaseActivity {

    private static final String photoPathKey = "key.photo.path";

    private static final String photoTimeoutKey = "key.photo.timeout";

    /**
     * Created with the activity; a cancelled Timer cannot schedule again, and this one is
     * cancelled on the last tick and in onDestroy.
     */
    private Timer timer = new Timer();

    /**
     * Counts the ticks so far; it is changed only inside runOnUiThread, so every read and write
     * happens on the main thread.
     */
    private int elapsedSeconds;

    public static final PhotoViewExtraKeys keys = new PhotoViewExtraKeys();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_photo_view);

        Uri photoUri = getIntent().getParcelableExtra(photoPathKey);
        Glide.with(this).load(photoUri).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                             Target<Drawable> target,
                             boolean isFirstResource) {
                // Returning true tells Glide the failure is handled, so the target's own error
                // handling is skipped; no countdown starts, so the activity stays open.
                ContextKt.showToast(PhotoViewActivity.this, R.string.image_load_failed, Toast.LENGTH_SHORT);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                             Target<Drawable> target,
                             DataSource dataSource, boolean isFirstResource) {
                // Read only after the image appears, so the time limit counts from display rather
                // than from opening. The -1 default means no countdown; 0 or any other value
                // starts one.
                long timeoutValue = getIntent().getLongExtra(keys.getPhotoTimeoutKey(),
                        -1L);
                if (timeoutValue != -1L) {
                    startCountdown(timeoutValue);
                }
                // Returning false lets Glide go on to set the drawable on the PhotoView.
                return false;
            }
        }).into(((PhotoView) findViewById(R.id.image_view)));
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

    private void startCountdown(long timeoutMillis) {
        // Truncates to whole seconds, so 5,500 ms becomes 5. With delay 0 and period 1000 the
        // first tick runs at once: the label shows 5, 4, 3, 2, 1, and the sixth tick, about five
        // seconds in, finishes the activity. A timeout of 0 or less finishes on the first tick.
        int wholeSeconds = (int) (timeoutMillis / 1000);
        final Animation updateAnimation = AnimationUtils.loadAnimation(this, R.anim.countdown_update);
        final int timeout = wholeSeconds;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the views and elapsedSeconds
                // are touched only after switching to the UI thread.
                runOnUiThread(() -> {
                    ((OutlineTextView) findViewById(R.id.countdown)).clearAnimation();
                    ((OutlineTextView) findViewById(R.id.countdown)).startAnimation(updateAnimation);
                    // Remaining time is taken before the tick is counted
                    int remaining = timeout - elapsedSeconds++;
                    // Cancelling stops later ticks before finish(); the second cancel in onDestroy
                    // then has no further effect on the Timer.
                    if (remaining <= 0) {
                        timer.purge();
                        timer.cancel();
                        finish();
                        return;
                    }

                    ((OutlineTextView) findViewById(R.id.countdown))
                            .setVisibility(View.VISIBLE);
                    ((OutlineTextView) findViewById(R.id.countdown))
                            .setText(String.format(getString(R.string.seconds),
                                    remaining));
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();

        // The Glide memory cache is cleared after the viewer closes (on the main thread, as Glide
        // requires), so the photo is not kept in memory afterwards.
        AndroidSchedulers.mainThread().scheduleDirect(PhotoViewActivity::clearGlideMemory);
    }

    /**
     * Static, so the task scheduled from onDestroy holds no reference to the destroyed activity;
     * it uses CommonApp's context instead.
     */
    private static void clearGlideMemory() {
        Glide.get(CommonApp.INSTANCE.getContext()).clearMemory();
    }

}
