/*
 * Stand-in for the Bukkit/Spigot API (not served here): a player's 41 slots, 36 storage, then 4
 * armour (boots first) and the off hand, as getContents returns them. Empty slots, AIR among them,
 * are null.
 */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private static final int ARMOR = 36, OFF_HAND = 40, SIZE = 41;
    private final ItemStack[] slots = new ItemStack[SIZE];

    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        if (items.length > SIZE) throw new IllegalArgumentException("Too many items: " + items.length);
        Arrays.fill(slots, null);
        for (int i = 0; i < items.length; i++) slots[i] = orEmpty(items[i]);
    }

    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(slots, ARMOR, OFF_HAND); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) slots[ARMOR + i] = i < items.length ? orEmpty(items[i]) : null;
    }

    public ItemStack getItemInOffHand() {
        return slots[OFF_HAND] == null ? new ItemStack(Material.AIR) : slots[OFF_HAND];
    }

    public void setItemInOffHand(ItemStack item) { slots[OFF_HAND] = orEmpty(item); }

    /** Puts the item in the first empty storage slot; false when there is none. */
    public boolean addItem(ItemStack item) {
        for (int i = 0; i < ARMOR; i++) {
            if (slots[i] == null) {
                slots[i] = orEmpty(item);
                return true;
            }
        }
        return false;
    }

    public void clear() { Arrays.fill(slots, null); }

    private static ItemStack orEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR ? null : item;
    }
}
