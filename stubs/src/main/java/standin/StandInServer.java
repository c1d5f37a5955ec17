/*
 * The stand-in server (the real Bukkit/Spigot server is not served here). It loads the plug-in
 * that plugin.yml names as a server does, runs its scheduler at 20 ticks a second and runs console
 * lines from standard input between ticks; every message a player gets is printed with the
 * player's name. Start with --no-economy to run without a Vault economy.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager {

    private record Handler(Listener listener, Method method, EventHandler annotation) {}

    private final File root;
    private final PrintStream out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final MemoryEconomy economy;
    private final World world;
    private final Map<UUID, StandInPlayer> known = new HashMap<>();
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console", org.bukkit.ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;

    /** A server whose plug-in data lies under root/plugins; the economy is registered when asked for. */
    public StandInServer(File root, boolean withEconomy, PrintStream out) {
        this.root = root;
        this.out = out;
        this.economy = withEconomy ? new MemoryEconomy() : null;
        this.world = new World() {
            @Override public String getName() { return "world"; }
            @Override public void dropItemNaturally(Location location, ItemStack item) {
                print("world", "dropped " + item + " at " + location);
            }
        };
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml, builds the main class, and enables it with its data folder. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Commands are stored under their own names only, without plugin.yml aliases, and their
        // permission and description are dropped, whereas Bukkit registers aliases and checks a
        // command's permission before running it.
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, info) ->
                commands.put(command, new PluginCommand(info == null ? null : (String) info.get("usage"))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, info) ->
                permissionDefaults.put(permission, String.valueOf(info.get("default"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        // onEnable runs straight away, with no onLoad before it as Bukkit would call.
        plugin.onEnable();
        print("server", "enabled " + name);
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        scheduler.cancelAll();
        print("server", "disabled " + plugin.getName());
    }

    public void tick() { scheduler.tick(); }

    public MemoryEconomy getEconomy() { return economy; }

    void print(String who, String message) { out.println("[" + who + "] " + message); }

    String permissionDefault(String permission) { return permissionDefaults.get(permission); }

    // ── The console ─────────────────────────────────────────────────────────────

    /** Runs one console line; false once the line was stop. */
    public boolean run(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return true;
        try {
            if (line.startsWith("/")) {
                dispatchCommand(console, line.substring(1));
                return true;
            }
            int colon = line.indexOf(": /");
            if (colon > 0) {
                dispatchCommand(player(line.substring(0, colon)), line.substring(colon + 3));
                return true;
            }
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "stop" -> { return false; }
                case "join" -> join(w[1]);
                case "quit" -> quit(player(w[1]));
                case "op" -> known(w[1]).op = true;
                case "tab" -> {
                    String partial = line.substring(line.indexOf('/') + 1);
                    print("tab", String.join(" ", tabComplete(player(w[1]), partial)));
                }
                case "give" -> {
                    Material material = Material.matchMaterial(w[2]);
                    if (material == null) throw new IllegalArgumentException("unknown material " + w[2]);
                    player(w[1]).getInventory().addItem(new ItemStack(material, w.length > 3 ? Integer.parseInt(w[3]) : 1));
                }
                case "effect" -> {
                    PotionEffectType type = PotionEffectType.getByName(w[2]);
                    if (type == null) throw new IllegalArgumentException("unknown effect " + w[2]);
                    player(w[1]).addPotionEffect(new PotionEffect(type, Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                }
                case "tp" -> player(w[1]).teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                case "money" -> {
                    if (economy == null) throw new IllegalStateException("no economy");
                    if (w.length > 2) economy.setBalance(known(w[1]), Double.parseDouble(w[2]));
                    print("money", w[1] + " has " + String.format("%.2f", economy.getBalance(known(w[1]))));
                }
                case "inv" -> printState(player(w[1]));
                case "die" -> die(player(w[1]));
                case "exp" -> {
                    player(w[1]).setTotalExperience(Integer.parseInt(w[2]));
                    player(w[1]).setExp(Float.parseFloat(w[3]));
                }
                default -> print("server", "unknown line: " + line);
            }
        } catch (RuntimeException e) {
            print("server", "error: " + e);
        }
        return true;
    }

    private StandInPlayer known(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return known.computeIfAbsent(id, k -> new StandInPlayer(this, name, k, new Location(world, 0, 64, 0)));
    }

    /** The online player of that name. */
    public StandInPlayer player(String name) {
        StandInPlayer p = (StandInPlayer) getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    public StandInPlayer join(String name) {
        StandInPlayer p = known(name);
        if (p.online) return p;
        p.online = true;
        online.put(p.getUniqueId(), p);
        print("server", name + " joined");
        callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** The player is still online while PlayerQuitEvent runs. */
    public void quit(StandInPlayer p) {
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        online.remove(p.getUniqueId());
        print("server", p.getName() + " left");
    }

    public void die(StandInPlayer p) {
        // Nothing respawns the player afterwards, so health stays 0 until set again, while a
        // Bukkit server restores it at respawn.
        p.setHealth(0);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) {
            if (item != null) drops.add(item);
        }
        // A server drops seven points a level, at most 100; the stand-in has no levels, so it drops
        // the total experience, at most 100.
        PlayerDeathEvent event = new PlayerDeathEvent(p, drops, Math.min(p.getTotalExperience(), 100));
        print("server", p.getName() + " died");
        callEvent(event);
        if (event.getDroppedExp() > 0) print("world", "dropped " + event.getDroppedExp() + " experience at " + p.getLocation());
        // A server takes the experience at respawn unless the level is kept.
        if (!event.getKeepLevel()) {
            p.setTotalExperience(0);
            p.setExp(0);
        }
        if (event.getKeepInventory()) return;
        event.getDrops().forEach(item -> p.getWorld().dropItemNaturally(p.getLocation(), item));
        p.getInventory().clear();
    }

    private void printState(StandInPlayer p) {
        ItemStack[] slots = p.getInventory().getContents();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 36; i++) if (slots[i] != null) items.add(i + "=" + slots[i]);
        print(p.getName(), "items " + items + " armour " + Arrays.toString(p.getInventory().getArmorContents())
                + " off hand " + p.getInventory().getItemInOffHand() + " effects " + p.getActivePotionEffects());
        print(p.getName(), "at " + p.getLocation() + " health " + p.getHealth() + " food " + p.getFoodLevel()
                + " saturation " + p.getSaturation() + " experience " + p.getTotalExperience() + " bar " + p.getExp());
    }

    public List<String> tabComplete(CommandSender sender, String partial) {
        String[] words = partial.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) return List.of();
        String[] args = words.length > 1 ? Arrays.copyOfRange(words, 1, words.length) : new String[] {""};
        return command.tabComplete(sender, words[0], args);
    }

    // ── Server ──────────────────────────────────────────────────────────────────

    @Override
    public Player getPlayer(UUID id) { return online.get(id); }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, matches; Bukkit's getPlayer(String) falls back to the
        // online player whose name best starts with it.
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> players = getOnlinePlayers();
        players.forEach(p -> p.sendMessage(message));
        return players.size();
    }

    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public StandInScheduler getScheduler() { return scheduler; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public ServicesManager getServicesManager() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // getMethods finds public methods only; Bukkit also reads the listener class's declared
        // non-public methods, so a private @EventHandler is skipped here but runs there.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // A handler runs for any event its parameter type accepts, so one taking PlayerEvent
            // gets both join and quit, whereas Bukkit needs the exact event class's handler list
            // and rejects such a listener.
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                print("server", "error in " + h.method() + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class && economy != null ? new RegisteredServiceProvider<>((T) economy) : null;
    }

    // ── The start ───────────────────────────────────────────────────────────────

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("."), !Arrays.asList(args).contains("--no-economy"), System.out);
        server.load();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        running:
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!server.run(line)) break running;
            }
            server.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        server.stop();
    }
}
