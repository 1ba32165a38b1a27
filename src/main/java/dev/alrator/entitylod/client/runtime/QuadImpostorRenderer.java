/*
 * Draws distant living entities as flat quads that face the camera, textured from a shared atlas
 * of snapshots, and returns false from submit whenever the entity should be drawn normally
 * instead. Each frame, beginFrame resets the counters and checks once whether a shader pack is
 * active. Next, submit filters the entity and builds an ImpostorKey from the entity's type,
 * texture, model class, appearance, view-angle bucket, animation frame and baby flag. It looks
 * that key up in the atlas and, on a miss, captures a new snapshot within a per-frame time budget.
 * The atlas and capture helper are created lazily on the render thread through a DeferredResource,
 * endExtractionFrame uploads atlas changes, and clear or close releases them.
 */
package dev.alrator.entitylod.client.runtime;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.alrator.entitylod.config.EntityLodConfig;
import dev.alrator.entitylod.runtime.BillboardOrientation;
import dev.alrator.entitylod.runtime.DeferredResource;
import dev.alrator.entitylod.runtime.ImportantVisualLayerPolicy;
import dev.alrator.entitylod.runtime.ImpostorAngleSelector;
import dev.alrator.entitylod.runtime.ImpostorTransition;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityTypes;

public final class QuadImpostorRenderer implements AutoCloseable {
    private final EntityLodConfig config;
    private final DeferredResource<Resources> resources;
    private final ShaderPassDetector shaderPassDetector;
    /**
     * Nanoseconds spent in capture since the last beginFrame, compared against captureBudgetMicros
     * to refuse further captures in the same frame.
     */
    private long captureSpentNanos;
    private int capturesThisFrame;
    private int fallbacksThisFrame;
    /**
     * Checked once per frame in beginFrame, so every submit in a frame sees the same answer
     * instead of querying the shader API per entity.
     */
    private boolean shaderPackActive;

    public QuadImpostorRenderer(EntityLodConfig config, CompatibilityProfile compatibility) {
        this.config = config;
        // The resources are not built here because building needs the render thread and a GPU
        // device; resources() enforces both before creation.
        this.resources = new DeferredResource<>(this::createResources, Resources::close);
        this.shaderPassDetector = ShaderPassDetector.create(compatibility.iris());
    }

    /**
     * Must run before the frame's first submit, or the capture budget and counters carry over from
     * the previous frame.
     */
    public void beginFrame() {
        captureSpentNanos = 0L;
        capturesThisFrame = 0;
        fallbacksThisFrame = 0;
        shaderPackActive = shaderPassDetector.shaderPackActive();
    }

    /**
     * Uploads atlas changes only if resources already exist; it never creates them.
     */
    public void endExtractionFrame() {
        Resources current = resources.currentOrNull();
        if (current != null) current.atlas().uploadIfDirty();
    }

    /**
     * Returns true only when a quad was submitted. The fallback counter rises only when a quad was
     * wanted but could not be made (shaders blocked, no resources, no texture, no sprite), not
     * when the entity is out of scope or still mid-transition.
     */
    public boolean submit(
            EntityRenderState state,
            CameraRenderState camera,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            EntityRenderer<?, ?> renderer,
            double startDistance,
            long appearanceKey
    ) {
        if (!config.quadImpostorsEnabled || !(state instanceof LivingEntityRenderState living)
                || !(renderer instanceof LivingEntityRenderer<?, ?, ?> livingRenderer)) {
            return false;
        }
        // Players and sheep are always excluded, as is any entity whose visual layers the policy
        // says must be preserved under the current setting.
        if (state.entityType == EntityTypes.PLAYER || state.entityType == EntityTypes.SHEEP
                || !ImportantVisualLayerPolicy.quadAllowed(
                        config.preserveImportantVisualLayers,
                        ImportantVisualLayers.present(state)
                )) {
            return false;
        }
        // The quad replaces the model only once progress reaches 1; during the transition the
        // caller keeps drawing the normal model.
        if (transitionProgress(state, startDistance) < 1.0D) return false;
        if (shaderPackActive && !config.quadImpostorsWithShaders) {
            fallbacksThisFrame++;
            return false;
        }
        Resources current = resources();
        if (current == null) {
            fallbacksThisFrame++;
            return false;
        }
        // A renderer that throws while resolving its texture yields null here, so that entity
        // falls back instead of breaking the frame.
        Identifier modelTexture = texture(livingRenderer, living);
        if (modelTexture == null) {
            fallbacksThisFrame++;
            return false;
        }
        float viewerYaw = BillboardOrientation.viewerYaw(state.x, state.z, camera.pos.x, camera.pos.z, camera.yRot);
        int angleBucket = ImpostorAngleSelector.bucket(living.bodyRot, viewerYaw, config.impostorAngleCount);
        int frameBucket = animationFrame(living);
        // Every input that changes the picture is part of the key, so the same mob seen from
        // another angle bucket or at another animation frame gets its own atlas entry.
        ImpostorKey key = new ImpostorKey(
                BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType),
                modelTexture,
                livingRenderer.getModel().getClass().getName(),
                appearanceKey,
                angleBucket,
                frameBucket,
                living.isBaby
        );
        Optional<ImpostorSprite> cached = current.atlas().get(key);
        // On a miss, capture returns null when the budget is spent or the capture is empty; that
        // counts as a fallback, and a later frame can try again.
        ImpostorSprite sprite = cached.orElseGet(() -> capture(current, key, livingRenderer, living, modelTexture, angleBucket));
        if (sprite == null) {
            fallbacksThisFrame++;
            return false;
        }
        // Removes the entity's ordinary shadow while it is shown as a quad, unless impostor
        // shadows are enabled.
        if (!config.impostorCastShadows) state.shadowPieces.clear();
        submitQuad(current.atlas(), state, poseStack, collector, sprite, viewerYaw);
        return true;
    }

    /**
     * The distance is the square root of the squared camera distance; ImpostorTransition turns it,
     * the start distance and the configured transition width into a progress value.
     */
    public double transitionProgress(EntityRenderState state, double startDistance) {
        return ImpostorTransition.progress(
                Math.sqrt(state.distanceToCameraSq),
                startDistance,
                config.entity2dTransitionDistance
        );
    }

    public int capturesThisFrame() { return capturesThisFrame; }
    public int fallbacksThisFrame() { return fallbacksThisFrame; }
    public int atlasEntries() {
        Resources current = resources.currentOrNull();
        return current == null ? 0 : current.atlas().size();
    }
    /**
     * Before any resources exist, this reports the capacity the configured sizes would give, so
     * debug numbers are meaningful before the first capture.
     */
    public int atlasCapacity() {
        Resources current = resources.currentOrNull();
        return current == null ? atlasCapacity(config.impostorAtlasSize, config.impostorResolution) : current.atlas().capacity();
    }
    public int atlasEvictions() {
        Resources current = resources.currentOrNull();
        return current == null ? 0 : current.atlas().evictions();
    }
    /**
     * Without resources, this estimates one square atlas at 4 bytes per pixel: a size of 1024
     * gives 1024 * 1024 * 4 = 4,194,304 bytes.
     */
    public long atlasBytes() {
        Resources current = resources.currentOrNull();
        return current == null ? (long) config.impostorAtlasSize * config.impostorAtlasSize * 4L
                : current.atlas().estimatedBytes();
    }

    /**
     * Delegates to DeferredResource.reset, which was given Resources::close as its release step.
     */
    public void clear() { resources.reset(); }

    @Override
    public void close() { resources.close(); }

    /**
     * The raw LivingEntityRenderer type lets getTextureLocation accept the state without a
     * wildcard capture; any RuntimeException becomes null.
     */
    private Identifier texture(LivingEntityRenderer renderer, LivingEntityRenderState state) {
        try {
            return renderer.getTextureLocation(state);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private ImpostorSprite capture(
            Resources current,
            ImpostorKey key,
            LivingEntityRenderer renderer,
            LivingEntityRenderState state,
            Identifier texture,
            int angleBucket
    ) {
        // The budget is checked before capturing, so the capture that crosses the limit still
        // finishes. With 750 µs and 700,000 ns already spent, one more capture runs, and later
        // misses in that frame return null.
        if (captureSpentNanos >= config.captureBudgetMicros * 1_000L) return null;
        long started = System.nanoTime();
        try {
            Optional<CapturedImpostor> captured = current.capture().capture(
                    renderer,
                    state,
                    texture,
                    config.impostorResolution,
                    ImpostorAngleSelector.captureRadians(angleBucket, config.impostorAngleCount)
            );
            if (captured.isEmpty()) return null;
            // Try-with-resources closes the captured image once put returns or throws, and the
            // counter rises only for non-empty captures.
            try (CapturedImpostor result = captured.get()) {
                capturesThisFrame++;
                return current.atlas().put(key, result);
            }
        } finally {
            // Time is added in finally, so empty or failed captures also count against the budget.
            captureSpentNanos += System.nanoTime() - started;
        }
    }

    /**
     * Cycles through all frames once every 20 ticks. With 2 frames and ageInTicks 30, floor(30 * 2
     * / 20) = 3 and floorMod(3, 2) = 1; floorMod keeps negative ages in range.
     */
    private int animationFrame(LivingEntityRenderState state) {
        // With one frame there is no animation, so every sprite uses frame 0.
        if (config.impostorAnimationFrames <= 1) return 0;
        return Math.floorMod(
                (int) Math.floor(state.ageInTicks * config.impostorAnimationFrames / 20.0F),
                config.impostorAnimationFrames
        );
    }

    private void submitQuad(
            ImpostorAtlas atlas,
            EntityRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            ImpostorSprite sprite,
            float viewerYaw
    ) {
        // The quad's edges come from the sprite's projection, so its size and offset follow that
        // sprite rather than a fixed box.
        float left = sprite.projection().quadLeft();
        float right = sprite.projection().quadRight();
        float bottom = sprite.projection().quadBottom();
        float top = sprite.projection().quadTop();
        poseStack.pushPose();
        // Rotates about the Y axis by the billboard angle derived from viewerYaw, so the quad
        // turns toward the camera.
        poseStack.mulPose(Axis.YP.rotationDegrees(BillboardOrientation.billboardRotation(viewerYaw)));
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucent(atlas.textureId()),
                (pose, vertices) -> {
                    // This is tested when the geometry is drawn, not when it is submitted, because
                    // the same geometry can be emitted during a shader pack's shadow pass.
                    // Returning early there keeps the quad from casting a shadow when impostor
                    // shadows are off.
                    if (shaderPassDetector.shadowPass() && !config.impostorCastShadows) return;
                    // The vertices go bottom-left, bottom-right, top-right, top-left; the bottom
                    // edge uses maxV and the top edge minV.
                    vertex(vertices, pose, left, bottom, sprite.minU(), sprite.maxV(), state.lightCoords);
                    vertex(vertices, pose, right, bottom, sprite.maxU(), sprite.maxV(), state.lightCoords);
                    vertex(vertices, pose, right, top, sprite.maxU(), sprite.minV(), state.lightCoords);
                    vertex(vertices, pose, left, top, sprite.minU(), sprite.minV(), state.lightCoords);
                }
        );
        // Popping undoes the rotation, so the caller's pose stack is left as it was.
        poseStack.popPose();
    }

    /**
     * Returns null instead of creating resources when they are closed, when off the render thread,
     * or when no GPU device exists yet; callers treat null as a fallback.
     */
    private Resources resources() {
        if (resources.isClosed() || !RenderSystem.isOnRenderThread() || RenderSystem.tryGetDevice() == null) return null;
        return resources.getOrCreateOrNull();
    }

    private Resources createResources() {
        RenderSystem.assertOnRenderThread();
        Minecraft minecraft = Minecraft.getInstance();
        return new Resources(
                new ImpostorAtlas(minecraft.getTextureManager(), config.impostorAtlasSize, config.impostorResolution),
                new ImpostorCapture(minecraft.getResourceManager())
        );
    }

    /**
     * Tiles form a square grid: 1024 / 64 = 16 columns, giving 256 tiles. Integer division drops
     * any partial tile.
     */
    private static int atlasCapacity(int atlasSize, int resolution) {
        int columns = atlasSize / resolution;
        return columns * columns;
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            float x,
            float y,
            float u,
            float v,
            int light
    ) {
        // Opaque white colour and no overlay leave the atlas texture's colours unchanged; the
        // normal points along +Z in the quad's local space.
        vertices.addVertex(pose, x, y, 0.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Bundles the atlas and the capture helper so they are created and released together.
     */
    private record Resources(ImpostorAtlas atlas, ImpostorCapture capture) {
        private void close() {
            capture.close();
            // The atlas is closed directly only on the render thread; otherwise its close is
            // queued through RenderSystem.queueFencedTask.
            if (RenderSystem.isOnRenderThread()) {
                atlas.close();
            } else {
                RenderSystem.queueFencedTask(atlas::close);
            }
        }
    }
}
