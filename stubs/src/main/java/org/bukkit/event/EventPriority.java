/* Stand-in for the Bukkit/Spigot API (not served here): handlers run from LOWEST to MONITOR. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
