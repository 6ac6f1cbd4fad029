/*
 * Holds one chat message as a value with mutable delivery state (progress, read, error, timeout,
 * view time, media) and passes it between components as a Parcelable. MessageFactory turns a
 * RoomMessageDto into a Message and attaches a MediaEntity only for types that carry media.
 * Equality, hashing, toString and the parcel cover the ten constructor fields but not
 * parentMessage, which is set separately. compareTo orders dated, error-free messages by send time
 * and puts the rest last.
 */
package kr.pelvara.common.chatting;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Date;
import java.util.Objects;

import kr.pelvara.common.photo.MediaEntity;
import kr.pelvara.common.room.RoomMessageDto;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Message implements Comparable<Message>, Parcelable {

    /**
     * Primary constructor: the mask constructor and the parcel reader both end here, passing
     * arguments in field order.
     */
    public Message(String content, MessageType type, MediaEntity mediaEntity, Date sentAt, boolean progress, boolean read, boolean error, Long timeout, long viewAt, String twilioRoomName) {
        this.content = content;
        this.type = type;
        this.mediaEntity = mediaEntity;
        this.sentAt = sentAt;
        this.progress = progress;
        this.read = read;
        this.error = error;
        this.timeout = timeout;
        this.viewAt = viewAt;
        this.twilioRoomName = twilioRoomName;
    }

    // each set bit of the mask replaces the matching argument with its default value
    public Message(String content, MessageType type, MediaEntity mediaEntity, Date sentAt, boolean progress, boolean read, boolean error, Long timeout, long viewAt, String twilioRoomName, int mask, DefaultConstructorMarker marker) {
        // Bit 2 (the type) has no default, so type is always taken as passed; for example mask 16
        // keeps every argument except progress, which becomes true.
        this((mask & 1) != 0 ? null : content, type, (mask & 4) != 0 ? null : mediaEntity, (mask & 8) != 0 ? null : sentAt, (mask & 16) != 0 ? true : progress, (mask & 32) != 0 ? false : read, (mask & 64) != 0 ? false : error, (mask & 128) != 0 ? null : timeout, (mask & 256) != 0 ? 0L : viewAt, (mask & 512) != 0 ? null : twilioRoomName);
    }

    /**
     * The factory holds no state, so this one shared instance serves all callers.
     */
    public static final MessageFactory FACTORY = new MessageFactory(null);

    private final String content;
    private final MessageType type;
    private MediaEntity mediaEntity;
    private Date sentAt;
    private boolean progress;
    private boolean read;
    private boolean error;
    private Long timeout;
    private long viewAt;
    private final String twilioRoomName;


    /**
     * Set only through setParentMessage and left out of the constructor, equals, hashCode,
     * toString and the parcel, so it does not affect equality and is not carried through a parcel
     * round trip.
     */
    private Message parentMessage;

    public static final class MessageFactory {
        private MessageFactory() {
        }

        public MessageFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final Message fromRoomMessage(RoomMessageDto roomMessage) {
            // Mask 68 is 64 + 4, which resets error to false and mediaEntity to null, the same
            // values already passed. Every new message starts with progress false, timeout 0 and
            // viewAt -1, with content, type, send time, read flag and room name copied from the
            // DTO.
            Message message = new Message(roomMessage.getMessage(), roomMessage.getType(), null, roomMessage.getSendAt(), false, roomMessage.getRead(), false, 0L, -1L, roomMessage.getTwilioRoomName(), 68, null);
            // Text and call types carry no media, so the message is returned as built.
            if (roomMessage.getType() == MessageType.ME_TEXT || roomMessage.getType() == MessageType.OTHER_TEXT || roomMessage.getType() == MessageType.ME_FACE_TALK || roomMessage.getType() == MessageType.OTHER_FACE_TALK || roomMessage.getType() == MessageType.ME_VOICE_TALK || roomMessage.getType() == MessageType.OTHER_VOICE_TALK) {
                return message;
            } else if (roomMessage.getType() == MessageType.UNKNOWN || roomMessage.getType() == MessageType.TYPING || roomMessage.getType() == MessageType.SYSTEM) {
                return message;
            }
            // Any type not listed above is treated as media, so the DTO's getMedia() and
            // getSendAt() are dereferenced here and must not be null.
            Uri uri = Uri.parse((roomMessage.getMedia()).getPath());
            String thumbPath = roomMessage.getMedia().getThumbPath();
            Long time = Long.valueOf(roomMessage.getSendAt().getTime());
            // The choice goes by the enum name: ME_IMAGE, OTHER_IMAGE and both IMAGE_TIME_OUT
            // types contain "IMAGE" and map to IMAGE, while ME_VIDEO and OTHER_VIDEO map to VIDEO.
            MediaEntity.MediaType mediaType = roomMessage.getType().name().contains("IMAGE") ? MediaEntity.MediaType.IMAGE : MediaEntity.MediaType.VIDEO;
            Integer width = roomMessage.getMedia().getWidth();
            Integer height = roomMessage.getMedia().getHeight();
            message.setMediaEntity(new MediaEntity(null, uri, thumbPath, null, time, null, null, null, mediaType, null, width, height, 745, null));
            return message;
        }
    }


    @Override
    public int compareTo(Message other) {
        // Errored or undated messages sort after every dated, error-free one and compare as 0 with
        // each other; for example, if a has error set and b has a sentAt, a.compareTo(b) is 1 and
        // b.compareTo(a) is -1.
        if (this.error || this.sentAt == null) {
            return other.error || other.sentAt == null ? 0 : 1;
        }
        if (other.error || other.sentAt == null) {
            return -1;
        }
        // Both sides are dated and error-free here, so the earlier send time comes first.
        return this.sentAt.compareTo(other.sentAt);
    }

    public final String getContent() {
        return this.content;
    }

    public final boolean getError() {
        return this.error;
    }

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final MediaEntity getMediaEntity() {
        return this.mediaEntity;
    }

    /**
     * Objects.equals handles the nullable fields; parentMessage is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        if (!Objects.equals(this.content, other.content)) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        if (!Objects.equals(this.mediaEntity, other.mediaEntity)) {
            return false;
        }
        if (!Objects.equals(this.sentAt, other.sentAt)) {
            return false;
        }
        if (this.progress != other.progress) {
            return false;
        }
        if (this.read != other.read) {
            return false;
        }
        if (this.error != other.error) {
            return false;
        }
        if (!Objects.equals(this.timeout, other.timeout)) {
            return false;
        }
        if (this.viewAt != other.viewAt) {
            return false;
        }
        return Objects.equals(this.twilioRoomName, other.twilioRoomName);
    }

    public final Message getParentMessage() {
        return this.parentMessage;
    }

    public final boolean getProgress() {
        return this.progress;
    }

    public final boolean getRead() {
        return this.read;
    }

    /**
     * Folds the same ten fields as equals with multiplier 31, null as 0 and booleans as 1 or 0, so
     * equal messages hash equally; type is dereferenced without a check and must be non-null.
     */
    public int hashCode() {
        String content = this.content;
        int hashCode = (content == null ? 0 : content.hashCode()) * 31;
        int hashCode2 = (hashCode + this.type.hashCode()) * 31;
        MediaEntity entity = this.mediaEntity;
        int hashCode3 = (hashCode2 + (entity == null ? 0 : entity.hashCode())) * 31;
        Date sentAt = this.sentAt;
        int hashCode4 = sentAt == null ? 0 : sentAt.hashCode();
        int withProgress = ((hashCode3 + hashCode4) * 31) + (this.progress ? 1 : 0);
        int withRead = ((withProgress * 31) + (this.read ? 1 : 0)) * 31;
        int withError = (withRead + (this.error ? 1 : 0)) * 31;
        Long timeout = this.timeout;
        int hashCode5 = timeout == null ? 0 : timeout.hashCode();
        int hashCode6 = (((withError + hashCode5) * 31) + Long.hashCode(this.viewAt)) * 31;
        String twilioRoomName = this.twilioRoomName;
        return hashCode6 + (twilioRoomName != null ? twilioRoomName.hashCode() : 0);
    }

    public final Date getSentAt() {
        return this.sentAt;
    }

    public final Long getTimeout() {
        return this.timeout;
    }

    public final String getTwilioRoomName() {
        return this.twilioRoomName;
    }

    public final MessageType getType() {
        return this.type;
    }

    public final long getViewAt() {
        return this.viewAt;
    }

    /**
     * True only when progress and error are both false.
     */
    public final boolean isIdle() {
        return !this.progress && !this.error;
    }

    public final void setError(boolean error) {
        this.error = error;
    }

    public final void setMediaEntity(MediaEntity mediaEntity) {
        this.mediaEntity = mediaEntity;
    }

    public final void setParentMessage(Message parentMessage) {
        this.parentMessage = parentMessage;
    }

    public final void setProgress(boolean progress) {
        this.progress = progress;
    }

    public final void setRead(boolean read) {
        this.read = read;
    }

    public final void setSentAt(Date date) {
        this.sentAt = date;
    }

    public String toString() {
        return "Message(content=" + this.content + ", type=" + this.type + ", mediaEntity=" + this.mediaEntity + ", sentAt=" + this.sentAt + ", progress=" + this.progress + ", read=" + this.read + ", error=" + this.error + ", timeout=" + this.timeout + ", viewAt=" + this.viewAt + ", twilioRoomName=" + this.twilioRoomName + ')';
    }

    public final void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public final void setViewAt(long viewAt) {
        this.viewAt = viewAt;
    }

    /**
     * The write order must match the read order in CREATOR.createFromParcel, or every later field
     * is misread. The nullable mediaEntity and timeout are each preceded by a 1 or 0 presence
     * flag.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.content);
        // Read back with MessageType.valueOf, so a parcel holding a name that no constant has
        // throws IllegalArgumentException.
        parcel.writeString(this.type.name());
        if (this.mediaEntity == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            this.mediaEntity.writeToParcel(parcel, flags);
        }
        parcel.writeSerializable(this.sentAt);
        parcel.writeInt(this.progress ? 1 : 0);
        parcel.writeInt(this.read ? 1 : 0);
        parcel.writeInt(this.error ? 1 : 0);
        if (this.timeout == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(this.timeout);
        }
        parcel.writeLong(this.viewAt);
        parcel.writeString(this.twilioRoomName);
    }


    @Keep
    public enum MessageType {
        ME_TEXT(true, false),
        ME_IMAGE(true, false),
        ME_AUDIO(true, false),
        ME_VIDEO(true, false),
        ME_IMAGE_TIME_OUT(true, false),
        ME_FACE_TALK(true, false),
        ME_VOICE_TALK(true, false),
        OTHER_TEXT(false, true),
        OTHER_IMAGE(false, true),
        OTHER_AUDIO(false, true),
        OTHER_VIDEO(false, true),
        OTHER_IMAGE_TIME_OUT(false, true),
        OTHER_FACE_TALK(false, true),
        OTHER_VOICE_TALK(false, true),
        SYSTEM(false, false),
        DISCONNECT(false, false),
        UNKNOWN(false, false),
        TYPING(false, false);

        private final boolean myMessage;
        private final boolean otherMessage;


        private MessageType(boolean myMessage, boolean otherMessage) {
            this.myMessage = myMessage;
            this.otherMessage = otherMessage;
        }

        public final boolean getMyMessage() {
            return this.myMessage;
        }

        public final boolean getOtherMessage() {
            return this.otherMessage;
        }
    }

    public static final Parcelable.Creator<Message> CREATOR = new Creator<Message>() {

        @Override
        public Message createFromParcel(Parcel parcel) {
            // Java evaluates the arguments left to right, which keeps the reads in the order
            // writeToParcel wrote them.
            return new Message(parcel.readString(), MessageType.valueOf(parcel.readString()), parcel.readInt() == 0 ? null : MediaEntity.CREATOR.createFromParcel(parcel), (Date) parcel.readSerializable(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() == 0 ? null : Long.valueOf(parcel.readLong()), parcel.readLong(), parcel.readString());
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
