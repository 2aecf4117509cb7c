/*
 * Stand-in for Google Play Games' PlayerLevelInfo (com.google.android.gms.games).
 */
package com.google.android.gms.games;

public class PlayerLevelInfo {

    private final PlayerLevel current;
    private final PlayerLevel next;
    private final long xpTotal;

    PlayerLevelInfo(PlayerLevel current, PlayerLevel next, long xpTotal) {
        this.current = current;
        this.next = next;
        this.xpTotal = xpTotal;
    }

    public PlayerLevel getCurrentLevel() {
        return current;
    }

    public PlayerLevel getNextLevel() {
        return next;
    }

    public long getCurrentXpTotal() {
        return xpTotal;
    }

    /**
     * Always 0 here; Play Games gives the time of the player's last level-up.
     */
    public long getLastLevelUpTimestamp() {
        return 0;
    }

    public boolean isMaxLevel() {
        return false;
    }
}
