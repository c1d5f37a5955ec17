/*
 * Handles the /zduels admin command, which edits arenas and kits through the arena and kit
 * managers and can reload the plugin. Every subcommand lowercases the id or name it receives, so
 * arena and kit names are stored and matched case-insensitively. Subcommands that need a location
 * or an inventory take them from the sending player; the rest also work from the console. A
 * missing or unknown subcommand prints the help list. Tab completion offers existing arena ids and
 * kit names at the argument positions where they are expected.
 */
package dev.pelbevio.zduels.command;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.arena.Arena;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class ZDuelsAdminCommand implements CommandExecutor, TabCompleter {

    private final ZDuels plugin;

    public ZDuelsAdminCommand(ZDuels plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // One permission gates every subcommand, and tab completion applies the same check.
        if (!sender.hasPermission("zduels.admin")) {
            sender.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "createarena" -> {
                if (args.length < 2) {
                    sender.sendMessage(ZDuels.colorize("&eUsage: /zduels createarena <id>"));
                    return true;
                }
                String id = args[1].toLowerCase();
                // A false result from createArena is reported as the id already existing.
                if (!plugin.getArenaManager().createArena(id)) {
                    sender.sendMessage(plugin.getMessage("arena-exists", "{id}", id));
                } else {
                    sender.sendMessage(plugin.getMessage("arena-created", "{id}", id));
                }
            }
            case "deletearena" -> {
                if (args.length < 2) {
                    sender.sendMessage(ZDuels.colorize("&eUsage: /zduels deletearena <id>"));
                    return true;
                }
                String id = args[1].toLowerCase();
                // The existence check comes first, so a missing id gets arena-not-found instead of
                // no reply at all.
                if (!plugin.getArenaManager().arenaExists(id)) {
                    sender.sendMessage(plugin.getMessage("arena-not-found", "{id}", id));
                    return true;
                }
                // Check if in use
                plugin.getArenaManager().getArena(id).ifPresent(arena -> {
                    if (arena.getState() != Arena.State.AVAILABLE) {
                        sender.sendMessage(ZDuels.colorize(plugin.getConfig().getString("prefix", "&8[&bzDuels&8] &r") + "&cArena &e" + id + "&c is currently in use and cannot be deleted."));
                    }
                });

                // arena-deleted is sent only when deleteArena reports success.
                if (plugin.getArenaManager().deleteArena(id)) {
                    sender.sendMessage(plugin.getMessage("arena-deleted", "{id}", id));
                }
            }
            case "setspawn1", "setspawn2" -> {
                // The spawn is taken from the sender's current position, so only a player can set
                // it.
                if (!(sender instanceof Player p)) { sender.sendMessage("Must be a player."); return true; }
                if (args.length < 2) { sender.sendMessage(ZDuels.colorize("&eUsage: /zduels setspawn1 <id>")); return true; }
                
                String id = args[1].toLowerCase();
                if (!plugin.getArenaManager().arenaExists(id)) {
                    sender.sendMessage(plugin.getMessage("arena-not-found", "{id}", id));
                    return true;
                }
                // Both aliases share this arm and the first argument picks the slot. For example,
                // "/zduels setspawn2 pit" stores the sender's location as spawn 2 of arena "pit".
                int num = args[0].equalsIgnoreCase("setspawn1") ? 1 : 2;
                // The full Location is passed on, including the world and the direction the sender
                // is facing.
                plugin.getArenaManager().setSpawn(id, num, p.getLocation());
                sender.sendMessage(plugin.getMessage("spawn-set", "{num}", String.valueOf(num), "{id}", id));
            }
            case "createkit" -> {
                // The kit is captured from the sender's own inventory, so this also requires a
                // player.
                if (!(sender instanceof Player p)) { sender.sendMessage("Must be a player."); return true; }
                if (args.length < 2) { sender.sendMessage(ZDuels.colorize("&eUsage: /zduels createkit <name>")); return true; }
                
                String name = args[1].toLowerCase();
                // An existing kit is never overwritten and must be deleted first.
                if (plugin.getKitManager().kitExists(name)) {
                    sender.sendMessage(plugin.getMessage("kit-exists", "{name}", name));
                    return true;
                }

                // Get inventory and map to lists/arrays
                List<ItemStack> contents = Arrays.asList(p.getInventory().getContents().clone());
                // The inventory arrays are cloned, so later changes to the arrays the inventory
                // returned do not reach the saved kit. Contents is a fixed-size list over its
                // clone.
                ItemStack[] armor = p.getInventory().getArmorContents().clone();
                ItemStack offHand = p.getInventory().getItemInOffHand().clone();
                // Active potion effects are copied into a new list and saved with the items as
                // part of the kit.
                Collection<PotionEffect> effects = new ArrayList<>(p.getActivePotionEffects());

                plugin.getKitManager().saveKit(name, contents, armor, offHand, effects);
                sender.sendMessage(plugin.getMessage("kit-created", "{name}", name));
            }
            case "deletekit" -> {
                if (args.length < 2) {
                    sender.sendMessage(ZDuels.colorize("&eUsage: /zduels deletekit <name>"));
                    return true;
                }
                String name = args[1].toLowerCase();
                if (!plugin.getKitManager().kitExists(name)) {
                    sender.sendMessage(plugin.getMessage("kit-not-found", "{name}", name));
                    return true;
                }

                // Check if any active arena uses it
                boolean kitInUse = plugin.getArenaManager().getAllArenas().stream()
                        .anyMatch(a -> name.equals(a.getKitName()) && a.getState() != Arena.State.AVAILABLE);
                
                // Deletion is blocked only while an arena bound to the kit is in COUNTDOWN or
                // FIGHTING. Idle arenas using the kit do not stop it.
                if (kitInUse) {
                    sender.sendMessage(ZDuels.colorize(plugin.getConfig().getString("prefix", "&8[&bzDuels&8] &r") + "&cKit &e" + name + "&c is assigned to an arena currently in use. Deletion blocked."));
                    return true;
                }

                plugin.getKitManager().deleteKit(name);
                sender.sendMessage(plugin.getMessage("kit-deleted", "{name}", name));
            }
            case "setarenakit" -> {
                if (args.length < 3) {
                    sender.sendMessage(ZDuels.colorize("&eUsage: /zduels setarenakit <id> <kit_name>"));
                    return true;
                }
                // Both arguments are lowercased before lookup, matching how createarena and
                // createkit store them.
                String id = args[1].toLowerCase();
                String kit = args[2].toLowerCase();
                // The arena is checked before the kit, so a bad id is reported first. setKit runs
                // only when both exist.
                if (!plugin.getArenaManager().arenaExists(id)) {
                    sender.sendMessage(plugin.getMessage("arena-not-found", "{id}", id));
                    return true;
                }
                if (!plugin.getKitManager().kitExists(kit)) {
                    sender.sendMessage(plugin.getMessage("kit-not-found", "{name}", kit));
                    return true;
                }

                plugin.getArenaManager().setKit(id, kit);
                sender.sendMessage(plugin.getMessage("arena-kit-set", "{kit}", kit, "{id}", id));
            }
            case "reload" -> {
                // The config-reloaded message is sent only after reload returns.
                plugin.reload();
                sender.sendMessage(plugin.getMessage("config-reloaded"));
            }
            // An unrecognised first argument falls back to the help list. Every arm that completes
            // ends at the shared return true.
            default -> sendHelp(sender);
        }
        return true;
    }

    private void sendHelp(CommandSender s) {
        s.sendMessage(ZDuels.colorize("&8&m---&r &bzDuels Admin Commands&r &8&m---"));
        s.sendMessage(ZDuels.colorize("&e/zduels createarena <id>"));
        s.sendMessage(ZDuels.colorize("&e/zduels deletearena <id> &7- Delete an arena"));
        s.sendMessage(ZDuels.colorize("&e/zduels setspawn1 <id> &7- Set spawn 1 at your location"));
        s.sendMessage(ZDuels.colorize("&e/zduels setspawn2 <id> &7- Set spawn 2 at your location"));
        s.sendMessage(ZDuels.colorize("&e/zduels createkit <name> &7- Save your current inv as a kit"));
        s.sendMessage(ZDuels.colorize("&e/zduels deletekit <name> &7- Delete a kit"));
        s.sendMessage(ZDuels.colorize("&e/zduels setarenakit <id> <kit> &7- Bind a kit to an arena"));
        s.sendMessage(ZDuels.colorize("&e/zduels reload &7- Reload all config files"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Senders without the permission get no suggestions.
        if (!sender.hasPermission("zduels.admin")) return Collections.emptyList();
        List<String> result = new ArrayList<>();
        if (args.length == 1) {
            result.addAll(Arrays.asList("createarena", "deletearena", "setspawn1", "setspawn2", "createkit", "deletekit", "setarenakit", "reload"));
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                // Suggestions for the second argument depend on the subcommand: arena ids for the
                // arena subcommands and kit names for deletekit. createarena and createkit get
                // none because they take new names.
                case "setspawn1", "setspawn2", "setarenakit", "deletearena" -> result.addAll(plugin.getArenaManager().getArenaIds());
                case "deletekit" -> result.addAll(plugin.getKitManager().getKitNames());
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setarenakit")) {
            // The third argument of setarenakit is the kit, so kit names are offered there.
            result.addAll(plugin.getKitManager().getKitNames());
        }

        List<String> filtered = new ArrayList<>();
        // Uses the same case-insensitive prefix filter as the player command. For example,
        // "/zduels set" keeps setspawn1, setspawn2 and setarenakit.
        String last = args[args.length - 1].toLowerCase();
        for (String s : result) {
            if (s.toLowerCase().startsWith(last)) filtered.add(s);
        }
        return filtered;
    }
}
