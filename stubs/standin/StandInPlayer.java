// Stand-in server (a real Paper server hosts the plug-in): loads it from plugin.yml and plays the host's part, no more.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** A player of this server, online from join to quit, keeping what it was sent as plain text. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    boolean online;
    boolean playedBefore;
    Location location;
    /** Chat messages and action bars received, oldest first. */
    public final List<String> messages = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();

    StandInPlayer(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public Server getServer() { return server; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location; }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) { server.show(name, messages, message); }

    @Override
    public void sendActionBar(Component message) { server.show(name + " action bar", actionBars, message); }
}
