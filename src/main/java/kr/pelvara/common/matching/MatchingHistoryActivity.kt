/*
 * Shows matching histories as a tappable list of users. onCreate sets up the RecyclerView first.
 * It then fetches the histories from the default provider inside launchWithProgress and installs
 * an adapter over the result. Tapping a row opens a popup menu titled with that user's nickname.
 * The menu either fetches the current user and opens a mail dialog addressed to the row's user, or
 * passes the row's id to RoomUtils.addRoom.
 */
package kr.pelvara.common.matching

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
import app.dialog.GridSpacingItemDecoration
import kr.pelvara.common.Gender
import app.layout.LinearLayoutManagerProvider
import mail.SendMailDialog
import menu.PopupMenuDialog
import app.util.RoomUtils
import app.util.LocaleUtils.timeAgo
import androidx.core.content.ContextCompat.getColor
import app.util.getDefaultProvider
import app.util.launchWithProgress

class MatchingHistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matching_history)
        setTitle(R.string.title_matching_history)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@MatchingHistoryActivity)
            addItemDecoration(GridSpacingItemDecoration(0, 0))
        }

        // If body() is null the let block is skipped, so neither the adapter nor the empty-message
        // visibility is set.
        launchWithProgress(this) {
            getDefaultProvider().getMatchingHistories().body()?.let { list ->
                findViewById<RecyclerView>(R.id.recycler_view).adapter =
                    MatchingHistoryAdapter(list)

                // The message view appears only for an empty list; a list of any size hides it.
                findViewById<TextView>(R.id.txt_message).visibility =
                    if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * This is an inner class so binding can reach the activity for colors and listeners. It shows
     * the fixed list fetched in onCreate.
     */
    inner class MatchingHistoryAdapter(private val items: List<MatchingHistoryDto>) :
        RecyclerView.Adapter<MatchingHistoryAdapter.MatchingHistoryViewHolder>() {
        override fun getItemCount(): Int = items.size

        /**
         * The lambda maps the chosen menu item's id to an action; ids other than the two below do
         * nothing.
         */
        private fun showUserActions(user: MatchingHistoryDto, activity: MatchingHistoryActivity, view: View) {
            PopupMenuDialog(
                activity,
                R.menu.matching_history,
                user.nickname,
                { action ->
                    when (action.itemId) {
                        R.id.action_send_mail -> activity.launchWithProgress(activity) {
                            // The sender is fetched again on every selection; a null body means no
                            // dialog is shown.
                            getDefaultProvider().getRanchatUser().body()?.also { ranchatUser ->
                                val dialog = SendMailDialog().apply {
                                    this.user = ranchatUser
                                    receiverId = user.userId
                                }
                                activity.supportFragmentManager.beginTransaction()
                                    .add(dialog, "SendMailDialog")
                                    .commit()
                            }
                        }

                        R.id.action_start_chat -> RoomUtils.addRoom(activity, user.userId)
                    }
                },
                layoutManagerProvider = LinearLayoutManagerProvider()
            ).show(activity)
        }

        override fun onBindViewHolder(holder: MatchingHistoryViewHolder, position: Int) {
            val user = items[position]

            holder.itemView.apply {
                findViewById<CircleImageView>(R.id.avatar).apply {
                    // The check is identity with Gender.MALE, so every other gender gets the
                    // female border and background colors.
                    setBorderColor(getColor(this@MatchingHistoryActivity, if (user.gender === Gender.MALE) R.color.male else R.color.female))
                    setCircleBackgroundColor(getColor(this@MatchingHistoryActivity, if (user.gender === Gender.MALE) R.color.light_male else R.color.light_female))
                }
                // Each bind starts a new Glide load into the avatar view. This replaces any
                // pending request for the item the recycled row showed before. avatarLink may be
                // null.
                Glide.with(findViewById<CircleImageView>(R.id.avatar))
                    .load(user.avatarLink)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(findViewById<CircleImageView>(R.id.avatar))

                findViewById<TextView>(R.id.txt_nickname).text = user.nickname
                findViewById<TextView>(R.id.txt_signed_at).text = timeAgo(user.createdAt)
                // The listener is reset on every bind, so it captures this position's user rather
                // than the recycled row's previous one.
                setOnClickListener {
                    showUserActions(user, this@MatchingHistoryActivity, it)
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MatchingHistoryViewHolder =
            MatchingHistoryViewHolder(parent)

        /**
         * The row is inflated without attaching it, because RecyclerView attaches rows itself. The
         * holder keeps no view references, so binding looks views up by id each time.
         */
        inner class MatchingHistoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.li_matching_history, parent, false)
        )
    }
}
