/* Stand-in for the Bukkit/Spigot API (not served here): an online player, as the plug-in uses one. */
package org.bukkit.entity;

import java.util.Collection;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Declares only the members this program calls; Bukkit's Player has far more, through HumanEntity,
 * LivingEntity and others.
 */
public interface Player extends CommandSender, OfflinePlayer {
    PlayerInventory getInventory();
    Collection<PotionEffect> getActivePotionEffects();
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    AttributeInstance getAttribute(Attribute attribute);
    double getHealth();
    void setHealth(double health);
    int getFoodLevel();
    void setFoodLevel(int food);
    float getSaturation();
    void setSaturation(float saturation);
    int getTotalExperience();
    void setTotalExperience(int exp);
    float getExp();
    void setExp(float exp);
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void setGameMode(GameMode mode);
    Spigot spigot();

    /** Chat that carries components such as click events. */
    interface Spigot {
        void sendMessage(BaseComponent... components);
    }
}
