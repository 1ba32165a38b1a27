// Stand-in for the game's EntityRenderDispatcher (the game is not reachable here): one renderer per
// entity type, built on first use; extraction, submission and resource reload.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private static final Set<EntityType<?>> HUMANOIDS = Set.of(EntityTypes.PLAYER, EntityTypes.ZOMBIE,
            EntityTypes.VILLAGER, EntityTypes.WANDERING_TRADER, EntityTypes.ARMOR_STAND);
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    public Camera camera;
    public Entity crosshairPickEntity;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Renderers are built lazily per type here; the game builds its whole renderer map on
        // resource reload and looks players up by skin model in a separate map.
        return (EntityRenderer<? super T, ?>) renderers.computeIfAbsent(entity.getType(), this::createRenderer);
    }

    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTick) {
        return getRenderer(entity).createRenderState(entity, partialTick);
    }

    public double distanceToSqr(Entity entity) {
        return camera.position().distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void submit(EntityRenderState state, CameraRenderState cameraState, double cameraX, double cameraY, double cameraZ,
            PoseStack poseStack, SubmitNodeCollector collector) {
        EntityRenderer renderer = renderers.computeIfAbsent(state.entityType, this::createRenderer);
        collector.setCurrentState(state);
        poseStack.pushPose();
        poseStack.translate(state.x - cameraX, state.y - cameraY, state.z - cameraZ);
        renderer.submit(state, poseStack, collector, cameraState);
        // Shadow pieces are submitted for every state here; the game also skips them when entity
        // shadows are turned off in the options.
        for (EntityRenderState.ShadowPiece piece : state.shadowPieces) {
            collector.submitShadow(poseStack, piece.radius());
        }
        poseStack.popPose();
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Clearing only makes each renderer rebuild on next use; the game rebuilds all renderers
        // during this reload.
        renderers.clear();
    }

    private EntityRenderer<?, ?> createRenderer(EntityType<?> type) {
        if (!(type.create(null) instanceof LivingEntity)) {
            return new EntityRenderer<Entity, EntityRenderState>(this) {
                @Override
                public EntityRenderState createRenderState() {
                    return new EntityRenderState();
                }
            };
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        Identifier texture = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
        if (HUMANOIDS.contains(type)) {
            return new LivingEntityRenderer<LivingEntity, HumanoidRenderState, EntityModel<HumanoidRenderState>>(
                    this, EntityModel.humanoid(), texture, HumanoidRenderState::new, type.layers());
        }
        return new LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>>(
                this, EntityModel.quadruped(), texture, LivingEntityRenderState::new, type.layers());
    }
}
