/*
 * Immutable media3 metadata entry for a motion photo. It records where the embedded photo and
 * video sit in the file, their sizes, and the photo's presentation time. equals and hashCode cover
 * all five longs, so two entries describing the same layout are interchangeable. Parcel support
 * writes the fields in declaration order, and the private Parcel constructor reads them back in
 * that same order.
 */
package metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

import com.google.common.primitives.Longs;

/**
 * Metadata of a motion photo file.
 */
public final class MotionPhotoMetadata implements Metadata.Entry {

  /** Start offset of the embedded photo in the file. */
  public final long photoStartPosition;
  /** Size of the embedded photo in the file. */
  public final long photoSize;
  /** Presentation timestamp of the embedded photo, in microseconds. */
  public final long photoPresentationTimestampUs;
  /** Start offset of the embedded video in the file. */
  public final long videoStartPosition;
  /** Size of the embedded video in the file. */
  public final long videoSize;

  public MotionPhotoMetadata(
      long photoStartPosition,
      long photoSize,
      long photoPresentationTimestampUs,
      long videoStartPosition,
      long videoSize) {
    this.photoStartPosition = photoStartPosition;
    this.photoSize = photoSize;
    this.photoPresentationTimestampUs = photoPresentationTimestampUs;
    this.videoStartPosition = videoStartPosition;
    this.videoSize = videoSize;
  }

  /**
   * Reads must follow writeToParcel's order exactly. Swapping two reads would silently load one
   * field's value into another.
   */
  private MotionPhotoMetadata(Parcel in) {
    this.photoStartPosition = in.readLong();
    this.photoSize = in.readLong();
    this.photoPresentationTimestampUs = in.readLong();
    this.videoStartPosition = in.readLong();
    this.videoSize = in.readLong();
  }

  /**
   * These three overrides return or run exactly what the Metadata.Entry defaults do.
   */
  @Override
  public byte[] getWrappedMetadataBytes() {
    return Metadata.Entry.super.getWrappedMetadataBytes();
  }

  @Override
  public Format getWrappedMetadataFormat() {
    return Metadata.Entry.super.getWrappedMetadataFormat();
  }

  @Override
  public void populateMediaMetadata(MediaMetadata.Builder builder) {
    Metadata.Entry.super.populateMediaMetadata(builder);
  }

  @Override
  public String toString() {
    return "Motion photo metadata: photoStartPosition="
        + photoStartPosition
        + ", photoSize="
        + photoSize
        + ", photoPresentationTimestampUs="
        + photoPresentationTimestampUs
        + ", videoStartPosition="
        + videoStartPosition
        + ", videoSize="
        + videoSize;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The exact-class check means only MotionPhotoMetadata instances can be equal.
    if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
      return false;
    }
    MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
    return photoStartPosition == other.photoStartPosition
        && photoSize == other.photoSize
        && photoPresentationTimestampUs == other.photoPresentationTimestampUs
        && videoStartPosition == other.videoStartPosition
        && videoSize == other.videoSize;
  }

  @Override
  public int hashCode() {
    // Uses seed 17 and multiplier 31, and Longs.hashCode folds each 64-bit field into an int. For
    // example, all five fields at 0 give 17, then 527, 16337, 506447, 15699857 and finally
    // 486695567.
    int result = 17;
    result = 31 * result + Longs.hashCode(photoStartPosition);
    result = 31 * result + Longs.hashCode(photoSize);
    result = 31 * result + Longs.hashCode(photoPresentationTimestampUs);
    result = 31 * result + Longs.hashCode(videoStartPosition);
    result = 31 * result + Longs.hashCode(videoSize);
    return result;
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    // No file descriptors are written, so the contents flag is 0.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the wire format that the Parcel constructor relies on.
    dest.writeLong(photoStartPosition);
    dest.writeLong(photoSize);
    dest.writeLong(photoPresentationTimestampUs);
    dest.writeLong(videoStartPosition);
    dest.writeLong(videoSize);
  }

  /**
   * Android uses this creator to rebuild instances from a Parcel. newArray only allocates an empty
   * typed array.
   */
  public static final Parcelable.Creator<MotionPhotoMetadata> CREATOR =
      new Parcelable.Creator<MotionPhotoMetadata>() {

        @Override
        public MotionPhotoMetadata createFromParcel(Parcel in) {
          return new MotionPhotoMetadata(in);
        }

        @Override
        public MotionPhotoMetadata[] newArray(int size) {
          return new MotionPhotoMetadata[size];
        }
      };
}
