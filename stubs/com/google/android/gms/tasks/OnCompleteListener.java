// Stand-in for Google Play services Tasks: listener for a task's completion.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
