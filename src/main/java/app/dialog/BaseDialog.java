package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Dialog fragment that owns a coroutine scope. The job is created in onCreate and cancelled in onDestroy.
 */
public class BaseDialog extends DialogFragment implements CoroutineScope {
    private Integer contentLayoutId;
    private Job job;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // contentLayoutId is read here and again in onCreateView, so it must be set beforehand, as
        // subclass constructors do.
        Integer layoutId = this.contentLayoutId;
        Intrinsics.checkNotNull(layoutId);
        dialog.setContentView(layoutId.intValue());
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is resized only when it exists.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public final void setContentLayoutId(Integer layoutId) {
        this.contentLayoutId = layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh job per onCreate, so a recreated fragment does not reuse a cancelled one.
        this.job = JobKt.Job(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Integer layoutId = this.contentLayoutId;
        Intrinsics.checkNotNull(layoutId);
        return inflater.inflate(layoutId.intValue(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Job currentJob = this.job;
        if (currentJob == null) {
            // throwUninitialized throws, so reaching onDestroy before onCreate fails instead of cancelling.
            Intrinsics.throwUninitializedPropertyAccessException("job");
            currentJob = null;
        }
        currentJob.cancel((CancellationException) null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        Job currentJob = this.job;
        // Calling this before onCreate has run fails here, because the job does not exist yet.
        if (currentJob == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
            currentJob = null;
        }
        return mainDispatcher.plus(currentJob);
    }
}
