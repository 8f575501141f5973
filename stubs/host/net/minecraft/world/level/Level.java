/*
 * Stand-in for Minecraft's Level (not the real one): a world with a side (client or server) and
 * block entities by position. Every chunk in the build height (y -64 to 319) counts as loaded.
 * Its registries are the built-in ones, no optional feature is enabled, and sounds are not played.
 */
package net.minecraft.world.level;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    /** True for the client's copy of a world. */
    public final boolean f_46443_;
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    /** Stand-in only: an empty world on the client (true) or the server (false) side. */
    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** Whether the chunk at pos is loaded. */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return m_46749_(pos) ? blockEntities.get(pos) : null;
    }

    /** The ids of the optional features enabled in this world (none). */
    public Set<ResourceLocation> m_246046_() {
        return Set.of();
    }

    /** The world's registries. */
    public RegistryAccess m_9598_() {
        return BuiltInRegistries.access();
    }

    /** Plays a sound at pos for the players near it except player (a no-op: sound is not modelled). */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** Shuts the world down when it is closed; a no-op, the stand-in's world holds nothing to release. */
    public void m_7462_() {
    }

    /** Stand-in only (the game places block entities itself): puts or, with null, removes one. */
    public void putBlockEntity(BlockPos pos, @Nullable BlockEntity entity) {
        if (entity == null) {
            blockEntities.remove(pos);
        } else {
            blockEntities.put(pos, entity);
        }
    }
}
