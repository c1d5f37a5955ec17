/* Stand-in for the Bukkit/Spigot API (not served here). */
package org.bukkit;

public enum GameMode {
    SURVIVAL
}
