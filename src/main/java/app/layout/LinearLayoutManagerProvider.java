/*
 * Builds a LinearLayoutManager whose orientation and reverse order come from two flags fixed at
 * construction, and reports the linear layout type.
 */
package app.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;


public final class LinearLayoutManagerProvider implements LayoutProvider {
    private final boolean vertical;
    private final boolean reverseLayout;

    public LinearLayoutManagerProvider(boolean vertical, boolean reverseLayout) {
        this.vertical = vertical;
        this.reverseLayout = reverseLayout;
    }

    /** A plain top-to-bottom list. */
    public LinearLayoutManagerProvider() {
        this(true, false);
    }

    // Bits set in mask pick the defaults: vertical = true, reverseLayout = false.
    public LinearLayoutManagerProvider(boolean vertical, boolean reverseLayout, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 ignores both arguments and gives (true, false), while mask 2 keeps
        // the passed vertical but forces reverseLayout to false.
        this((mask & 1) != 0 ? true : vertical, (mask & 2) != 0 ? false : reverseLayout);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // A null context fails here, before any manager is made.
        Intrinsics.checkNotNullParameter(context, "context");
        // vertical false gives a horizontal list.
        int orientation = this.vertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL;
        // Each call returns a new manager, so repeated calls never hand back the same instance.
        return new LinearLayoutManager(context, orientation, this.reverseLayout);
    }

    @Override
    public int getLayoutType() {
        return LayoutTypes.LINEAR;
    }
}
