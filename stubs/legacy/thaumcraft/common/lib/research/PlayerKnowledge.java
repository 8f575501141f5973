/*
 * Stand-in for the legacy thaumcraft.common.lib.research.PlayerKnowledge (not the real class):
 * per-player (by name) aspect pools and warp. addAspectPool adds a signed amount, keeping the
 * pool within 0..32767.
 */
package thaumcraft.common.lib.research;

import java.util.HashMap;
import java.util.Map;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public class PlayerKnowledge {
    private final Map<String, AspectList> aspectPools = new HashMap<>();
    private final Map<String, Integer> warpPerm = new HashMap<>();
    private final Map<String, Integer> warpSticky = new HashMap<>();
    private final Map<String, Integer> warpTemp = new HashMap<>();

    public synchronized boolean addAspectPool(String player, Aspect aspect, short amount) {
        if (player == null || aspect == null) return false;
        AspectList pool = aspectPools.computeIfAbsent(player, ignored -> new AspectList());
        int next = Math.max(0, Math.min(Short.MAX_VALUE, pool.getAmount(aspect) + amount));
        pool.aspects.put(aspect, next);
        return true;
    }

    public synchronized short getAspectPoolFor(String player, Aspect aspect) {
        AspectList pool = aspectPools.get(player);
        return (short) (pool == null ? 0 : pool.getAmount(aspect));
    }

    public synchronized void addWarpPerm(String player, int amount) {
        warpPerm.merge(player, amount, Integer::sum);
    }

    public synchronized void addWarpSticky(String player, int amount) {
        warpSticky.merge(player, amount, Integer::sum);
    }

    public synchronized void addWarpTemp(String player, int amount) {
        warpTemp.merge(player, amount, Integer::sum);
    }

    public synchronized int getWarpPerm(String player) {
        return warpPerm.getOrDefault(player, 0);
    }

    public synchronized int getWarpSticky(String player) {
        return warpSticky.getOrDefault(player, 0);
    }

    public synchronized int getWarpTemp(String player) {
        return warpTemp.getOrDefault(player, 0);
    }
}
