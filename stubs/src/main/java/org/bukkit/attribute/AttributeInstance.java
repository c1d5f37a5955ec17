/* Stand-in for the Bukkit/Spigot API (not served here): an attribute's current value. */
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
