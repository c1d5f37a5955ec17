package dev.pelbevio.zduels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Runs zDuels in the stand-in server, with a fresh data folder per test, as the console does. */
abstract class ServerTest {

    static final String KIT = "items [0=DIAMOND_SWORD x1] armour [null, null, null, DIAMOND_HELMET x1]"
            + " off hand GOLDEN_APPLE x1 effects [INCREASE_DAMAGE:600:0]";

    @TempDir
    Path dir;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StandInServer server;
    ZDuels plugin;

    @BeforeEach
    void start() throws Exception {
        start(true);
    }

    /** A new server on the same data folder, the old one left as a crash leaves it; the players join before the plug-in loads. */
    void start(boolean economy, String... online) throws Exception {
        server = new StandInServer(dir.toFile(), economy, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        for (String name : online) server.join(name);
        plugin = (ZDuels) server.load();
        take();
    }

    /** Runs console lines and gives what they printed. */
    String run(String... lines) {
        for (String line : lines) server.run(line);
        return take();
    }

    String ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
        return take();
    }

    String take() {
        String text = bytes.toString(StandardCharsets.UTF_8);
        bytes.reset();
        return text;
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "no <" + part + "> in:\n" + out);
    }

    static void hasNot(String out, String part) {
        assertFalse(out.contains(part), "<" + part + "> in:\n" + out);
    }

    StandInPlayer player(String name) {
        return server.player(name);
    }

    double balance(String name) {
        return server.getEconomy().getBalance(player(name));
    }

    Path data(String file) {
        return dir.resolve("plugins/zDuels/" + file);
    }

    String read(String file) throws IOException {
        return Files.readString(data(file));
    }

    /** An op Admin makes arena pit, spawns at x 100 and 120, bound to kit sword (see KIT). */
    void readyArena() {
        run("join Admin", "op Admin", "/zduels createarena pit", "tp Admin 100 64 100", "Admin: /zduels setspawn1 pit",
                "tp Admin 120 64 100", "Admin: /zduels setspawn2 pit", "give Admin diamond_sword",
                "effect Admin INCREASE_DAMAGE 600 0");
        player("Admin").getInventory().setArmorContents(new ItemStack[] {null, null, null, new ItemStack(Material.DIAMOND_HELMET)});
        player("Admin").getInventory().setItemInOffHand(new ItemStack(Material.GOLDEN_APPLE));
        run("Admin: /zduels createkit sword", "/zduels setarenakit pit sword");
    }

    /** Alex (500) and Bea (300) join with their own state; Alex challenges Bea with the bet, Bea accepts. */
    String startDuel(String bet) {
        run("join Alex", "join Bea", "money Alex 500", "money Bea 300");
        giveOwnState("Alex");
        giveOwnState("Bea");
        return run("Alex: /duel Bea " + bet, "Bea: /duel accept Alex");
    }

    void giveOwnState(String name) {
        run("give " + name + " dirt 5", "effect " + name + " SPEED 600 1", "tp " + name + " 7 70 7");
        StandInPlayer p = player(name);
        p.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.DIAMOND_BOOTS), null, null, null});
        p.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        p.setHealth(15);
        p.setFoodLevel(12);
        p.setSaturation(2f);
        p.setTotalExperience(30);
        p.setExp(0.5f);
    }

    void assertOwnState(String name) {
        has(run("inv " + name),
                "[" + name + "] items [0=DIRT x5] armour [DIAMOND_BOOTS x1, null, null, null] off hand SHIELD x1 effects [SPEED:600:1]",
                "[" + name + "] at world 7.0 70.0 7.0 0.0 0.0 health 15.0 food 12 saturation 2.0 experience 30 bar 0.5");
    }
}
