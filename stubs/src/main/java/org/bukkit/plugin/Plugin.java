/* Stand-in for the Bukkit/Spigot API (not served here): a loaded plug-in. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
