package ra;

/** Hashing of a long. */
public final class h_2 {

  public static int a(long value) {
    return (int) (value ^ (value >>> 32));
  }
}
