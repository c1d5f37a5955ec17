/*
 * Keeps duel kits in memory, keyed by lower-cased name, and mirrors them into kits.yml in the
 * plugin data folder. load() must run before any other call, because it sets the file and YAML
 * tree that saveKit and deleteKit write through. Each write updates the map first, then the YAML
 * tree, then saves the whole file, and returns false if saving throws. Item data goes through
 * InventorySerializer, and potion effects use a colon-separated text form handled here.
 */
package dev.pelbevio.zduels.manager;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.kit.DuelKit;
import dev.pelbevio.zduels.util.InventorySerializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class KitManager {

    private final ZDuels plugin;
    private File kitFile;
    private YamlConfiguration kitConfig;
    /**
     * Insertion order is kept, so getKitNames lists kits in file order after a load, followed by
     * any kits added later.
     */
    private final Map<String, DuelKit> kits = new LinkedHashMap<>();

    public KitManager(ZDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        kitFile = new File(plugin.getDataFolder(), "kits.yml");
        if (!kitFile.exists()) {
            plugin.saveResource("kits.yml", false);
        }
        kitConfig = YamlConfiguration.loadConfiguration(kitFile);
        // Clearing first lets load() act as a reload, so kits removed from the file do not linger
        // in memory.
        kits.clear();

        ConfigurationSection sec = kitConfig.getConfigurationSection("kits");
        // A file without a "kits" section leaves the map empty and logs nothing.
        if (sec == null) return;

        for (String name : sec.getKeys(false)) {
            // A missing inventory or armor entry falls back to an empty string, which is passed to
            // the deserializer as it is.
            String invData    = sec.getString(name + ".inventory", "");
            String armorData  = sec.getString(name + ".armor", "");
            String offStr     = sec.getString(name + ".offhand");
            List<String> effectList = sec.getStringList(name + ".effects");

            ItemStack[] inv    = InventorySerializer.deserializeItemArray(invData);
            ItemStack[] armor  = InventorySerializer.deserializeItemArray(armorData);
            // A missing or empty offhand entry gives a kit with a null offhand.
            ItemStack offHand  = (offStr != null && !offStr.isEmpty())
                    ? InventorySerializer.deserializeItem(offStr) : null;
            
            // Arrays.asList gives a fixed-size list that is backed by inv.
            List<ItemStack> contents = Arrays.asList(inv);

            Collection<PotionEffect> effects = deserializeEffects(effectList);
            // Two YAML keys that differ only in case end up on the same map key, and the later one
            // wins.
            kits.put(name.toLowerCase(), new DuelKit(name.toLowerCase(), contents, armor, offHand, effects));
        }
        plugin.getLogger().info("Loaded " + kits.size() + " kits.");
    }

    public boolean saveKit(String name, List<ItemStack> contents, ItemStack[] armor,
                           ItemStack offHand, Collection<PotionEffect> effects) {
        // The YAML path is lower-cased too, so saving "Archer" writes under kits.archer.
        String key = name.toLowerCase();
        DuelKit kit = new DuelKit(key, contents, armor, offHand, effects);
        kits.put(key, kit);

        String path = "kits." + key;
        kitConfig.set(path + ".inventory", InventorySerializer.serializeItemArray(contents.toArray(new ItemStack[0])));
        kitConfig.set(path + ".armor",     InventorySerializer.serializeItemArray(armor));
        // Setting null removes the offhand entry, so re-saving a kit without an offhand clears the
        // old one.
        kitConfig.set(path + ".offhand",   offHand != null ? InventorySerializer.serializeItem(offHand) : null);
        kitConfig.set(path + ".effects",   serializeEffects(effects));

        try {
            kitConfig.save(kitFile);
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save kits.yml: " + e.getMessage());
            return false;
        }
    }

    public boolean deleteKit(String name) {
        String key = name.toLowerCase();
        // An unknown name returns false without touching the file.
        if (!kits.containsKey(key)) return false;
        kits.remove(key);
        // The key in kits.yml may differ in case from the lower-cased name, so each match goes.
        ConfigurationSection sec = kitConfig.getConfigurationSection("kits");
        if (sec != null) {
            for (String k : sec.getKeys(false)) if (k.equalsIgnoreCase(key)) sec.set(k, null);
        }
        try {
            kitConfig.save(kitFile);
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save kits.yml after deletion: " + e.getMessage());
            return false;
        }
    }

    public Optional<DuelKit> getKit(String name) {
        // Lookups ignore case because every stored key is lower-cased.
        return Optional.ofNullable(kits.get(name.toLowerCase()));
    }

    public boolean kitExists(String name) {
        return kits.containsKey(name.toLowerCase());
    }

    public Set<String> getKitNames() {
        // This view is read-only but backed by the map, so it reflects later saves and deletes.
        return Collections.unmodifiableSet(kits.keySet());
    }

    // Each effect is stored as "TYPE:duration:amplifier".
    private List<String> serializeEffects(Collection<PotionEffect> effects) {
        List<String> list = new ArrayList<>();
        for (PotionEffect e : effects) {
            // For example, speed for 600 ticks at amplifier 1 is stored as "SPEED:600:1".
            list.add(e.getType().getName() + ":" + e.getDuration() + ":" + e.getAmplifier());
        }
        return list;
    }

    private Collection<PotionEffect> deserializeEffects(List<String> list) {
        List<PotionEffect> effects = new ArrayList<>();
        for (String s : list) {
            String[] parts = s.split(":");
            // Entries that do not have exactly three parts, name an unknown type, or hold a
            // non-integer number are skipped without any warning.
            if (parts.length == 3) {
                PotionEffectType type = PotionEffectType.getByName(parts[0]);
                if (type != null) {
                    try {
                        effects.add(new PotionEffect(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        return effects;
    }
}
