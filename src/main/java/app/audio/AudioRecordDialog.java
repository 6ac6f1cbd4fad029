/*
 * Shows a bottom-sheet dialog that plays one audio file, with a play/stop button, an elapsed-time
 * label in mm:ss form and a close button. Playback runs through a two-state machine held in
 * audioStatus. StoppedStatus and PlayingStatus each set up their views and resources in start();
 * on toggle() each stops itself and swaps in the other through setAudioStatus. A click on the play
 * button and the end of playback both call toggle() on whichever state is current, and dismissing
 * the dialog stops the current state.
 */
package app.audio;

import app.dialog.BottomSheetBaseFragment;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import kr.pelvara.common.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class AudioRecordDialog extends BottomSheetBaseFragment {
    /**
     * Current playback state; each toggle replaces it with a new state object rather than changing
     * the existing one.
     */
    private AudioStatus audioStatus;

    // The system re-creates the dialog (after a rotation or process death) through this one.
    public AudioRecordDialog() {
        super();
        this.setContentLayoutId(R.layout.audio_record_dialog);
    }

    public AudioRecordDialog(Uri audioUri) {
        this();
        // Kept in the arguments, so a re-created dialog plays the same file.
        Bundle arguments = new Bundle();
        arguments.putParcelable("audioUri", audioUri);
        this.setArguments(arguments);
    }

    /**
     * Requires the arguments set by the Uri constructor or restored by the system, because
     * requireArguments throws when there are none.
     */
    public static final Uri getAudioUri(AudioRecordDialog dialog) {
        return dialog.requireArguments().getParcelable("audioUri");
    }

    /**
     * This is the only place the state is swapped, and the new state has already run start() in
     * its constructor before it is stored.
     */
    public static final void setAudioStatus(AudioRecordDialog dialog, AudioStatus status) {
        dialog.audioStatus = status;
    }

    private static final void toggleAudio(AudioRecordDialog dialog, View view) {
        dialog.audioStatus.toggle();
    }

    private static final void onDismissClick(AudioRecordDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Begins stopped, so the button shows the play icon until the first click.
        this.audioStatus = new StoppedStatus();
        this.audioStatus.start();
        // The click listener calls toggleAudio, which reads audioStatus at click time, so every
        // click reaches the current state rather than this first one.
        View root = this.getView();
        View playButton;
        if(root == null) {
            playButton = null;
        }
        else {
            playButton = root.findViewById(R.id.playButton);
        }

        ((ImageButton)playButton).setOnClickListener(clicked -> toggleAudio(this, clicked));
        // The close button only dismisses the dialog; releasing playback resources happens in
        // onDismiss.
        View rootAgain = this.getView();
        View closeButton = null;
        if(rootAgain != null) {
            closeButton = rootAgain.findViewById(R.id.closeButton);
        }

        ((Button)closeButton).setOnClickListener(clicked -> onDismissClick(this, clicked));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Ends playback and the tick timer if a PlayingStatus is current; for StoppedStatus this
        // does nothing.
        this.audioStatus.stop();
    }

    /**
     * Base of the two playback states: toggle() stops the current state, then each subclass
     * installs its successor.
     */
    public abstract class AudioStatus {
        // each state applies itself as soon as it is created
        public AudioStatus() {
            // Because start() runs from this constructor, a subclass's start() executes before
            // that subclass's own field initializers.
            start();
        }

        public void stop() {
        }

        public abstract void start();

        public void toggle() {
            stop();
        }
    }

    /**
     * Idle state that shows the play icon and holds no resources.
     */
    public final class StoppedStatus extends AudioStatus {
        @Override
        public void start() {
            View root = AudioRecordDialog.this.getView();
            View playButton;
            if(root == null) {
                playButton = null;
            }
            else {
                playButton = root.findViewById(R.id.playButton);
            }

            ((ImageButton)playButton).setImageResource(R.drawable.icPlay);
        }

        @Override
        public void toggle() {
            super.toggle();
            // Constructing PlayingStatus starts loading the file at once through its start().
            setAudioStatus(AudioRecordDialog.this, new PlayingStatus());
        }
    }

    public final class PlayingStatus extends AudioStatus {
        /**
         * disposable and mediaPlayer take no initializers because start() assigns the player from
         * the superclass constructor, and an explicit initializer would run afterwards and
         * overwrite it.
         */
        private Disposable disposable;
        private MediaPlayer mediaPlayer;
        /**
         * Starts at 1 because the first tick arrives one second after playback begins; at 75 the
         * label shows 01:15, since 75 / 60 = 1 and 75 % 60 = 15.
         */
        private int elapsedSeconds = 1;

        private void onPrepared(Observable<Integer> timer) {
            // Ticks are counted only once the player is prepared, so the clock and the audio start
            // together; the Disposable is kept so that stop() can end the ticks.
            this.disposable = timer.subscribe((Consumer<Integer>) tick -> onTick());
            this.mediaPlayer.start();
        }

        private void onTick() {
            int minutes = this.elapsedSeconds / 60;
            int seconds = this.elapsedSeconds % 60;
            View root = AudioRecordDialog.this.getView();
            View timeText;
            if(root == null) {
                timeText = null;
            }
            else {
                timeText = root.findViewById(R.id.timeText);
            }

            ((TextView)timeText).setText(String.format("%02d:%02d", minutes, seconds));
            this.elapsedSeconds++;
        }

        @Override
        public void stop() {
            super.stop();
            this.mediaPlayer.release();
            // disposable is still null if stop() runs before preparation has finished, which is
            // why it is checked.
            if(this.disposable != null) {
                this.disposable.dispose();
            }
        }

        @Override
        public void start() {
            View root = AudioRecordDialog.this.getView();
            View timeText;
            if(root == null) {
                timeText = null;
            }
            else {
                timeText = root.findViewById(R.id.timeText);
            }

            ((TextView)timeText).setText("00:00");
            // Emits 0 one second after each subscription and resubscribes after each value, which
            // gives a tick about every second; ticks arrive on the main thread so onTick can
            // update the TextView.
            Observable<Integer> timer = Observable.just(0).delay(1L, TimeUnit.SECONDS).repeat().observeOn(AndroidSchedulers.mainThread());
            View rootAgain = AudioRecordDialog.this.getView();
            View playButton;
            if(rootAgain == null) {
                playButton = null;
            }
            else {
                playButton = rootAgain.findViewById(R.id.playButton);
            }

            ((ImageButton)playButton).setImageResource(R.drawable.icStop);
            try {
                this.mediaPlayer = new MediaPlayer();
                // The Uri is handed to the player in its string form.
                this.mediaPlayer.setDataSource(getAudioUri(AudioRecordDialog.this).toString());
                // Preparation runs in the background, and onPrepared starts the timer and playback
                // once it completes.
                this.mediaPlayer.prepareAsync();
                this.mediaPlayer.setOnPreparedListener(player -> onPrepared(timer));
                // When the file ends, toggling releases the player and returns the dialog to the
                // stopped state.
                this.mediaPlayer.setOnCompletionListener(player -> toggle());
            }
            catch(IOException e) {
                Log.e("AudioRecordDialog", "prepare() failed");
                // Nothing plays: back to the stopped state once this one is in place.
                playButton.post(this::toggle);
            }
        }

        @Override
        public void toggle() {
            super.toggle();
            // The new StoppedStatus restores the play icon, while the time label keeps its last
            // value.
            setAudioStatus(AudioRecordDialog.this, new StoppedStatus());
        }
    }
}
