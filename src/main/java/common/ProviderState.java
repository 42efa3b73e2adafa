/*
 * Gives the two status values a provider can carry.
 */
package common;

public final class ProviderState {
    public enum Status { FLAGGED, CLEAN }
}
