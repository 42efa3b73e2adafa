package q1;

/** What a metadata entry answers when it wraps no other metadata and adds nothing to a builder. */
public final class y_2 {

  public static byte[] a(x_2.b_2 entry) {
    return null;
  }

  public static q_2 b(x_2.b_2 entry) {
    return null;
  }

  public static void c(x_2.b_2 entry, w_2.b_2 builder) {}
}
