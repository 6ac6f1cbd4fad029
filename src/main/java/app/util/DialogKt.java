/*
 * Top-level helpers that show an alert dialog with one positive button, fall back to a long toast
 * when there is no activity, and add a DialogFragment under a tag. The mask overload nulls omitted
 * arguments and then calls the main showDialog, which fills in defaults: "unknown error" for the
 * message and the confirm string for the button. The button and cancel listeners go through
 * runPositive and runNegative, which do nothing when the callback is null.
 */
package app.util;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import app.common.CommonApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kr.pelvara.common.R;
import kr.pelvara.common.utils.ContextKt;

public final class DialogKt {
    public static final void showDialog(FragmentActivity activity, String title,
                                        String message, String positive, Function0<Unit> onOkClick, Function0<Unit> onCancelClick) {
        AlertDialog alertDialog = null;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message == null) {
                message = "unknown error";
            }
            builder.setMessage(message);
            if (positive == null) {
                positive = CommonApp.INSTANCE.getApplication().getString(R.string.confirm);
                Intrinsics.checkNotNullExpressionValue(positive, "Common.application.getString(R.string.confirm)");
            }
            // Only a positive button is set; closing the dialog with back or an outside tap fires
            // the cancel listener instead of the ok callback.
            builder.setPositiveButton(positive, (dialog, which) -> runPositive(onOkClick, dialog, which));
            builder.setOnCancelListener(dialog -> runNegative(onCancelClick, dialog));
            // show() builds and displays the dialog and returns it, so alertDialog is non-null
            // whenever an activity was passed.
            alertDialog = builder.show();
        }
        // Without an activity the message is shown as a toast instead
        if (alertDialog == null) {
            String text = message;
            // In the no-activity case the message has not been given its default above, so it is
            // checked again here.
            if (text == null) {
                text = "unknown error";
            }
            ContextKt.showToastMessage(CommonApp.INSTANCE.getApplication(), text, Toast.LENGTH_LONG);
        }
    }

    /**
     * Default-argument bridge. Each set bit in mask nulls one parameter: 1 title, 2 message, 4
     * positive, 8 ok, 16 cancel. For example, mask = 5 clears title and positive. marker is ignored.
     */
    public static void showDialog(FragmentActivity activity, String title, String message, String positive, Function0 onOkClick, Function0 onCancelClick, int mask, Object marker) {
        if ((mask & 1) != 0) {
            title = null;
        }
        if ((mask & 2) != 0) {
            message = null;
        }
        if ((mask & 4) != 0) {
            positive = null;
        }
        if ((mask & 8) != 0) {
            onOkClick = null;
        }
        if ((mask & 16) != 0) {
            onCancelClick = null;
        }
        showDialog(activity, title, message, positive, onOkClick, onCancelClick);
    }

    private static final void runPositive(Function0<Unit> onOkClick, DialogInterface dialog, int which) {
        if (onOkClick != null) {
            onOkClick.invoke();
        }
    }

    private static final void runNegative(Function0<Unit> onCancelClick, DialogInterface dialog) {
        if (onCancelClick != null) {
            onCancelClick.invoke();
        }
    }

    public static final void addDialog(FragmentActivity activity, DialogFragment dialog, String name) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(name, "name");
        // commit() schedules the transaction to run later rather than at once, and the name
        // becomes the fragment's tag for later lookups.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, name).commit();
    }
}
