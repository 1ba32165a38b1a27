/*
 * Lets the runtime turn off render layers for a living entity: when allowRenderLayers is false,
 * shouldRenderLayers returns false before any vanilla logic runs.
 */
package dev.alrator.entitylod.client.mixin;

import dev.alrator.entitylod.client.AlraTorClient;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererMixin {
    @Inject(method = "shouldRenderLayers", at = @At("HEAD"), cancellable = true)
    private void alraTor$reduceFarLayers(LivingEntityRenderState state, CallbackInfoReturnable<Boolean> cir) {
        var runtime = AlraTorClient.runtimeOrNull();
        if (runtime != null && !runtime.allowRenderLayers(state)) {
            // With no runtime, or an allowed state, the method is not cancelled and the vanilla
            // result stands.
            cir.setReturnValue(false);
        }
    }
}
