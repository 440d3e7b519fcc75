// Stand-in for the queue plug-in's API: a queue's server is the emptiest proxy server named after it.
package cn.lantetra.queue.api;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public interface QueueHook {
    static String getServer(ProxiedPlayer player, String queue) {
        ServerInfo best = null;
        for(ServerInfo server : ProxyServer.getInstance().getServers().values()) {
            if(server.getName().startsWith(queue) && (best == null || server.getPlayers().size() < best.getPlayers().size())) {
                best = server;
            }
        }
        return best == null ? null : best.getName();
    }
}
