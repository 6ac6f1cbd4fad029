/*
 * Shows the user's messages in a list that reloads on pull-to-refresh, and opens the bulk-send
 * screen from a floating button. Every load builds a new adapter from the fetched list and shows
 * an empty-list label when there are no messages. Each row loads an avatar coloured by gender and
 * opens a reply dialog when tapped. A popup on each row offers block and delete, and each asks for
 * confirmation first. A successful block reloads the list through refresh, while delete shows the
 * list that the delete call returns.
 */
package kr.pelvara.common.message

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import bus.RxBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView
import mail.SendMailDialog
import event.MailBoxOpenedEvent
import kr.pelvara.common.Gender
import app.util.launchWithProgress
import app.util.LocaleUtils
import androidx.core.content.ContextCompat.getColor
import app.util.getDefaultProvider

/** 쪽지 목록(보관함) 화면을 담당한다. */
class MailBoxActivity : BaseActivity() {

  /**
   * Holds the adapter now attached to the list; refresh and delete both replace it with a new one
   * instead of changing it.
   */
  private var adapter: MessageAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_mail_box)
    setTitle(R.string.title_mail_box)

    findViewById<RecyclerView>(R.id.recycler_messages).layoutManager = LinearLayoutManager(this)
    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(::onRefreshSwipe)
    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.refresh_scheme)

    refresh()
    // Posts on the bus that this screen was opened, once for each onCreate.
    RxBus.getInstance().post(MailBoxOpenedEvent())
    findViewById<FloatingActionButton>(R.id.fab_bulk_message).setOnClickListener(::onBulkMessageClick)
  }

  /** 화면을 아래로 당길 때 목록을 다시 불러온다. */
  private fun onRefreshSwipe() {
    refresh()
  }

  private fun onBulkMessageClick(@Suppress("UNUSED_PARAMETER") view: View) {
    startActivity(Intent(this, BulkMessageActivity::class.java))
  }

  private fun refresh() {
    launchWithProgress(this) {
      getDefaultProvider().getMessages().body()?.let { mails ->
        adapter = MessageAdapter(mails)
        findViewById<RecyclerView>(R.id.recycler_messages).adapter = adapter
        findViewById<TextView>(R.id.text_empty).visibility = if (mails.isEmpty()) View.VISIBLE else View.GONE
      }
      // The spinner is stopped whether or not data arrives.
      findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }
  }

  /**
   * Binds a fixed list of messages that is never changed in place, so new data always arrives as a
   * new adapter instance.
   */
  inner class MessageAdapter(private val messages: List<MessageDto>) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
      return MessageViewHolder(parent)
    }

    override fun getItemCount(): Int {
      return messages.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
      val message = messages[position]
      val baseView = holder.itemView
      val context = this@MailBoxActivity

      baseView.findViewById<TextView>(R.id.text_created_at).text = LocaleUtils.timeAgo(message.createdAt)
      baseView.findViewById<TextView>(R.id.text_nickname).text = message.nickname
      baseView.findViewById<TextView>(R.id.text_content).text = message.content
      // The whole row is passed as the anchor, and the popup looks up the more button inside it to
      // place itself.
      baseView.findViewById<ImageView>(R.id.image_more).setOnClickListener { onMoreClick(baseView, context, message, it) }

      // 아바타 이미지 렌더링 및 성별 색상 처리
      Glide.with(context).clear(baseView.findViewById<CircleImageView>(R.id.image_avatar))
      // The clear call above stops a recycled row from showing the previous message's avatar while
      // the new one loads; any gender other than FEMALE gets the male colours.
      baseView.findViewById<CircleImageView>(R.id.image_avatar).setBorderColor(
          getColor(context, if (Gender.FEMALE == message.gender) R.color.female_border else R.color.male_border))
      baseView.findViewById<CircleImageView>(R.id.image_avatar).setCircleBackgroundColor(
          getColor(context, if (Gender.FEMALE == message.gender) R.color.female_background else R.color.male_background))
      Glide.with(context)
          .load(message.avatarLink)
          .centerCrop()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(baseView.findViewById<CircleImageView>(R.id.image_avatar))
      // Clears any click listener left on the avatar view when it is reused; setting one makes the
      // view clickable, which is undone so an avatar tap reaches the row.
      baseView.findViewById<CircleImageView>(R.id.image_avatar).setOnClickListener(null)
      baseView.findViewById<CircleImageView>(R.id.image_avatar).isClickable = false
      // A row tap opens the reply flow for the sender of this message.
      baseView.setOnClickListener { onItemClick(context, message, it) }
    }

    /** "더보기" 버튼 클릭 시 차단/삭제 옵션 팝업을 띄운다. */
    private fun onMoreClick(anchor: View, context: MailBoxActivity, message: MessageDto, v: View) {
      val popupMenu = PopupMenu(anchor.context, anchor.findViewById<ImageView>(R.id.image_more))
      popupMenu.inflate(R.menu.menu_message)
      popupMenu.setOnMenuItemClickListener { item -> onMenuItemClick(context, message, item) }
      popupMenu.show()
    }

    /** 팝업 메뉴에서 차단 또는 삭제를 선택했을 때 확인 대화상자를 띄운다. */
    private fun onMenuItemClick(context: MailBoxActivity, message: MessageDto, item: MenuItem): Boolean {
      when (item.itemId) {
        R.id.menu_block ->
            AlertDialog.Builder(context)
                .setMessage(R.string.confirm_block_user)
                .setPositiveButton(R.string.block) { dialog, which -> onBlockConfirm(context, message, dialog, which) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        R.id.menu_delete ->
            AlertDialog.Builder(context)
                .setMessage(R.string.confirm_delete_message)
                .setPositiveButton(R.string.delete) { dialog, which -> onDeleteConfirm(context, message, dialog, which) }
                .setNegativeButton(R.string.cancel, null)
                .show()
      }
      // An item id that matches neither case does nothing, but the click is still reported as
      // handled.
      return true
    }

    /** 사용자 차단 확인 후 차단 API를 호출한다. */
    private fun onBlockConfirm(context: MailBoxActivity, message: MessageDto, dialog: DialogInterface, which: Int) {
      context.launchWithProgress(context) {
        // The block response body is not used; a non-null body only triggers a full reload through
        // refresh.
        getDefaultProvider().blockUser(message.userId).body()?.let { refresh() }
      }
    }

    /** 쪽지 삭제 확인 후 삭제 API를 호출하고 목록을 갱신한다. */
    private fun onDeleteConfirm(context: MailBoxActivity, message: MessageDto, dialog: DialogInterface, which: Int) {
      context.launchWithProgress(context) {
        // The delete call returns the remaining messages, which are shown directly without a
        // second fetch; a null body leaves the list as it was.
        getDefaultProvider().deleteMessage(message.messageId).body()?.let { mails ->
          adapter = MessageAdapter(mails)
          findViewById<RecyclerView>(R.id.recycler_messages).adapter = adapter
          findViewById<TextView>(R.id.text_empty).visibility = if (mails.isEmpty()) View.VISIBLE else View.GONE
        }
      }
    }

    /** 쪽지 항목 클릭 시 답장 다이얼로그를 띄운다. */
    private fun onItemClick(context: MailBoxActivity, message: MessageDto, v: View) {
      context.launchWithProgress(context) {
        // Nothing opens if the user request returns no body; otherwise the dialog gets the current
        // user and this message's sender as the receiver.
        getDefaultProvider().getRanchatUser().body()?.let {
          val dialog = SendMailDialog()
          dialog.user = it
          dialog.receiverId = message.userId
          // The user info is fetched again on every tap. A tap while the dialog is already added
          // adds no second one; the add is committed at once so the next tap finds it.
          if (context.supportFragmentManager.findFragmentByTag("SendMailDialog") == null)
            context.supportFragmentManager.beginTransaction().add(dialog, "SendMailDialog").commitNow()
        }
      }
    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches it
     * itself.
     */
    inner class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))
  }
}
