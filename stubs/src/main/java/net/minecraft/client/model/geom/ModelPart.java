// Stand-in for the game's ModelPart (the game is not reachable here): cubes of textured polygons
// in pixel units, child parts, and a visit with the pose of each part.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = new LinkedHashMap<>(children);
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        poseStack.pushPose();
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        // This stub has no per-part scale; the game's parts also scale by their x, y and z scale
        // after rotating.
        poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        for (int index = 0; index < cubes.size(); index++) {
            visitor.visit(poseStack.last(), path, index, cubes.get(index));
        }
        children.forEach((name, child) -> child.visit(poseStack, visitor, path + "/" + name));
        poseStack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static final class Cube {
        public final Polygon[] polygons;

        /** A box in pixels whose six faces all show the texture region u0,v0 to u1,v1 (0 to 1). */
        public Cube(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ,
                float u0, float v0, float u1, float v1) {
            // Every face gets the same texture corners here, unlike the game's cubes, which cut a
            // separate area of the texture for each face.
            float maxX = minX + sizeX;
            float maxY = minY + sizeY;
            float maxZ = minZ + sizeZ;
            float[][] corners = {
                    {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}, {minX, maxY, minZ},
                    {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}};
            int[][] faces = {{0, 1, 2, 3}, {5, 4, 7, 6}, {4, 0, 3, 7}, {1, 5, 6, 2}, {4, 5, 1, 0}, {3, 2, 6, 7}};
            float[][] uvs = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
            polygons = new Polygon[faces.length];
            for (int face = 0; face < faces.length; face++) {
                Vertex[] vertices = new Vertex[4];
                for (int corner = 0; corner < 4; corner++) {
                    float[] position = corners[faces[face][corner]];
                    vertices[corner] = new Vertex(position[0], position[1], position[2], uvs[corner][0], uvs[corner][1]);
                }
                polygons[face] = new Polygon(vertices);
            }
        }
    }

    public record Polygon(Vertex[] vertices) {
    }

    public record Vertex(float x, float y, float z, float u, float v) {
        public float worldX() {
            return x / 16.0F;
        }

        public float worldY() {
            return y / 16.0F;
        }

        public float worldZ() {
            return z / 16.0F;
        }
    }
}
