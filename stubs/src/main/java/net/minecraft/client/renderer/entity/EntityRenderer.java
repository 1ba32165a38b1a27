// Stand-in for the game's EntityRenderer (the game is not reachable here): extracts the common
// state and draws the name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher dispatcher;

    protected EntityRenderer(EntityRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        state.distanceToCameraSq = dispatcher.distanceToSqr(entity);
        state.isInvisible = entity.isInvisible();
        // Light is fixed at full brightness here; the game reads block and sky light at the
        // entity's position.
        state.lightCoords = 0xF000F0;
        state.nameTag = entity.getCustomName();
        state.scoreText = null;
        state.shadowPieces.clear();
        // One fixed shadow piece here; the game derives its pieces from the shadow radius and the
        // blocks below.
        state.shadowPieces.add(new EntityRenderState.ShadowPiece(0.5F, 1.0F));
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) {
            collector.submitNameTag(poseStack, state.nameTag.getString());
        }
        if (state.scoreText != null) {
            collector.submitNameTag(poseStack, state.scoreText.getString());
        }
    }
}
