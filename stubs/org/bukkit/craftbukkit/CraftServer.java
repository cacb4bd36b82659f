package org.bukkit.craftbukkit;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.BrandPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server. It loads the plug-in named by plugin.yml and reads console
 * lines: join NAME [PERMISSION ...], as NAME TEXT, tab NAME TEXT, say TEXT, quit NAME, stop, or a
 * console command. Each player's client is a Netty channel; what leaves it is printed.
 */
public class CraftServer implements Server {

    private static final String BRAND = "stand-in";

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final MinecraftServer minecraftServer = new MinecraftServer();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[Console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private int nextPort = 50000;
    private JavaPlugin plugin;

    public CraftServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        PluginCommand plugins = new PluginCommand("plugins", List.of("pl"), null);
        plugins.setExecutor((sender, command, label, args) -> {
            List<String> names = pluginManager.getPlugins().stream().filter(Plugin::isEnabled).map(Plugin::getName).toList();
            sender.sendMessage("Plugins (" + names.size() + "): " + String.join(", ", names));
            return true;
        });
        register(plugins);
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Map<String, Object> description;
        // Only the one plug-in described by the plugin.yml on the classpath is loaded; the real
        // server loads every jar in its plugins folder.
        try (InputStream in = CraftServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> {
            Map<String, Object> values = properties == null ? Map.of() : properties;
            register(new PluginCommand(command, (List<String>) values.getOrDefault("aliases", List.of()), (String) values.get("usage")));
        });
        out.println("Enabling " + name);
        pluginManager.enablePlugin(plugin);
    }

    /**
     * Only the plug-in is disabled; players stay online with channels open, unlike a real
     * shutdown, which disconnects everyone.
     */
    public void stop() {
        out.println("Disabling " + plugin.getName());
        pluginManager.disablePlugin(plugin);
    }

    private void register(PluginCommand command) {
        commands.put(command.getName(), command);
        command.getAliases().forEach(alias -> commands.put(alias, command));
    }

    /**
     * Runs one console line, then one tick passes and each client prints what it received.
     */
    public void run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                List<String> parts = List.of(line.trim().split(" +"));
                join(parts.get(1), parts.subList(2, parts.size()));
            }
            case "as" -> type(player(words[1]), words[2]);
            case "tab" -> tab(player(words[1]), words[2]);
            // Sends the bare text to each player; the server's own say command would prefix the
            // sender's name.
            case "say" -> players.values().forEach(player -> player.sendMessage(line.substring(4)));
            case "quit" -> quit(player(words[1]));
            case "" -> { }
            default -> dispatch(console, line.trim());
        }
        scheduler.tick();
        players.values().forEach(this::receive);
    }

    public CraftPlayer player(String name) {
        CraftPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private void join(String name, List<String> permissions) {
        SocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), nextPort++);
        EmbeddedChannel channel = new EmbeddedChannel() {
            @Override
            protected SocketAddress remoteAddress0() {
                return address;
            }
        };
        channel.pipeline().addLast("packet_handler", new ChannelDuplexHandler());
        Connection connection = new Connection(channel);
        minecraftServer.getConnection().getConnections().add(connection);
        CraftPlayer player = new CraftPlayer(name, Set.copyOf(permissions), new ServerPlayer(connection));
        players.put(name, player);

        pluginManager.callEvent(new PlayerJoinEvent(player));
        connection.send(new ClientboundCustomPayloadPacket(new BrandPayload(BRAND)));
        // The list holds bare names and aliases only; the real server also lists namespaced forms
        // such as plugin:command.
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(player, new ArrayList<>(commands.keySet()));
        pluginManager.callEvent(event);
        out.println("[" + name + "] commands: " + String.join(", ", event.getCommands()));
    }

    private void type(CraftPlayer player, String text) {
        // Plain text is only printed; unlike the real server, no chat event is fired and other
        // players receive nothing.
        if (!text.startsWith("/")) {
            out.println("<" + player.getName() + "> " + text);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            dispatch(player, event.getMessage().substring(1));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(CraftPlayer player, String text) {
        String[] parts = text.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // Text without a space yet gives no suggestions here, whereas the real server suggests
        // matching command names.
        List<String> suggestions = command == null || parts.length < 2 ? List.of()
                : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        out.println("[" + player.getName() + "] suggestions: " + String.join(", ", suggestions));
    }

    private void quit(CraftPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        receive(player);
        Connection connection = player.getHandle().connection;
        players.remove(player.getName());
        minecraftServer.getConnection().getConnections().remove(connection);
        connection.channel.close();
    }

    private void receive(CraftPlayer player) {
        EmbeddedChannel channel = (EmbeddedChannel) player.getHandle().connection.channel;
        for (Object packet = channel.readOutbound(); packet != null; packet = channel.readOutbound()) {
            if (packet instanceof ClientboundSystemChatPacket chat) {
                Object content = chat.content();
                out.println("[" + player.getName() + "] " + (content instanceof Component component ? component.getString() : content));
            } else if (packet instanceof ClientboundCustomPayloadPacket custom && custom.payload() instanceof BrandPayload brand) {
                out.println("[" + player.getName() + "] brand: " + brand.brand());
            }
        }
    }

    public MinecraftServer getServer() {
        return minecraftServer;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // The name is looked up exactly as given, unlike the real server's lookup, which
        // lowercases it first.
        return commands.get(name);
    }
}
