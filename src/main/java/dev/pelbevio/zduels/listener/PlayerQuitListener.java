package dev.pelbevio.zduels.listener;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.duel.DuelSession;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    private final ZDuels plugin;

    public PlayerQuitListener(ZDuels plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(PlayerQuitEvent event) {
        // Only a player in a session matters; quitting outside a duel does nothing here.
        Player p = event.getPlayer();
        DuelSession session = plugin.getDuelManager().getSession(p);
        if (session == null) return;

        // Declare opponent as winner
        Player winner = session.getOpponent(p);
        // The quitting player is still online during this event, so endDuel restores them at once
        // and clears their pending restore.
        plugin.getDuelManager().endDuel(session, winner);
    }
}
