/*
 * Sends an in-game player to the hub group mapped from their current server, or to the default
 * group when that server is unmapped. The group's type in Hub.typemap picks the action. SERVER
 * connects to the server named like the group, COMMAND runs the group's commands from the console,
 * and QUEUE connects to the server ServerQueueHook picks, retrying once with the default group if
 * it picks none.
 */
package cn.lantetra.bungeehub;

import cn.lantetra.hub.Hub;
import cn.lantetra.hub.ServerQueueHook;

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

    @SuppressWarnings("deprecation")
    public void execute(CommandSender sender, String[] args) {
        // Console senders have no current server to look up, so only players go on.
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(new ComponentBuilder("此命令必须在游戏中执行.").color(ChatColor.RED).create());
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) sender;
        String nowServer = player.getServer().getInfo().getName();
        String groupName;
        // For example, a player on a server with no entry in Hub.servermap resolves to
        // Hub.default_group.
        if (Hub.servermap.get(nowServer) != null) {
            groupName = Hub.servermap.get(nowServer);
        } else {
            groupName = Hub.default_group;
        }

        String groupType = Hub.typemap.get(groupName);
        if (groupType.equals("SERVER")) {
            // For SERVER groups, the group name is also used as the server name.
            ServerInfo target = ProxyServer.getInstance().getServerInfo(groupName);
            player.connect(target);
        } else if (groupType.equals("COMMAND")) {
            for (String command : Hub.groupmap.get(groupName)) {
                // Each command runs as the console, with %player% replaced by the sender's name,
                // so it has console rights rather than the player's.
                command = command.replace("%player%",sender.getName());
                BungeeCord.getInstance().getPluginManager().dispatchCommand(BungeeCord.getInstance().getConsole(), command);
            }
        } else if (groupType.equals("QUEUE")) {
            String servername = ServerQueueHook.getServer(player, Hub.queuemap.get(groupName));
            if (servername == null) {
                // No server available in this queue: fall back to the default group
                if (groupName.equals(Hub.default_group)) {
                    return;
                }
                groupType = Hub.typemap.get(Hub.default_group);
                if (groupType.equals("SERVER")) {
                    ServerInfo target = ProxyServer.getInstance().getServerInfo(Hub.default_group);
                    player.connect(target);
                    return;
                } else if (groupType.equals("COMMAND")) {
                    for (String command : Hub.groupmap.get(Hub.default_group)) {
                        command = command.replace("%player%",sender.getName());
                        BungeeCord.getInstance().getPluginManager().dispatchCommand(BungeeCord.getInstance().getConsole(), command);
                    }
                    return;
                } else if (groupType.equals("QUEUE")) {
                    servername = ServerQueueHook.getServer(player, Hub.queuemap.get(Hub.default_group));
                }
                // This is reached after a failed default QUEUE lookup, or when the default group's
                // type is none of the three handled types.
                if (servername == null) {
                    return;
                }
            }
            ServerInfo target = ProxyServer.getInstance().getServerInfo(servername);
            player.connect(target);
        }
    }
}
