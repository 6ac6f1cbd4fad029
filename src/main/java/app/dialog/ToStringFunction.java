/*
 * Default element-to-text converter for ListDialogFragment. It renders each element with
 * String.valueOf, so a null element becomes the text "null".
 */
package app.dialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ToStringFunction extends Lambda<String> implements Function1<Object, String> {
    public static final ToStringFunction INSTANCE = new ToStringFunction();

    ToStringFunction() {
        super(1);
    }

    @Override
    public final String invoke(Object element) {
        return String.valueOf(element);
    }
}
