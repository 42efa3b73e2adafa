package ra;

/** Hashing of a float. */
public final class d_2 {

  public static int a(float value) {
    return Float.hashCode(value);
  }
}
