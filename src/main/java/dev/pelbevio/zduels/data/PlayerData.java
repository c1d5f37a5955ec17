/*
 * Holds one player's duel record, keyed by UUID and holding the last seen name. Wins and losses
 * only ever count up, while the win streak grows with each win and drops to zero on a loss.
 */
package dev.pelbevio.zduels.data;

import java.util.UUID;

public class PlayerData {

    private final UUID uuid;
    private String lastName;
    private int wins;
    private int losses;
    private int currentWinStreak;

    public PlayerData(UUID uuid, String lastName) {
        this.uuid = uuid;
        this.lastName = lastName;
        this.wins = 0;
        this.losses = 0;
        this.currentWinStreak = 0;
    }

    public PlayerData(UUID uuid, String lastName, int wins, int losses, int currentWinStreak) {
        this.uuid = uuid;
        this.lastName = lastName;
        this.wins = wins;
        this.losses = losses;
        this.currentWinStreak = currentWinStreak;
    }

    /**
     * Example: wins 5 with a streak of 2 becomes wins 6 with a streak of 3.
     */
    public void recordWin() {
        this.wins++;
        this.currentWinStreak++;
    }

    /**
     * Any loss ends the streak, so a streak of 4 becomes 0 while losses goes up by one.
     */
    public void recordLoss() {
        this.losses++;
        this.currentWinStreak = 0;
    }

    public UUID getUuid() { return uuid; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public int getWins() { return wins; }
    public int getLosses() { return losses; }
    public int getCurrentWinStreak() { return currentWinStreak; }
}
