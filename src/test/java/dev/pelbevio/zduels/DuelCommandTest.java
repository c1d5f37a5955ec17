package dev.pelbevio.zduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class DuelCommandTest extends ServerTest {

    @Test
    void challengeRefusalsAndClickableRequest() {
        run("join Alex", "join Bea", "join Carl");
        has(run("Alex: /duel Nobody"), "[Alex] [zDuels] Player Nobody is not online.");
        has(run("Alex: /duel alex"), "[Alex] [zDuels] You cannot duel yourself.");
        has(run("Alex: /duel Bea"), "[Alex] [zDuels] Duel request sent to Bea.",
                "[Bea] [zDuels] Alex challenges you to a duel! [Accept] [Deny]",
                "[Bea]   click [Accept] runs /duel accept Alex", "[Bea]   click [Deny] runs /duel deny Alex");
        has(run("Carl: /duel Bea"), "[Carl] [zDuels] One of you is already in a duel");
        has(run("Alex: /duel Carl"), "[Alex] [zDuels] One of you is already in a duel");
    }

    @Test
    void betChecksBeforeTheRequest() {
        run("join Alex", "join Bea", "money Alex 500", "money Bea 50");
        has(run("Alex: /duel Bea ten"), "[Alex] Invalid bet amount.");
        has(run("Alex: /duel Bea 5"), "The minimum bet is 10.00.");
        has(run("Alex: /duel Bea 60000"), "The maximum bet is 50000.00.");
        has(run("Alex: /duel Bea 100"), "That player does not have enough money for that bet.");
        has(run("Bea: /duel Alex 100"), "[Bea] [zDuels] You do not have enough money for that bet.");
        has(run("Alex: /duel Bea 50"), "[Bea] [zDuels] Alex challenges you to a duel for 50.00!");
    }

    @Test
    void betsAreOffWithoutAnEconomy() throws Exception {
        start(false);
        has(run("join Alex", "join Bea", "Alex: /duel Bea 50"), "[Alex] [zDuels] Bets are disabled");
    }

    @Test
    void acceptTakesStakesSavesStateClearsTeleportsGivesKitAndCountsDown() {
        readyArena();
        has(startDuel("100"), "[Alex] [zDuels] Bea accepted the duel!");
        assertEquals(400, balance("Alex"));
        assertEquals(200, balance("Bea"));
        YamlConfiguration data = YamlConfiguration.loadConfiguration(data("data.yml").toFile());
        assertTrue(data.contains("pending-restores." + player("Alex").getUniqueId() + ".inventory"));
        assertTrue(data.contains("pending-restores." + player("Bea").getUniqueId() + ".location"));
        has(run("inv Alex", "inv Bea"), "[Alex] " + KIT, "[Alex] at world 100.0 64.0 100.0 0.0 0.0 health 20.0 food 20",
                "[Bea] " + KIT, "[Bea] at world 120.0 64.0 100.0");
        String countdown = ticks(100);
        has(countdown, "[Alex] [zDuels] The duel starts in 5...", "[Bea] [zDuels] The duel starts in 1...");
        hasNot(countdown, "Fight!");
        has(ticks(1), "[Alex] [zDuels] Fight!", "[Bea] [zDuels] Fight!");
    }

    @Test
    void acceptRefusedWithoutAFreeReadyArena() {
        run("join Alex", "join Bea", "join Admin", "op Admin", "Admin: /zduels createarena pit", "Alex: /duel Bea");
        has(run("Bea: /duel accept Alex"), "[Bea] [zDuels] No arena is free right now.", "[Alex] [zDuels] No arena is free right now.");
        readyArena();
        run("Alex: /duel Bea", "Bea: /duel accept Alex", "join Carl", "join Dana", "Carl: /duel Dana");
        has(run("Dana: /duel accept Carl"), "[Dana] [zDuels] No arena is free right now.");
    }

    @Test
    void onlyTheChallengedPlayerCanAccept() {
        readyArena();
        run("join Alex", "join Bea", "join Carl", "Alex: /duel Bea");
        has(run("Carl: /duel accept Alex"), "[Carl] [zDuels] You have no pending duel request from that player.");
        has(run("Alex: /duel accept Bea"), "[Alex] [zDuels] You have no pending duel request");
        has(run("Bea: /duel accept Alex"), "Bea accepted the duel!");
    }

    @Test
    void denyTellsBothSides() {
        run("join Alex", "join Bea", "Alex: /duel Bea");
        has(run("Bea: /duel deny Alex"), "[Bea] [zDuels] You denied the duel request from Alex.",
                "[Alex] [zDuels] Bea denied your duel request.");
        has(run("Bea: /duel accept Alex"), "You have no pending duel request");
    }

    @Test
    void unansweredRequestExpiresAndCannotBeAccepted() {
        plugin.getConfig().set("request-timeout-seconds", 1);
        run("join Alex", "join Bea", "Alex: /duel Bea");
        hasNot(ticks(19), "expired");
        has(ticks(1), "[Alex] [zDuels] Your duel request to Bea expired.", "[Bea] [zDuels] The duel request from Alex expired.");
        has(run("Bea: /duel accept Alex"), "You have no pending duel request");
    }

    @Test
    void deniedReplacedAndAcceptedRequestsDoNotExpire() {
        plugin.getConfig().set("request-timeout-seconds", 1);
        readyArena();
        run("join Alex", "join Bea", "Alex: /duel Bea", "Bea: /duel deny Alex");
        ticks(10);
        run("Alex: /duel Bea");
        hasNot(ticks(10), "expired");
        has(run("Bea: /duel accept Alex"), "Bea accepted the duel!");
        run("Alex: /duel forfeit");
        hasNot(ticks(20), "expired");
    }

    @Test
    void forfeitPaysWinnerRecordsStatsRestoresBothAndFreesArena() {
        readyArena();
        startDuel("100");
        ticks(101);
        has(run("Alex: /duel forfeit"), "[Bea] [zDuels] Alex forfeited the duel.",
                "[Alex] [zDuels] Bea won the duel against Alex and takes 190.00!");
        assertEquals(400, balance("Alex"));
        assertEquals(390, balance("Bea"));
        assertOwnState("Alex");
        assertOwnState("Bea");
        has(run("Bea: /duel leaderboard"), "Bea - 1 wins 0 losses streak 1", "Alex - 0 wins 1 losses streak 0");
        has(run("Alex: /duel forfeit"), "[Alex] [zDuels] You are not in a duel.");
        has(run("Alex: /duel Bea", "Bea: /duel accept Alex"), "Bea accepted the duel!");
    }

    @Test
    void stakeRefundedWhenTheSecondPlayerCannotPay() {
        readyArena();
        run("join Alex", "join Bea", "money Alex 500", "money Bea 300", "Alex: /duel Bea 100", "money Bea 50",
                "Bea: /duel accept Alex");
        assertEquals(500, balance("Alex"));
        String out = run("Alex: /duel forfeit");
        has(out, "Bea won the duel against Alex!");
        hasNot(out, "takes");
        assertEquals(500, balance("Alex"));
        assertEquals(50, balance("Bea"));
    }

    @Test
    void deathEndsTheDuelLikeAForfeit() {
        readyArena();
        startDuel("100");
        ticks(101);
        String out = run("die Bea");
        has(out, "[Bea] [zDuels] Alex won the duel against Bea and takes 190.00!");
        hasNot(out, "dropped");
        assertEquals(590, balance("Alex"));
        assertOwnState("Alex");
        assertOwnState("Bea");
        has(run("Alex: /duel leaderboard"), "Alex - 1 wins 0 losses", "Bea - 0 wins 1 losses");
    }

    @Test
    void dropItemsOnDeathDropsTheDuelItems() {
        plugin.getConfig().set("drop-items-on-death", true);
        readyArena();
        startDuel("");
        has(run("die Bea"), "[world] dropped DIAMOND_SWORD x1 at world 120.0 64.0 100.0");
        assertOwnState("Bea");
    }

    @Test
    void quitGivesTheOpponentTheWinAndRestoresBoth() {
        readyArena();
        startDuel("");
        ticks(101);
        has(run("quit Bea"), "[Alex] [zDuels] Alex won the duel against Bea!");
        assertOwnState("Alex");
        run("join Bea");
        assertOwnState("Bea");
    }

    @Test
    void leaderboardIsEmptyWithoutRecords() throws Exception {
        start(true, "Alex");
        has(run("Alex: /duel leaderboard"), "[Alex] [zDuels] --- Duel leaderboard ---", "[Alex] [zDuels] No duels have been fought yet.");
    }

    @Test
    void leaderboardOrdersByWinsWithLossesAndStreak() {
        readyArena();
        run("join Alex", "join Bea");
        for (String loser : new String[] {"Bea", "Bea", "Alex"}) {
            run("Alex: /duel Bea", "Bea: /duel accept Alex", loser + ": /duel forfeit");
        }
        has(run("Alex: /duel leaderboard"), "[Alex] [zDuels] #1 Alex - 2 wins 1 losses streak 0\n"
                + "[Alex] [zDuels] #2 Bea - 1 wins 2 losses streak 1\n[Alex] [zDuels] #3 Admin - 0 wins 0 losses streak 0\n");
    }

    @Test
    void usageTabCompletionAndPermission() {
        run("join Alex", "join Bea", "join Ben");
        has(run("Alex: /duel"), "[Alex] Usage: /duel <player> [bet]");
        has(run("/duel Bea"), "[console] This command can only be used by players.");
        has(run("tab Alex /duel a"), "[tab] accept Alex\n");
        has(run("tab Alex /duel B"), "[tab] Bea Ben\n");
        has(run("tab Alex /duel deny be"), "[tab] Bea Ben\n");
        has(run("tab Alex /duel Bea "), "[tab] \n");
        player("Bea").setPermission("zduels.use", false);
        has(run("Bea: /duel Alex"), "[Bea] [zDuels] You do not have permission to do that.");
    }
}
