/* Stand-in for the Bukkit/Spigot API (not served here): a player died; listeners may keep the inventory and the experience. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this event has no death message and no new level or experience to respawn with.
 */
public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    private boolean keepInventory;
    private boolean keepLevel;
    private int droppedExp;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp) {
        this.player = player;
        this.drops = drops;
        this.droppedExp = droppedExp;
    }

    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }
    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean keepLevel) { this.keepLevel = keepLevel; }
    public int getDroppedExp() { return droppedExp; }
    public void setDroppedExp(int droppedExp) { this.droppedExp = droppedExp; }
}
