// Stand-in server (a real Paper server hosts the plug-in): loads it from plugin.yml and plays the host's part, no more.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: loads the plug-in, lets players join, quit, move, run commands and ask for tab
 * completions, calls the listeners and runs delayed tasks as its clock goes on, 20 ticks a second.
 */
public class StandInServer implements Server, BukkitScheduler, PluginManager {

    private record Task(long due, long order, Runnable work) implements BukkitTask {}

    /** Every world runs from y -64 to 320, as the overworld does. */
    private static final class StandInWorld implements World {
        @Override
        public int getMinHeight() { return -64; }

        @Override
        public int getMaxHeight() { return 320; }
    }

    /** By lowercased name or alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Everyone who ever joined, by lowercased name. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final PriorityQueue<Task> tasks =
            new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
    private long tick;
    private long taskCount;

    /** Each line anyone is sent, as "[recipient] text"; dropped until set. */
    public Consumer<String> output = line -> {};
    public final List<String> consoleMessages = new ArrayList<>();
    /** The server's own command sender, which is no player. */
    public final CommandSender console =
            message -> show("console", consoleMessages, LegacyComponentSerializer.legacySection().deserialize(message));

    /** Loads the plug-in as a server does: plugin.yml from the classpath, its commands, its main class, onEnable. */
    @SuppressWarnings("unchecked")
    public void load() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name.toLowerCase(), command);
            Object aliases = spec.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List<?> list ? list : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
        ((Plugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance()).onEnable();
    }

    /** The first join places the player at 0 64 0 in "world"; the UUID is the offline-mode one of the name. */
    public StandInPlayer join(String name) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(),
                key -> new StandInPlayer(this, name, offlineId(name), new Location(getWorld("world"), 0, 64, 0)));
        player.online = true;
        callEvent(new PlayerJoinEvent(player));
        player.playedBefore = true;
        return player;
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.online = false;
    }

    public void move(StandInPlayer player, Location to) {
        callEvent(new PlayerMoveEvent(player, player.location, to));
        player.location = to;
    }

    /** Runs a command line such as "/c create base", found by its label or alias. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions of a partial line; a trailing space leaves an empty last argument, as in chat. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || words.length == 1) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The clock goes on by that many ticks, running each task in the tick it falls due. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            while (!tasks.isEmpty() && tasks.peek().due() <= tick) tasks.poll().work().run();
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable work, long delay) {
        Task task = new Task(tick + delay, taskCount++, work);
        tasks.add(task);
        return task;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(listener, method));
        }
    }

    private void callEvent(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Keeps a message in its recipient's log and prints it, a line of output per line of text. */
    void show(String recipient, List<String> log, Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        log.add(text);
        for (String line : text.split("\n", -1)) output.accept("[" + recipient + "] " + line);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld(String name) { return worlds.computeIfAbsent(name, key -> new StandInWorld()); }

    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer known = players.get(name.toLowerCase());
        return known != null ? known : new StandInPlayer(this, null, offlineId(name), null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, null, id, null));
    }

    @Override public Player getPlayer(UUID id) { return getOfflinePlayer(id).getPlayer(); }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    /** Loads the plug-in, then plays the lines read from standard input; the README lists them. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.output = System.out::println;
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                server.play(line);
            } catch (IllegalStateException e) {
                System.out.println("error: " + e.getMessage());
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("error: not understood: " + line);
            }
        }
    }

    private void play(String line) {
        if (line.startsWith("/")) {
            dispatch(console, line);
            return;
        }
        String[] words = line.split(" ");
        String rest = line.substring(words[0].length() + 1);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(online(words[1]));
            case "move" -> {
                StandInPlayer player = online(words[1]);
                World world = words.length > 5 ? getWorld(words[5]) : player.getWorld();
                move(player, new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
            }
            case "tab" -> {
                StandInPlayer player = online(words[1]);
                List<String> completions = tabComplete(player, commandLine(rest.substring(words[1].length() + 1)));
                output.accept("[" + player.getName() + " tab] " + String.join(", ", completions));
            }
            case "wait" -> advance(Long.parseLong(words[1]));
            default -> dispatch(online(words[0]), commandLine(rest));
        }
    }

    private static String commandLine(String text) {
        if (!text.startsWith("/")) throw new IllegalArgumentException(text);
        return text;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null || !player.online) throw new IllegalStateException(name + " is not online");
        return player;
    }
}
