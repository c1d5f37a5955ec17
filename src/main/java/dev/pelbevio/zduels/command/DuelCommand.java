/*
 * Handles the player-facing /duel command, whose first argument is either a subcommand (accept,
 * deny, forfeit, leaderboard) or the name of a player to challenge. A challenge checks both
 * players and an optional bet, registers a request with the duel manager, and sends the target a
 * clickable message. The message's buttons run /duel accept or /duel deny with the challenger's
 * name, which routes back into this class. Accepting removes the request, picks a free arena and
 * hands both players to the duel manager to start the fight. Forfeiting ends the caller's session
 * with the opponent as winner.
 */
package dev.pelbevio.zduels.command;

import dev.pelbevio.zduels.ZDuels;
import dev.pelbevio.zduels.arena.Arena;
import dev.pelbevio.zduels.data.PlayerData;
import dev.pelbevio.zduels.duel.DuelRequest;
import dev.pelbevio.zduels.duel.DuelSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor, TabCompleter {

    private final ZDuels plugin;

    public DuelCommand(ZDuels plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Every branch works on a Player, so console senders stop here. The pattern variable binds
        // the cast Player for the rest of the method.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (!player.hasPermission("zduels.use")) {
            player.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }

        // With no arguments the usage line is shown and true is returned, so Bukkit never prints
        // the command's own usage text.
        if (args.length == 0) {
            player.sendMessage(ZDuels.colorize("&eUsage: &f/duel <player> [bet] &7| &f/duel accept/deny/forfeit/leaderboard"));
            return true;
        }

        // Subcommand words are matched case-insensitively before any player lookup, so they take
        // precedence over a player with the same name. Anything else is treated as a target name.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "accept" -> { return handleAccept(player, args); }
            case "deny"   -> { return handleDeny(player, args); }
            case "forfeit"-> { return handleForfeit(player); }
            case "leaderboard" -> { return handleLeaderboard(player); }
            default       -> { return handleChallenge(player, args); }
        }
    }

    private boolean handleChallenge(Player challenger, String[] args) {
        Player target = Bukkit.getPlayer(args[0]);
        // An unknown name gives null and reports player-not-found with the name exactly as typed.
        if (target == null || !target.isOnline()) {
            challenger.sendMessage(plugin.getMessage("player-not-found", "{player}", args[0]));
            return true;
        }

        if (target.equals(challenger)) {
            challenger.sendMessage(ZDuels.colorize(plugin.getConfig().getString("prefix", "&8[&bzDuels&8] &r") + "&cYou cannot duel yourself."));
            return true;
        }

        // Both sides are checked, so a player who is already in a duel or has an outstanding
        // request can neither send nor receive another one.
        if (plugin.getDuelManager().isInvolvedInDuelOrRequest(challenger.getUniqueId())
                || plugin.getDuelManager().isInvolvedInDuelOrRequest(target.getUniqueId())) {
            challenger.sendMessage(plugin.getMessage("already-in-duel"));
            return true;
        }

        // Bet Validation
        double betAmount = 0.0;
        // The bet is optional. Without a second argument, betAmount stays 0.0, the range and funds
        // checks are skipped, and the plain request-received message is used.
        if (args.length >= 2) {
            if (!plugin.isVaultEnabled()) {
                challenger.sendMessage(plugin.getMessage("bet-disabled"));
                return true;
            }
            
            try {
                // For "/duel Steve 25" this parses 25.0, which passes both range checks under the
                // default limits of 10.0 and 50000.0 and is later shown as "25.00".
                betAmount = Double.parseDouble(args[1]);
            } catch (NumberFormatException e) {
                challenger.sendMessage(ZDuels.colorize("&cInvalid bet amount."));
                return true;
            }

            double minBet = plugin.getConfig().getDouble("economy.minimum-bet", 10.0);
            double maxBet = plugin.getConfig().getDouble("economy.maximum-bet", 50000.0);

            if (betAmount < minBet) {
                challenger.sendMessage(plugin.getMessage("bet-below-minimum", "{amount}", String.format("%.2f", minBet)));
                return true;
            }

            if (betAmount > maxBet) {
                challenger.sendMessage(plugin.getMessage("bet-above-maximum", "{amount}", String.format("%.2f", maxBet)));
                return true;
            }

            // Funds checks
            if (!plugin.getEconomy().has(challenger, betAmount)) {
                challenger.sendMessage(plugin.getMessage("bet-insufficient-funds"));
                return true;
            }

            // Both players must hold at least the bet amount when the challenge is made. Checking
            // the target here tells the challenger up front when the target cannot match it.
            if (!plugin.getEconomy().has(target, betAmount)) {
                challenger.sendMessage(plugin.getMessage("bet-target-insufficient-funds"));
                return true;
            }
        }

        // The request is stored before any message goes out. request-sent goes to the challenger,
        // then the clickable invitation is built for the target.
        plugin.getDuelManager().sendRequest(challenger.getUniqueId(), target.getUniqueId(), betAmount);
        challenger.sendMessage(plugin.getMessage("request-sent", "{player}", target.getName()));

        // Clickable request message for target
        String formattedBet = String.format("%.2f", betAmount);
        // A positive bet selects the bet variant of the message. Both templates receive the
        // challenger's name and the two-decimal amount, so "{amount}" is filled even when it is
        // 0.00.
        String msgKey = betAmount > 0 ? "request-received-bet" : "request-received";
        String msgText = plugin.getMessage(msgKey, "{challenger}", challenger.getName(), "{amount}", formattedBet);

        TextComponent mainComponent = new TextComponent(msgText + " ");

        // Accept button
        String acceptBtnLabel = plugin.getConfig().getString("messages.request-accept-button", "&a[Accept]");
        TextComponent acceptButton = new TextComponent(ZDuels.colorize(acceptBtnLabel));
        // Clicking makes the target's client run this command, which reaches handleAccept with the
        // challenger's name as args[1].
        acceptButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel accept " + challenger.getName()));
        acceptButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ZDuels.colorize("&aClick to accept the duel!")).create()));

        // Deny button
        String denyBtnLabel = plugin.getConfig().getString("messages.request-deny-button", "&c[Deny]");
        TextComponent denyButton = new TextComponent(ZDuels.colorize(denyBtnLabel));
        denyButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel deny " + challenger.getName()));
        denyButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ZDuels.colorize("&cClick to deny the duel.")).create()));

        TextComponent spacer = new TextComponent(" ");

        mainComponent.addExtra(acceptButton);
        mainComponent.addExtra(spacer);
        mainComponent.addExtra(denyButton);

        // Sent through spigot() because that path accepts a component carrying the click and hover
        // events.
        target.spigot().sendMessage(mainComponent);
        return true;
    }

    /**
     * The caller is the challenged player and args[1] names the challenger. The request is looked
     * up by the (challenger, target) pair, so only the challenged player can accept it.
     */
    private boolean handleAccept(Player target, String[] args) {
        if (args.length < 2) {
            target.sendMessage(ZDuels.colorize("&eUsage: /duel accept <player>"));
            return true;
        }

        Player challenger = Bukkit.getPlayer(args[1]);
        if (challenger == null) {
            target.sendMessage(plugin.getMessage("player-not-found", "{player}", args[1]));
            return true;
        }

        DuelRequest request = plugin.getDuelManager().getRequest(challenger.getUniqueId(), target.getUniqueId());
        // An expired request is reported as missing rather than accepted, although it is not
        // removed here.
        if (request == null || request.isExpired()) {
            target.sendMessage(plugin.getMessage("no-pending-request"));
            return true;
        }

        // Removed before the involvement check so the request being accepted no longer counts
        // against either player. The local reference is kept for its bet amount.
        plugin.getDuelManager().removeRequest(challenger.getUniqueId(), target.getUniqueId());

        if (plugin.getDuelManager().isInvolvedInDuelOrRequest(challenger.getUniqueId())
                || plugin.getDuelManager().isInvolvedInDuelOrRequest(target.getUniqueId())) {
            target.sendMessage(plugin.getMessage("already-in-duel"));
            return true;
        }

        // When no arena is free, both players are told. Because the request was already removed,
        // the challenger has to send a new one.
        Optional<Arena> arenaOpt = plugin.getArenaManager().getAvailableArena();
        if (arenaOpt.isEmpty()) {
            target.sendMessage(plugin.getMessage("arena-unavailable"));
            challenger.sendMessage(plugin.getMessage("arena-unavailable"));
            return true;
        }

        Bukkit.broadcastMessage(plugin.getMessage("request-accepted", "{player}", target.getName()));
        // The bet stored in the request is passed on rather than a new value, and it is 0.0 for a
        // request without a bet.
        plugin.getDuelManager().startDuel(challenger, target, arenaOpt.get(), request.getBetAmount());
        return true;
    }

    /**
     * Uses the same (challenger, target) lookup as accept but does not test expiry, so any stored
     * request can be declined. Both sides are notified after removal.
     */
    private boolean handleDeny(Player target, String[] args) {
        if (args.length < 2) {
            target.sendMessage(ZDuels.colorize("&eUsage: /duel deny <player>"));
            return true;
        }

        Player challenger = Bukkit.getPlayer(args[1]);
        if (challenger == null) {
            target.sendMessage(plugin.getMessage("player-not-found", "{player}", args[1]));
            return true;
        }

        DuelRequest request = plugin.getDuelManager().getRequest(challenger.getUniqueId(), target.getUniqueId());
        if (request == null) {
            target.sendMessage(plugin.getMessage("no-pending-request"));
            return true;
        }

        plugin.getDuelManager().removeRequest(challenger.getUniqueId(), target.getUniqueId());
        target.sendMessage(plugin.getMessage("request-denied-target", "{challenger}", challenger.getName()));
        if (challenger.isOnline()) {
            challenger.sendMessage(plugin.getMessage("request-denied", "{player}", target.getName()));
        }
        return true;
    }

    private boolean handleForfeit(Player player) {
        // A null session means the player has no running duel. Otherwise the opponent is declared
        // winner, and the broadcast goes out before endDuel runs.
        DuelSession session = plugin.getDuelManager().getSession(player);
        if (session == null) {
            player.sendMessage(plugin.getMessage("not-in-duel"));
            return true;
        }

        Player winner = session.getOpponent(player);
        Bukkit.broadcastMessage(plugin.getMessage("forfeit-message", "{player}", player.getName()));
        plugin.getDuelManager().endDuel(session, winner);
        return true;
    }

    private boolean handleLeaderboard(Player player) {
        // At most ten entries are requested. An empty result prints only the header followed by
        // the leaderboard-empty line.
        List<PlayerData> top = plugin.getPlayerDataManager().getTopByWins(10);
        player.sendMessage(plugin.getMessage("leaderboard-header"));
        
        if (top.isEmpty()) {
            player.sendMessage(plugin.getMessage("leaderboard-empty"));
            return true;
        }

        int rank = 1;
        for (PlayerData data : top) {
            // rank++ hands the current value to the placeholder and then increments, so entries
            // are numbered 1, 2, 3 and so on, in the order getTopByWins returns them.
            String msg = plugin.getMessage("leaderboard-entry", 
                "{rank}", String.valueOf(rank++), 
                "{player}", data.getLastName(), 
                "{wins}", String.valueOf(data.getWins()), 
                "{losses}", String.valueOf(data.getLosses()), 
                "{streak}", String.valueOf(data.getCurrentWinStreak()));
            player.sendMessage(msg);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.addAll(Arrays.asList("accept", "deny", "forfeit", "leaderboard"));
            Bukkit.getOnlinePlayers().forEach(p -> completions.add(p.getName()));
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny")) {
                Bukkit.getOnlinePlayers().forEach(p -> completions.add(p.getName()));
            }
        }
        
        // Filter based on current input
        List<String> filtered = new ArrayList<>();
        // The last element is the word being typed. For example, "/duel ac" gives lastArg "ac",
        // which keeps "accept" and any player names starting with those letters, compared
        // case-insensitively.
        String lastArg = args[args.length - 1].toLowerCase();
        for (String s : completions) {
            if (s.toLowerCase().startsWith(lastArg)) {
                filtered.add(s);
            }
        }
        return filtered;
    }
}
