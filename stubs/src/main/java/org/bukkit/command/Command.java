/* Stand-in for the Bukkit/Spigot API (not served here): a command declared in plugin.yml. */
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() { return usage; }
}
