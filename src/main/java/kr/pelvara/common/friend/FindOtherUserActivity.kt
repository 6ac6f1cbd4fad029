/*
 * Finds other users by nickname and offers mail or chat with each result. The nickname field loses
 * its whitespace as the user types, and any editor action runs searchUsers. A non-null result
 * installs a new FindOtherUserAdapter, whose query is split into two-character tokens used to
 * colour matches in each nickname. The search quota is loaded at start and again after every
 * search attempt that sends a request. Tapping a row opens a popup menu whose mail entry first
 * fetches the current user's info, while the floating button opens the bulk message screen.
 */
package kr.pelvara.common.friend

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import de.hdodenhof.circleimageview.CircleImageView
import menu.PopupMenuDialog
import kr.pelvara.common.Gender
import kr.pelvara.common.message.BulkMessageActivity
import kr.pelvara.common.utils.getColor as getColorCompat
import kr.pelvara.common.utils.hideKeyboard
import app.layout.LinearLayoutManagerProvider
import mail.SendMailDialog
import util.ChatNavigator
import app.util.EditTextKt
import app.util.LocaleUtils
import app.util.getDefaultProvider
import app.util.launchWithProgress
import util.focusWithKeyboard

class FindOtherUserActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.findOtherUser)
        setTitle(R.string.findOtherUserTitle)

        findViewById<RecyclerView>(R.id.userList).layoutManager = LinearLayoutManager(this)

        findViewById<EditText>(R.id.nicknameEdit).run {
            // Focuses the field with the keyboard up, so typing can start right away.
            focusWithKeyboard()
            // Any editor action, not only the search key, runs a search, which reloads the quota
            // once it is answered, since a search may use up quota.
            setOnEditorActionListener { _, _, _ ->
                searchUsers()
                // Returning true marks the action as handled.
                true
            }
        }

        findViewById<FloatingActionButton>(R.id.searchFab).setOnClickListener {
            startActivity(Intent(this, BulkMessageActivity::class.java))
        }

        // Strips all whitespace as it is typed: "ab c" becomes "abc" with the cursor at the end.
        // setText fires this listener again, but then the text equals its trimmed form, so it
        // stops.
        EditTextKt.doAfterTextChanged(requireViewById(R.id.nicknameEdit)) {
            val trimmed = it.replace(Regex("""\s+"""), "")
            if (it != trimmed) {
                findViewById<EditText>(R.id.nicknameEdit).setText(trimmed)
                findViewById<EditText>(R.id.nicknameEdit).setSelection(trimmed.length)
            }
        }

        // The quota is shown on open, before any search.
        loadSearchProperty()
    }

    private fun searchUsers() {
        val nickname = findViewById<EditText>(R.id.nicknameEdit).text.toString()
        // A blank query sends no request and does not reload the quota.
        if (nickname.isBlank()) return

        launchWithProgress(this) {
            getDefaultProvider()
                .searchOtherUsers(nickname)
                .body()
                ?.let {
                    // apply runs setQuery before the adapter is assigned, so the tokens exist
                    // before the first bind. The keyboard is hidden only when results arrive.
                    findViewById<RecyclerView>(R.id.userList)
                        .adapter = FindOtherUserAdapter(it)
                        .apply { setQuery(nickname) }

                    hideKeyboard()
                }
            // Runs whether or not the search returned a body, and starts a second progress-wrapped
            // request.
            loadSearchProperty()
        }
    }

    private fun loadSearchProperty() {
        launchWithProgress(this) {
            getDefaultProvider()
                .getSearchProperty()
                .body()
                ?.let { property ->

                    findViewById<LinearLayout>(R.id.searchLayout).visibility = LinearLayout.VISIBLE

                    // Premium users get no description. Others get a text filled with hour,
                    // maxCount, remainCount, searchPoint and currentPoint, in that order.
                    if (property.premium) {
                        findViewById<AppCompatTextView>(R.id.searchDescription).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.searchDescription).text =
                            getString(
                                R.string.searchDescription,
                                property.hour,
                                property.maxCount,
                                property.remainCount,
                                property.searchPoint,
                                property.currentPoint
                            )
                    }
                }
        }
    }

    inner class FindOtherUserAdapter(private val values: List<OtherUserDto>) :
        RecyclerView.Adapter<FindOtherUserAdapter.FindOtherUserViewHolder>() {

        /**
         * Filled by setQuery and read by highlightMatches at every bind.
         */
        private val searchTokens = mutableListOf<String>()

        override fun getItemCount(): Int {
            return values.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FindOtherUserViewHolder {
            return FindOtherUserViewHolder(parent)
        }

        override fun onBindViewHolder(holder: FindOtherUserViewHolder, position: Int) {
            val item = values[position]
            val activity = this@FindOtherUserActivity

            holder.itemView.run {
                findViewById<TextView>(R.id.country).text = LocaleUtils.getCountryName(item.countryCode)
                findViewById<TextView>(R.id.signedAt).text = LocaleUtils.timeAgo(item.signedAt)
                // Colours the parts of the nickname that match the query tokens.
                highlightMatches(findViewById<TextView>(R.id.nickname), item.nickname)

                // Cancels any pending load on this recycled avatar, so the previous user's image
                // cannot land here.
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
                // Clears any leftover avatar listener, so an avatar tap is handled by the row
                // listener set below. Setting a listener makes the view clickable, so that is undone.
                findViewById<CircleImageView>(R.id.avatar).setOnClickListener(null)
                findViewById<CircleImageView>(R.id.avatar).isClickable = false

                // Replaced on each bind, so the listener holds this position's item.
                setOnClickListener {
                    showUserOptions(item, activity, it)
                }
            }
        }

        private fun showUserOptions(
            user: OtherUserDto,
            activity: FindOtherUserActivity,
            view: View
        ) {
            PopupMenuDialog(
                context = activity,
                titleResId = R.menu.otherUser,
                message = user.nickname,
                onAction = { action ->
                    when (action.itemId) {
                        // Fetches the sender's own info before showing the dialog. If the reply
                        // has no body, no dialog is shown. The dialog is added by a fragment
                        // transaction under the tag "SendMailDialog".
                        R.id.sendMail -> {
                            activity.launchWithProgress(activity) {
                                getDefaultProvider().getRanchatUser().body()?.let { ranchatUserInfo ->
                                    SendMailDialog().apply {
                                        receiverId = user.ranchatUserId
                                        this.user = ranchatUserInfo
                                    }.let {
                                        activity.supportFragmentManager.beginTransaction()
                                            .add(it, "SendMailDialog")
                                            .commit()
                                    }
                                }
                            }
                        }

                        R.id.chat -> {
                            // Opens the chat at once, with no network call first.
                            ChatNavigator.openChat(activity, user.ranchatUserId)
                        }
                    }
                },
                layoutManagerProvider = LinearLayoutManagerProvider()
            ).show(activity)
        }

        inner class FindOtherUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.findOtherUserItem, parent, false)
        )

        // Splits the query into overlapping two-character tokens used for highlighting.
        fun setQuery(query: String) {
            /**
             * Clearing first means each call replaces the tokens. "abc" gives "ab" and "bc", and a
             * query shorter than two characters gives none, so nothing is highlighted.
             */
            searchTokens.clear()
            if (query.length < 2) return
            for (i in 0 until query.length - 1) {
                searchTokens.add(query.substring(i, i + 2))
            }
        }

        private fun highlightMatches(textView: TextView, fullText: String) {
            // The SPANNABLE buffer type lets spans be added afterwards; if the text still isn't
            // Spannable, the name stays plain.
            textView.setText(fullText, TextView.BufferType.SPANNABLE)
            val spannable = textView.text as? Spannable
                ?: return
            // Each token colours only its first match. Overlapping tokens join up: the query "abc"
            // on "xAbCy" colours 1 to 3 and 2 to 4, so "AbC" is red.
            for (token in searchTokens) {
                // Matching ignores case character by character, so the index found is one in the
                // original text.
                val start = fullText.indexOf(token, 0, true)
                if (start < 0) continue

                // The span end is exclusive, so it covers exactly the token's two characters.
                val end = start + token.length
                spannable.setSpan(
                    ForegroundColorSpan(Color.RED),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}
