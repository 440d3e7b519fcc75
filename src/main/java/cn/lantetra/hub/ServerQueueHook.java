/*
 * Exposes the queue API's QueueHook.getServer as a static call, passing player and queue through
 * unchanged.
 */
package cn.lantetra.hub;

import cn.lantetra.queue.api.QueueHook;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class ServerQueueHook implements QueueHook {
    public static String getServer(ProxiedPlayer player, String queue) {
        return QueueHook.getServer(player,queue);
    }
}
