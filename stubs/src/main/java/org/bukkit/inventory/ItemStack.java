/* Stand-in for the Bukkit/Spigot API (not served here): a stack of one item type. */
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;

public class ItemStack implements Cloneable, Serializable {
    private final Material type;
    private final int amount;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    @Override
    public ItemStack clone() { return new ItemStack(type, amount); }

    @Override
    public String toString() { return type + " x" + amount; }
}
