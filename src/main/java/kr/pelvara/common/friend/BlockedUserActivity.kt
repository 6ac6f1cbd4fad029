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
import kr.pelvara.common.R.color as ColorIds
import kr.pelvara.common.R.menu as DialogIds
import kr.pelvara.common.R.id as IdIds
import kr.pelvara.common.R.layout as LayoutIds
import kr.pelvara.common.R.string as StringIds
import de.hdodenhof.circleimageview.CircleImageView
import menu.PopupMenuDialog
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColor as getColorCompat
import app.util.LocaleUtils
import app.util.getDefaultProvider
import app.util.launchWithProgress as launchCoroutine

/**
 * Lists the users the current user has blocked; tapping a row offers to unblock that user, after
 * which the list is reloaded.
 */
class BlockedUserActivity : BaseActivity() {

    private fun refresh() {
        launchCoroutine(this) {
            // A null data field leaves the current adapter in place, so a failed load shows the
            // previous list or nothing.
            getDefaultProvider().getBlockedUsers().body()?.let {
                // Each load installs a fresh adapter instead of updating the old one, so the list
                // always mirrors the latest response.
                findViewById<RecyclerView>(IdIds.blockedUserList).adapter = BlockedUserAdapter(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.blocked_user)
        setTitle(StringIds.blockedUserTitle)
        // The layout manager is set before the first load so the adapter installed by refresh can
        // lay out its rows.
        findViewById<RecyclerView>(IdIds.blockedUserList).layoutManager = LinearLayoutManager(this)

        refresh()
    }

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

            holder.itemView.run {
                findViewById<TextView>(IdIds.nickname).text = item.nickname
                findViewById<TextView>(IdIds.country).text = LocaleUtils.getCountryName(item.countryCode)

                // Rows are recycled, so any pending avatar load for the previous user is cancelled
                // before new colours and a new image are applied.
                Glide.with(activity).clear(findViewById<CircleImageView>(IdIds.avatar))
                findViewById<CircleImageView>(IdIds.avatar).borderColor = activity.getColorCompat(
                    if (Gender.FEMALE == item.gender) ColorIds.femaleBorder
                    else ColorIds.maleBorder
                )
                findViewById<CircleImageView>(IdIds.avatar).setCircleBackgroundColor(
                    activity.getColorCompat(
                        if (Gender.FEMALE == item.gender) ColorIds.femaleBackground
                        else ColorIds.maleBackground
                    )
                )
                Glide.with(findViewById<CircleImageView>(IdIds.avatar))
                    .load(item.avatarLink)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircleImageView>(IdIds.avatar))
                // Clears a listener a recycled avatar may still hold, so a tap on the avatar is
                // left to the row.
                findViewById<CircleImageView>(IdIds.avatar).setOnClickListener(null)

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
                titleResId = DialogIds.blocked_user,
                message = user.nickname,
                onAction = { action ->
                    when (action.itemId) {
                        // Only the unblock button triggers work; any other button just closes the
                        // dialog.
                        IdIds.unblock -> {
                            activity.launchCoroutine(activity) {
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
            LayoutInflater.from(parent.context).inflate(LayoutIds.blocked_user_item, parent, false)
        )

    }
}
