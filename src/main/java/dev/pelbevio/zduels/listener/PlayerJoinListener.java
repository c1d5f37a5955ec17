/*
 * On each join, makes sure the player has a data record. If a saved pre-duel state is on disk, it
 * takes that state off disk and schedules a task. The task wipes the player's current items and
 * effects, then puts back the saved inventory, effects, health, hunger, experience and location.
 */
package dev.pelbevio.zduels.listener;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.data.PlayerDataManager;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Restores saved state for joining players who still have a pending restore
 * from a duel that was never properly ended.
 */
public class PlayerJoinListener implements Listener {

    private final ZDuels plugin;

    public PlayerJoinListener(ZDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Runs before the restore check, so every joining player gets a record whether or not a
        // restore is waiting.
        plugin.getPlayerDataManager().getOrCreate(p.getUniqueId(), p.getName());

        if (!plugin.getPlayerDataManager().hasPendingRestore(p.getUniqueId())) return;

        PlayerDataManager.PendingRestore restore =
                plugin.getPlayerDataManager().loadAndClearPendingRestore(p.getUniqueId());
        // The restore leaves the disk here, before the delayed task applies it; a null result ends
        // handling.
        if (restore == null) return;

        // Apply the restore one tick after the join
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            p.getInventory().clear();
            // Four nulls empty every armor slot before the saved armor goes on.
            p.getInventory().setArmorContents(new ItemStack[4]);
            p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));

            p.getInventory().setContents(restore.inventory);
            p.getInventory().setArmorContents(restore.armor);
            if (restore.offHand != null)   p.getInventory().setItemInOffHand(restore.offHand);

            for (PotionEffect e : restore.effects) p.addPotionEffect(e);

            double maxHp = p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            // Capped at the current max-health attribute, since Bukkit rejects health above the
            // maximum; a saved 20 with a max of 16 gives 16.
            p.setHealth(Math.min(restore.health, maxHp));
            p.setFoodLevel(restore.food);
            p.setSaturation(restore.saturation);
            p.setTotalExperience(restore.exp);
            p.setExp(restore.expProgress);

            if (restore.location != null) p.teleport(restore.location);

            p.sendMessage(plugin.getMessage("inventory-restored"));
        }, 1L);
    }
}
