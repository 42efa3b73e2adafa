// Stands in for media3-common's MediaMetadata (not served here): media metadata (title, artist, ...).
package androidx.media3.common;

public final class MediaMetadata {

  /** Builder of media metadata. */
  public static final class Builder {}
}
