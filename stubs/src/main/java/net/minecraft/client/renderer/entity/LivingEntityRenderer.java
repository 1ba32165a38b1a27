// Stand-in for the game's LivingEntityRenderer (the game is not reachable here): extracts the
// living state, draws its model and, when shouldRenderLayers allows, its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    private final M model;
    private final Identifier texture;
    private final Supplier<S> stateFactory;
    private final List<String> layers;

    public LivingEntityRenderer(EntityRenderDispatcher dispatcher, M model, Identifier texture, Supplier<S> stateFactory,
            List<String> layers) {
        super(dispatcher);
        this.model = model;
        this.texture = texture;
        this.stateFactory = stateFactory;
        this.layers = layers;
    }

    @Override
    public S createRenderState() {
        return stateFactory.get();
    }

    public M getModel() {
        return model;
    }

    public Identifier getTextureLocation(S state) {
        return texture;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = Mth.lerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.ageInTicks = entity.tickCount + partialTick;
        state.isBaby = entity.isBaby();
        state.headItem = entity.getItemBySlot("head");
        if (state instanceof ArmedEntityRenderState armed) {
            armed.rightHandItemState = entity.getItemBySlot("mainhand");
            armed.leftHandItemState = entity.getItemBySlot("offhand");
        }
        if (state instanceof HumanoidRenderState humanoid) {
            humanoid.headEquipment = entity.getItemBySlot("head");
            humanoid.chestEquipment = entity.getItemBySlot("chest");
            humanoid.legsEquipment = entity.getItemBySlot("legs");
            humanoid.feetEquipment = entity.getItemBySlot("feet");
        }
    }

    protected boolean shouldRenderLayers(S state) {
        return true;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // An invisible entity's model is always skipped here; the game can still draw it
        // translucent when it stays visible to the player, or as an outline when glowing.
        if (!state.isInvisible) {
            model.setupAnim(state);
            int[] vertices = new int[1];
            model.root().visit(new PoseStack(), (pose, path, index, cube) -> {
                for (ModelPart.Polygon polygon : cube.polygons) {
                    vertices[0] += polygon.vertices().length;
                }
            });
            // The pose is not rotated by bodyRot, flipped or scaled here before the model is
            // submitted, as the game does, so draws carry only the entity's translation.
            collector.submitModel(poseStack, RenderTypes.entityCutout(getTextureLocation(state)), vertices[0]);
        }
        if (shouldRenderLayers(state)) {
            for (String layer : layers) {
                collector.submitLayer(poseStack, layer);
            }
        }
        super.submit(state, poseStack, collector, camera);
    }
}
