/*
 * Shows a list of arbitrary elements as text rows with an optional title and subtitle. It reports
 * the tapped element and its index to an optional callback, then dismisses. The constructor stores
 * the data and the two functions. onCreateView inflates the frame and fills the headers, and
 * onViewCreated converts each element with elementToString and installs the adapter and click
 * listener. Because the adapter list is built in the same order as dataList, a clicked position
 * indexes dataList directly.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.DialogFragment;

import kr.pelvara.common.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ListDialogFragment<E> extends DialogFragment {
    private final List<E> dataList;
    private final Function1<E, String> elementToString;
    private final Function2<E, Integer, Unit> onItemSelected;
    private final String subtitle;
    private final String title;

    /**
     * Runs the optional callback and then dismisses.
     */
    private static final void onItemClick(ListDialogFragment fragment, AdapterView adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // position comes from the adapter, whose rows were built one per element of dataList in
        // order, so it selects the element that produced the tapped row.
        Object data = fragment.dataList.get(position);
        Function2 onSelected = fragment.onItemSelected;
        if (onSelected != null) {
            onSelected.invoke(data, Integer.valueOf(position));
        }
        // Dismissal happens whether or not a callback was supplied.
        fragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Throws if the fragment is not attached to an activity when its view is created.
        Intrinsics.checkNotNull(activity);
        int itemLayout = R.layout.list_item;
        List<E> list = this.dataList;
        // Presized to the element count; collectionSizeOrDefault falls back to 10 only for
        // iterables that are not collections.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object element : list) {
            Function1<E, String> converter = this.elementToString;
            Intrinsics.checkNotNull(converter);
            arrayList.add(converter.invoke((E) element));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, itemLayout, arrayList);
        View rootView = getView();
        ((ListView) (rootView == null ? null : rootView.findViewById(R.id.list_view))).setAdapter(arrayAdapter);
        View rootView2 = getView();
        ((ListView) (rootView2 == null ? null : rootView2.findViewById(R.id.list_view))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView adapterView, View view2, int position, long id) {
                ListDialogFragment.onItemClick(app.dialog.ListDialogFragment.this, adapterView, view2, position, id);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public final List<E> getDataList() {
        return this.dataList;
    }

    public final Function1<E, String> getElementToString() {
        return this.elementToString;
    }

    public final Function2<E, Integer, Unit> getOnItemSelected() {
        return this.onItemSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with a null parent, so no container supplies layout parameters for the root.
        View root = inflater.inflate(R.layout.dialog_list, (ViewGroup) null);
        String title = this.title;
        // A header becomes visible only for a non-null value. An empty string still makes the view
        // visible, with no text.
        if (title != null) {
            ((TextView) root.findViewById(R.id.title_text)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.title_text)).setText(title);
        }
        String subtitle = this.subtitle;
        if (subtitle != null) {
            ((TextView) root.findViewById(R.id.subtitle_text)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.subtitle_text)).setText(subtitle);
        }
        return root;
    }

    public ListDialogFragment(List<? extends E> dataList, String title, String subtitle, Function2<? super E, ? super Integer, Unit> onSelected, Function1<? super E, String> elementToString) {
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        Intrinsics.checkNotNullParameter(elementToString, "elementToStringFunction");
        this.dataList = (List<E>) dataList;
        this.title = title;
        this.subtitle = subtitle;
        this.onItemSelected = (Function2<E, Integer, Unit>) onSelected;
        this.elementToString = (Function1<E, String>) elementToString;
    }

    public ListDialogFragment(List list, String title, String subtitle, Function2 onSelected, Function1 converter, int mask, DefaultConstructorMarker marker) {
        // Each mask bit marks an omitted argument. Bits 2, 4 and 8 mark the title, subtitle and
        // callback, which are replaced by null, and bit 16 marks the converter, which is replaced
        // by ToStringFunction. For example, mask 18 keeps the subtitle and callback but drops the
        // title and renders elements with String.valueOf.
        this(list, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? null : subtitle, (mask & 8) != 0 ? null : onSelected, (mask & 16) != 0 ? ToStringFunction.INSTANCE : converter);
    }
}
