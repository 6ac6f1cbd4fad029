package app.util;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import id.CommonApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kr.pelvara.common.R;
import kr.pelvara.common.utils.ContextKt;

/**
 * Dialog helpers for activities, with a toast fallback when no activity is given.
 */
public final class DialogKt {
    /**
     * Null title omits the title, null message becomes "unknown error", and null positive text
     * uses the shared confirm string. Null callbacks are simply skipped.
     */
    public static final void showDialog(FragmentActivity $receiver, String title,
                                        String message, String positive, Function0<Unit> onOkClick, Function0<Unit> onCancelClick) {
        AlertDialog alertDialog = null;
        if ($receiver != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder($receiver);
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
            // Only the positive button is set, so dismissing by back or an outside tap reaches the
            // cancel listener rather than a negative button.
            builder.setPositiveButton(positive, (dialog, which) -> runPositive(onOkClick, dialog, which));
            builder.setOnCancelListener(d -> runNegative(onCancelClick, d));
            alertDialog = builder.show();
        }
        // Without an activity the message is shown as a toast instead
        if (alertDialog == null) {
            // message is still null here when no activity was given, so the same fallback text is
            // applied again for the toast.
            String text = message;
            if (text == null) {
                text = "unknown error";
            }
            ContextKt.showToastMessage(CommonApp.INSTANCE.getApplication(), text, Toast.LENGTH_LONG);
        }
    }

    /**
     * Default-argument bridge. Each set bit in i nulls one parameter: 1 title, 2 message, 4
     * positive, 8 ok, 16 cancel. For example, i = 5 clears title and positive. obj is ignored.
     */
    public static void showDialog(FragmentActivity fragmentActivity, String str, String str2, String str3, Function0 function0, Function0 function02, int i, Object obj) {
        if ((i & 1) != 0) {
            str = null;
        }
        if ((i & 2) != 0) {
            str2 = null;
        }
        if ((i & 4) != 0) {
            str3 = null;
        }
        if ((i & 8) != 0) {
            function0 = null;
        }
        if ((i & 16) != 0) {
            function02 = null;
        }
        showDialog(fragmentActivity, str, str2, str3, function0, function02);
    }

    private static final void runPositive(Function0<Unit> onOkClick, DialogInterface dialog, int which) {
        if (onOkClick != null) {
            onOkClick.invoke();
        }
    }

    private static final void runNegative(Function0<Unit> onCancelClick, DialogInterface d) {
        if (onCancelClick != null) {
            onCancelClick.invoke();
        }
    }

    /**
     * Adds the fragment under the given tag. commit() is asynchronous, so the dialog is attached
     * on a later frame.
     */
    public static final void addDialog(FragmentActivity $this$addDialog, DialogFragment dialog, String name) {
        Intrinsics.checkNotNullParameter($this$addDialog, "<this>");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(name, "name");
        $this$addDialog.getSupportFragmentManager().beginTransaction().add(dialog, name).commit();
    }
}
