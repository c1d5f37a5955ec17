/* Stand-in for the Bukkit/Spigot API (not served here): a configuration read and written as YAML by SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            Object root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            // A top level that is not a map leaves the configuration empty without logging here,
            // whereas Bukkit raises InvalidConfigurationException for it and logs "Cannot load".
            if (root instanceof Map<?, ?> map) fill(config, map);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> sub) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, sub);
                section.set(String.valueOf(key), child);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(options).dump(toMap(this));
        return text.equals("{}\n") ? "" : text;
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection sub ? toMap(sub) : value);
        }
        return map;
    }
}
