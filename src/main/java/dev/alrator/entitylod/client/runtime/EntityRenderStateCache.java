/*
 * Keeps one reusable render-state snapshot per entity UUID, together with its tier and a refresh
 * deadline, in an access-ordered map capped at 4096 entries. store saves a fresh snapshot and sets
 * the deadline from the tier's update rate. tryReuse hands that snapshot back, with position,
 * camera distance and invisibility brought up to date, until the deadline passes or the tier
 * changes.
 */
package dev.alrator.entitylod.client.runtime;

import dev.alrator.entitylod.api.LodTier;
import dev.alrator.entitylod.config.EntityLodConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Caches vanilla-extracted snapshots and refreshes reduced-detail entities at a capped cadence. */
public final class EntityRenderStateCache {
    /**
     * Access order makes iteration start at the least recently read or written entry, which
     * evictOverflow removes first.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>(256, 0.75F, true);

    private final EntityLodConfig config;
    private static final int MAXIMUM_ENTRIES = 4096;

    public EntityRenderStateCache(EntityLodConfig config) {
        this.config = config;
    }

    /** Returns an updated render-state snapshot when policy allows it. */
    public EntityRenderState tryReuse(Entity entity, float partialTicks, LodTier tier, EntityRenderDispatcher dispatcher, long nowNanos) {
        Entry entry = entries.get(entity.getUUID());
        // Returns null on no entry, an expired deadline or a changed tier, so the caller must
        // extract a new state.
        if (entry == null || nowNanos >= entry.refreshAtNanos || entry.tier != tier) {
            return null;
        }

        EntityRenderState state = entry.state;
        // Only these fields are refreshed; every other field keeps its stored value until the next
        // store.
        state.x = Mth.lerp(partialTicks, entity.xOld, entity.getX());
        state.y = Mth.lerp(partialTicks, entity.yOld, entity.getY());
        state.z = Mth.lerp(partialTicks, entity.zOld, entity.getZ());
        state.distanceToCameraSq = dispatcher.distanceToSqr(entity);
        state.isInvisible = entity.isInvisible();
        return state;
    }

    /** Stores a fresh vanilla render-state snapshot for future reduced or impostor frames. */
    public void store(Entity entity, EntityRenderState state, LodTier tier, long nowNanos) {
        // Clears the shadow pieces on the passed state object itself, which is the same object
        // that later reuses return.
        if (config.entity2dSuppressShadows && (tier == LodTier.IMPOSTOR || tier == LodTier.FAR_IMPOSTOR)) {
            state.shadowPieces.clear();
        }
        // At 20 Hz the deadline is now plus 50_000_000 ns. At 0 Hz it is now, so the next tryReuse
        // misses.
        entries.put(entity.getUUID(), new Entry(state, tier, nowNanos + refreshIntervalNanos(tier)));
        evictOverflow();
    }

    /** Removes an entity from the cache. */
    public void remove(Entity entity) {
        entries.remove(entity.getUUID());
    }

    /** Clears all cached render-state entries. */
    public void clear() {
        entries.clear();
    }

    /** Returns the current entry count. */
    public int size() {
        return entries.size();
    }

    private void evictOverflow() {
        while (entries.size() > MAXIMUM_ENTRIES) {
            // The first key in access order is the least recently used one.
            UUID oldest = entries.keySet().iterator().next();
            entries.remove(oldest);
        }
    }

    private long refreshIntervalNanos(LodTier tier) {
        int updatesPerSecond = switch (tier) {
            case FULL -> 0;
            case REDUCED -> config.reducedUpdateHz;
            case IMPOSTOR -> config.impostorUpdateHz;
            case FAR_IMPOSTOR -> config.farImpostorUpdateHz;
        };
        return updatesPerSecond == 0 ? 0L : 1_000_000_000L / updatesPerSecond;
    }

    private record Entry(EntityRenderState state, LodTier tier, long refreshAtNanos) {
    }
}
