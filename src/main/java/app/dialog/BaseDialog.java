package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import coroutine.AbstractContextElement;
import coroutine.CoroutineContext;

import fragments.DialogFragmentBase;

import jvmsupport.NullChecks;

import app.coroutine.DispatcherSource;
import app.coroutine.JobFactory;
import app.coroutine.JobHandle;
import app.coroutine.ScopeOwner;

/**
 * Dialog fragment that owns a coroutine scope. The job is created in u0 and cancelled in z0.
 */
public class BaseDialog extends DialogFragmentBase implements ScopeOwner {
    private Integer contentLayoutId;
    private JobHandle job;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        NullChecks.checkExpression(dialog, "super.onCreateDialog(savedInstanceState)");
        dialog.requestWindowFeature(1);
        // contentLayoutId is read here and again in onCreateView, so it must be set beforehand, as
        // subclass constructors do.
        Integer num = this.contentLayoutId;
        NullChecks.checkNotNull(num);
        dialog.setContentView(num.intValue());
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is resized only when it exists.
            window.setLayout(-1, -2);
        }
        return dialog;
    }

    public final void setContentLayoutId(Integer num) {
        this.contentLayoutId = num;
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
        // A fresh job per u0, so a recreated fragment does not reuse a cancelled one.
        this.job = JobFactory.createJob$default(null, 1, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NullChecks.checkParameter(inflater, "inflater");
        Integer num = this.contentLayoutId;
        NullChecks.checkNotNull(num);
        return inflater.inflate(num.intValue(), container, false);
    }

    @Override
    public void z0() {
        super.z0();
        JobHandle currentJob = this.job;
        if (currentJob == null) {
            // throwUninitialized throws, so reaching z0 before u0 fails instead of cancelling.
            NullChecks.throwUninitialized("job");
            currentJob = null;
        }
        JobHandle.DefaultImpls.cancel$default(currentJob, null, 1, null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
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
