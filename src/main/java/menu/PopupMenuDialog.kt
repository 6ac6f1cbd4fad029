/*
 * Inflates the menu resource through a throwaway PopupMenu to get its items, then shows them
 * through MenuAdapter in a RecyclerView inside an AlertDialog.
 */
package menu

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.layout.LinearLayoutManagerProvider
import kr.pelvara.common.R
import app.layout.LayoutProvider

/**
 * A dialog titled [message] that lists the items of the menu resource [titleResId]; a tap closes it
 * and hands the item to [onAction].
 */
class PopupMenuDialog(
    private val context: Context,
    @MenuRes private val titleResId: Int,
    private val message: String?,
    private val onAction: (MenuItem) -> Unit,
    private val layoutManagerProvider: LayoutProvider = LinearLayoutManagerProvider()
) {
    fun show(activity: Activity) {
        // The anchor View is never attached, and the PopupMenu is never shown; it only supplies an
        // inflated Menu.
        val menu = PopupMenu(context, View(context)).apply { inflate(titleResId) }.menu
        val list = RecyclerView(activity).apply { layoutManager = layoutManagerProvider.createLayoutManager(activity) }
        val dialog = AlertDialog.Builder(activity).setTitle(message).setView(list).create()
        // The adapter is set after the dialog exists so its callback can dismiss the dialog before
        // onAction runs. Each show inflates a fresh menu.
        list.adapter = MenuAdapter(List(menu.size()) { menu.getItem(it) }, { dialog.dismiss(); onAction(it) }, R.layout.item_menu, false)
        dialog.show()
    }
}
