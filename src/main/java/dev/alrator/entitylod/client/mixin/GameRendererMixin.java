/*
 * Brackets GameRenderer.extract and GameRenderer.render with begin and end calls on the runtime,
 * so it can treat each extraction pass and each render pass as a frame. HEAD hooks run before
 * vanilla work and RETURN hooks after it, so entity work done inside extract falls between
 * beginExtractionFrame and endExtractionFrame. Each hook does nothing when runtimeOrNull returns
 * null.
 */
package dev.alrator.entitylod.client.mixin;

import dev.alrator.entitylod.client.AlraTorClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
abstract class GameRendererMixin {
    @Inject(method = "extract", at = @At("HEAD"))
    private void alraTor$beginExtraction(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null) {
            runtime.beginExtractionFrame();
        }
    }

    @Inject(method = "extract", at = @At("RETURN"))
    private void alraTor$endExtraction(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null) {
            // A RETURN injection runs only on a normal return, so if extract throws, this end call
            // is skipped for that frame.
            runtime.endExtractionFrame();
        }
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void alraTor$beginRender(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null) {
            runtime.beginRenderFrame();
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void alraTor$endRender(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null) {
            runtime.endRenderFrame();
        }
    }
}
