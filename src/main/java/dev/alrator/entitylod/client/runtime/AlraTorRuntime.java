/*
 * Decides a level of detail for each entity as it is extracted for rendering, then routes that
 * decision through the render-state cache, layer suppression and 2D quad impostors. Each frame
 * runs beginExtractionFrame, then tryReuse or store per entity, then endExtractionFrame.
 * beginRenderFrame and endRenderFrame time the render pass and feed the benchmark and the adaptive
 * governor. The detail chosen for an entity is remembered against its render state, so
 * allowRenderLayers, shouldRenderAs2d and submitQuadImpostor, which receive only the state, can
 * look it up. Client ticks clear the cache whenever the level changes.
 */
package dev.alrator.entitylod.client.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.alrator.entitylod.api.EntityLodAdapter;
import dev.alrator.entitylod.api.EntityLodApi;
import dev.alrator.entitylod.api.LodSupport;
import dev.alrator.entitylod.api.LodTier;
import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.runtime.AdaptiveLodGovernor;
import dev.alrator.entitylod.runtime.BenchmarkSnapshot;
import dev.alrator.entitylod.runtime.BenchmarkTracker;
import dev.alrator.entitylod.runtime.Entity2dPolicy;
import dev.alrator.entitylod.runtime.EntityDistanceOverrides;
import dev.alrator.entitylod.runtime.LayerPolicy;
import dev.alrator.entitylod.runtime.LodDecisionEngine;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Central client runtime that decides per-entity level of detail, reuses cached render states, controls layer
 * suppression and 2D impostor submission, and records frame metrics.
 */
public final class AlraTorRuntime {
    private final EntityLodConfig config;
    private final AdaptiveLodGovernor governor;
    private final LodDecisionEngine decisionEngine;
    private final EntityRenderStateCache renderStateCache;
    /**
     * Keyed by object identity, so a lookup matches only the exact state instance that tryReuse or
     * store recorded. beginExtractionFrame empties it, and a state that was never recorded falls
     * back to full detail and no 2D.
     */
    private final Map<EntityRenderState, RenderDetail> renderDetails = new IdentityHashMap<>();
    private final AlraTorMetrics metrics = new AlraTorMetrics();
    private final BenchmarkTracker benchmark;
    private final CompatibilityProfile compatibility;
    private final List<EntityLodAdapter> adapters;
    private final EntityDistanceOverrides entityDistanceOverrides;
    private final QuadImpostorRenderer quadImpostorRenderer;
    /**
     * The last level seen by onClientTick, used only to detect a world change.
     */
    private Level currentLevel;
    /**
     * Start of the current render pass; zero means no pass is being timed, and endRenderFrame
     * relies on that.
     */
    private long renderStartedNanos;

    /** Creates the client runtime with configuration and shared benchmark state. */
    public AlraTorRuntime(EntityLodConfig config, CompatibilityProfile compatibility, BenchmarkTracker benchmark) {
        this.config = config;
        this.governor = new AdaptiveLodGovernor(config);
        this.decisionEngine = new LodDecisionEngine(config, governor);
        this.renderStateCache = new EntityRenderStateCache(config);
        this.benchmark = benchmark;
        this.compatibility = compatibility;
        // An immutable copy, so adapters registered with the API after construction are not
        // consulted.
        this.adapters = List.copyOf(EntityLodApi.adapters());
        // The override text is parsed once here, so later edits to it in the config do not reach
        // this instance.
        this.entityDistanceOverrides = EntityDistanceOverrides.parse(config.entity2dEntityOverrides);
        this.quadImpostorRenderer = new QuadImpostorRenderer(config, compatibility);
    }

    /** Reuses a cached render-state snapshot if one is valid for the entity and computed level of detail tier. */
    public EntityRenderState tryReuse(Entity entity, float partialTicks, EntityRenderDispatcher dispatcher) {
        long nowNanos = System.nanoTime();
        // Detail is decided fresh on every call because distance, hurt state and the other
        // force-full triggers change from frame to frame.
        RenderDetail detail = decideDetail(entity, dispatcher);
        LodTier tier = detail.tier();
        metrics.recordTier(tier);
        // Any entity whose renderer lies outside the net.minecraft packages counts as a
        // compatibility fallback, whatever its tier.
        if (!detail.vanillaRenderer()) {
            metrics.recordCompatibilityFallback();
        }
        // Full detail drops any cached snapshot and returns null, so the caller has no state to
        // reuse and no old snapshot is kept for later frames.
        if (tier == LodTier.FULL) {
            renderStateCache.remove(entity);
            return null;
        }

        EntityRenderState state = renderStateCache.tryReuse(entity, partialTicks, tier, dispatcher, nowNanos);
        if (state == null) {
            metrics.recordCacheMiss();
        } else {
            metrics.recordCacheHit();
            // Only hits register their detail here; for a freshly extracted state, store records
            // the detail instead.
            renderDetails.put(state, detail);
        }
        return state;
    }

    /** Stores vanilla-extracted render state and records it for layer suppression. */
    public void store(Entity entity, EntityRenderState state, EntityRenderDispatcher dispatcher) {
        // Decides again rather than sharing tryReuse's result, so the stored tier matches the
        // entity at store time.
        RenderDetail detail = decideDetail(entity, dispatcher);
        LodTier tier = detail.tier();
        // Full-detail states are not cached, but they are still recorded below so that the layer
        // and 2D queries can see their detail.
        if (tier != LodTier.FULL) {
            renderStateCache.store(entity, state, tier, System.nanoTime());
        }
        renderDetails.put(state, detail);
    }

    /** Starts one entity extraction frame. */
    public void beginExtractionFrame() {
        metrics.beginExtractionFrame();
        // Clearing here ties recorded details to a single frame, so a cached state object is
        // registered again by tryReuse on each frame it is reused.
        renderDetails.clear();
        quadImpostorRenderer.beginFrame();
    }

    public void beginRenderFrame() {
        renderStartedNanos = System.nanoTime();
    }

    public void onClientTick(Minecraft minecraft) {
        // Any level change, including to or from null, drops all snapshots, because they are keyed
        // by entity UUID and belong to the old world.
        if (minecraft.level != currentLevel) {
            currentLevel = minecraft.level;
            renderStateCache.clear();
        }
    }

    public void clearCaches() {
        renderStateCache.clear();
        quadImpostorRenderer.clear();
    }

    public AlraTorMetrics metrics() {
        return metrics;
    }

    public AdaptiveLodGovernor governor() {
        return governor;
    }

    /** Returns the current number of retained reusable render-state entries. */
    public int cachedRenderStates() {
        return renderStateCache.size();
    }

    /**
     * Returns whether vanilla should submit render layers for this state; suppressed layers are counted in the
     * metrics.
     */
    public boolean allowRenderLayers(EntityRenderState state) {
        // A state that was never recorded is treated as full detail with forced full support.
        RenderDetail detail = renderDetails.getOrDefault(state, new RenderDetail(LodTier.FULL, LodSupport.FORCE_FULL, false, false, 0L));
        // A 2D state keeps all of its layers unless the config asks for layers to be suppressed on
        // impostors.
        if (shouldRenderAs2d(state) && !config.entity2dSuppressLayers) {
            return true;
        }
        boolean render = LayerPolicy.shouldRender(
                config.simplifiedModelLod,
                shouldRenderAs2d(state),
                detail.tier(),
                detail.support(),
                state.entityType == EntityTypes.PLAYER,
                state.entityType == EntityTypes.SHEEP,
                ImportantVisualLayers.present(state),
                config.preservePlayerLayersAtReduced,
                config.preserveSheepWool,
                config.preserveImportantVisualLayers);
        if (render) {
            return true;
        }
        // Each call that denies layers is counted once.
        metrics.recordSuppressedLayers();
        return false;
    }

    public boolean shouldRenderAs2d(EntityRenderState state) {
        RenderDetail detail = renderDetails.get(state);
        // A missing recorded detail or a disabled entity group rules out 2D before distance is
        // checked.
        if (detail == null || !entityGroupAllows2d(state.entityType)) {
            return false;
        }
        double startDistance = entity2dDistance(state.entityType);
        return Entity2dPolicy.shouldRender(
                config.enabled && config.entity2dEnabled,
                detail.livingEntity(),
                !config.entity2dVanillaOnly || detail.vanillaRenderer() || detail.support() == LodSupport.IMPOSTOR,
                detail.tier(),
                state.distanceToCameraSq,
                startDistance);
    }

    public double entity2dThickness(EntityRenderState state) {
        // Interpolates from 1.0 at the start of the transition to the configured thickness at
        // progress 1. For example, a thickness of 0.2 at progress 0.5 gives 1.0 + (0.2 - 1.0) *
        // 0.5 = 0.6.
        double progress = quadImpostorRenderer.transitionProgress(state, entity2dDistance(state.entityType));
        return 1.0 + (config.entity2dThickness - 1.0) * progress;
    }

    public boolean entity2dFaceCamera() {
        return config.entity2dFaceCamera;
    }

    public boolean entity2dSuppressNameTags() {
        return config.entity2dSuppressNameTags;
    }

    public void recordEntity2d() {
        metrics.recordEntity2d();
    }

    public boolean submitQuadImpostor(
            EntityRenderState state,
            CameraRenderState camera,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            EntityRenderer<?, ?> renderer) {
        // Nothing is submitted unless the state qualifies for 2D. When it does not qualify, or the
        // renderer declines, false is returned and no 2D metrics are recorded.
        boolean eligible = shouldRenderAs2d(state);
        boolean submitted = eligible && quadImpostorRenderer.submit(
                state,
                camera,
                poseStack,
                collector,
                renderer,
                entity2dDistance(state.entityType),
                renderDetails.getOrDefault(state, new RenderDetail(LodTier.FULL, LodSupport.FORCE_FULL, false, false, 0L))
                        .appearanceKey());
        if (submitted) {
            metrics.recordEntity2d();
            metrics.recordQuadImpostor();
        }
        return submitted;
    }

    public int impostorAtlasEntries() {
        return quadImpostorRenderer.atlasEntries();
    }

    public int impostorAtlasCapacity() {
        return quadImpostorRenderer.atlasCapacity();
    }

    public int impostorAtlasEvictions() {
        return quadImpostorRenderer.atlasEvictions();
    }

    public long impostorAtlasBytes() {
        return quadImpostorRenderer.atlasBytes();
    }

    public int impostorCapturesThisFrame() {
        return quadImpostorRenderer.capturesThisFrame();
    }

    public int impostorFallbacksThisFrame() {
        return quadImpostorRenderer.fallbacksThisFrame();
    }

    public int entityDistanceOverrideCount() {
        return entityDistanceOverrides.size();
    }

    public void close() {
        quadImpostorRenderer.close();
    }

    public void endExtractionFrame() {
        quadImpostorRenderer.endExtractionFrame();
    }

    public void endRenderFrame() {
        // Ignores an end that has no matching begin; resetting the start to zero below makes a
        // second end in a row a no-op.
        if (renderStartedNanos == 0L) {
            return;
        }
        long nowNanos = System.nanoTime();
        long elapsedNanos = nowNanos - renderStartedNanos;
        renderStartedNanos = 0L;
        // Nanoseconds become milliseconds, so 16_600_000 ns gives 16.6 ms; the governor receives
        // the raw nanoseconds and the end time.
        metrics.setRenderFrameMillis(elapsedNanos / 1_000_000.0);
        benchmark.record(elapsedNanos / 1_000_000.0, config.enabled);
        governor.recordFrame(elapsedNanos, nowNanos);
    }

    public BenchmarkSnapshot benchmarkSnapshot() {
        return benchmark.snapshot();
    }

    public void resetBenchmark() {
        benchmark.clear();
    }

    public CompatibilityProfile compatibility() {
        return compatibility;
    }

    private RenderDetail decideDetail(Entity entity, EntityRenderDispatcher dispatcher) {
        boolean forceFull = forceFullDetail(entity, dispatcher);
        boolean vanillaRenderer = isVanillaRenderer(entity, dispatcher);
        LodSupport support = support(entity, vanillaRenderer);
        // distanceToSqr is squared, so the square root gives the linear distance the decision
        // engine works with; for example, 1600 becomes 40.
        double distance = Math.sqrt(dispatcher.distanceToSqr(entity));
        return new RenderDetail(
                decisionEngine.decide(distance, support, forceFull),
                support,
                vanillaRenderer,
                entity instanceof LivingEntity,
                appearanceKey(entity));
    }

    private boolean entityGroupAllows2d(EntityType<?> type) {
        // Players never render as 2D. Armor stands, and villagers or wandering traders, have their
        // own switches that are checked before the mob category.
        if (type == EntityTypes.PLAYER) return false;
        if (type == EntityTypes.ARMOR_STAND) return config.entity2dArmorStands;
        if (type == EntityTypes.VILLAGER || type == EntityTypes.WANDERING_TRADER) return config.entity2dVillagers;
        MobCategory category = type.getCategory();
        // The switch covers every MobCategory constant and has no default, so adding a category
        // would fail to compile here.
        return switch (category) {
            case MONSTER -> config.entity2dHostileMobs;
            case CREATURE -> config.entity2dPassiveMobs;
            case AMBIENT -> config.entity2dAmbientMobs;
            case AXOLOTLS, WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE -> config.entity2dWaterMobs;
            case MISC -> config.entity2dMiscEntities;
        };
    }

    private double entity2dDistance(EntityType<?> type) {
        double distance;
        // With per-group distances off, every type starts from the single global distance. In
        // either case, the registry id (such as minecraft:zombie) is then passed with that
        // distance to the parsed overrides, and their result is returned.
        if (!config.entity2dPerGroupDistances) {
            distance = config.entity2dDistance;
        } else if (type == EntityTypes.ARMOR_STAND) {
            distance = config.entity2dArmorStandDistance;
        } else if (type == EntityTypes.VILLAGER || type == EntityTypes.WANDERING_TRADER) {
            distance = config.entity2dVillagerDistance;
        } else {
            distance = switch (type.getCategory()) {
                case MONSTER -> config.entity2dHostileDistance;
                case CREATURE -> config.entity2dPassiveDistance;
                case AMBIENT -> config.entity2dAmbientDistance;
                case AXOLOTLS, WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE -> config.entity2dWaterDistance;
                case MISC -> config.entity2dMiscDistance;
            };
        }
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return entityDistanceOverrides.resolve(key.toString(), distance);
    }

    private LodSupport support(Entity entity, boolean vanillaRenderer) {
        // Starts at impostor support only when a vanilla renderer draws a minecraft-namespace
        // type; anything else is limited to reduced detail.
        LodSupport support = vanillaRenderer && BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace().equals("minecraft")
                ? LodSupport.IMPOSTOR
                : LodSupport.REDUCED_ONLY;
        // Adapters can only raise support: the first force-full answer returns at once, an
        // impostor answer upgrades, and any other answer leaves the current value unchanged.
        for (EntityLodAdapter adapter : adapters) {
            LodSupport adapterSupport = adapter.support(entity);
            if (adapterSupport == LodSupport.FORCE_FULL) {
                return LodSupport.FORCE_FULL;
            }
            if (adapterSupport == LodSupport.IMPOSTOR) {
                support = LodSupport.IMPOSTOR;
            }
        }
        return support;
    }

    private long appearanceKey(Entity entity) {
        // Combines the type's hash with each adapter's key using a 31 multiplier, so adapter order
        // matters; with no adapters the key is just the type hash.
        long key = entity.getType().hashCode();
        for (EntityLodAdapter adapter : adapters) {
            key = 31L * key + adapter.appearanceKey(entity);
        }
        return key;
    }

    private boolean isVanillaRenderer(Entity entity, EntityRenderDispatcher dispatcher) {
        EntityRenderer<? super Entity, ?> renderer;
        // A renderer lookup that throws is treated as non-vanilla instead of failing the frame.
        try {
            renderer = dispatcher.getRenderer(entity);
        } catch (RuntimeException ignored) {
            return false;
        }
        Package rendererPackage = renderer.getClass().getPackage();
        // getPackage may return null, and that also counts as non-vanilla.
        return rendererPackage != null && rendererPackage.getName().startsWith("net.minecraft.");
    }

    private boolean forceFullDetail(Entity entity, EntityRenderDispatcher dispatcher) {
        Minecraft minecraft = Minecraft.getInstance();
        // Players, the local player, the camera entity and the crosshair target stay at full
        // detail, as does every entity while the dispatcher has no camera.
        if (entity instanceof Player || entity == minecraft.player || dispatcher.camera == null || entity == dispatcher.camera.entity() || entity == dispatcher.crosshairPickEntity) {
            return true;
        }
        // Projectiles, riders, mounts, and burning or glowing entities stay at full detail.
        if (entity instanceof Projectile || entity.isPassenger() || entity.isVehicle() || entity.isOnFire() || entity.isCurrentlyGlowing()) {
            return true;
        }
        // Recently hurt entities stay at full detail while hurtMarked is set or while hurtTime is
        // above zero.
        if (entity.hurtMarked || entity instanceof LivingEntity livingEntity && livingEntity.hurtTime > 0) {
            return true;
        }
        // Any adapter can force full detail, and the first one that returns true decides it.
        for (EntityLodAdapter adapter : adapters) {
            if (adapter.forceFullDetail(entity)) {
                return true;
            }
        }
        return false;
    }

    private record RenderDetail(LodTier tier, LodSupport support, boolean vanillaRenderer, boolean livingEntity, long appearanceKey) {
    }
}
