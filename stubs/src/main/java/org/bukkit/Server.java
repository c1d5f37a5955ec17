/* Stand-in for the Bukkit/Spigot API (not served here): the server members the plug-in reaches through Bukkit. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only the members this program calls; Bukkit's Server interface has many more.
 */
public interface Server {
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    Collection<? extends Player> getOnlinePlayers();
    int broadcastMessage(String message);
    World getWorld(String name);
    PluginCommand getPluginCommand(String name);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
}
