/*
 * The plug-in's main class: builds and loads the managers, hooks a Vault economy when one is
 * registered, and wires the commands and listeners. Messages come from config.yml's messages
 * section with the prefix in front.
 */
package dev.pelbevio.zduels;

import dev.pelbevio.zduels.command.DuelCommand;
import dev.pelbevio.zduels.command.ZDuelsAdminCommand;
import dev.pelbevio.zduels.data.PlayerDataManager;
import dev.pelbevio.zduels.listener.PlayerDeathListener;
import dev.pelbevio.zduels.listener.PlayerJoinListener;
import dev.pelbevio.zduels.listener.PlayerQuitListener;
import dev.pelbevio.zduels.manager.ArenaManager;
import dev.pelbevio.zduels.manager.DuelManager;
import dev.pelbevio.zduels.manager.KitManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ZDuels extends JavaPlugin {

    private DuelManager duelManager;
    private ArenaManager arenaManager;
    private KitManager kitManager;
    private PlayerDataManager playerDataManager;
    private Economy economy;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        arenaManager = new ArenaManager(this);
        kitManager = new KitManager(this);
        playerDataManager = new PlayerDataManager(this);
        duelManager = new DuelManager(this);
        arenaManager.load();
        kitManager.load();
        playerDataManager.load();

        // Without a registered economy, bets stay off.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
        getLogger().info(economy != null ? "Hooked into the Vault economy." : "No Vault economy found; bets are disabled.");

        DuelCommand duelCommand = new DuelCommand(this);
        getCommand("duel").setExecutor(duelCommand);
        getCommand("duel").setTabCompleter(duelCommand);
        ZDuelsAdminCommand adminCommand = new ZDuelsAdminCommand(this);
        getCommand("zduels").setExecutor(adminCommand);
        getCommand("zduels").setTabCompleter(adminCommand);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerJoinListener(this), this);
        pm.registerEvents(new PlayerQuitListener(this), this);
        pm.registerEvents(new PlayerDeathListener(this), this);
    }

    @Override
    public void onDisable() {
        duelManager.shutdownAllDuels();
        playerDataManager.save();
    }

    /** Rereads config.yml, arenas.yml and kits.yml. */
    public void reload() {
        reloadConfig();
        arenaManager.load();
        kitManager.load();
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The message under messages.key with the prefix in front; each placeholder in the pairs is
     * replaced by the value after it.
     */
    public String getMessage(String key, String... placeholderValuePairs) {
        String text = getConfig().getString("prefix", "&8[&bzDuels&8] &r")
                + getConfig().getString("messages." + key, key);
        for (int i = 0; i + 1 < placeholderValuePairs.length; i += 2) {
            text = text.replace(placeholderValuePairs[i], placeholderValuePairs[i + 1]);
        }
        return colorize(text);
    }

    public DuelManager getDuelManager() { return duelManager; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public KitManager getKitManager() { return kitManager; }
    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public boolean isVaultEnabled() { return economy != null; }
    public Economy getEconomy() { return economy; }
}
