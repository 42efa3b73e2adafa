package q1;

/** The format of a piece of media. */
public final class q_2 {}
