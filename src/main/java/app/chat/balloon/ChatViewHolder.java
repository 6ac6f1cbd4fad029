/*
 * Binds one chat message into a row that has one container per holder; each subclass owns a
 * container and says which message types it takes. bind collapses the container for rejected
 * types. For accepted types it stores the message, lets the subclass fill in the content, and then
 * sets the other-side name and avatar. The protected helpers read the stored message, so they work
 * only after bind has set it.
 */
package app.chat.balloon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import kotlin.Unit;

import de.hdodenhof.circleimageview.CircleImageView;

import app.common.CommonApp;
import session.AppText;

import java.text.SimpleDateFormat;

import kr.pelvara.common.Gender;
import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.utils.ContextKt;

import kotlin.jvm.functions.Function0;

import kr.pelvara.common.R;

public abstract class ChatViewHolder {
  private ViewGroup container;
  /**
   * Kept for subclasses through getNotifyDataSetChanged; nothing in this class invokes it.
   */
  private Function0<Unit> notifyDataSetChanged;
  private TextView nameView;
  private CircleImageView profileImage;
  protected Message message;

  public ChatViewHolder(View parentView, int layoutRes, Function0<Unit> notifyDataSetChanged) {
    this.notifyDataSetChanged=notifyDataSetChanged;
    // layoutRes is used as a view id looked up inside the row, not as a layout to inflate.
    container = parentView.findViewById(layoutRes);
    nameView = parentView.findViewById(R.id.textViewStrangerName);
    profileImage = parentView.findViewById(R.id.imageViewProfile);
  }

  public abstract boolean acceptsType(Message.MessageType messageType);

  public void bind(Message message) {
    boolean accepted = acceptsType(message.getType());

    // A rejected type collapses the container and skips all binding, leaving the name and avatar
    // as they were.
    container.setVisibility(accepted ? View.VISIBLE : View.GONE);
    if (accepted) {
      setMessage(message);
      bindContent(message);
      boolean isOtherMessage = message.getType().getOtherMessage();
      if (isOtherMessage) {
          // The name and avatar appear only at the start of a run of other-side messages, meaning
          // there is no parent message or the parent came from this side.
          if ( message.getParentMessage() == null || isOtherMessage != message.getParentMessage().getType().getOtherMessage()) {
            nameView.setText(AppText.getStrangerName());
            // Any gender value other than the FEMALE name, null included, falls back to the male
            // border and background colors.
            profileImage.setBorderColor(ContextKt.getColor(CommonApp.INSTANCE.getApplication(), Gender.FEMALE.name().equals(AppText.getGender()) ? R.color.leave_user_female_border : R.color.leave_user_male_border));
            profileImage.setCircleBackgroundColor(ContextKt.getColor(CommonApp.INSTANCE.getApplication(), Gender.FEMALE.name().equals(AppText.getGender()) ? R.color.leave_user_female_bg : R.color.leave_user_male_bg));
            Glide.with(profileImage).load(AppText.getProfileImageUrl()).into(profileImage);
          } else {
            // INVISIBLE rather than GONE keeps the avatar's space, and the early return skips the
            // visibility lines below so this state holds.
            nameView.setVisibility(View.GONE);
            profileImage.setVisibility(View.INVISIBLE);
            return;
          }
      }
      // Reached for the first other-side message of a run, where both are shown, and for this
      // side's messages, where both are hidden.
      profileImage.setVisibility(isOtherMessage ? View.VISIBLE : View.GONE);
      nameView.setVisibility(isOtherMessage ? View.VISIBLE : View.GONE);
    }
  }

  public abstract void bindContent(Message message);

  protected final ViewGroup getLayout() {
    return container;
  }

  protected final Function0<Unit> getNotifyDataSetChanged() {
    return notifyDataSetChanged;
  }

  protected final void bindSentTime(TextView textViewSentAt) {
    // A new format is made on each call in the default locale; "a hh:mm" gives the AM/PM marker
    // and a 12-hour time, so 14:05 shows as PM 02:05 in an English locale.
    SimpleDateFormat sentTimeFormat = new SimpleDateFormat("a hh:mm");

    textViewSentAt.setText(sentTimeFormat.format(getMessage().getSentAt()));
  }

  protected final void bindErrorIcon(ImageView imageViewError) {
    imageViewError.setVisibility(getMessage().getError()? View.VISIBLE : View.GONE);
  }

  protected final void bindReadCheck(ImageView imageViewReadCheck) {
    // An error hides the check. Otherwise progress wins over read, and read wins over idle; if
    // none of them holds, the image set earlier stays.
    if (getMessage().getError()) {
      imageViewReadCheck.setVisibility(View.GONE);
    } else {
      imageViewReadCheck.setVisibility(View.VISIBLE);
      if (getMessage().getProgress()) {
        imageViewReadCheck.setImageResource(R.drawable.ic_message_progress);
      } else {
        if (getMessage().getRead()) {
          imageViewReadCheck.setImageResource(R.drawable.ic_message_read);
        } else if (getMessage().isIdle()) {
          imageViewReadCheck.setImageResource(R.drawable.ic_message_idle);
        }
      }
    }
  }

  protected final Message getMessage() {
    return message;
  }

  protected final void setMessage(Message message) {
    this.message = message;
  }
}
