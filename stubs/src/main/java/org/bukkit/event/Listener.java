/* Stand-in for the Bukkit/Spigot API (not served here). */
package org.bukkit.event;

public interface Listener {
}
