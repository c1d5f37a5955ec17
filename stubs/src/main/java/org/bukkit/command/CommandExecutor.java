/* Stand-in for the Bukkit/Spigot API (not served here). */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
