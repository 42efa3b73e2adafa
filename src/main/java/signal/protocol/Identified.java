package signal.protocol;

/**
 * A command ordered per name (its call id) by its priority (sequence number, -1 for unordered).
 */
public interface Identified {
    String getName();

    int getPriority();
}
