/*
 * Keeps the duel arenas in memory, keyed by lower-cased id in insertion order. load() fills them
 * from arenas.yml, and save() rewrites the whole file after every create, spawn, kit or delete
 * change. Only the two spawn points and the kit name are stored, while each arena's state lives
 * only in memory and gates deletion and random selection. load() sets up the file and
 * configuration that save() writes through, so it must run first.
 */
package dev.pelbevio.zduels.manager;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.arena.Arena;
import dev.pelbevio.zduels.util.InventorySerializer;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class ArenaManager {

    private final ZDuels plugin;
    private File arenaFile;
    private YamlConfiguration arenaConfig;
    /**
     * Insertion order means getAllArenas and getArenaIds list arenas in load or creation order.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public ArenaManager(ZDuels plugin) {
        this.plugin = plugin;
    }

    // ── Load ──────────────────────────────────────────────────────────────────

    public void load() {
        arenaFile = new File(plugin.getDataFolder(), "arenas.yml");
        if (!arenaFile.exists()) {
            // Copies the bundled default file out of the plugin jar when none exists; false means
            // an existing file is never overwritten.
            plugin.saveResource("arenas.yml", false);
        }
        arenaConfig = YamlConfiguration.loadConfiguration(arenaFile);
        // Cleared so that a repeated load replaces the arenas rather than merging with them.
        arenas.clear();

        ConfigurationSection sec = arenaConfig.getConfigurationSection("arenas");
        if (sec != null) {
            for (String id : sec.getKeys(false)) {
                Arena arena = new Arena(id);
                String s1 = sec.getString(id + ".spawn1");
                String s2 = sec.getString(id + ".spawn2");
                // Spawns are stored as strings and parsed by InventorySerializer; a missing key
                // leaves that spawn unset.
                if (s1 != null) arena.setSpawn1(InventorySerializer.deserializeLocation(s1));
                if (s2 != null) arena.setSpawn2(InventorySerializer.deserializeLocation(s2));
                arena.setKitName(sec.getString(id + ".kit"));
                // The lookup key is lower-cased, while the Arena keeps its id as written in the
                // file, and save() uses that id as the path.
                arenas.put(id.toLowerCase(), arena);
            }
        }
        plugin.getLogger().info("Loaded " + arenas.size() + " arenas.");
    }

    // ── Save ──────────────────────────────────────────────────────────────────

    public void save() {
        // Dropping the whole section first means arenas removed from the map also disappear from
        // the file.
        arenaConfig.set("arenas", null);
        for (Arena arena : arenas.values()) {
            String path = "arenas." + arena.getId();
            if (arena.getSpawn1() != null)
                arenaConfig.set(path + ".spawn1", InventorySerializer.serializeLocation(arena.getSpawn1()));
            if (arena.getSpawn2() != null)
                arenaConfig.set(path + ".spawn2", InventorySerializer.serializeLocation(arena.getSpawn2()));
            if (arena.getKitName() != null)
                arenaConfig.set(path + ".kit", arena.getKitName());
        }
        try {
            arenaConfig.save(arenaFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save arenas.yml: " + e.getMessage());
        }
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    public boolean createArena(String id) {
        if (arenas.containsKey(id.toLowerCase())) return false;
        // New arenas use the lower-cased id both as the key and as their own id.
        arenas.put(id.toLowerCase(), new Arena(id.toLowerCase()));
        save();
        return true;
    }

    public boolean setSpawn(String id, int num, Location loc) {
        Arena a = arenas.get(id.toLowerCase());
        if (a == null) return false;
        // Any number other than 1, such as 2 or 0, sets the second spawn.
        if (num == 1) a.setSpawn1(loc);
        else          a.setSpawn2(loc);
        save();
        return true;
    }

    public boolean setKit(String id, String kitName) {
        Arena a = arenas.get(id.toLowerCase());
        if (a == null) return false;
        a.setKitName(kitName);
        save();
        return true;
    }

    public boolean deleteArena(String id) {
        String key = id.toLowerCase();
        Arena a = arenas.get(key);
        if (a == null) return false;
        // An arena that is not AVAILABLE, such as one in countdown or a fight, cannot be deleted.
        if (a.getState() != Arena.State.AVAILABLE) return false;
        arenas.remove(key);
        save();
        return true;
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    public Optional<Arena> getArena(String id) {
        return Optional.ofNullable(arenas.get(id.toLowerCase()));
    }

    public boolean arenaExists(String id) {
        return arenas.containsKey(id.toLowerCase());
    }

    /** Returns a random available arena, or empty if none. */
    public Optional<Arena> getAvailableArena() {
        List<Arena> available = arenas.values().stream()
                .filter(Arena::isAvailable)
                .collect(Collectors.toList());
        if (available.isEmpty()) return Optional.empty();
        // Each available arena has an equal chance; with three available, nextInt(3) picks index
        // 0, 1 or 2.
        return Optional.of(available.get(new Random().nextInt(available.size())));
    }

    public Collection<Arena> getAllArenas() {
        // Read-only views that still follow later changes to the map.
        return Collections.unmodifiableCollection(arenas.values());
    }

    public Set<String> getArenaIds() {
        return Collections.unmodifiableSet(arenas.keySet());
    }
}
