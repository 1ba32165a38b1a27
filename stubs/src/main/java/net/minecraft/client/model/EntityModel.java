// Stand-in for the game's EntityModel (the game is not reachable here): a root part posed from the
// render state; legs swing with the entity's age.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class EntityModel<S extends EntityRenderState> {
    private final ModelPart root;

    public EntityModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
        float age = state instanceof LivingEntityRenderState living ? living.ageInTicks : 0.0F;
        float swing = (float) Math.cos(age * 0.6662F) * 0.7F;
        int index = 0;
        for (Map.Entry<String, ModelPart> child : root.children().entrySet()) {
            if (child.getKey().startsWith("leg")) {
                child.getValue().xRot = index++ % 2 == 0 ? swing : -swing;
            }
        }
    }

    /** Body and head over four legs; the texture's halves hold body (left) and head (right). */
    public static <S extends EntityRenderState> EntityModel<S> quadruped() {
        return new EntityModel<>(new ModelPart(List.of(), Map.of(
                "body", part(-5, -18, -8, 10, 8, 16, 0.0F, 0.5F),
                "head", part(-4, -22, -14, 8, 8, 6, 0.5F, 1.0F),
                "leg0", part(-5, -10, -7, 4, 10, 4, 0.0F, 0.5F),
                "leg1", part(1, -10, -7, 4, 10, 4, 0.0F, 0.5F),
                "leg2", part(-5, -10, 3, 4, 10, 4, 0.0F, 0.5F),
                "leg3", part(1, -10, 3, 4, 10, 4, 0.0F, 0.5F))));
    }

    /** Head, body and arms over two legs. */
    public static <S extends EntityRenderState> EntityModel<S> humanoid() {
        return new EntityModel<>(new ModelPart(List.of(), Map.of(
                "head", part(-4, -32, -4, 8, 8, 8, 0.5F, 1.0F),
                "body", part(-4, -24, -2, 8, 12, 4, 0.0F, 0.5F),
                "arm0", part(-8, -24, -2, 4, 12, 4, 0.0F, 0.5F),
                "arm1", part(4, -24, -2, 4, 12, 4, 0.0F, 0.5F),
                "leg0", part(-4, -12, -2, 4, 12, 4, 0.0F, 0.5F),
                "leg1", part(0, -12, -2, 4, 12, 4, 0.0F, 0.5F))));
    }

    private static ModelPart part(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float u0, float u1) {
        return new ModelPart(List.of(new ModelPart.Cube(x, y, z, sizeX, sizeY, sizeZ, u0, 0.0F, u1, 1.0F)), Map.of());
    }
}
