/* Stand-in for the Bukkit/Spigot API (not served here): a few item types for the console server. */
package org.bukkit;

public enum Material {
    AIR, DIAMOND_SWORD, IRON_SWORD, BOW, ARROW, SHIELD, GOLDEN_APPLE, COOKED_BEEF, DIRT, STONE,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
