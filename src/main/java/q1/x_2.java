package q1;

import android.os.Parcelable;

/** Metadata holder: its entries are Parcelable pieces of a media file's metadata. */
public final class x_2 {

  /** One metadata entry. */
  public interface b_2 extends Parcelable {
    /** The metadata bytes this entry wraps, or null when it wraps none. */
    byte[] C();

    /** The format of the wrapped metadata, or null when it wraps none. */
    q_2 p();

    /** Adds what this entry knows to a media metadata builder. */
    void x(w_2.b_2 builder);
  }
}
