/*
 * Keeps every player's duel record in an in-memory map and persists it to data.yml in the plugin's
 * data folder, together with saved pre-duel player state. load fills the map from the players
 * section, and save writes the map back over that section. Pending-restore calls work straight
 * against the file: each one reloads it, writes the in-memory records into the fresh copy, applies
 * its change and saves at once if it changed anything. Both kinds of data share one
 * YamlConfiguration, so whichever call saves last decides what the file holds.
 */
package dev.pelbevio.zduels.data;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.util.InventorySerializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerDataManager {

    private final ZDuels plugin;
    /**
     * Set by load or reloadDataFile, and null until one of them runs.
     */
    private File dataFile;
    /**
     * Null until load or a pending-restore call runs, which is why save returns early on null.
     */
    private YamlConfiguration dataConfig;
    /**
     * The working copy of player records; the players section of data.yml is rewritten from it on
     * save and on every reload.
     */
    private final Map<UUID, PlayerData> playerDataMap = new HashMap<>();

    public PlayerDataManager(ZDuels plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Load / Save
    // -------------------------------------------------------------------------

    public void load() {
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            // Copies the bundled default data.yml only when no file exists, so an existing file on
            // disk is not replaced.
            plugin.saveResource("data.yml", false);
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // Clearing first means records that were dropped from the file also vanish from memory,
        // instead of lingering from an earlier load.
        playerDataMap.clear();
        ConfigurationSection sec = dataConfig.getConfigurationSection("players");
        // A file with no players section leaves the map empty.
        if (sec == null) return;

        // getKeys(false) gives only the direct children, which are the UUID strings, and not their
        // name, wins, losses or streak sub-keys.
        for (String uuidStr : sec.getKeys(false)) {
            try {
                // Keys that are not valid UUIDs make fromString throw IllegalArgumentException,
                // and the catch below skips that entry, so one bad key does not stop the rest from
                // loading.
                UUID uuid = UUID.fromString(uuidStr);
                String name = sec.getString(uuidStr + ".name", "Unknown");
                int wins = sec.getInt(uuidStr + ".wins", 0);
                int losses = sec.getInt(uuidStr + ".losses", 0);
                int streak = sec.getInt(uuidStr + ".streak", 0);
                playerDataMap.put(uuid, new PlayerData(uuid, name, wins, losses, streak));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void save() {
        if (dataConfig == null) return;

        // Removing the whole section first drops entries for players no longer in the map, while
        // other sections such as pending-restores keep what the in-memory config holds.
        dataConfig.set("players", null);
        for (Map.Entry<UUID, PlayerData> entry : playerDataMap.entrySet()) {
            String path = "players." + entry.getKey();
            PlayerData d = entry.getValue();
            dataConfig.set(path + ".name", d.getLastName());
            dataConfig.set(path + ".wins", d.getWins());
            dataConfig.set(path + ".losses", d.getLosses());
            dataConfig.set(path + ".streak", d.getCurrentWinStreak());
        }

        try {
            // A failed write is only logged; the map keeps its values, so a later save can write
            // them again.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // In-memory access
    // -------------------------------------------------------------------------

    public PlayerData getOrCreate(UUID uuid, String name) {
        // The name is overwritten even for an existing record, so it holds the name passed in the
        // latest call.
        PlayerData data = playerDataMap.computeIfAbsent(uuid, k -> new PlayerData(k, name));
        data.setLastName(name);
        return data;
    }

    /**
     * Unlike getOrCreate, this never adds an entry; an unknown UUID gives an empty Optional.
     */
    public Optional<PlayerData> get(UUID uuid) {
        return Optional.ofNullable(playerDataMap.get(uuid));
    }

    /**
     * Sorts by wins with the highest first, and ties keep the HashMap's unspecified iteration
     * order. A limit of zero gives an empty list, and a negative limit makes Stream.limit throw
     * IllegalArgumentException.
     */
    public List<PlayerData> getTopByWins(int limit) {
        return playerDataMap.values().stream()
                .sorted(Comparator.comparingInt(PlayerData::getWins).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    // -------------------------------------------------------------------------
    // Pending restore persistence
    // Stored in data.yml under "pending-restores.<uuid>".
    // -------------------------------------------------------------------------

    public void savePendingRestore(UUID uuid,
                                   ItemStack[] inv,
                                   ItemStack[] armor,
                                   ItemStack offHand,
                                   Collection<PotionEffect> effects,
                                   Location location,
                                   double health,
                                   int food,
                                   float saturation,
                                   int exp,
                                   float expProgress) {
        // Always reload from disk first
        reloadDataFile();
        // Writing under the UUID replaces any earlier pending restore for the same player.
        String base = "pending-restores." + uuid;
        dataConfig.set(base + ".inventory", InventorySerializer.serializeItemArray(inv));
        dataConfig.set(base + ".armor", InventorySerializer.serializeItemArray(armor));
        // A null off-hand item is set as null, which removes the key, so loading later treats it
        // as absent.
        dataConfig.set(base + ".offhand", offHand != null ? InventorySerializer.serializeItem(offHand) : null);
        dataConfig.set(base + ".effects", serializeEffects(effects));
        dataConfig.set(base + ".location", InventorySerializer.serializeLocation(location));
        dataConfig.set(base + ".health", health);
        dataConfig.set(base + ".food", food);
        dataConfig.set(base + ".saturation", (double) saturation);
        dataConfig.set(base + ".exp", exp);
        // The experience progress value is stored under the expLevel key, and
        // loadAndClearPendingRestore reads that key back into expProgress.
        dataConfig.set(base + ".expLevel", (double) expProgress);
        // writes directly to disk
        saveDataFile();
    }

    public boolean hasPendingRestore(UUID uuid) {
        // Reloading lets the check see entries written to the file since the last read, at the
        // cost of one disk read per call.
        reloadDataFile();
        return dataConfig.contains("pending-restores." + uuid);
    }

    /**
     * Loads, clears, and saves in one call.
     * Returns null if nothing is pending.
     */
    public PendingRestore loadAndClearPendingRestore(UUID uuid) {
        reloadDataFile();
        String base = "pending-restores." + uuid;
        // When nothing is pending the method returns before any save, so the file is not
        // rewritten.
        if (!dataConfig.contains(base)) return null;

        // A missing inventory or armor value falls back to an empty string, which is passed to the
        // deserializer.
        ItemStack[] inv = InventorySerializer.deserializeItemArray(dataConfig.getString(base + ".inventory", ""));
        ItemStack[] armor = InventorySerializer.deserializeItemArray(dataConfig.getString(base + ".armor", ""));
        String offStr = dataConfig.getString(base + ".offhand");
        // Both a missing off-hand value and an empty one give a null item.
        ItemStack offHand = (offStr != null && !offStr.isEmpty()) ? InventorySerializer.deserializeItem(offStr) : null;
        Collection<PotionEffect> effects = deserializeEffects(dataConfig.getStringList(base + ".effects"));
        Location location = InventorySerializer.deserializeLocation(dataConfig.getString(base + ".location", ""));
        // Defaults used when a field is missing: health 20.0, food 20, saturation 5.0, and 0 for
        // exp and progress.
        double health = dataConfig.getDouble(base + ".health", 20.0);
        int food = dataConfig.getInt(base + ".food", 20);
        float saturation = (float) dataConfig.getDouble(base + ".saturation", 5.0);
        int exp = dataConfig.getInt(base + ".exp", 0);
        float expProgress = (float) dataConfig.getDouble(base + ".expLevel", 0.0);

        // Removing the entry before returning means a second call for the same player gets null.
        dataConfig.set(base, null);
        saveDataFile(); // flush the deletion to disk

        return new PendingRestore(inv, armor, offHand, effects, location, health, food, saturation, exp, expProgress);
    }

    // ── Serialization helpers ─────────────────────────────────────────────────

    private List<String> serializeEffects(Collection<PotionEffect> effects) {
        List<String> list = new ArrayList<>();
        for (PotionEffect e : effects) {
            // Each effect becomes its type name, duration and amplifier joined by colons, for
            // example name:600:1 for 600 ticks at amplifier 1. Ambient, particle and icon flags
            // are not kept.
            list.add(e.getType().getName() + ":" + e.getDuration() + ":" + e.getAmplifier());
        }
        return list;
    }

    /**
     * PotionEffectType.getByName is deprecated in Bukkit, and this annotation silences that
     * warning.
     */
    @SuppressWarnings("deprecation")
    private Collection<PotionEffect> deserializeEffects(List<String> list) {
        List<PotionEffect> effects = new ArrayList<>();
        for (String s : list) {
            String[] p = s.split(":");
            // Entries that do not split into exactly three parts, or whose type name is unknown,
            // are skipped.
            if (p.length == 3) {
                PotionEffectType type = PotionEffectType.getByName(p[0]);
                if (type != null) {
                    // Rebuilt effects use the three-argument constructor, so any other flags take
                    // that constructor's defaults.
                    effects.add(new PotionEffect(type, Integer.parseInt(p[1]), Integer.parseInt(p[2])));
                }
            }
        }
        return effects;
    }

    /**
     * Reloads data.yml from disk and re-syncs all in-memory player data into the config
     * so that later saves don't overwrite players entries with stale data.
     */
    private void reloadDataFile() {
        // Lets pending-restore calls work even if load has not run yet.
        if (dataFile == null) dataFile = new File(plugin.getDataFolder(), "data.yml");
        // Replacing dataConfig discards any unsaved change held in the old config, except the
        // player records written back below.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Re-write in-memory player data into the freshly loaded config to keep it current
        for (Map.Entry<UUID, PlayerData> entry : playerDataMap.entrySet()) {
            String path = "players." + entry.getKey();
            PlayerData d = entry.getValue();
            dataConfig.set(path + ".name", d.getLastName());
            dataConfig.set(path + ".wins", d.getWins());
            dataConfig.set(path + ".losses", d.getLosses());
            dataConfig.set(path + ".streak", d.getCurrentWinStreak());
        }
    }

    private void saveDataFile() {
        try {
            // Unlike save, this writes the config exactly as it is held, without rebuilding the
            // players section first.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save data.yml: " + e.getMessage());
        }
    }

    /**
     * Holds everything read from disk for a pending restore.
     */
    public static class PendingRestore {
        /**
         * The fields are public and final, set once in the constructor; the arrays and the
         * collection are kept as they were passed in.
         */
        public final ItemStack[] inventory;
        public final ItemStack[] armor;
        public final ItemStack offHand;
        public final Collection<PotionEffect> effects;
        public final Location location;
        public final double health;
        public final int food;
        public final float saturation;
        public final int exp;
        public final float expProgress;

        public PendingRestore(ItemStack[] inventory, ItemStack[] armor, ItemStack offHand,
                              Collection<PotionEffect> effects, Location location,
                              double health, int food, float saturation, int exp, float expProgress) {
            this.inventory = inventory;
            this.armor = armor;
            this.offHand = offHand;
            this.effects = effects;
            this.location = location;
            this.health = health;
            this.food = food;
            this.saturation = saturation;
            this.exp = exp;
            this.expProgress = expProgress;
        }
    }
}
