/*
 * Handles /hub for in-game players by sending them to the target set for the group of their
 * current server. The group comes from Hub.servermap, or the default group if unmapped, and its
 * type in Hub.typemap picks the action. SERVER connects to the server named after the group,
 * COMMAND runs the group's command lines from the console, and QUEUE asks the queue API for a
 * server. When a queue yields no server, the default group's type is tried once the same way.
 */
package cn.lantetra.hub;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Hubcommand extends Command {
    public Hubcommand() {
        super("hub");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Only players have a current server to look up, so console and other senders are refused.
        if(!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(new ComponentBuilder("此命令必须在游戏中执行.").color(ChatColor.RED).create());
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) sender;
        String nowServer = player.getServer().getInfo().getName();
        String groupName;
        if(Hub.servermap.get(nowServer) != null) {
            groupName = Hub.servermap.get(nowServer);
        }else {
            groupName = Hub.default_group;
        }
        // A type other than SERVER, COMMAND or QUEUE matches no branch, and the command does
        // nothing.
        String groupType = Hub.typemap.get(groupName);
        if(groupType.equals("SERVER")) {
            // For a SERVER group the group name itself is the target server name.
            ServerInfo target=ProxyServer.getInstance().getServerInfo(groupName);
            player.connect(target);
            return;
        }
        if(groupType.equals("COMMAND")) {
            for(String command : Hub.groupmap.get(groupName)) {
                // Each line gets the sender's name in place of %player%, so 'send %player% lobby'
                // becomes 'send p1 lobby' for player p1.
                command = command.replace("%player%", sender.getName());
                BungeeCord.getInstance().getPluginManager().dispatchCommand(BungeeCord.getInstance().getConsole(), command);
            }
            return;
        }
        if(groupType.equals("QUEUE")) {
            String servername = ServerQueueHook.getServer(player,Hub.queuemap.get(groupName));
            // no server from the queue: fall back to the default group
            if(servername == null ) {
                // If the failing queue already belongs to the default group there is nothing to
                // fall back to, so the player stays put.
                if(groupName.equals(Hub.default_group)) {
                    return;
                }
                groupType = Hub.typemap.get(Hub.default_group);
                if(groupType.equals("SERVER")) {
                    ServerInfo target=ProxyServer.getInstance().getServerInfo(Hub.default_group);
                    player.connect(target);
                    return;
                }
                if(groupType.equals("COMMAND")) {
                    for(String command : Hub.groupmap.get(Hub.default_group)) {
                        command = command.replace("%player%", sender.getName());
                        BungeeCord.getInstance().getPluginManager().dispatchCommand(BungeeCord.getInstance().getConsole(), command);
                    }
                    return;
                }
                // The default group's queue is asked only once; if it also returns null, the check
                // below ends the command.
                if(groupType.equals("QUEUE")) {
                    servername = ServerQueueHook.getServer(player,Hub.queuemap.get(Hub.default_group));
                }
                if(servername == null) {
                    return;
                }
            }
            // Reached with a server name from either the group's own queue or the default queue
            // fallback.
            ServerInfo target=ProxyServer.getInstance().getServerInfo(servername);
            player.connect(target);
            return;
        }
    }
}
