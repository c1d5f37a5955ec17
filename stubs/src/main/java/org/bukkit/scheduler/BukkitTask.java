/* Stand-in for the Bukkit/Spigot API (not served here): a scheduled task. */
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
