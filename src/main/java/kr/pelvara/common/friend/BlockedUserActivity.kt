/*
 * Shows the current user's blocked users in a list and lets each one be unblocked. refresh fetches
 * the blocked list from the default provider and installs a new BlockedUserAdapter each time it
 * succeeds. Tapping a row opens a popup menu. Its unblock action calls the provider and, when the
 * reply has a body, calls refresh again, so the list is rebuilt from the server rather than edited
 * in place.
 */
package kr.pelvara.common.friend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import de.hdodenhof.circleimageview.CircleImageView
import menu.PopupMenuDialog
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColor as getColorCompat
import app.util.LocaleUtils
import app.util.getDefaultProvider
import app.util.launchWithProgress

class BlockedUserActivity : BaseActivity() {

    /**
     * Runs the fetch under launchWithProgress; a null body leaves the previous adapter, or none,
     * in place.
     */
    private fun refresh() {
        launchWithProgress(this) {
            getDefaultProvider().getBlockedUsers().body()?.let {
                findViewById<RecyclerView>(R.id.blockedUserList).adapter = BlockedUserAdapter(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blocked_user)
        setTitle(R.string.blockedUserTitle)
        // The layout manager is set before the first refresh, because a RecyclerView lays out no
        // items without one.
        findViewById<RecyclerView>(R.id.blockedUserList).layoutManager = LinearLayoutManager(this)

        refresh()
    }

    /**
     * Inner so it can reach the activity for colors, Glide and refresh; it holds a fixed list, and
     * a changed list needs a new adapter.
     */
    inner class BlockedUserAdapter(private val values: List<OtherUserDto>) :
        RecyclerView.Adapter<BlockedUserAdapter.BlockedUserViewHolder>() {

        override fun getItemCount(): Int {
            return values.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserViewHolder {
            return BlockedUserViewHolder(parent)
        }

        override fun onBindViewHolder(holder: BlockedUserViewHolder, position: Int) {
            val item = values[position]
            val activity = this@BlockedUserActivity

            // Row views are looked up inside the recycled itemView and every field is rewritten,
            // so no value from an earlier row stays.
            holder.itemView.run {
                findViewById<TextView>(R.id.nickname).text = item.nickname
                findViewById<TextView>(R.id.country).text = LocaleUtils.getCountryName(item.countryCode)

                // Cancels any pending load on this recycled avatar, so a late image of the
                // previous user cannot land here.
                Glide.with(activity).clear(findViewById<CircleImageView>(R.id.avatar))
                // Only Gender.FEMALE picks the female colors; any other value, null included, gets
                // the male ones.
                findViewById<CircleImageView>(R.id.avatar).borderColor = activity.getColorCompat(
                    if (Gender.FEMALE == item.gender) R.color.femaleBorder
                    else R.color.maleBorder
                )
                findViewById<CircleImageView>(R.id.avatar).setCircleBackgroundColor(
                    activity.getColorCompat(
                        if (Gender.FEMALE == item.gender) R.color.femaleBackground
                        else R.color.maleBackground
                    )
                )
                Glide.with(findViewById<CircleImageView>(R.id.avatar))
                    .load(item.avatarLink)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircleImageView>(R.id.avatar))
                // Removes any avatar listener left on a recycled row.
                findViewById<CircleImageView>(R.id.avatar).setOnClickListener(null)

                // The row listener is replaced on each bind, so it always captures this position's
                // item.
                setOnClickListener {
                    showUnblockDialog(item, activity, it)
                }
            }
        }

        private fun showUnblockDialog(
            user: OtherUserDto,
            activity: BlockedUserActivity,
            view: View
        ) {
            PopupMenuDialog(
                context = activity,
                titleResId = R.menu.blocked_user,
                message = user.nickname,
                onAction = { action ->
                    when (action.itemId) {
                        // Only the unblock entry is handled; any other menu id does nothing.
                        R.id.unblock -> {
                            // The list is refetched only if the unblock reply has a body; refresh
                            // starts its own progress-wrapped request.
                            activity.launchWithProgress(activity) {
                                getDefaultProvider()
                                    .unblockUser(user.ranchatUserId)
                                    .body()
                                    ?.let { activity.refresh() }
                            }
                        }
                    }
                }
            ).show(activity)
        }

        inner class BlockedUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.blocked_user_item, parent, false)
        )

    }
}
