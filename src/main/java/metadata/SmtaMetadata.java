/*
 * Immutable media3 metadata entry holding a capture frame rate and an SVC temporal layer count.
 * equals and hashCode cover both fields. Parcel support writes the float and then the int, and the
 * private Parcel constructor reads them back in the same order.
 */
package metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

import com.google.common.primitives.Floats;

/**
 * smta metadata: capture frame rate and SVC temporal layer count.
 */
public final class SmtaMetadata implements Metadata.Entry {

  /** The capture frame rate. */
  public final float captureFrameRate;
  /** The temporal layer count that is used in SVC. */
  public final int svcTemporalLayerCount;

  /**
   * Creates an instance.
   *
   * @param captureFrameRate The capture frame rate.
   * @param svcTemporalLayerCount The temporal layer count that is used in SVC.
   */
  public SmtaMetadata(float captureFrameRate, int svcTemporalLayerCount) {
    this.captureFrameRate = captureFrameRate;
    this.svcTemporalLayerCount = svcTemporalLayerCount;
  }

  /**
   * Reading must be float first, then int, to match writeToParcel. Reversing them would misread
   * both values.
   */
  private SmtaMetadata(Parcel in) {
    this.captureFrameRate = in.readFloat();
    this.svcTemporalLayerCount = in.readInt();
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
    return "smta: captureFrameRate="
        + captureFrameRate
        + ", svcTemporalLayerCount="
        + svcTemporalLayerCount;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The exact-class check means only SmtaMetadata instances can be equal.
    if (obj == null || SmtaMetadata.class != obj.getClass()) {
      return false;
    }
    SmtaMetadata other = (SmtaMetadata) obj;
    // The rate is compared with ==, so two separate instances that both hold NaN compare unequal,
    // though one instance still equals itself through the identity check.
    return captureFrameRate == other.captureFrameRate
        && svcTemporalLayerCount == other.svcTemporalLayerCount;
  }

  @Override
  public int hashCode() {
    // Uses seed 17 and multiplier 31. For example, a rate of 0f and a count of 2 give 527, then
    // 16337, then 506449, because Floats.hashCode(0f) is 0.
    int result = 17;
    result = 31 * result + Floats.hashCode(captureFrameRate);
    result = 31 * result + svcTemporalLayerCount;
    return result;
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must match the Parcel constructor.
    dest.writeFloat(captureFrameRate);
    dest.writeInt(svcTemporalLayerCount);
  }

  /**
   * Android uses this creator to rebuild instances from a Parcel. newArray only allocates an empty
   * typed array.
   */
  public static final Parcelable.Creator<SmtaMetadata> CREATOR =
      new Parcelable.Creator<SmtaMetadata>() {

        @Override
        public SmtaMetadata createFromParcel(Parcel in) {
          return new SmtaMetadata(in);
        }

        @Override
        public SmtaMetadata[] newArray(int size) {
          return new SmtaMetadata[size];
        }
      };
}
