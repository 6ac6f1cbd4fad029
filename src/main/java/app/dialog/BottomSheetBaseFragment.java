package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kr.pelvara.common.R;

/**
 * Bottom sheet that owns a coroutine scope. The job is created in onCreate and cancelled in onDestroy.
 */
public class BottomSheetBaseFragment extends BottomSheetDialogFragment implements CoroutineScope {
    private Integer contentLayoutId;
    private Job job;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh job per onCreate, so a recreated fragment does not reuse a cancelled one.
        this.job = JobKt.Job(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflating through a ContextThemeWrapper applies R.style.dialog_theme to the content
        // views.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(requireContext(), R.style.dialog_theme));
        Integer layoutId = this.contentLayoutId;
        // Subclasses must call setContentLayoutId before the view is created.
        Intrinsics.checkNotNull(layoutId);
        return themedInflater.inflate(layoutId.intValue(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Job currentJob = this.job;
        if (currentJob == null) {
            // throwUninitialized throws, so the assignment after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("job");
            currentJob = null;
        }
        currentJob.cancel((CancellationException) null);
    }

    public final void setContentLayoutId(Integer layoutId) {
        this.contentLayoutId = layoutId;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Coroutines launched from this scope run on the main dispatcher and are cancelled with
        // the job in onDestroy.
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
