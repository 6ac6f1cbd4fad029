package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Dialog listing dataList through elementToString. The selection callback receives the element and
 * its position.
 */
public final class ListDialogFragment<E> extends DialogFragment {
    private final List<E> dataList;
    private final Function1<E, String> elementToString;
    private final Function2<E, Integer, Unit> onItemSelected;
    private final String subtitle;
    private final String title;

    /**
     * Runs the optional callback and then dismisses.
     */
    private static final void onItemClick(ListDialogFragment this$0, AdapterView adapterView, View view, int position, long j) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // position indexes dataList directly, which relies on the adapter list being built in the
        // same order.
        Object data = this$0.dataList.get(position);
        Function2 onSelected = this$0.onItemSelected;
        if (onSelected != null) {
            onSelected.invoke(data, Integer.valueOf(position));
        }
        this$0.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        int i = R.layout.list_item;
        List<E> list = this.dataList;
        // The converted strings keep dataList's order, so the item at position i still maps to
        // element i.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object obj : list) {
            Function1<E, String> converter = this.elementToString;
            // The constructor requires a non-null converter, and the synthetic constructor
            // defaults it to ToStringFunction.
            Intrinsics.checkNotNull(converter);
            arrayList.add(converter.invoke((E) obj));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, i, arrayList);
        View rootView = getView();
        ((ListView) (rootView == null ? null : rootView.findViewById(R.id.list_view))).setAdapter(arrayAdapter);
        View rootView2 = getView();
        ((ListView) (rootView2 == null ? null : rootView2.findViewById(R.id.list_view))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView adapterView, View view2, int i2, long j) {
                ListDialogFragment.onItemClick(app.dialog.ListDialogFragment.this, adapterView, view2, i2, j);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        dialog.requestWindowFeature(1);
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
        View inflate = inflater.inflate(R.layout.dialog_list, (ViewGroup) null);
        String str = this.title;
        // Title and subtitle views change visibility only when text is given, so the layout
        // decides their state otherwise.
        if (str != null) {
            ((TextView) inflate.findViewById(R.id.title_text)).setVisibility(0);
            ((TextView) inflate.findViewById(R.id.title_text)).setText(str);
        }
        String str2 = this.subtitle;
        if (str2 != null) {
            ((TextView) inflate.findViewById(R.id.subtitle_text)).setVisibility(0);
            ((TextView) inflate.findViewById(R.id.subtitle_text)).setText(str2);
        }
        return inflate;
    }

    /**
     * Title, subtitle and onSelected may be null. dataList and elementToString may not.
     */
    public ListDialogFragment(List<? extends E> dataList, String str, String str2, Function2<? super E, ? super Integer, Unit> onSelected, Function1<? super E, String> elementToString) {
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        Intrinsics.checkNotNullParameter(elementToString, "elementToStringFunction");
        this.dataList = (List<E>) dataList;
        this.title = str;
        this.subtitle = str2;
        this.onItemSelected = (Function2<E, Integer, Unit>) onSelected;
        this.elementToString = (Function1<E, String>) elementToString;
    }

    /**
     * Each set mask bit replaces an argument with its default. For example, mask 6 nulls title and
     * subtitle, and 16 substitutes ToStringFunction.
     */
    public ListDialogFragment(List list, String str, String str2, Function2 onSelected, Function1 converter, int i, DefaultConstructorMarker marker) {
        this(list, (i & 2) != 0 ? null : str, (i & 4) != 0 ? null : str2, (i & 8) != 0 ? null : onSelected, (i & 16) != 0 ? ToStringFunction.INSTANCE : converter);
    }
}
