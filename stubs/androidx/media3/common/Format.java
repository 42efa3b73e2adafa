// Stands in for media3-common's Format (not served here): the format of a piece of media.
package androidx.media3.common;

public final class Format {}
