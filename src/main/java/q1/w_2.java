package q1;

/** Media metadata (title, artist, ...). */
public final class w_2 {

  /** Builder of media metadata. */
  public static final class b_2 {}
}
