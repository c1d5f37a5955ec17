package dev.pelbevio.zduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ServerJobsTest extends ServerTest {

    @Test
    void loadWritesDataFilesRegistersCommandsAndHooksEconomy() {
        for (String file : new String[] {"config.yml", "arenas.yml", "kits.yml", "data.yml"}) {
            assertTrue(Files.isRegularFile(data(file)), file);
        }
        assertTrue(plugin.isVaultEnabled());
        has(run("join Alex", "Alex: /duel", "Alex: /zduels"), "[Alex] Usage: /duel <player> [bet]",
                "[Alex] [zDuels] You do not have permission to do that.");
    }

    @Test
    void joinMakesStatsAndAppliesPendingRestoreOneTickLaterAfterCrash() throws Exception {
        readyArena();
        startDuel("");
        start(true);
        has(run("join Carl", "Carl: /duel leaderboard"), "Carl - 0 wins 0 losses streak 0");

        hasNot(run("join Alex"), "restored");
        has(ticks(1), "[Alex] [zDuels] Your inventory and position were restored.");
        assertOwnState("Alex");
        run("quit Alex", "join Alex");
        hasNot(ticks(1), "restored");
    }

    @Test
    void stopEndsDuelsWithoutWinnerRefundsAndRestoresBothAndSavesData() throws Exception {
        readyArena();
        startDuel("100");
        ticks(101);
        Files.delete(data("data.yml"));
        server.stop();
        String out = take();
        hasNot(out, "won the duel");
        has(out, "[Alex] [zDuels] Your inventory and position were restored.", "[Bea] [zDuels] Your inventory");
        assertOwnState("Alex");
        assertOwnState("Bea");
        assertEquals(500, balance("Alex"));
        assertEquals(300, balance("Bea"));
        has(read("data.yml"), "name: Alex", "name: Bea");
    }
}
