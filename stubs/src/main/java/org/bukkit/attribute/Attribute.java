/* Stand-in for the Bukkit/Spigot API (not served here). */
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH
}
