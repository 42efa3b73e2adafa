package com.google.crypto.tink.shaded.protobuf;

/** A protocol message; its generated classes implement it. */
public interface n0_2 {
   /** A builder that starts from this message's fields. */
   a_2 b();

   /** Builds messages. */
   interface a_2 {
      /** Merges the fields set in other into this builder. */
      a_2 N(n0_2 other);

      /** The message built so far. */
      n0_2 p();
   }
}
