/*
 * Reports whether a render state carries visuals whose layers may need keeping: a villager or
 * trader type, a head item, any armor piece, or an item in either hand. The final decision is left
 * to ImportantVisualLayerPolicy.
 */
package dev.alrator.entitylod.client.runtime;

import dev.alrator.entitylod.runtime.ImportantVisualLayerPolicy;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EntityTypes;

/** Detects visual layers that may be important under reduced-detail submission. */
public final class ImportantVisualLayers {
    private ImportantVisualLayers() {
    }

    public static boolean present(EntityRenderState state) {
        boolean villager = state.entityType == EntityTypes.VILLAGER || state.entityType == EntityTypes.WANDERING_TRADER;
        // Each check uses a type pattern, so a state that lacks the matching render-state type
        // contributes false.
        boolean headItem = state instanceof LivingEntityRenderState living && !living.headItem.isEmpty();
        boolean armor = state instanceof HumanoidRenderState humanoid && (
                !humanoid.headEquipment.isEmpty()
                        || !humanoid.chestEquipment.isEmpty()
                        || !humanoid.legsEquipment.isEmpty()
                        || !humanoid.feetEquipment.isEmpty());
        boolean heldItem = state instanceof ArmedEntityRenderState armed
                && (!armed.rightHandItemState.isEmpty() || !armed.leftHandItemState.isEmpty());
        // A holding state counts its held item even when the armed check above found nothing, and
        // it never clears an earlier true.
        if (state instanceof HoldingEntityRenderState holding && !holding.heldItem.isEmpty()) heldItem = true;
        return ImportantVisualLayerPolicy.hasImportantLayers(villager, headItem, armor, heldItem);
    }
}
