// Stands in for media3-common's Metadata (not served here): its entries are Parcelable pieces of a
// media file's metadata.
package androidx.media3.common;

import android.os.Parcelable;

public final class Metadata {

  /** One metadata entry. */
  public interface Entry extends Parcelable {
    /** The metadata bytes this entry wraps, or null when it wraps none. */
    default byte[] getWrappedMetadataBytes() {
      return null;
    }

    /** The format of the wrapped metadata, or null when it wraps none. */
    default Format getWrappedMetadataFormat() {
      return null;
    }

    /** Adds what this entry knows to a media metadata builder; an entry that knows nothing adds nothing. */
    default void populateMediaMetadata(MediaMetadata.Builder builder) {}
  }
}
