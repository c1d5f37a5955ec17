/* Stand-in for the Bukkit/Spigot API (not served here): something the server tells listeners of. */
package org.bukkit.event;

public abstract class Event {
}
