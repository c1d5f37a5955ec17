/*
 * Records a pending duel challenge between two players, with a bet amount and a fixed expiry time
 * that is computed when the request is created.
 */
package dev.pelbevio.zduels.duel;

import java.util.UUID;

public class DuelRequest {

    private final UUID challengerUUID;
    private final UUID targetUUID;
    private final double betAmount;
    private final long expiresAt;

    public DuelRequest(UUID challenger, UUID target, double betAmount, long timeoutSeconds) {
        this.challengerUUID = challenger;
        this.targetUUID = target;
        this.betAmount = betAmount;
        // Example: timeoutSeconds 30 gives an expiry 30,000 ms after construction.
        this.expiresAt = System.currentTimeMillis() + (timeoutSeconds * 1000L);
    }

    public boolean isExpired() {
        // The comparison is strictly greater, so the request still counts as live at the exact
        // expiry millisecond.
        return System.currentTimeMillis() > expiresAt;
    }

    public UUID getChallengerUUID() {
        return challengerUUID;
    }

    public UUID getTargetUUID() {
        return targetUUID;
    }

    public double getBetAmount() {
        return betAmount;
    }
}
