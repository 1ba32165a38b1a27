/*
 * Hooks the entity render dispatcher so the client runtime from AlraTorClient can hand back a
 * reused render state, store each newly extracted state, clear its caches after a resource reload,
 * and replace each entity's renderer submit with a 2D or quad impostor path. Every hook falls back
 * to plain vanilla behaviour when runtimeOrNull returns null. The two extractEntity hooks share
 * the alraTor$reusedState flag: the HEAD hook sets it when it supplies a reused state, and the
 * RETURN hook then skips storing.
 */
package dev.alrator.entitylod.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.alrator.entitylod.client.AlraTorClient;
import dev.alrator.entitylod.runtime.BillboardOrientation;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
abstract class EntityRenderDispatcherMixin {
    /**
     * Per-dispatcher flag. The HEAD hook sets it when the runtime supplied a state, and both the
     * next HEAD call and the RETURN hook clear it.
     */
    @Unique private boolean alraTor$reusedState;

    @Inject(method = "extractEntity", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void alraTor$reuseRenderState(E entity, float partialTick,
                                                                CallbackInfoReturnable<EntityRenderState> cir) {
        // Reset first so a flag left over from an earlier call can never make the RETURN hook skip
        // storing a freshly extracted state.
        alraTor$reusedState = false;
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime == null) {
            return;
        }
        EntityRenderState state = runtime.tryReuse(entity, partialTick, (EntityRenderDispatcher) (Object) this);
        if (state != null) {
            alraTor$reusedState = true;
            // Setting a return value on a cancellable injection cancels extractEntity, so vanilla
            // extraction is skipped and the reused state is returned.
            cir.setReturnValue(state);
        }
    }

    @Inject(method = "extractEntity", at = @At("RETURN"))
    private <E extends Entity> void alraTor$storeRenderState(E entity, float partialTick,
                                                                CallbackInfoReturnable<EntityRenderState> cir) {
        // A state the runtime handed out itself is not stored again; the flag is cleared so the
        // next extraction is stored normally.
        if (alraTor$reusedState) {
            alraTor$reusedState = false;
            return;
        }
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null) {
            // Only states built by vanilla extraction reach this call, paired with their entity
            // and this dispatcher.
            runtime.store(entity, cir.getReturnValue(), (EntityRenderDispatcher) (Object) this);
        }
    }

    @Inject(method = "onResourceManagerReload", at = @At("RETURN"))
    private void alraTor$clearCacheAfterResourceReload(ResourceManager resourceManager, CallbackInfo ci) {
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null) {
            // Runs at RETURN, so caches are cleared only after vanilla reload handling has
            // finished.
            runtime.clearCaches();
        }
    }

    /**
     * Replaces the renderer.submit call inside submit, so this method must call renderer.submit
     * itself on every path that should draw the real model.
     */
    @Redirect(
            method = "submit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;submit("
                            + "Lnet/minecraft/client/renderer/entity/state/EntityRenderState;"
                            + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;"
                            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V"
            )
    )
    private void alraTor$submitEntityRenderer(EntityRenderer renderer, EntityRenderState state,
                                                 PoseStack poseStack, SubmitNodeCollector collector,
                                                 CameraRenderState camera) {
        var runtime = AlraTorClient.runtimeOrNull();
        // With no runtime, or a state not chosen for 2D, the call is passed through unchanged.
        if (runtime == null || !runtime.shouldRenderAs2d(state)) {
            renderer.submit(state, poseStack, collector, camera);
            return;
        }
        // Without a quad impostor, the real model is drawn flattened (and optionally turned to the camera);
        // the render state is restored afterwards.
        if (runtime.submitQuadImpostor(state, camera, poseStack, collector, renderer)) {
            // A true result means the impostor stood in for the entity, so the real model is not
            // submitted.
            return;
        }
        // The body yaw, name tag and score text are mutated below, so the originals are kept and
        // put back in the finally block. These changes must not outlive this one submit.
        var living = state instanceof LivingEntityRenderState livingState ? livingState : null;
        float originalBody = living == null ? 0.0f : living.bodyRot;
        var originalNameTag = state.nameTag;
        var originalScoreText = state.scoreText;
        // The push is paired with popPose in finally, so the rotation and scale reach only this
        // entity, even if submit throws.
        poseStack.pushPose();
        try {
            if (runtime.entity2dFaceCamera()) {
                // Only the horizontal positions and camera yRot are used, so the turn toward the
                // viewer is about the vertical axis alone.
                float yaw = BillboardOrientation.viewerYaw(
                        state.x,
                        state.z,
                        camera.pos.x,
                        camera.pos.z,
                        camera.yRot
                );
                poseStack.mulPose(Axis.YP.rotationDegrees(
                        BillboardOrientation.billboardRotation(yaw)
                ));
                if (living != null) {
                    // The rotation is rewritten relative to the viewer yaw so that the model's own
                    // yaw combines with the pose rotation above.
                    living.bodyRot = BillboardOrientation.relativeBodyYaw(originalBody, yaw);
                }
            }
            // Scaling happens after the rotation, so it flattens along the rotated Z axis. For
            // example, a thickness of 0.1 leaves a tenth of the model's depth.
            poseStack.scale(1.0f, 1.0f, (float) runtime.entity2dThickness(state));
            if (runtime.entity2dSuppressNameTags()) {
                state.nameTag = null;
                state.scoreText = null;
            }
            renderer.submit(state, poseStack, collector, camera);
            // Counted only when submit returns without throwing.
            runtime.recordEntity2d();
        } finally {
            poseStack.popPose();
            if (living != null) {
                living.bodyRot = originalBody;
            }
            state.nameTag = originalNameTag;
            state.scoreText = originalScoreText;
        }
    }
}
