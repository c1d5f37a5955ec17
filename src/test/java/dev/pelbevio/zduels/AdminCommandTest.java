package dev.pelbevio.zduels;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerTest {

    @Test
    void createAndDeleteArena() throws Exception {
        run("join Admin", "op Admin");
        has(run("Admin: /zduels createarena Pit"), "[Admin] [zDuels] Arena pit created.");
        has(run("Admin: /zduels createarena pit"), "Arena pit already exists.");
        run("Admin: /zduels setspawn1 pit");
        has(read("arenas.yml"), "pit:");
        has(run("Admin: /zduels deletearena nope"), "Arena nope not found.");
        has(run("Admin: /zduels deletearena pit"), "Arena pit deleted.");
        hasNot(read("arenas.yml"), "pit");
    }

    @Test
    void setSpawnsTakeTheAdminsPlace() throws Exception {
        run("join Admin", "op Admin", "/zduels createarena pit", "tp Admin 100 64 100");
        has(run("Admin: /zduels setspawn1 pit"), "Spawn 1 of arena pit set.");
        run("tp Admin 120 64 100");
        has(run("Admin: /zduels setspawn2 pit"), "Spawn 2 of arena pit set.");
        has(read("arenas.yml"), "spawn1: world;100.0;64.0;100.0;", "spawn2: world;120.0;64.0;100.0;");
        has(run("/zduels setspawn1 pit"), "[console] Must be a player.");
    }

    @Test
    void createAndDeleteKit() throws Exception {
        run("join Admin", "op Admin", "give Admin diamond_sword");
        has(run("Admin: /zduels createkit Sword"), "Kit sword created.");
        has(run("Admin: /zduels createkit sword"), "Kit sword already exists.");
        has(read("kits.yml"), "sword:", "inventory:");
        has(run("Admin: /zduels deletekit nope"), "Kit nope not found.");
        has(run("Admin: /zduels deletekit sword"), "Kit sword deleted.");
        hasNot(read("kits.yml"), "sword");
        run("Admin: /zduels createkit tank");
        Files.writeString(data("kits.yml"), read("kits.yml").replace("tank:", "Tank:"));
        run("/zduels reload", "Admin: /zduels deletekit Tank", "/zduels reload");
        has(run("Admin: /zduels deletekit tank"), "Kit tank not found.");
    }

    @Test
    void kitReadBackTheSameAfterReload() {
        readyArena();
        run("/zduels reload");
        startDuel("");
        has(run("inv Alex"), "[Alex] " + KIT);
    }

    @Test
    void arenaAndKitCannotBeDeletedWhileTheArenaIsInADuel() {
        readyArena();
        startDuel("");
        String out = run("Admin: /zduels deletearena pit", "Admin: /zduels deletekit sword");
        has(out, "Arena pit is currently in use and cannot be deleted.", "Kit sword is assigned to an arena currently in use.");
        hasNot(out, "Arena pit deleted.");
        hasNot(out, "Kit sword deleted.");
        run("Alex: /duel forfeit");
        has(run("Admin: /zduels deletekit sword"), "Kit sword deleted.");
    }

    @Test
    void setArenaKitChecksTheArenaThenTheKit() throws Exception {
        run("join Admin", "op Admin", "give Admin diamond_sword", "Admin: /zduels createkit sword");
        has(run("Admin: /zduels setarenakit nope nokit"), "Arena nope not found.");
        run("Admin: /zduels createarena pit");
        has(run("Admin: /zduels setarenakit pit nokit"), "Kit nokit not found.");
        has(run("Admin: /zduels setarenakit pit sword"), "Kit sword bound to arena pit.");
        has(read("arenas.yml"), "kit: sword");
    }

    @Test
    void reloadRereadsConfigArenasAndKits() throws Exception {
        Files.writeString(data("config.yml"), read("config.yml").replace("Configuration reloaded.", "All reread."));
        Files.writeString(data("arenas.yml"), "arenas:\n  cave:\n    kit: tank\n");
        Files.writeString(data("kits.yml"), "kits:\n  tank:\n    effects: []\n");
        has(run("/zduels reload"), "[console] [zDuels] All reread.");
        run("join Admin", "op Admin");
        has(run("tab Admin /zduels setarenakit "), "[tab] cave\n");
        has(run("tab Admin /zduels setarenakit cave "), "[tab] tank\n");
    }

    @Test
    void helpTabCompletionAndPermission() {
        run("join Admin", "op Admin", "join Alex", "/zduels createarena pit", "/zduels createarena cave",
                "give Admin bow", "Admin: /zduels createkit archer");
        has(run("Admin: /zduels"), "zDuels Admin Commands", "/zduels reload - Reload all config files");
        has(run("Admin: /zduels what"), "zDuels Admin Commands");
        has(run("tab Admin /zduels set"), "[tab] setspawn1 setspawn2 setarenakit\n");
        has(run("tab Admin /zduels deletearena C"), "[tab] cave\n");
        has(run("tab Admin /zduels deletekit "), "[tab] archer\n");
        has(run("tab Admin /zduels createkit "), "[tab] \n");
        has(run("Alex: /zduels createarena x"), "[Alex] [zDuels] You do not have permission to do that.");
        has(run("tab Alex /zduels "), "[tab] \n");
    }
}
