/*
 * Holds one duel arena's setup (two spawn points and a kit name) plus its lifecycle state, which
 * the command classes read and change as duels start and as admins edit arenas.
 */
package dev.pelbevio.zduels.arena;

import org.bukkit.Location;

public class Arena {

    public enum State {
        AVAILABLE, COUNTDOWN, FIGHTING
    }

    private final String id;
    private Location spawn1;
    private Location spawn2;
    private String kitName;
    /**
     * Starts as AVAILABLE. COUNTDOWN and FIGHTING mark the arena as in use, and while it is in use
     * the kit bound to it cannot be deleted.
     */
    private State state = State.AVAILABLE;

    public Arena(String id) {
        this.id = id;
    }

    public Arena(String id, Location spawn1, Location spawn2, String kitName) {
        this.id = id;
        this.spawn1 = spawn1;
        this.spawn2 = spawn2;
        this.kitName = kitName;
    }

    /**
     * All three setup values must be non-null, so an arena built with only an id stays unready
     * until both spawns and a kit are set.
     */
    public boolean isReady() {
        return spawn1 != null && spawn2 != null && kitName != null;
    }

    public boolean isAvailable() {
        return state == State.AVAILABLE && isReady();
    }

    public String getId() { return id; }
    public Location getSpawn1() { return spawn1; }
    public void setSpawn1(Location loc) { this.spawn1 = loc; }
    public Location getSpawn2() { return spawn2; }
    public void setSpawn2(Location loc) { this.spawn2 = loc; }
    public String getKitName() { return kitName; }
    public void setKitName(String kitName) { this.kitName = kitName; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
}
