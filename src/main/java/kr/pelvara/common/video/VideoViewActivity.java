/*
 * Plays one video full screen from a Uri handed over in the launching Intent, along with the
 * video's width and height. onCreate reads those extras, builds an ExoPlayer, attaches it to the
 * layout's PlayerView and starts playback. It then locks the screen orientation from the
 * dimensions. onPause clears play-when-ready, and onDestroy releases the player. The key strings
 * are exposed through static getters and the EXTRA_KEYS holder, so callers fill the Intent with
 * the same keys.
 */
package kr.pelvara.common.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import chatting.presenter.BaseActivity;

import kr.pelvara.common.R;

public final class VideoViewActivity extends BaseActivity {
    /**
     * The value under this key must be a Uri parcelable, since it is read with getParcelableExtra.
     */
    private static final String URL_KEY = "key.video.url";

    private static final String WIDTH_KEY = "key.video.width";

    private static final String HEIGHT_KEY = "key.video.height";

    // 관련 Companion 객체
    public static final ExtraKeys EXTRA_KEYS = new ExtraKeys(null);

    // ExoPlayer 객체
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 컨텐츠 뷰 설정
        setContentView(R.layout.activity_video_view);

        // Intent 상 키-값 추출
        Intent intent = getIntent();

        // Without this extra the Uri is null, and the non-null check before building the MediaItem
        // throws.
        Uri videoUri = intent.getParcelableExtra(URL_KEY);

        // Missing dimensions read as 0, so with neither extra set, 0 <= 0 picks portrait.
        int videoWidth = intent.getIntExtra(WIDTH_KEY, 0);
        int videoHeight = intent.getIntExtra(HEIGHT_KEY, 0);

        // ExoPlayer 생성
        player = new ExoPlayer.Builder(this).build();

        PlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);

        // 영상 URI 는 필수
        Intrinsics.checkNotNull(videoUri);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();

        playerView.requestFocus();

        // 화면 방향 설정
        setRequestedOrientation(videoWidth <= videoHeight ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing only clears play-when-ready, so the player keeps its media and position.
        player.setPlayWhenReady(false);
    }

    /**
     * Each getter delegates to the matching static getter, so both routes return the same key.
     */
    public static final class ExtraKeys {
        private ExtraKeys() {}

        public ExtraKeys(DefaultConstructorMarker marker) {
            this();
        }

        public final String getHeightKey() {
            return VideoViewActivity.getHeightKey();
        }

        public final String getUrlKey() {
            return VideoViewActivity.getUrlKey();
        }

        public final String getWidthKey() {
            return VideoViewActivity.getWidthKey();
        }
    }

    public static final String getHeightKey() {
        return HEIGHT_KEY;
    }

    public static final String getUrlKey() {
        return URL_KEY;
    }

    public static final String getWidthKey() {
        return WIDTH_KEY;
    }
}
