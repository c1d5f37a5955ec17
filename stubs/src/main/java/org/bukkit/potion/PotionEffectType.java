/* Stand-in for the Bukkit/Spigot API (not served here): a few effect types, found by name. */
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only seven types exist, unlike Bukkit's one per vanilla effect, so getByName gives null for any
 * other name.
 */
public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType("INCREASE_DAMAGE");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
    public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType("DAMAGE_RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("FIRE_RESISTANCE");
    public static final PotionEffectType ABSORPTION = new PotionEffectType("ABSORPTION");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }

    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name.toUpperCase());
    }

    @Override
    public String toString() { return name; }
}
