package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chatting.presenter.StyleIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import coroutine.AbstractContextElement;
import coroutine.CoroutineContext;

import jvmsupport.NullChecks;

import theming.ThemeContextWrapper;

import app.coroutine.DispatcherSource;
import app.coroutine.JobFactory;
import app.coroutine.JobHandle;
import app.coroutine.ScopeOwner;

/**
 * Bottom sheet that owns a coroutine scope. The job is created in u0 and cancelled in z0.
 */
public class BottomSheetBaseFragment extends BottomSheetDialogFragment implements ScopeOwner {
    private Integer contentLayoutId;
    private JobHandle job;

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        // A fresh job per u0, so a recreated fragment does not reuse a cancelled one.
        this.job = JobFactory.createJob$default(null, 1, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NullChecks.checkParameter(inflater, "inflater");
        // Inflating through a ThemeContextWrapper applies StyleIds.dialog_theme to the content
        // views.
        LayoutInflater cloneInContext = inflater.cloneInContext(new ThemeContextWrapper(e(), StyleIds.dialog_theme));
        Integer num = this.contentLayoutId;
        // Subclasses must call setContentLayoutId before the view is created.
        NullChecks.checkNotNull(num);
        return cloneInContext.inflate(num.intValue(), container, false);
    }

    @Override
    public void z0() {
        super.z0();
        JobHandle currentJob = this.job;
        if (currentJob == null) {
            // throwUninitialized throws, so the assignment after it is never reached.
            NullChecks.throwUninitialized("job");
            currentJob = null;
        }
        JobHandle.DefaultImpls.cancel$default(currentJob, null, 1, null);
    }

    public final void setContentLayoutId(Integer num) {
        this.contentLayoutId = num;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Coroutines launched from this scope run on the main dispatcher and are cancelled with
        // the job in z0.
        AbstractContextElement mainDispatcher = DispatcherSource.getMain();
        JobHandle currentJob = this.job;
        // Calling this before u0 has run fails here, because the job does not exist yet.
        if (currentJob == null) {
            NullChecks.throwUninitialized("job");
            currentJob = null;
        }
        return mainDispatcher.plus(currentJob);
    }
}
