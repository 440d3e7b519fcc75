/*
 * Handles /bungeehub by calling Hub.readConfig for senders holding bungeehub.admin and refusing
 * everyone else with a red message.
 */
package cn.lantetra.hub;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class HubReloadcommand extends Command {
    public HubReloadcommand() {
        super("bungeehub");
    }
    @Override
    public void execute(CommandSender sender, String[] args) {
        if(!sender.hasPermission("bungeehub.admin")) {
            sender.sendMessage(new ComponentBuilder("无权操作").color(ChatColor.RED).create());
            return;
        }
        // The success reply comes after the reload, so an exception from readConfig ends the
        // command before it is sent.
        Hub.readConfig();
        sender.sendMessage(new ComponentBuilder("重载成功").color(ChatColor.GREEN).create());
    }
}
