/*
 * Shows a list of FAQ entries, fetched from the default provider, as rows whose answers open and
 * close on tap, and opens a feedback dialog from an ask button. onCreate sets up the list's layout
 * manager and spacing first, then loads the entries. The adapter is attached only after the fetch
 * returns, so until then the list stays empty. FaqAdapter keeps the set of opened positions itself
 * rather than in its view holders, so a row keeps its state when its holder is recycled for
 * another entry.
 */
package kr.pelvara.common.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.FeedbackDialog
import app.dialog.GridSpacingItemDecoration
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import app.util.DensityHelper
import app.util.getDefaultProvider
import app.util.launchWithProgress

class FaqActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setTitle(R.string.faq)
        
        // A RecyclerView lays out nothing without a layout manager, so it is set before the
        // adapter arrives.
        findViewById<RecyclerView>(R.id.faq_list).layoutManager = LinearLayoutManager(this)
        // No side spacing and one dp of vertical spacing give a thin gap between rows.
        findViewById<RecyclerView>(R.id.faq_list).addItemDecoration(GridSpacingItemDecoration(0, DensityHelper.dpToPx(1)))
        
        launchWithProgress(this) {
            // The adapter is attached only when body() is non-null, so a response with no body
            // leaves the list without rows.
            getDefaultProvider().getFaqs().body()?.let { faqList ->
                findViewById<RecyclerView>(R.id.faq_list).adapter = FaqAdapter(faqList)
            }
        }
        
        findViewById<TextView>(R.id.faq_ask).setOnClickListener {
            // Each tap adds a new FeedbackDialog under the tag "FeedbackDialog".
            supportFragmentManager.beginTransaction().add(FeedbackDialog(), "FeedbackDialog").commit()
        }
    }

    /**
     * Expanded state is kept per entry position; a view holder takes its entry's state on each bind.
     */
    inner class FaqAdapter(private val dataList: List<FaqDto>) : RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {
        /**
         * Holds positions in the adapter's list, not view holders, so it stays correct as holders
         * move between entries while scrolling.
         */
        private val expandedPositions = mutableSetOf<Int>()

        inner class FaqViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)) {
            // Only a copy of the bound position's membership in expandedPositions; it is
            // overwritten on every bind.
            var expanded = false
        }
    
        override fun getItemCount(): Int {
            return dataList.size
        }
    
        /**
         * Applies the entry's expanded flag first so a recycled view shows this entry's state,
         * then rebinds the click listener each time.
         */
        override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
            val item = dataList[position]
            holder.expanded = position in expandedPositions
            holder.itemView.run {
                findViewById<TextView>(R.id.faq_item_title).text = item.title
                findViewById<TextView>(R.id.faq_item_content).text = item.content
                // GONE rather than INVISIBLE, so a closed row takes no space for its answer.
                findViewById<TextView>(R.id.faq_item_content).visibility = if (holder.expanded) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.faq_item_arrow).setImageResource(if (holder.expanded) R.drawable.ic_up else R.drawable.ic_down)
                // The lambda captures this bind's position: tapping row 3 adds 3 to the set, and
                // when row 3 is bound again later it reads back as open.
                findViewById<RelativeLayout>(R.id.faq_title).setOnClickListener {
                    holder.expanded = !holder.expanded
                    if (holder.expanded) expandedPositions += position else expandedPositions -= position
                    // Views are changed in place instead of notifying the adapter, so only this
                    // row updates and no rebind happens.
                    findViewById<TextView>(R.id.faq_item_content).visibility = if (holder.expanded) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.faq_item_arrow).setImageResource(if (holder.expanded) R.drawable.ic_up else R.drawable.ic_down)
                }
            }
        }
    
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
            return FaqViewHolder(parent)
        }
    }
}
