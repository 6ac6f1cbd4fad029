package menu

import android.content.Context
import android.view.Menu
import android.widget.PopupMenu
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog

/**
 * The items of a menu resource shown as a list dialog; a tap hands the item to onMenuItemClick.
 */
class ActionMenu(context: Context, @MenuRes menuRes: Int, private val onMenuItemClick: (Item) -> Unit) {
    class Item(val id: Int, val title: CharSequence)

    /**
     * The PopupMenu only supplies a Menu to inflate into and is never shown. A missing title
     * becomes "".
     */
    private val items: List<Item> = PopupMenu(context, View(context)).menu.let { menu: Menu ->
        android.view.MenuInflater(context).inflate(menuRes, menu)
        (0 until menu.size()).map { Item(menu.getItem(it).itemId, menu.getItem(it).title ?: "") }
    }

    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setItems(items.map { it.title }.toTypedArray()) { _, which -> onMenuItemClick(items[which]) }
            .show()
    }
}
