/*
 * Renders a living entity's model into a small RGBA image on the CPU, to serve as a flat impostor.
 * capture loads the entity texture through a small cache, poses the renderer's model from the
 * render state, collects its polygons rotated about the vertical axis to the requested angle, and
 * rasterizes them as triangles with a depth buffer and nearest-texel sampling. It returns empty
 * when the texture cannot be read or the model yields no triangles. close frees every cached
 * source image.
 */
package dev.alrator.entitylod.client.runtime;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.alrator.entitylod.runtime.ImpostorProjection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;

public final class ImpostorCapture implements AutoCloseable {
    /**
     * Number of source images kept open; a load that pushes the count past this closes the least
     * recently used one.
     */
    private static final int SOURCE_CACHE_LIMIT = 32;
    private final ResourceManager resourceManager;
    /**
     * Access-ordered, so a cache hit refreshes recency and the head is the least recently used
     * texture.
     */
    private final LinkedHashMap<Identifier, NativeImage> sourceTextures = new LinkedHashMap<>(16, 0.75f, true);

    public ImpostorCapture(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public Optional<CapturedImpostor> capture(
            LivingEntityRenderer renderer,
            LivingEntityRenderState state,
            Identifier texture,
            int resolution,
            float angleRadians
    ) {
        Optional<NativeImage> source = sourceTexture(texture);
        if (source.isEmpty()) {
            return Optional.empty();
        }
        EntityModel model = renderer.getModel();
        // This writes the pose into the renderer's own model parts, so the renderer's model is
        // left in the captured pose.
        model.setupAnim(state);
        List<Triangle> triangles = collectTriangles(model, angleRadians);
        if (triangles.isEmpty()) {
            return Optional.empty();
        }
        // The output is a newly allocated image, separate from the cached source.
        return Optional.of(rasterize(triangles, source.get(), resolution));
    }

    /**
     * Closes every cached source image; output images already returned in CapturedImpostor are not
     * in the cache and are untouched.
     */
    @Override
    public void close() {
        for (NativeImage image : sourceTextures.values()) {
            image.close();
        }
        sourceTextures.clear();
    }

    private Optional<NativeImage> sourceTexture(Identifier texture) {
        NativeImage cached = sourceTextures.get(texture);
        if (cached != null) {
            return Optional.of(cached);
        }
        // An IOException from opening or decoding yields empty and caches nothing, so the next
        // call tries to load the texture again.
        try (InputStream stream = resourceManager.open(texture)) {
            NativeImage image = NativeImage.read(stream);
            // Insert before trimming so the new image sits at the tail and survives the trim.
            sourceTextures.put(texture, image);
            trimSourceCache();
            return Optional.of(image);
        } catch (IOException exception) {
            return Optional.empty();
        }
    }

    private void trimSourceCache() {
        while (sourceTextures.size() > SOURCE_CACHE_LIMIT) {
            var eldest = firstEntry();
            sourceTextures.remove(eldest.identifier());
            eldest.image().close();
        }
    }

    /**
     * Copies key and image out of the map entry so both stay usable after the entry is removed.
     */
    private IteratorEntry firstEntry() {
        Map.Entry<Identifier, NativeImage> entry = sourceTextures.entrySet().iterator().next();
        return new IteratorEntry(entry.getKey(), entry.getValue());
    }

    private static List<Triangle> collectTriangles(EntityModel<?> model, float angleRadians) {
        List<Triangle> triangles = new ArrayList<>();
        float sin = (float) Math.sin(angleRadians);
        float cos = (float) Math.cos(angleRadians);
        PoseStack poseStack = new PoseStack();
        // visit calls back once per cube with the pose under which that cube is placed, and each
        // vertex is transformed by it before rotation.
        model.root().visit(poseStack, (pose, path, cubeIndex, cube) -> {
            for (ModelPart.Polygon polygon : cube.polygons) {
                ModelPart.Vertex[] vertices = polygon.vertices();
                // Fewer than three vertices cannot form a triangle.
                if (vertices.length < 3) {
                    continue;
                }
                ProjectedVertex[] projected = new ProjectedVertex[vertices.length];
                for (int index = 0; index < vertices.length; index++) {
                    ModelPart.Vertex vertex = vertices[index];
                    Vector3f position = new Vector3f(vertex.worldX(), vertex.worldY(), vertex.worldZ());
                    pose.pose().transformPosition(position);
                    // Rotate around the vertical axis to the requested view angle.
                    float x = position.x * cos - position.z * sin;
                    // At a quarter turn sin is 1 and cos is 0, so the point (1, 0, 0) becomes (0,
                    // 0, 1).
                    float z = position.x * sin + position.z * cos;
                    projected[index] = new ProjectedVertex(x, position.y, z, vertex.u(), vertex.v());
                }
                // Fan-triangulate the polygon.
                for (int index = 1; index < projected.length - 1; index++) {
                    // A quad with vertices 0 to 3 gives triangles (0,1,2) and (0,2,3); each vertex
                    // carries its texture u and v.
                    triangles.add(new Triangle(projected[0], projected[index], projected[index + 1]));
                }
            }
        });
        return triangles;
    }

    private static CapturedImpostor rasterize(List<Triangle> triangles, NativeImage source, int resolution) {
        // Only x and y bound the image, and z is used solely for the depth test; the list is
        // non-empty here, so the bounds are finite.
        Bounds bounds = Bounds.of(triangles);
        NativeImage output = new NativeImage(resolution, resolution, true);
        output.fillRect(0, 0, resolution, resolution, 0);
        // Smaller z wins, and infinity marks a pixel nothing has been drawn to yet.
        float[] depth = new float[resolution * resolution];
        Arrays.fill(depth, Float.POSITIVE_INFINITY);

        ImpostorProjection projection = ImpostorProjection.fit(
                bounds.minX(), bounds.minY(), bounds.maxX(), bounds.maxY(), resolution, 2.0f);
        float spanX = bounds.maxX() - bounds.minX();
        float spanY = bounds.maxY() - bounds.minY();
        float scale = projection.pixelsPerWorldUnit();
        // Offsets centre the scaled bounds in the square: resolution 64, x from -0.5 to 0.5 and
        // scale 40 give offsetX 32, mapping -0.5 to pixel 12 and 0.5 to pixel 52.
        float offsetX = (resolution - spanX * scale) * 0.5f - bounds.minX() * scale;
        float offsetY = (resolution - spanY * scale) * 0.5f - bounds.minY() * scale;

        for (Triangle triangle : triangles) {
            rasterizeTriangle(triangle, source, output, depth, scale, offsetX, offsetY);
        }
        return new CapturedImpostor(output, projection);
    }

    private static void rasterizeTriangle(
            Triangle triangle,
            NativeImage source,
            NativeImage output,
            float[] depth,
            float scale,
            float offsetX,
            float offsetY
    ) {
        ScreenVertex a = ScreenVertex.from(triangle.a(), scale, offsetX, offsetY);
        ScreenVertex b = ScreenVertex.from(triangle.b(), scale, offsetX, offsetY);
        ScreenVertex c = ScreenVertex.from(triangle.c(), scale, offsetX, offsetY);
        // Twice the signed screen area, whose sign follows the winding; dividing the weights by it
        // makes both windings give positive weights, so no face is culled.
        float area = edge(a.x(), a.y(), b.x(), b.y(), c.x(), c.y());
        // Near-zero area means a sliver or an edge-on face, and skipping it avoids dividing by
        // almost nothing.
        if (Math.abs(area) < 0.00001f) {
            return;
        }

        // Triangle bounding box clamped to the output, so parts outside the image are never
        // visited.
        int minX = clamp((int) Math.floor(Math.min(a.x(), Math.min(b.x(), c.x()))), 0, output.getWidth() - 1);
        int maxX = clamp((int) Math.ceil(Math.max(a.x(), Math.max(b.x(), c.x()))), 0, output.getWidth() - 1);
        int minY = clamp((int) Math.floor(Math.min(a.y(), Math.min(b.y(), c.y()))), 0, output.getHeight() - 1);
        int maxY = clamp((int) Math.ceil(Math.max(a.y(), Math.max(b.y(), c.y()))), 0, output.getHeight() - 1);

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                float sampleX = x + 0.5f;
                float sampleY = y + 0.5f;
                // Barycentric weights: wa is vertex a's share, taken from the sub-triangle
                // opposite a, and wc follows because the three sum to 1.
                float wa = edge(b.x(), b.y(), c.x(), c.y(), sampleX, sampleY) / area;
                float wb = edge(c.x(), c.y(), a.x(), a.y(), sampleX, sampleY) / area;
                float wc = 1.0f - wa - wb;
                // The small tolerance keeps a pixel lying exactly on an edge shared by two
                // triangles from being missed by both.
                if (wa < -0.0001f || wb < -0.0001f || wc < -0.0001f) {
                    continue;
                }
                float z = wa * a.z() + wb * b.z() + wc * c.z();
                int depthIndex = y * output.getWidth() + x;
                // An earlier write that is nearer or at equal depth keeps the pixel.
                if (z >= depth[depthIndex]) {
                    continue;
                }
                float u = wa * a.u() + wb * b.u() + wc * c.u();
                float v = wa * a.v() + wb * b.v() + wc * c.v();
                // Nearest-texel lookup: the texel whose square holds u, clamped so u = 1 hits the
                // last column: width 64 and u 0.5 give floor(32.0) = 32.
                int sourceX = clamp((int) Math.floor(u * source.getWidth()), 0, source.getWidth() - 1);
                int sourceY = clamp((int) Math.floor(v * source.getHeight()), 0, source.getHeight() - 1);
                int color = source.getPixel(sourceX, sourceY);
                // Alpha is the top byte of the pixel value; a fully transparent texel is skipped
                // without writing depth, so faces behind it can still show through.
                int alpha = color >>> 24;
                if (alpha == 0) {
                    continue;
                }
                output.setPixel(x, y, color);
                depth[depthIndex] = z;
            }
        }
    }

    /**
     * Signed cross product of (p - a) and (b - a): zero when p lies on line ab, with the sign
     * telling which side.
     */
    private static float edge(float ax, float ay, float bx, float by, float px, float py) {
        return (px - ax) * (by - ay) - (py - ay) * (bx - ax);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Vertex after the pose transform and view rotation, still in model units.
     */
    private record ProjectedVertex(float x, float y, float z, float u, float v) {
    }

    private record Triangle(ProjectedVertex a, ProjectedVertex b, ProjectedVertex c) {
    }

    /**
     * x and y are output pixel positions, while z, u and v pass through unchanged.
     */
    private record ScreenVertex(float x, float y, float z, float u, float v) {
        private static ScreenVertex from(ProjectedVertex vertex, float scale, float offsetX, float offsetY) {
            return new ScreenVertex(vertex.x() * scale + offsetX, vertex.y() * scale + offsetY, vertex.z(), vertex.u(), vertex.v());
        }
    }

    private record Bounds(float minX, float minY, float maxX, float maxY) {
        private static Bounds of(List<Triangle> triangles) {
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            for (Triangle triangle : triangles) {
                for (ProjectedVertex vertex : List.of(triangle.a(), triangle.b(), triangle.c())) {
                    minX = Math.min(minX, vertex.x());
                    minY = Math.min(minY, vertex.y());
                    maxX = Math.max(maxX, vertex.x());
                    maxY = Math.max(maxY, vertex.y());
                }
            }
            return new Bounds(minX, minY, maxX, maxY);
        }
    }

    private record IteratorEntry(Identifier identifier, NativeImage image) {
    }
}
