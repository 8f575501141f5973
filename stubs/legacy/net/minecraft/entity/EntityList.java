/*
 * Stand-in for the legacy net.minecraft.entity.EntityList (not the real class): entity names.
 * func_75620_a creates an entity for a known name (a few vanilla names, and host-backed
 * "mfcl_host:" names) and gives null otherwise; getEntityString gives the name back.
 */
package net.minecraft.entity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.world.World;

public final class EntityList {
    private static final Set<String> NAMES = Set.of("Pig", "Cow", "Sheep", "Chicken", "Zombie", "Skeleton",
            "Creeper", "Spider", "Enderman");
    private static final Map<Entity, String> CREATED = Collections.synchronizedMap(new WeakHashMap<>());

    private EntityList() {
    }

    public static Entity func_75620_a(String name, World world) {
        if (name == null || !NAMES.contains(name) && !name.startsWith("mfcl_host:")) return null;
        Entity entity = new EntityLivingBase(world);
        CREATED.put(entity, name);
        return entity;
    }

    /** The name an entity was created under, or null. */
    public static String getEntityString(Entity entity) {
        return entity == null ? null : CREATED.get(entity);
    }
}
