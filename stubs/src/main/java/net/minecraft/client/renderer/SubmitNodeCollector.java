// Stand-in for the game's SubmitNodeCollector (the game is not reachable here): records each draw
// with the entity it belongs to and the pose's Z scale and Y rotation at the time.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    private final List<Draw> draws = new ArrayList<>();
    private EntityRenderState current;

    /** Called by the dispatcher before an entity's renderer submits. */
    public void setCurrentState(EntityRenderState state) {
        current = state;
    }

    public void submitModel(PoseStack poseStack, RenderType renderType, int vertices) {
        record("model", poseStack, renderType, vertices);
    }

    public void submitLayer(PoseStack poseStack, String layer) {
        record("layer:" + layer, poseStack, null, 0);
    }

    public void submitNameTag(PoseStack poseStack, String text) {
        record("name_tag:" + text, poseStack, null, 0);
    }

    public void submitShadow(PoseStack poseStack, float radius) {
        record("shadow", poseStack, null, 0);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        RecordingVertices vertices = new RecordingVertices();
        // The renderer runs at once here, only to count vertices; the game stores custom geometry
        // and calls its renderer later, when the frame's submitted nodes are drawn.
        renderer.render(poseStack.last(), vertices);
        record("custom", poseStack, renderType, vertices.count);
    }

    public List<Draw> draws() {
        return draws;
    }

    private void record(String kind, PoseStack poseStack, RenderType renderType, int vertices) {
        Matrix4f pose = poseStack.last().pose();
        float zScale = pose.getScale(new Vector3f()).z;
        float yRot = (float) Math.toDegrees(Math.atan2(-pose.m02(), pose.m00()));
        draws.add(new Draw(current, kind, renderType, vertices, zScale, yRot));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    public record Draw(EntityRenderState state, String kind, RenderType renderType, int vertices, float zScale, float yRot) {
    }

    private static final class RecordingVertices implements VertexConsumer {
        private int count;

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            count++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }
    }
}
