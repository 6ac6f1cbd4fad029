/*
 * RecyclerView adapter that shows a fixed list of MenuItems in a row layout supplied by the
 * caller, filling each row's icon and title and passing taps to an optional callback.
 */
package menu

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.pelvara.common.R

class MenuAdapter(
    private val menuItems: List<MenuItem>,
    val onItemClick: ((MenuItem) -> Unit)?,
    private val layoutId : Int,
    private val showIcons : Boolean
) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    override fun getItemCount(): Int = menuItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(layoutId, parent, false)
        return MenuViewHolder(view)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val currentItem = menuItems[position]
        // The icon is hidden when showIcons is false or the item has no icon, so those rows lose
        // its space.
        holder.icon.visibility = if (showIcons && currentItem.icon != null) View.VISIBLE else View.GONE
        holder.icon.setImageDrawable(currentItem.icon)
        holder.title.text = currentItem.title
        // The listener is replaced on every bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener {
            if (onItemClick !== null) onItemClick(currentItem)
        }
    }


    /**
     * The layout given as layoutId must contain views with ids icon and title, or creating the
     * holder throws.
     */
    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
    }
}
