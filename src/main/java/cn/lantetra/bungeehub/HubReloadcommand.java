/*
 * Registers the bungeehub command: for senders holding bungeehub.admin it reloads the hub
 * configuration through Hub.readConfig and replies in green, and anyone else gets a red refusal.
 */
package cn.lantetra.bungeehub;

import cn.lantetra.hub.Hub;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class HubReloadcommand extends Command {

    public HubReloadcommand() {
        super("bungeehub");
    }

    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bungeehub.admin")) {
            sender.sendMessage(new ComponentBuilder("无权操作").color(ChatColor.RED).create());
            return;
        }
        // The reload runs before the success reply, so if it throws, no success message is sent.
        Hub.readConfig();
        sender.sendMessage(new ComponentBuilder("重载成功").color(ChatColor.GREEN).create());
    }
}
