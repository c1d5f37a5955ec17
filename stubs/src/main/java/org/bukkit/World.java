/* Stand-in for the Bukkit/Spigot API (not served here): a loaded world. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    void dropItemNaturally(Location location, ItemStack item);
}
