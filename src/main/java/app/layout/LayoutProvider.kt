package app.layout

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** Makes the layout manager of a list whose owner leaves the layout to its caller. */
interface LayoutProvider {
    fun createLayoutManager(context: Context): RecyclerView.LayoutManager

    /**
     * The type is an int, and LayoutTypes holds the known values.
     */
    fun getLayoutType(): Int
}

object LayoutTypes {
    /**
     * LINEAR is the only type defined.
     */
    const val LINEAR = 0
}
