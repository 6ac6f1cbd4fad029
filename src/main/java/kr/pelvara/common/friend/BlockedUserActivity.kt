package kr.pelvara.common.friend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import chatting.presenter.BaseActivity
import core.ColorIds
import core.DialogIds
import chatting.presenter.IdIds
import chatting.presenter.LayoutIds
import chatting.presenter.StringIds
import de.hdodenhof.circleimageview.CircleImageView
import dialog.ActionDialog
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColorCompat
import app.util.LocaleUtils
import util.getDefaultProvider
import util.launchCoroutine

/**
 * Lists the users the current user has blocked; tapping a row offers to unblock that user, after
 * which the list is reloaded.
 */
class BlockedUserActivity : BaseActivity() {

    private fun refresh() {
        launchCoroutine(this) {
            // A null data field leaves the current adapter in place, so a failed load shows the
            // previous list or nothing.
            getDefaultProvider().getBlockedUsers().data?.let {
                // Each load installs a fresh adapter instead of updating the old one, so the list
                // always mirrors the latest response.
                findViewById<RecyclerView>(IdIds.blockedUserList).adapter = BlockedUserAdapter(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.blockedUser)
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
                    .c()
                    .g(m2.j_2.a)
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
            ActionDialog(
                context = activity,
                titleResId = DialogIds.blockedUser,
                message = user.nickname,
                onAction = { action ->
                    when (action.buttonId) {
                        // Only the unblock button triggers work; any other button just closes the
                        // dialog.
                        IdIds.unblock -> {
                            activity.launchCoroutine(activity) {
                                getDefaultProvider()
                                    .unblockUser(user.ranchatUserId)
                                    .data
                                    ?.let { activity.refresh() }
                            }
                        }
                    }
                }
            ).show(activity)
        }

        inner class BlockedUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutIds.blockedUserItem, parent, false)
        )

    }
}
