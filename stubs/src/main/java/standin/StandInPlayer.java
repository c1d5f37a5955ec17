/* Part of the stand-in server: a player who keeps state across quit and rejoin, as a server's saved player data does. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer implements Player {
    private static final double MAX_HEALTH = 20.0;

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    boolean online;
    boolean op;
    private Location location;
    private double health = MAX_HEALTH;
    private int food = 20;
    private float saturation = 5f;
    private int totalExperience;
    private float exp;
    private GameMode gameMode = GameMode.SURVIVAL;

    StandInPlayer(StandInServer server, String name, UUID uuid, Location spawn) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = spawn;
    }

    /** Overrides what plugin.yml's default gives this player, as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        String def = server.permissionDefault(permission);
        // An op gets every permission here, even one whose default is false or not op, both of
        // which Bukkit denies to ops.
        return op || "true".equals(def) || "not op".equals(def);
    }

    @Override
    public void sendMessage(String message) { server.print(name, ChatColor.stripColor(message)); }

    @Override
    public Spigot spigot() {
        return components -> {
            server.print(name, ChatColor.stripColor(BaseComponent.toPlainText(components)));
            for (BaseComponent component : components) printClicks(component);
        };
    }

    private void printClicks(BaseComponent component) {
        if (component.getClickEvent() != null) {
            server.print(name, "  click " + ChatColor.stripColor(component.toPlainText()) + " runs "
                    + component.getClickEvent().getValue());
        }
        if (component.getExtra() != null) component.getExtra().forEach(this::printClicks);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    /**
     * Answers 20 for whatever attribute is asked, where Bukkit returns each attribute's own
     * instance, or null when the entity lacks it.
     */
    @Override public AttributeInstance getAttribute(Attribute attribute) { return () -> MAX_HEALTH; }
    @Override public double getHealth() { return health; }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH);
        this.health = health;
    }

    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int food) { this.food = food; }
    @Override public float getSaturation() { return saturation; }
    @Override public void setSaturation(float saturation) { this.saturation = saturation; }
    @Override public int getTotalExperience() { return totalExperience; }
    @Override public void setTotalExperience(int exp) { this.totalExperience = exp; }
    @Override public float getExp() { return exp; }
    @Override public void setExp(float exp) { this.exp = exp; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override public void setGameMode(GameMode mode) { this.gameMode = mode; }

    @Override
    public boolean equals(Object o) { return o instanceof Player p && p.getUniqueId().equals(uuid); }

    @Override
    public int hashCode() { return uuid.hashCode(); }
}
