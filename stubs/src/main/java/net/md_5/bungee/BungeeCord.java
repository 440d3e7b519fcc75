// Stand-in for the BungeeCord proxy: servers and players live in memory, console lines come from standard input.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> location = new HashMap<>();
    private final CommandSender console = (CommandSender) peer(CommandSender.class, "CONSOLE");
    private final PluginManager pluginManager;

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public BungeeCord(File pluginsFolder, String... servers) {
        ProxyServer.setInstance(this);
        this.pluginsFolder = pluginsFolder;
        for(String name : servers) {
            this.servers.put(name, (ServerInfo) peer(ServerInfo.class, name));
        }
        pluginManager = new PluginManager(this);
        // Only a single player name is accepted here, unlike BungeeCord's send, which also takes
        // all or current.
        pluginManager.registerCommand(null, new Command("send", "bungeecord.command.send") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                getPlayer(args[0]).connect(getServerInfo(args[1]));
            }
        });
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public ProxiedPlayer join(String name, String server) {
        ProxiedPlayer player = players.computeIfAbsent(name, n -> (ProxiedPlayer) peer(ProxiedPlayer.class, n));
        location.put(name, getServerInfo(server));
        return player;
    }

    // A player, the console, a server or a player's connection, answering the members that are called.
    private Object peer(Class<?> type, String name) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch(method.getName()) {
                case "getName":
                    return name;
                // Players are refused every permission here, while BungeeCord grants them those of
                // their configured groups.
                case "hasPermission":
                    return self == console;
                case "isLogCommands":
                    return true;
                case "sendMessage":
                    System.out.println("[" + name + "] " + (args[0] instanceof String ? args[0] : BaseComponent.toLegacyText((BaseComponent[]) args[0])));
                    return null;
                case "getServer":
                    return peer(Server.class, name);
                case "getInfo":
                    return location.get(name);
                // The move is immediate and only prints a line, unlike BungeeCord, which connects
                // to the server over the network.
                case "connect":
                    location.put(name, (ServerInfo) args[0]);
                    System.out.println(name + " -> " + ((ServerInfo) args[0]).getName());
                    return null;
                case "getPlayers":
                    return players.values().stream().filter(p -> location.get(p.getName()) == self).collect(Collectors.toList());
                default:
                    return null;
            }
        });
    }

    public static void main(String[] servers) throws IOException {
        BungeeCord proxy = new BungeeCord(new File("plugins"), servers);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Pattern playerLine = Pattern.compile("(\\S+)@(\\S+) (.*)");
        for(String line; (line = in.readLine()) != null; ) {
            Matcher player = playerLine.matcher(line);
            boolean asPlayer = player.matches();
            CommandSender sender = asPlayer ? proxy.join(player.group(1), player.group(2)) : proxy.console;
            if(!proxy.pluginManager.dispatchCommand(sender, asPlayer ? player.group(3) : line)) {
                System.out.println("Command not found");
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty here, whereas BungeeCord takes disabled commands from its config.
        return Collections.emptySet();
    }

    @Override
    public ProxyConfig getConfig() {
        return (ProxyConfig) peer(ProxyConfig.class, "config");
    }

    // Not needed by the plug-in's jobs.
    public String getName() { return null; }
    public String getVersion() { return null; }
    public String getTranslation(String name, Object... args) { return null; }
    /**
     * Always null here, unlike BungeeCord, which looks the player up by UUID.
     */
    public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    public ConfigurationAdapter getConfigurationAdapter() { return null; }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    public ReconnectHandler getReconnectHandler() { return null; }
    public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Does nothing here, whereas BungeeCord shuts the proxy down.
     */
    public void stop() { }
    public void stop(String reason) { }
    public void registerChannel(String channel) { }
    public void unregisterChannel(String channel) { }
    public Collection<String> getChannels() { return null; }
    public String getGameVersion() { return null; }
    public int getProtocolVersion() { return 0; }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    public TaskScheduler getScheduler() { return null; }
    /**
     * Always 0 here, unlike BungeeCord, which counts connected players.
     */
    public int getOnlineCount() { return 0; }
    public void broadcast(String message) { }
    public void broadcast(BaseComponent... message) { }
    public void broadcast(BaseComponent message) { }
    public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    public Title createTitle() { return null; }
    public Unsafe unsafe() { return null; }
}
