/* Stand-in for the Bukkit/Spigot API (not served here): services one plug-in offers others. */
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
