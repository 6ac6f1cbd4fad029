/*
 * Describes one image or video from the device as a value that sorts newest first and can travel
 * through a Parcel or Java serialization. The thumbnail path, width and height are filled in
 * lazily and stored on the object. getWidth and getHeight measure the image file itself for
 * images, or the generated thumbnail for anything else, and cache the result. getThumbnailPath
 * renders a video frame into a new PNG cache file the first time it is asked. resize swaps the uri
 * for a compressed copy and clears the cached size, so the next measurement reads the new file.
 */
package kr.pelvara.common.photo;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.Serializable;

import app.util.CacheFiles;
import util.MediaSizes;
import app.util.UriKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every field except uri may be null. The fields uri, thumbPath, duration, width and height are
 * not final; of these, resize and the lazy getters change uri, thumbPath, width and height.
 */
public final class MediaEntity implements Serializable, Comparable<MediaEntity>, Parcelable {

  private final Long mediaId;
  private Uri uri;
  private String thumbPath;
  private Long duration;
  /**
   * Treated as milliseconds by compareTo, which divides it by 1000; it must be non-null for any
   * entity that gets sorted.
   */
  private final Long date;
  private final String ext;
  private final String folderId;
  private final String folderName;
  private final MediaType type;
  private final Long size;
  private Integer width;
  private Integer height;

  /**
   * Reads fields in exactly the order writeToParcel writes them. Each nullable Long, Integer or
   * enum is preceded by an int flag, where 0 means null. If one side changes without the other,
   * every later read shifts; for example, a null duration leaves only the flag 0, so the next
   * readInt is date's flag.
   */
  public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
    @Override
    public MediaEntity createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      return new MediaEntity(
          (parcel.readInt() == 0) ? null : parcel.readLong(),
          (Uri) parcel.readParcelable(MediaEntity.class.getClassLoader()),
          parcel.readString(),
          (parcel.readInt() == 0) ? null : parcel.readLong(),
          (parcel.readInt() == 0) ? null : parcel.readLong(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          (parcel.readInt() == 0) ? null : MediaType.valueOf(parcel.readString()),
          (parcel.readInt() == 0) ? null : parcel.readLong(),
          (parcel.readInt() == 0) ? null : parcel.readInt(),
          (parcel.readInt() == 0) ? null : parcel.readInt()
      );
    }

    @Override
    public MediaEntity[] newArray(int size) {
      return new MediaEntity[size];
    }
  };

  public MediaEntity(Long mediaId, Uri uri, String thumbPath, Long duration, Long date, String ext,
      String folderId, String folderName, MediaType type, Long size, Integer width,
      Integer height) {
    // Intrinsics throws here when uri is null; every other argument is stored as given.
    Intrinsics.checkNotNullParameter(uri, "uri");
    this.mediaId = mediaId;
    this.uri = uri;
    this.thumbPath = thumbPath;
    this.duration = duration;
    this.date = date;
    this.ext = ext;
    this.folderId = folderId;
    this.folderName = folderName;
    this.type = type;
    this.size = size;
    this.width = width;
    this.height = height;
  }

  /**
   * Each bit of mask replaces one argument with null: bit 1 is mediaId, bit 4 thumbPath, up to 2048
   * for height. Bit 2 is never tested because uri is required. For example, mask = 6 nulls only
   * thumbPath.
   */
  public MediaEntity(Long mediaId, Uri uri, String thumbPath, Long duration, Long date, String ext, String folderId, String folderName, MediaType type, Long size, Integer width, Integer height, int mask, DefaultConstructorMarker defaultMarker) {
    this((mask & 1) != 0 ? null : mediaId, uri, (mask & 4) != 0 ? null : thumbPath, (mask & 8) != 0 ? null : duration, (mask & 16) != 0 ? null : date, (mask & 32) != 0 ? null : ext, (mask & 64) != 0 ? null : folderId, (mask & 128) != 0 ? null : folderName, (mask & 256) != 0 ? null : type, (mask & 512) != 0 ? null : size, (mask & 1024) != 0 ? null : width, (mask & 2048) != 0 ? null : height);
  }

  // Newer entries first, compared in whole seconds
  @Override
  public int compareTo(MediaEntity other) {
    // Returns the other entity's seconds minus this one's, so a later date sorts first. With this
    // at 2,000 ms and other at 5,000 ms the result is 5 - 2 = 3, which places the 5,000 ms entry
    // ahead. Two dates in the same second compare as 0, and a null date on either side throws.
    Intrinsics.checkNotNullParameter(other, "other");
    Long otherDate = other.date;
    Intrinsics.checkNotNull(otherDate);
    long otherSeconds = otherDate / (long) 1000;
    Long thisDate = this.date;
    Intrinsics.checkNotNull(thisDate);
    return (int) (otherSeconds - (thisDate / (long) 1000));
  }

  public final Long getDuration() {
    return duration;
  }

  public final File getFile() {
    // Resolves the uri through UriKt.uriToFile; resize and the thumbnail path on API 29 and later
    // both read the media through this.
    return UriKt.uriToFile(uri);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public final String getFolderId() {
    return folderId;
  }

  @Override
  public boolean equals(Object o) {
    // Compares every field, type by identity and the rest with null-aware equality. The lazily
    // filled thumbPath, width and height are included, so their values at the moment of the call
    // take part in the result.
    if (this == o) {
      return true;
    }
    if (!(o instanceof MediaEntity)) {
      return false;
    }

    MediaEntity other = (MediaEntity) o;
    if (!Intrinsics.areEqual(mediaId, other.mediaId)) {
      return false;
    }
    if (!Intrinsics.areEqual(uri, other.uri)) {
      return false;
    }
    if (!Intrinsics.areEqual(thumbPath, other.thumbPath)) {
      return false;
    }
    if (!Intrinsics.areEqual(duration, other.duration)) {
      return false;
    }
    if (!Intrinsics.areEqual(date, other.date)) {
      return false;
    }
    if (!Intrinsics.areEqual(ext, other.ext)) {
      return false;
    }
    if (!Intrinsics.areEqual(folderId, other.folderId)) {
      return false;
    }

    if (!Intrinsics.areEqual(folderName, other.folderName)) {
      return false;
    }
    if (type != other.type) {
      return false;
    }
    if (!Intrinsics.areEqual(size, other.size)) {
      return false;
    }
    if (!Intrinsics.areEqual(width, other.width)) {
      return false;
    }
    if (!Intrinsics.areEqual(height, other.height)) {
      return false;
    }

    return true;
  }

  public final String getFolderName() {
    return folderName;
  }

  public final boolean isMedia() {
    // False when type is null.
    return type == MediaType.IMAGE || type == MediaType.VIDEO;
  }

  public final int getHeight() {
    // On the first call, measures with MediaSizes.measure and takes the second value of the pair
    // as height. Images are measured from their own path; any other type, including a null type,
    // goes through getThumbnailPath, which may create the thumbnail first. The value stays cached
    // until resize sets it back to null.
    if (height == null) {
      height = MediaSizes.measure(isImage() ? getPath2() : getThumbnailPath()).second;
    }
    Integer measuredHeight = height;
    Intrinsics.checkNotNull(measuredHeight);
    return measuredHeight;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order as equals, multiplying by 31 at each step, with null
    // fields counting as 0. uri is hashed directly because the constructor rejects null.
    Long mediaId = this.mediaId;
    int hashCode1 = mediaId != null ? mediaId.hashCode() : 0;

    int hashCode2 = uri.hashCode();
    int hashCode = ((hashCode1 * 31) + hashCode2) * 31;
    String thumbPath = this.thumbPath;
    int hashCode3 = thumbPath != null ? thumbPath.hashCode() : 0;

    int hashCode4 = (hashCode + hashCode3) * 31;
    Long duration = this.duration;
    int hashCode5 = duration != null ? duration.hashCode() : 0;

    int hashCode6 = (hashCode4 + hashCode5) * 31;
    Long date = this.date;
    int hashCode7 = date != null ? date.hashCode() : 0;

    int hashCode8 = (hashCode6 + hashCode7) * 31;
    String ext = this.ext;
    int hashCode9 = ext != null ? ext.hashCode() : 0;

    int hashCode10 = (hashCode8 + hashCode9) * 31;
    String folderId = this.folderId;
    int hashCode11 = folderId != null ? folderId.hashCode() : 0;

    int hashCode12 = (hashCode10 + hashCode11) * 31;
    String folderName = this.folderName;
    int hashCode13 = folderName != null ? folderName.hashCode() : 0;

    int hashCode14 = (hashCode12 + hashCode13) * 31;
    MediaType mediaType = type;
    int hashCode15 = mediaType != null ? mediaType.hashCode() : 0;

    int hashCode16 = (hashCode14 + hashCode15) * 31;
    Long size = this.size;
    int hashCode17 = size != null ? size.hashCode() : 0;

    int hashCode18 = (hashCode16 + hashCode17) * 31;
    Integer width = this.width;
    int hashCode19 = width != null ? width.hashCode() : 0;

    hashCode = (hashCode18 + hashCode19) * 31;
    Integer height = this.height;
    int hashCode20 = height != null ? height.hashCode() : 0;

    return (hashCode + hashCode20);
  }

  public final String getPath2() {
    // Only file-style uris are expected here. Intrinsics.checkNotNull throws when the uri has no path.
    String path = uri.getPath();
    Intrinsics.checkNotNull(path);
    Intrinsics.checkNotNullExpressionValue(path, "uri.path!!");
    return path;
  }

  public final Long getSize() {
    return size;
  }

  public final File getThumbnailFile() {
    // Wraps getThumbnailPath, so it throws for images and may create the thumbnail file.
    return new File(getThumbnailPath());
  }

  public final String getThumbnailPath() {
    // Throws for images. For any other type, the first call decodes a frame into a new PNG cache
    // file and records that path in thumbPath, so later calls return it without decoding again.
    if (isImage()) {
      throw new RuntimeException("이미지의 경우 썸네일이 필요없습니다.");
    } else {
      if (thumbPath == null) {
        // The cache file is obtained before decoding, so the failure branches below still have a
        // path to return.
        File file = CacheFiles.newCacheFileOfType("png");

        Bitmap thumbnailBitmap;
        try {
          // API 29 and later request a frame fitted to 1024 by 1024 from the File. Older versions
          // decode by path at MINI_KIND size.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(getFile(), new Size(1024, 1024), null);
          } else {
            String path = (UriKt.uriToFile(uri)).getPath();
            thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            // On older versions, a null bitmap returns the cache file's path without writing to it
            // or setting thumbPath, so the next call starts over with another new file.
            if (thumbnailBitmap == null) {
              String absolutePath = file.getAbsolutePath();
              Intrinsics.checkNotNullExpressionValue(absolutePath, "thumbnail.absolutePath");
              return absolutePath;
            }
          }
        } catch (Exception e) {
          // Any exception while decoding is handled the same way: the path of the unwritten file
          // is returned and thumbPath stays null.
          String absolutePath = file.getAbsolutePath();
          Intrinsics.checkNotNullExpressionValue(absolutePath, "thumbnail.absolutePath");
          return absolutePath;
        }

        Intrinsics.checkNotNullExpressionValue(thumbnailBitmap, "try {\n                if…bsolutePath\n            }");
        // The bitmap is saved at quality 100 before thumbPath is set, so thumbPath is recorded
        // only on the path where a bitmap was obtained.
        CacheFiles.saveBitmap(thumbnailBitmap, file, 100);

        thumbPath = file.getAbsolutePath();
      }

      String path = thumbPath;
      Intrinsics.checkNotNull(path);
      return path;
    }
  }

  public final Uri getUri() {
    return uri;
  }

  public final int getWidth() {
    // Same as getHeight but takes the first value of the measured pair, with the same choice
    // between the image path and the thumbnail.
    if (width == null) {
      width = MediaSizes.measure(isImage() ? getPath2() : getThumbnailPath()).first;
    }

    Integer measuredWidth = width;
    Intrinsics.checkNotNull(measuredWidth);
    return measuredWidth;
  }

  public final boolean isGif() {
    // Matches only the exact string "gif"; a null ext or "GIF" gives false.
    return Intrinsics.areEqual(ext, "gif");
  }

  public final boolean isImage() {
    return type == MediaType.IMAGE;
  }

  public final boolean isVideo() {
    return type == MediaType.VIDEO;
  }

  public final MediaEntity resize() {
    // The file is compressed and then shrunk toward a 1 MiB (1,048,576 bytes) target. The entity
    // is changed in place and returned, and width and height are measured again from the new file.
    File file = CacheFiles.compressToSize(CacheFiles.compressImage(getFile()), 1024 * 1024L);
    Intrinsics.checkNotNullExpressionValue(file, "resizedImageFile");

    Uri uri = Uri.fromFile(file);
    Intrinsics.checkNotNullExpressionValue(uri, "fromFile(this)");

    // Clearing width and height makes the next getWidth or getHeight measure the new file.
    // mediaId, size, ext and the other fields keep their original values.
    this.uri = uri;
    this.width = null;
    this.height = null;
    return this;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MediaEntity(id=");
    sb.append(this.mediaId);
    sb.append(", uri=");
    sb.append(this.uri);
    sb.append(", thumbPath=");
    sb.append(this.thumbPath);
    sb.append(", duration=");
    sb.append(this.duration);
    sb.append(", date=");
    sb.append(this.date);
    sb.append(", ext=");
    sb.append(this.ext);
    sb.append(", folderId=");
    sb.append(this.folderId);
    sb.append(", folderName=");
    sb.append(this.folderName);
    sb.append(", type=");
    sb.append(this.type);
    sb.append(", size=");
    sb.append(this.size);
    sb.append(", width=");
    sb.append(this.width);
    sb.append(", height=");
    sb.append(this.height);
    sb.append(')');
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Each nullable Long or Integer, and the enum, gets a presence int (1 present, 0 null) before
    // its value; the enum is written by name. Strings and the uri are written directly, because
    // Parcel records their null itself.
    Intrinsics.checkNotNullParameter(out, "out");
    if (mediaId == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeLong(mediaId);
    }

    out.writeParcelable(uri, flags);
    out.writeString(thumbPath);

    if (duration == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeLong(duration);
    }

    if (date == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeLong(date);
    }

    out.writeString(ext);
    out.writeString(folderId);
    out.writeString(folderName);

    if (type == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeString(type.name());
    }

    if (size == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeLong(size);
    }

    if (width == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeInt(width);
    }

    if (height == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      out.writeInt(height);
    }
  }

  /**
   * The constant names are written into parcels and read back with valueOf, so renaming a constant
   * makes an older parcel fail to read.
   */
  public enum MediaType {
    IMAGE, VIDEO;
  }

}
