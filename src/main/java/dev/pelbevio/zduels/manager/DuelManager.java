/*
 * Runs the duel lifecycle. Challenges queue per target with a timed expiry. startDuel takes
 * stakes, snapshots both players into the session and onto disk, wipes, teleports and kits them,
 * then starts a countdown. endDuel pays or refunds, records stats, restores online players and
 * frees the arena. sessionByPlayer maps both players' UUIDs to the same session, and
 * countdownTasks is keyed by player one's UUID, through which both the countdown task and endDuel
 * cancel it. Snapshots reach disk before inventories are touched, so a player offline at the end
 * keeps a restore for their next join.
 */
package dev.pelbevio.zduels.manager;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.arena.Arena;
import dev.pelbevio.zduels.data.PlayerDataManager;
import dev.pelbevio.zduels.duel.DuelRequest;
import dev.pelbevio.zduels.duel.DuelSession;
import dev.pelbevio.zduels.kit.DuelKit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitTask;

public class DuelManager {

    private final ZDuels plugin;

    // Active duel sessions keyed by each player's UUID
    private final Map<UUID, DuelSession> sessionByPlayer = new HashMap<>();

    // Pending requests: key = target UUID, value = list of requests
    private final Map<UUID, List<DuelRequest>> pendingRequests = new HashMap<>();

    // Task handles for countdown
    private final Map<UUID, BukkitTask> countdownTasks = new HashMap<>();

    public DuelManager(ZDuels plugin) {
        this.plugin = plugin;
    }

    // ── Request management ─────────────────────────────────────────────────────

    public boolean hasPendingRequest(UUID challenger, UUID target) {
        // Expired requests still sitting in the list until their timer fires are ignored here.
        List<DuelRequest> list = pendingRequests.getOrDefault(target, Collections.emptyList());
        return list.stream().anyMatch(r -> r.getChallengerUUID().equals(challenger) && !r.isExpired());
    }

    /**
     * True if the player is in a session, has sent an unexpired request to anyone, or has an
     * unexpired request waiting for them.
     */
    public boolean isInvolvedInDuelOrRequest(UUID uuid) {
        if (sessionByPlayer.containsKey(uuid)) return true;
        // Scans every target's list, since outgoing requests are indexed only by target.
        for (List<DuelRequest> reqs : pendingRequests.values()) {
            for (DuelRequest r : reqs) {
                if (!r.isExpired() && r.getChallengerUUID().equals(uuid)) return true;
            }
        }
        // Check incoming requests
        if (pendingRequests.containsKey(uuid)) {
            return pendingRequests.get(uuid).stream().anyMatch(r -> !r.isExpired());
        }
        return false;
    }

    public void sendRequest(UUID challenger, UUID target, double betAmount) {
        // Default 60 seconds; at 20 ticks per second the expiry runs after 60 * 20 = 1200 ticks.
        int timeout = plugin.getConfig().getInt("request-timeout-seconds", 60);
        DuelRequest request = new DuelRequest(challenger, target, betAmount, timeout);
        // No duplicate check here; each call adds a new request with its own expiry timer.
        pendingRequests.computeIfAbsent(target, k -> new ArrayList<>()).add(request);

        // Auto-cancel after timeout
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Removes only this request, and tells the players only if it was still pending: an
            // accepted, denied or replaced request is already gone from the list.
            List<DuelRequest> list = pendingRequests.get(target);
            if (list == null || !list.remove(request)) return;
            if (list.isEmpty()) pendingRequests.remove(target);
            
            Player ch = Bukkit.getPlayer(challenger);
            Player tg = Bukkit.getPlayer(target);
            // Either player may be offline or already dueling by now; each one gets the message
            // only if online and not in a session.
            if (ch != null && !sessionByPlayer.containsKey(challenger)) {
                ch.sendMessage(plugin.getMessage("request-expired-challenger",
                        "{player}", getNameOrUUID(target)));
            }
            if (tg != null && !sessionByPlayer.containsKey(target)) {
                tg.sendMessage(plugin.getMessage("request-expired-target",
                        "{challenger}", getNameOrUUID(challenger)));
            }
        }, timeout * 20L);
    }

    /**
     * Returns the first unexpired request from this challenger to this target, or null.
     */
    public DuelRequest getRequest(UUID challenger, UUID target) {
        List<DuelRequest> list = pendingRequests.getOrDefault(target, Collections.emptyList());
        return list.stream()
                .filter(r -> r.getChallengerUUID().equals(challenger) && !r.isExpired())
                .findFirst()
                .orElse(null);
    }

    public void removeRequest(UUID challenger, UUID target) {
        List<DuelRequest> list = pendingRequests.get(target);
        if (list != null) {
            // Removes every request from this challenger to this target, expired or not, and drops
            // the list once it is empty.
            list.removeIf(r -> r.getChallengerUUID().equals(challenger));
            if (list.isEmpty()) pendingRequests.remove(target);
        }
    }

    // ── Duel start ────────────────────────────────────────────────────────────

    public void startDuel(Player p1, Player p2, Arena arena, double betAmount) {
        // Set before stakes, snapshots and teleports; endDuel sets it back to AVAILABLE.
        arena.setState(Arena.State.COUNTDOWN);

        // Take bet; the duel carries no prize unless both stakes are collected
        double stake = 0;
        // Player one pays first, and if player two's withdrawal fails, player one is refunded and
        // stake stays 0. With a bet of 100 and player two short, both end where they began and the
        // duel has no prize. A failed first withdrawal takes nothing from either player.
        if (betAmount > 0 && plugin.isVaultEnabled() && plugin.getEconomy() != null) {
            if (plugin.getEconomy().withdrawPlayer(p1, betAmount).transactionSuccess()) {
                if (plugin.getEconomy().withdrawPlayer(p2, betAmount).transactionSuccess()) {
                    stake = betAmount;
                } else {
                    plugin.getEconomy().depositPlayer(p1, betAmount);
                }
            }
        }

        // The session keeps the collected stake, which endDuel reads back as getBetAmount.
        DuelSession session = new DuelSession(p1, p2, arena, stake);

        // Save player states
        PlayerInventory inv1 = p1.getInventory();
        // The snapshot is taken before clearPlayerForDuel runs; the arrays and off-hand item are
        // cloned and the effects copied into a new list.
        session.savePlayer1State(
                inv1.getContents().clone(),
                inv1.getArmorContents().clone(),
                inv1.getItemInOffHand().clone(),
                new ArrayList<>(p1.getActivePotionEffects()),
                p1.getLocation().clone(),
                p1.getHealth(),
                p1.getFoodLevel(),
                p1.getSaturation(),
                p1.getTotalExperience(),
                p1.getExp()
        );

        PlayerInventory inv2 = p2.getInventory();
        session.savePlayer2State(
                inv2.getContents().clone(),
                inv2.getArmorContents().clone(),
                inv2.getItemInOffHand().clone(),
                new ArrayList<>(p2.getActivePotionEffects()),
                p2.getLocation().clone(),
                p2.getHealth(),
                p2.getFoodLevel(),
                p2.getSaturation(),
                p2.getTotalExperience(),
                p2.getExp()
        );

        // Persist to disk for crash safety
        PlayerDataManager pdm = plugin.getPlayerDataManager();
        // Written before the players are wiped, so if the server stops mid-duel,
        // PlayerJoinListener can put their state back on the next join.
        pdm.savePendingRestore(p1.getUniqueId(),
                session.getSavedInventory1(), session.getSavedArmor1(), session.getSavedOffHand1(),
                session.getSavedEffects1(), session.getSavedLocation1(),
                session.getSavedHealth1(), session.getSavedFood1(), session.getSavedSaturation1(),
                session.getSavedExp1(), session.getSavedExpProgress1());
        pdm.savePendingRestore(p2.getUniqueId(),
                session.getSavedInventory2(), session.getSavedArmor2(), session.getSavedOffHand2(),
                session.getSavedEffects2(), session.getSavedLocation2(),
                session.getSavedHealth2(), session.getSavedFood2(), session.getSavedSaturation2(),
                session.getSavedExp2(), session.getSavedExpProgress2());

        // Both UUIDs point to the same session, so getSession works from either side.
        sessionByPlayer.put(p1.getUniqueId(), session);
        sessionByPlayer.put(p2.getUniqueId(), session);

        // Prepare players
        clearPlayerForDuel(p1);
        // Comes after the snapshot and disk save, and before the teleport and kit.
        clearPlayerForDuel(p2);

        // Teleport
        p1.teleport(arena.getSpawn1());
        p2.teleport(arena.getSpawn2());

        // Give kit
        DuelKit kit = plugin.getKitManager().getKit(arena.getKitName()).orElse(null);
        // When no kit is found, the players fight with the inventories clearPlayerForDuel just
        // emptied.
        if (kit != null) {
            applyKit(p1, kit);
            applyKit(p2, kit);
        }

        // Countdown
        beginCountdown(session);
    }

    /**
     * Resets to full health from the max-health attribute, 20 food, 5 saturation, no experience
     * and survival mode; none of these values come from the kit.
     */
    private void clearPlayerForDuel(Player p) {
        p.getInventory().clear();
        p.getInventory().setArmorContents(new ItemStack[4]);
        p.getInventory().setItemInOffHand(null);
        p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
        p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        p.setFoodLevel(20);
        p.setSaturation(5f);
        p.setTotalExperience(0);
        p.setGameMode(GameMode.SURVIVAL);
    }

    private void applyKit(Player p, DuelKit kit) {
        // The kit's list becomes an array laid into the inventory slots from index 0.
        ItemStack[] contents = kit.getContents().toArray(new ItemStack[0]);
        p.getInventory().setContents(contents);
        p.getInventory().setArmorContents(kit.getArmor());
        // A kit without an off-hand item leaves the off-hand as it was cleared.
        if (kit.getOffHand() != null) p.getInventory().setItemInOffHand(kit.getOffHand());
        for (PotionEffect e : kit.getEffects()) p.addPotionEffect(e);
    }

    // ── Countdown ─────────────────────────────────────────────────────────────

    private void beginCountdown(DuelSession session) {
        Player p1 = session.getPlayer1();
        Player p2 = session.getPlayer2();
        // Default 5 seconds.
        int totalSeconds = plugin.getConfig().getInt("countdown-seconds", 5);

        // Runs every 20 ticks, about once a second, starting on the next tick. With 5 it sends 5,
        // 4, 3, 2, 1 and starts the fight on the sixth run; with 0, the first run starts it.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            // Per-task counter, decremented once per announcing run.
            int remaining = totalSeconds;

            @Override
            public void run() {
                if (remaining > 0) {
                    String msg = plugin.getMessage("countdown-broadcast",
                            "{seconds}", String.valueOf(remaining));
                    // The countdown carries on past a player who has left; a quit goes through
                    // endDuel, which cancels this task.
                    if (p1.isOnline()) p1.sendMessage(msg);
                    if (p2.isOnline()) p2.sendMessage(msg);
                    remaining--;
                } else {
                    // Start the fight
                    session.setPhase(DuelSession.Phase.FIGHTING);
                    session.getArena().setState(Arena.State.FIGHTING);
                    String fightMsg = plugin.getMessage("countdown-fight");
                    if (p1.isOnline()) p1.sendMessage(fightMsg);
                    if (p2.isOnline()) p2.sendMessage(fightMsg);
                    // The task cancels itself through its map entry, and the removal also leaves
                    // endDuel nothing to cancel.
                    BukkitTask self = countdownTasks.remove(p1.getUniqueId());
                    if (self != null) self.cancel();
                }
            }
        }, 0L, 20L);

        // Stored after scheduling; the first run comes on a later tick, so the entry exists when
        // the task looks itself up.
        countdownTasks.put(p1.getUniqueId(), task);
    }

    // ── End duel ──────────────────────────────────────────────────────────────

    public void endDuel(DuelSession session, Player winner) {
        // A second call for the same session returns here without paying, restoring or freeing
        // anything again.
        if (session.getPhase() == DuelSession.Phase.ENDED) return;
        session.setPhase(DuelSession.Phase.ENDED);

        // Cancel countdown if still running
        BukkitTask task = countdownTasks.remove(session.getPlayer1().getUniqueId());
        if (task != null) task.cancel();

        Player p1 = session.getPlayer1();
        Player p2 = session.getPlayer2();
        // With no winner there is no loser either, so no stats are recorded.
        Player loser = (winner != null) ? session.getOpponent(winner) : null;

        // Distribute bet
        if (winner != null && session.getBetAmount() > 0 && plugin.isVaultEnabled()) {
            double pool = session.getBetAmount() * 2;
            double tax = plugin.getConfig().getDouble("economy.tax-percentage", 0.0);
            double prize = pool * (1 - tax / 100.0);
            plugin.getEconomy().depositPlayer(winner, prize);
            String amount = String.format("%.2f", prize);
            String winMsg = plugin.getMessage("win-message-bet",
                    "{winner}", winner.getName(),
                    "{loser}", loser != null ? loser.getName() : "Opponent",
                    "{amount}", amount);
            Bukkit.broadcastMessage(winMsg);
        } else if (winner != null) {
            Bukkit.broadcastMessage(plugin.getMessage("win-message",
                    "{winner}", winner.getName(),
                    "{loser}", loser != null ? loser.getName() : "Opponent"));
        } else if (session.getBetAmount() > 0 && plugin.isVaultEnabled()) {
            // No winner, e.g. on shutdown: each player gets their stake back.
            plugin.getEconomy().depositPlayer(p1, session.getBetAmount());
            plugin.getEconomy().depositPlayer(p2, session.getBetAmount());
        }

        // Record stats
        if (winner != null && loser != null) {
            plugin.getPlayerDataManager().getOrCreate(winner.getUniqueId(), winner.getName()).recordWin();
            plugin.getPlayerDataManager().getOrCreate(loser.getUniqueId(), loser.getName()).recordLoss();
            plugin.getPlayerDataManager().save();
        }

        // Restore player inventories
        restorePlayer(p1, session, true);
        // Player one gets the first snapshot and player two the second; offline players are
        // skipped inside restorePlayer.
        restorePlayer(p2, session, false);

        // Remove pending restore from disk; an offline player was not restored, so theirs stays
        if (p1.isOnline()) plugin.getPlayerDataManager().loadAndClearPendingRestore(p1.getUniqueId());
        if (p2.isOnline()) plugin.getPlayerDataManager().loadAndClearPendingRestore(p2.getUniqueId());

        // Free arena
        session.getArena().setState(Arena.State.AVAILABLE);

        // Session entries are removed last, so isInDuel stays true through payout and restore.
        sessionByPlayer.remove(p1.getUniqueId());
        sessionByPlayer.remove(p2.getUniqueId());
    }

    private void restorePlayer(Player p, DuelSession session, boolean isPlayer1) {
        // An offline player is left untouched here, and endDuel keeps their disk restore for
        // PlayerJoinListener.
        if (!p.isOnline()) return;
        
        boolean dropItems = plugin.getConfig().getBoolean("drop-items-on-death", false);
        // When enabled, whatever the player holds at the end, kit items included, drops at their
        // current position before the saved inventory replaces it.
        if (dropItems) {
            for (ItemStack item : p.getInventory().getContents()) {
                if (item != null) {
                    p.getWorld().dropItemNaturally(p.getLocation(), item);
                }
            }
        }
        
        // Wiped before the snapshot is applied, so no duel items stay alongside the restored ones.
        p.getInventory().clear();
        p.getInventory().setArmorContents(new ItemStack[4]);
        p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));

        // Each saved value comes from the first or second snapshot, chosen by isPlayer1.
        ItemStack[] inv    = isPlayer1 ? session.getSavedInventory1() : session.getSavedInventory2();
        ItemStack[] armor  = isPlayer1 ? session.getSavedArmor1()     : session.getSavedArmor2();
        ItemStack offHand  = isPlayer1 ? session.getSavedOffHand1()   : session.getSavedOffHand2();
        Collection<PotionEffect> effects = isPlayer1 ? session.getSavedEffects1() : session.getSavedEffects2();
        Location loc = isPlayer1 ? session.getSavedLocation1() : session.getSavedLocation2();
        double health = isPlayer1 ? session.getSavedHealth1() : session.getSavedHealth2();
        int food = isPlayer1 ? session.getSavedFood1() : session.getSavedFood2();
        float sat = isPlayer1 ? session.getSavedSaturation1() : session.getSavedSaturation2();
        int exp = isPlayer1 ? session.getSavedExp1() : session.getSavedExp2();
        float expProgress = isPlayer1 ? session.getSavedExpProgress1() : session.getSavedExpProgress2();

        p.getInventory().setContents(inv);
        p.getInventory().setArmorContents(armor);
        if (offHand != null) p.getInventory().setItemInOffHand(offHand);
        for (PotionEffect e : effects) p.addPotionEffect(e);
        
        double maxHealth = p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Capped at the current max health, as on join.
        p.setHealth(Math.min(health, maxHealth));
        p.setFoodLevel(food);
        p.setSaturation(sat);
        p.setTotalExperience(exp);
        p.setExp(expProgress);
        
        // A null saved location leaves the player where the duel ended.
        if (loc != null) p.teleport(loc);
        p.sendMessage(plugin.getMessage("inventory-restored"));
    }

    public void shutdownAllDuels() {
        // End all active duels without a winner (restore and refund only)
        // Iterate over a copy — endDuel() removes all entries for a given session,
        // so iterating the live map while calling endDuel() causes
        // ConcurrentModificationException on the second entry of each pair.
        Set<DuelSession> seen = new HashSet<>();
        for (DuelSession s : new ArrayList<>(sessionByPlayer.values())) {
            // seen.add is false for the second UUID of a pair, so each session gets one endDuel
            // call with a null winner.
            if (seen.add(s)) endDuel(s, null);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public DuelSession getSession(Player p) {
        // Null when the player has no session.
        return sessionByPlayer.get(p.getUniqueId());
    }

    public boolean isInDuel(Player p) {
        return sessionByPlayer.containsKey(p.getUniqueId());
    }

    private String getNameOrUUID(UUID uuid) {
        Player p = Bukkit.getPlayer(uuid);
        // An offline player is shown by their UUID string.
        return p != null ? p.getName() : uuid.toString();
    }
}
