/*
 * A bottom-sheet dialog that records microphone audio to a cache file, lets the user play it back,
 * and hands the file to a listener on confirm. A small state machine drives it. The one audio
 * button calls advance() on the current AudioState, which runs that state's onExit and then builds
 * the next state, whose constructor runs its onEnter. Idle leads to Recording and Recording to
 * Ready, then Ready and Playback alternate; playback reaching its end also returns to Ready.
 * recordFile is shared by the states and the confirm button, and dismissing runs the current
 * state's onExit so a recorder or player in use is let go.
 */
package app.audio;

import app.dialog.BottomSheetBaseFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CacheFiles;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kr.pelvara.common.R;
import kr.pelvara.common.utils.ContextKt;

public final class AudioRecordDialog2 extends BottomSheetBaseFragment {

   /**
    * Current state, replaced on every advance(). Reading it before onViewCreated first sets it
    * makes the Kotlin check throw UninitializedPropertyAccessException.
    */
   private AudioState audioState;
   /**
    * Receives the recorded file from the confirm button, and only when that file holds data.
    */
   private final Function1<File, Unit> recordListener;

   public AudioRecordDialog2(Function1<? super File, Unit> onRecordListener) {
      super();
      Intrinsics.checkNotNullParameter(onRecordListener, "onRecordListener");
      // The cast is unchecked, but a function that accepts any supertype of File also accepts
      // every File, so invoking it with a File fits its type.
      this.recordListener = (Function1<File, Unit>) onRecordListener;
      setContentLayoutId(R.layout.dialog_audio_record);
   }

   /**
    * The system re-creates the dialog (after a rotation or process death) through this one. The
    * listener of the screen that opened it is gone then, so the re-created dialog closes.
    */
   public AudioRecordDialog2() {
      this(file -> Unit.INSTANCE);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
         dismiss();
      }
   }

   /**
    * Output of the latest recording, created anew by RecordingState.onEnter. Ready, Playback and
    * the confirm button read it, and RecordingState.onExit deletes it when stop() fails.
    */
   private File recordFile;

   /**
    * Looks the confirm button up in the current view on each call, so it must only be called while
    * the dialog's view exists.
    */
   private final void setConfirmEnabled(boolean isConfirmEnabled) {
      View root = getView();
      ((Button) (root == null ? null : root.findViewById(R.id.confirm_button))).setEnabled(isConfirmEnabled);
   }

   /**
    * The single audio button moves the machine one step from any state: Idle starts recording,
    * Recording stops it, Ready starts playback and Playback stops it.
    */
   private static void onRecordButtonClick(AudioRecordDialog2 dialog, View view) {
      Intrinsics.checkNotNullParameter(dialog, "this$0");
      AudioState audioState = dialog.audioState;
      if (audioState == null) {
         Intrinsics.throwUninitializedPropertyAccessException("audioStatus");
         audioState = null;
      }
      audioState.advance();
   }

   private static void onCancelButtonClick(AudioRecordDialog2 dialog, View view) {
      Intrinsics.checkNotNullParameter(dialog, "this$0");
      dialog.dismiss();
   }

   private static void onConfirmButtonClick(AudioRecordDialog2 dialog, View view) {
      Intrinsics.checkNotNullParameter(dialog, "this$0");
      // The listener runs only if the recording holds data. Otherwise the dialog closes without it.
      File file = dialog.recordFile;
      if ((file != null) && file.length() > 0) {
         dialog.recordListener.invoke(file);
      }
      // Dismissing runs onDismiss, which exits the current state, for example releasing the player
      // if playback is still running.
      dialog.dismiss();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);

      // Each AudioState constructor already calls onEnter, so constructing IdleState shows the
      // hint text and the record icon and disables confirm.
      audioState = new IdleState();
      audioState.onEnter();

      View root = getView();
      View recordButton = root == null ? null : root.findViewById(R.id.audio_button);
      // The listeners are set after audioState is assigned, so a click never finds it unset.
      recordButton.setOnClickListener((view_) -> { onRecordButtonClick(this, view_); });

      root = getView();
      Button cancel = (Button) ((root == null) ? null : root.findViewById(R.id.cancel_button));
      cancel.setOnClickListener((view_) -> { onCancelButtonClick(this, view_); });

      root = getView();
      Button confirm = (Button) ((root == null) ? null : root.findViewById(R.id.confirm_button));
      confirm.setOnClickListener((view_) -> { onConfirmButtonClick(this, view_); });
   }

   @Override
   public void onDismiss(final DialogInterface dialog) {
      Intrinsics.checkNotNullParameter(dialog, "dialog");
      super.onDismiss(dialog);

      AudioState audioState = this.audioState;
      if (audioState == null) {
         Intrinsics.throwUninitializedPropertyAccessException("audioStatus");
         audioState = null;
      }
      // A running recorder is stopped and released and a player is released; Idle and Ready
      // inherit the empty onExit.
      audioState.onExit();
   }

   /**
    * The constructor calls onEnter, so a subclass's onEnter runs before that subclass's own field
    * initializers, and a field given an initializer would overwrite what onEnter stored. advance()
    * runs onExit, after which each subclass assigns the next state to the dialog.
    */
   public abstract class AudioState {
      public AudioState() {
         Intrinsics.checkNotNullParameter(AudioRecordDialog2.this, "this$0");
         onEnter();
      }

      public abstract void onEnter();

      public void onExit() {}

      public void advance() {
         onExit();
      }
   }

   /**
    * 녹음대기
    */
   public final class IdleState extends AudioState {
      public IdleState() {
         super();
         Intrinsics.checkNotNullParameter(AudioRecordDialog2.this, "this$0");
      }

      @Override
      public void onEnter() {
         View root = getView();
         ((TextView) (root == null ? null : root.findViewById(R.id.status_text)))
              .setText(getString(R.string.audio_record_hint));
         setConfirmEnabled(false);

         root = getView();
         ((ImageButton) (root == null ? null : root.findViewById(R.id.audio_button)))
              .setImageResource(R.drawable.ic_record);
      }

      @Override
      public void advance() {
         super.advance();
         // RecordingState starts recording inside its constructor, and only after that returns is
         // it stored as the current state.
         AudioRecordDialog2.this.audioState = new RecordingState();
      }
   }

   /**
    * 녹음동작중
    */
   public final class RecordingState extends AudioState{

      private MediaRecorder recorder;
      private Disposable timerSubscription;
      /**
       * Starts at 1 because the first tick arrives about one second after entering, when the text
       * should read 00:01.
       */
      private int elapsedSeconds = 1;

      public RecordingState() {
         super();
         Intrinsics.checkNotNullParameter(AudioRecordDialog2.this, "this$0");
      }

      /**
       * Ignores the emitted value and formats its own counter as minutes and seconds. For example,
       * 75 gives min 1 and sec 15, shown as "01:15"; minutes are not wrapped, so 3600 shows
       * "60:00".
       */
      private static void updateElapsedTime(RecordingState state, AudioRecordDialog2 dialog, Integer seconds) {
         Intrinsics.checkNotNullParameter(state, "this$0");
         Intrinsics.checkNotNullParameter(dialog, "this$1");
         int elapsedSeconds = state.elapsedSeconds;
         int min = elapsedSeconds/60;
         int sec = elapsedSeconds%60;

         View root = dialog.getView();
         TextView textView = (TextView) (root == null ? null : root.findViewById(R.id.status_text));

         String text = String.format("%02d:%02d", Arrays.copyOf(new Object[]{ min, sec }, 2));
         Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
         textView.setText(text);
         state.elapsedSeconds +=1;
      }

      @Override
      public void onEnter() {
         View root = AudioRecordDialog2.this.getView();
         ((TextView) (root == null ? null : root.findViewById(R.id.status_text)))
              .setText("00:00");

         AudioRecordDialog2.this.setConfirmEnabled(false);

         root = AudioRecordDialog2.this.getView();
         ((ImageButton) (root == null ? null : root.findViewById(R.id.audio_button)))
              .setImageResource(R.drawable.ic_stop);

         AudioRecordDialog2.this.recordFile = CacheFiles.newVideoFile();

         // MediaRecorder needs this order: the source, then the output format, then the output
         // file and encoder settings, then prepare() and start(). The settings give AAC at 128
         // kbps and 44.1 kHz.
         recorder = new MediaRecorder();
         recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
         recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
         recorder.setOutputFile(AudioRecordDialog2.this.recordFile.getPath());
         recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
         recorder.setAudioEncodingBitRate(128000);
         recorder.setAudioSamplingRate(44100);

         try {
            recorder.prepare();
            recorder.start();
         } catch (Exception e) {
            Log.e("AudioRecordDialog", "prepare() failed");
            Context context = AudioRecordDialog2.this.getContext();
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            ContextKt.showToast(context, R.string.audio_record_failed, Toast.LENGTH_SHORT);

            // The timer is not yet subscribed, so this only stops and releases the recorder; since
            // it never started, stop() fails there and the file is deleted.
            onExit();
            // Nothing records: back to Idle once this state is in place.
            root.post(() -> { AudioRecordDialog2.this.audioState = new IdleState(); });
            return;
         }

         // Emits 0 one second after each subscription and resubscribes forever, so ticks arrive
         // about once per second. The delay runs off the main thread, and observeOn brings each
         // tick back so the TextView can be set. onExit disposes it.
         Observable<Integer> timer = Observable.just(0)
              .delay(1, TimeUnit.SECONDS)
              .repeat()
              .observeOn(AndroidSchedulers.mainThread());

         this.timerSubscription = timer.subscribe((Consumer<Integer>) (seconds) -> {
                 RecordingState.updateElapsedTime(this, AudioRecordDialog2.this, seconds);
              });
      }

      @Override
      public void onExit() {
         super.onExit();
         Disposable disposable = this.timerSubscription;
         if (disposable != null) {
            disposable.dispose();
         }
         // stop() throws if the recorder never started or captured no data. The exception is
         // printed and swallowed so that leaving the state, or dismissing, does not fail on it; the
         // file then holds no recording and is deleted. The recorder is released either way.
         try {
            recorder.stop();
         } catch (Exception e) {
            e.printStackTrace();
            AudioRecordDialog2.this.recordFile.delete();
         }
         recorder.release();
      }

      @Override
      public void advance() {
         super.advance();
         // Recording always moves on to Ready, even when stop() failed; a deleted file reports
         // length() 0, so Ready keeps confirm disabled.
         AudioRecordDialog2.this.audioState = new ReadyState();
      }
   }

   /**
    * 녹음완료
    */
   public final class ReadyState extends AudioState {
      public ReadyState() {
         super();
         Intrinsics.checkNotNullParameter(AudioRecordDialog2.this, "this$0");
      }

      @Override
      public void onEnter() {
         View root = AudioRecordDialog2.this.getView();
         ((ImageButton) (root == null ? null : root.findViewById(R.id.audio_button)))
              .setImageResource(R.drawable.ic_play);
         // A recorder that failed to start leaves an empty file, which cannot be sent.
         AudioRecordDialog2.this.setConfirmEnabled(AudioRecordDialog2.this.recordFile.length() > 0);
      }

      @Override
      public void advance() {
         super.advance();
         AudioRecordDialog2.this.audioState = new PlaybackState();
      }
   }

   /**
    * 녹음파일재생
    */
   public final class PlaybackState extends AudioState {

      private MediaPlayer player;
      private Disposable timerSubscription;
      private int elapsedSeconds = 1;

      public PlaybackState() {
         super();
         Intrinsics.checkNotNullParameter(AudioRecordDialog2.this, "this$0");
      }

      /**
       * Same minutes:seconds formatting and post-increment as the recording timer.
       */
      private static void updateElapsedTime(PlaybackState state, AudioRecordDialog2 dialog, Integer seconds) {
         Intrinsics.checkNotNullParameter(state, "this$0");
         Intrinsics.checkNotNullParameter(dialog, "this$1");
         int elapsedSeconds = state.elapsedSeconds;
         int min = elapsedSeconds/60;
         int sec = elapsedSeconds%60;

         View root = dialog.getView();
         TextView textView = (TextView) (root == null ? null : root.findViewById(R.id.status_text));

         String text = String.format("%02d:%02d", Arrays.copyOf(new Object[]{ min, sec }, 2));
         Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
         textView.setText(text);
         state.elapsedSeconds +=1;
      }

      /**
       * Starts playback once the player reports it is prepared.
       */
      private static void onPrepared(PlaybackState state, MediaPlayer it) {
         Intrinsics.checkNotNullParameter(state, "this$0");
         state.player.start();
      }

      /**
       * At the end of the file this moves to Ready, whose transition runs onExit, releasing this
       * player and stopping the timer.
       */
      private static void onCompletion(PlaybackState state, MediaPlayer it) {
         Intrinsics.checkNotNullParameter(state, "this$0");
         state.advance();
      }

      @Override
      public void onEnter() {
         View root = AudioRecordDialog2.this.getView();
         ((TextView) (root == null ? null : root.findViewById(R.id.status_text)))
              .setText("00:00");
         // Confirm is enabled during playback; the confirm handler still checks that the file
         // holds data before calling the listener.
         AudioRecordDialog2.this.setConfirmEnabled(true);

         // The timer starts before the player is built, so the clock runs even when preparing
         // fails, until the posted advance leaves this state.
         Observable<Integer> timer = Observable.just(0)
              .delay(1, TimeUnit.SECONDS)
              .repeat()
              .observeOn(AndroidSchedulers.mainThread());

         this.timerSubscription = timer.subscribe((Consumer<Integer>) (seconds) -> {
            PlaybackState.updateElapsedTime(this, AudioRecordDialog2.this, seconds);
         });

         root = AudioRecordDialog2.this.getView();
         ((ImageButton) (root == null ? null : root.findViewById(R.id.audio_button)))
              .setImageResource(R.drawable.ic_stop);

         try {
            player = new MediaPlayer();
            player.setDataSource(AudioRecordDialog2.this.recordFile.getPath());
            // prepare() loads the file synchronously and throws IOException when the file cannot
            // be read, which the catch below handles.
            player.prepare();
            player.setOnPreparedListener((it) -> { PlaybackState.onPrepared(this, it); });
            player.setOnCompletionListener((it) -> { PlaybackState.onCompletion(this, it);});
         } catch (IOException e) {
            Log.e("AudioRecordDialog", "prepare() failed");
            // Nothing plays: back to Ready once this state is in place.
            root.post(this::advance);
         }
      }

      @Override
      public void onExit() {
         super.onExit();
         // A released player cannot be reused; the next press builds a new PlaybackState with its
         // own player.
         player.release();
         Disposable disposable = timerSubscription;
         if (disposable != null) {
            disposable.dispose();
         }
      }

      @Override
      public void advance() {
         super.advance();
         AudioRecordDialog2.this.audioState = new ReadyState();
      }
   }

}
