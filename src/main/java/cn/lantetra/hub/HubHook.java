/*
 * Static lookups over Hub's config maps: a server resolves to its group, or to the default group
 * when unmapped, and a group name resolves to its type or queue.
 */
package cn.lantetra.hub;

public interface HubHook {
    static String getGroupName(String server) {
        String groupName;
        if(Hub.servermap.get(server) != null) {
            groupName = Hub.servermap.get(server);
        }else groupName = Hub.default_group;
        return groupName;
    }

    static String getGroupType(String groupname) {
        return Hub.typemap.get(groupname);
    }

    static String getGroupQueue(String groupname) {
        return Hub.queuemap.get(groupname);
    }

    static String getDefaultGroup() {
        return Hub.default_group;
    }
}
