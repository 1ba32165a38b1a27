/*
 * Drives whole frames with entities spawned at set distances, then reads back the tier counts,
 * render states and draw calls the mod produced. Most tests launch in FIXED mode, where the
 * expected tiers follow the spawn distances. FIXED_NO_QUADS also turns quad impostors off, so far
 * mobs are drawn as flattened models instead. The Iris shader-pack and shadow-pass flags live on a
 * shared instance, so they are cleared after each test. One test builds a renderer and an
 * ImpostorCapture directly to check texel sampling without launching a client.
 */
package dev.alrator.entitylod.client.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrator.entitylod.TestClient;
import dev.alrator.entitylod.api.TestAdapter;
import dev.alrator.entitylod.client.AlraTorClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The render jobs, through the applied mixins in the stand-in's frames. */
class RenderJobsTest {
    private static final String FIXED = "{\"mode\": \"FIXED\"}";
    private static final String FIXED_NO_QUADS = "{\"mode\": \"FIXED\", \"quadImpostorsEnabled\": false}";

    @TempDir
    Path configDir;

    @AfterEach
    void resetIris() {
        IrisApi.getInstance().setShaderPackInUse(false);
        IrisApi.getInstance().setRenderingShadowPass(false);
    }

    @Test
    void tiersByDistanceAndStatesReusedUntilTheIntervalPasses() throws Exception {
        // One refresh a second leaves a slow first frame well inside the interval.
        Minecraft minecraft = TestClient.fabric(configDir, "",
                "{\"mode\": \"FIXED\", \"reducedUpdateHz\": 1, \"impostorUpdateHz\": 1, \"farImpostorUpdateHz\": 1}");
        // Cows at 10, 30, 60 and 130 blocks are expected as full, reduced, impostor and far
        // impostor. The second full entity counted is not one of these cows.
        LivingEntity near = minecraft.spawn(EntityTypes.COW, 10.0, 0.0, 0.0);
        LivingEntity reduced = minecraft.spawn(EntityTypes.COW, 30.0, 0.0, 0.0);
        minecraft.spawn(EntityTypes.COW, 60.0, 0.0, 0.0);
        minecraft.spawn(EntityTypes.COW, 130.0, 0.0, 0.0);
        minecraft.runFrame();
        AlraTorMetrics metrics = AlraTorClient.runtimeOrNull().metrics();
        assertEquals(List.of(2, 1, 1, 1), List.of(metrics.full(), metrics.reduced(), metrics.impostor(), metrics.farImpostor()));
        // Each of the three cows below full detail misses the state cache on the first frame.
        assertEquals(3, metrics.cacheMisses());
        EntityRenderState reducedState = TestClient.state(minecraft, reduced);
        EntityRenderState nearState = TestClient.state(minecraft, near);

        // Moving the reduced cow within the interval keeps its cached state object, yet that
        // state's x is updated to 31. The full-detail cow gets a fresh state every frame. The
        // three hits come from the three lower-tier cows.
        reduced.setPos(31.0, 0.0, 0.0);
        minecraft.runFrame();
        assertEquals(3, metrics.cacheHits());
        assertSame(reducedState, TestClient.state(minecraft, reduced));
        assertEquals(31.0, reducedState.x, "a reused state still follows the entity");
        assertNotSame(nearState, TestClient.state(minecraft, near));

        // Sleeping past the one-second interval makes the cached states stale, so the next frame
        // has no hits and builds a new state.
        Thread.sleep(1100);
        minecraft.runFrame();
        assertEquals(0, metrics.cacheHits());
        assertNotSame(reducedState, TestClient.state(minecraft, reduced));
    }

    @Test
    void playersBurningHurtAndTargetedMobsStayFull() throws IOException {
        // At 100 blocks all of these would be far impostors. The player, the burning cow, the hurt
        // cow and the cow under the crosshair are each kept full, so only the plain cow drops. The
        // count of five includes one full entity beyond these four.
        Minecraft minecraft = TestClient.fabric(configDir, "", FIXED);
        minecraft.spawn(EntityTypes.PLAYER, 100.0, 0.0, 0.0);
        minecraft.spawn(EntityTypes.COW, 100.0, 0.0, 5.0).setRemainingFireTicks(100);
        minecraft.spawn(EntityTypes.COW, 100.0, 0.0, 10.0).hurtTime = 10;
        minecraft.getEntityRenderDispatcher().crosshairPickEntity = minecraft.spawn(EntityTypes.COW, 100.0, 0.0, 15.0);
        minecraft.spawn(EntityTypes.COW, 100.0, 0.0, 20.0);
        minecraft.runFrame();
        AlraTorMetrics metrics = AlraTorClient.runtimeOrNull().metrics();
        assertEquals(5, metrics.full());
        assertEquals(1, metrics.farImpostor());
    }

    @Test
    void farMobsAreFlattenedTurnedAndKeepTheirNameTag() throws IOException {
        Minecraft minecraft = TestClient.fabric(configDir, "", FIXED_NO_QUADS);
        LivingEntity cow = minecraft.spawn(EntityTypes.COW, 60.0, 0.0, 0.0);
        cow.setCustomName(Component.literal("Bessie"));
        LivingEntity halfway = minecraft.spawn(EntityTypes.COW, 36.0, 0.0, 0.0);
        minecraft.runFrame();
        SubmitNodeCollector.Draw model = TestClient.draws(minecraft, cow).get(0);
        assertEquals("model", model.kind());
        // At 60 blocks the depth scale is 0.01 and the yaw is -90. The cow at 36 blocks gets
        // 0.505, halfway between 0.01 and 1, so flattening ramps in with distance.
        assertEquals(0.01F, model.zScale(), 1e-5);
        assertEquals(-90.0F, model.yRot(), 1e-3);
        // While flattened, the name tag is not submitted as its own draw, but it stays in the
        // render state.
        assertFalse(TestClient.kinds(minecraft, cow).contains("name_tag:Bessie"));
        assertEquals("Bessie", TestClient.state(minecraft, cow).nameTag.getString());
        assertEquals(0.505F, TestClient.draws(minecraft, halfway).get(0).zScale(), 1e-3);
        assertEquals(2, AlraTorClient.runtimeOrNull().metrics().entity2d());

        // Turning off flattening for passive mobs and applying the config restores full depth and
        // the separate name tag draw.
        AlraTorClient.config().entity2dPassiveMobs = false;
        AlraTorClient.saveAndApplyConfig();
        minecraft.runFrame();
        assertEquals(1.0F, TestClient.draws(minecraft, cow).get(0).zScale(), 1e-5);
        assertTrue(TestClient.kinds(minecraft, cow).contains("name_tag:Bessie"));

        AlraTorClient.config().entity2dPassiveMobs = true;
        // With the passive setting back on, an override of 100 for minecraft:cow still keeps the
        // cow at full depth.
        AlraTorClient.config().entity2dEntityOverrides = "minecraft:cow=100";
        AlraTorClient.saveAndApplyConfig();
        minecraft.runFrame();
        assertEquals(1.0F, TestClient.draws(minecraft, cow).get(0).zScale(), 1e-5);
    }

    @Test
    void layersAreWithheldForFlatMobsButKeptForWoolAndEquipment() throws IOException {
        // Five far mobs and one near pig. The far pig and the bare zombie keep only their model,
        // while wool, armour and a held item are still drawn; the near pig still draws its saddle
        // layer.
        Minecraft minecraft = TestClient.fabric(configDir, "", FIXED_NO_QUADS);
        LivingEntity pig = minecraft.spawn(EntityTypes.PIG, 60.0, 0.0, 0.0);
        LivingEntity sheep = minecraft.spawn(EntityTypes.SHEEP, 60.0, 0.0, 5.0);
        LivingEntity armored = minecraft.spawn(EntityTypes.ZOMBIE, 60.0, 0.0, 10.0);
        armored.setItemSlot("chest", new ItemStack("iron_chestplate"));
        LivingEntity holding = minecraft.spawn(EntityTypes.ZOMBIE, 60.0, 0.0, 15.0);
        holding.setItemSlot("mainhand", new ItemStack("iron_sword"));
        LivingEntity bare = minecraft.spawn(EntityTypes.ZOMBIE, 60.0, 0.0, 20.0);
        LivingEntity nearPig = minecraft.spawn(EntityTypes.PIG, 10.0, 0.0, 0.0);
        minecraft.runFrame();
        assertEquals(List.of("model"), TestClient.kinds(minecraft, pig));
        assertTrue(TestClient.kinds(minecraft, sheep).contains("layer:wool"));
        assertTrue(TestClient.kinds(minecraft, armored).contains("layer:armor"));
        assertTrue(TestClient.kinds(minecraft, holding).contains("layer:held_item"));
        assertEquals(List.of("model"), TestClient.kinds(minecraft, bare));
        assertTrue(TestClient.kinds(minecraft, nearPig).contains("layer:saddle"));
        assertEquals(2, AlraTorClient.runtimeOrNull().metrics().suppressedLayers());
    }

    @Test
    void farTexturedMobIsOneQuadFromACapturedAtlasImage() throws IOException {
        // With quads on, the far cow becomes a single custom draw of 4 vertices, and its sprite is
        // captured into the atlas during this frame.
        Minecraft minecraft = TestClient.fabric(configDir, "", FIXED);
        LivingEntity cow = minecraft.spawn(EntityTypes.COW, 60.0, 0.0, 0.0);
        LivingEntity bat = minecraft.spawn(EntityTypes.BAT, 60.0, 0.0, 5.0);
        minecraft.runFrame();
        AlraTorRuntime runtime = AlraTorClient.runtimeOrNull();
        List<SubmitNodeCollector.Draw> draws = TestClient.draws(minecraft, cow);
        assertEquals(List.of("custom"), draws.stream().map(SubmitNodeCollector.Draw::kind).toList());
        assertEquals(4, draws.get(0).vertices());
        assertEquals(1, runtime.impostorAtlasEntries());
        assertEquals(1, runtime.impostorCapturesThisFrame());
        assertEquals(1, runtime.metrics().quadImpostors());
        // The quad's render type names the atlas texture. Its top-left 64 by 64 pixels are counted
        // wherever the alpha, the top byte taken by >>> 24, is non-zero.
        DynamicTexture atlas = minecraft.getTextureManager().getTexture(draws.get(0).renderType().texture());
        int painted = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                painted += atlas.getPixels().getPixel(x, y) >>> 24 == 0 ? 0 : 1;
            }
        }
        // More than 200 of those 4096 pixels painted shows that a real image was captured.
        assertTrue(painted > 200, "captured pixels: " + painted);
        // The bat has no texture in the assets: it is drawn flattened instead, and counted.
        assertEquals("model", TestClient.kinds(minecraft, bat).get(0));
        assertEquals(1, runtime.impostorFallbacksThisFrame());

        minecraft.runFrame();
        assertEquals(0, runtime.impostorCapturesThisFrame(), "the second frame takes the sprite from the atlas");
    }

    @Test
    void captureSamplesTheTexelUnderEachPixelAndNotItsNeighbour() throws IOException {
        // Texels 0 to 2 are red and texel 3 blue; the cube's faces show texel 3 alone.
        BufferedImage texture = new BufferedImage(4, 1, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 4; x++) {
            texture.setRGB(x, 0, x < 3 ? 0xFFFF0000 : 0xFF0000FF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(texture, "png", png);
        // Every open returns the same PNG bytes, whatever location is asked for.
        ResourceManager resources = new ResourceManager() {
            @Override
            public InputStream open(Identifier location) {
                return new ByteArrayInputStream(png.toByteArray());
            }
        };
        EntityModel<LivingEntityRenderState> model = new EntityModel<>(new ModelPart(
                List.of(new ModelPart.Cube(-8, -16, -8, 16, 16, 16, 0.75F, 0.0F, 1.0F, 1.0F)), Map.of()));
        Identifier id = Identifier.fromNamespaceAndPath("test", "cube.png");
        LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?> renderer = new LivingEntityRenderer<>(
                new EntityRenderDispatcher(), model, id, LivingEntityRenderState::new, List.of());
        // capture returns an Optional, and try-with-resources closes both the capture and the
        // captured impostor.
        try (ImpostorCapture capture = new ImpostorCapture(resources);
                CapturedImpostor impostor = capture.capture(renderer, new LivingEntityRenderState(), id, 32, 0.0F).orElseThrow()) {
            int blue = 0;
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    int pixel = impostor.image().getPixel(x, y);
                    // Each pixel must be fully transparent or exactly the blue texel. Any red, or
                    // a red-blue blend, would mean a neighbouring texel was sampled.
                    assertTrue(pixel >>> 24 == 0 || pixel == 0xFF0000FF, "pixel " + x + "," + y);
                    blue += pixel == 0xFF0000FF ? 1 : 0;
                }
            }
            // More than 200 of the 1024 pixels being blue shows the cube was actually drawn.
            assertTrue(blue > 200, "blue pixels: " + blue);
        }
    }

    @Test
    void shaderPackFromIrisTurnsQuadsIntoFallbacks() throws IOException {
        Minecraft minecraft = TestClient.fabric(configDir, "iris", FIXED);
        LivingEntity cow = minecraft.spawn(EntityTypes.COW, 60.0, 0.0, 0.0);
        // With a shader pack in use, no quad is used: the cow falls back to the flattened model
        // and is counted as a fallback.
        IrisApi.getInstance().setShaderPackInUse(true);
        minecraft.runFrame();
        assertEquals("model", TestClient.kinds(minecraft, cow).get(0));
        assertEquals(1, AlraTorClient.runtimeOrNull().impostorFallbacksThisFrame());

        IrisApi.getInstance().setShaderPackInUse(false);
        // In the shadow pass the cow's first draw has 0 vertices.
        IrisApi.getInstance().setRenderingShadowPass(true);
        minecraft.runFrame();
        assertEquals(0, TestClient.draws(minecraft, cow).get(0).vertices(), "no quad in the shadow pass");
    }

    @Test
    void framesFeedTheGovernorAndTheOnOffBenchmark() throws IOException {
        // The default config is used here. Two frames feed the frame-time average and render
        // timing, and both land in the enabled benchmark bucket.
        Minecraft minecraft = TestClient.fabric(configDir, "", null);
        minecraft.spawn(EntityTypes.COW, 60.0, 0.0, 0.0);
        minecraft.runFrame();
        minecraft.runFrame();
        AlraTorRuntime runtime = AlraTorClient.runtimeOrNull();
        assertTrue(runtime.governor().frameTimeEwmaMillis() > 0.0);
        assertTrue(runtime.metrics().renderFrameMillis() > 0.0);
        assertEquals(2, runtime.benchmarkSnapshot().enabled().samples());
        // 296 turns LOD off. The next frame lands in the disabled bucket, which makes a comparison
        // ready.
        minecraft.pressKey(296);
        minecraft.tick();
        minecraft.runFrame();
        assertEquals(1, runtime.benchmarkSnapshot().disabled().samples());
        assertTrue(runtime.benchmarkSnapshot().comparisonReady());
        assertEquals(2, runtime.metrics().full(), "with LOD off every entity is full");
    }

    @Test
    void resourceReloadEmptiesTheCaches() throws IOException {
        Minecraft minecraft = TestClient.fabric(configDir, "", FIXED);
        minecraft.spawn(EntityTypes.COW, 60.0, 0.0, 0.0);
        minecraft.runFrame();
        AlraTorRuntime runtime = AlraTorClient.runtimeOrNull();
        // After one frame the far cow has one cached state and one atlas entry, and a resource
        // reload must drop both.
        assertEquals(1, runtime.cachedRenderStates());
        assertEquals(1, runtime.impostorAtlasEntries());
        minecraft.reloadResourcePacks();
        assertEquals(0, runtime.cachedRenderStates());
        assertEquals(0, runtime.impostorAtlasEntries());
    }

    @Test
    void adaptersFromOtherModsAllowImpostorsAndForceFullDetail() throws IOException {
        // The golem at 100 blocks reaches far impostor only because TestAdapter allows it. The cow
        // named pinned is forced full despite its distance, and the player at 5 blocks still draws
        // its model.
        Minecraft minecraft = TestClient.fabric(configDir, "", FIXED);
        minecraft.spawn(TestAdapter.GOLEM, 100.0, 0.0, 0.0);
        minecraft.spawn(EntityTypes.COW, 100.0, 0.0, 5.0).setCustomName(Component.literal("pinned"));
        Player other = minecraft.spawn(EntityTypes.PLAYER, 5.0, 0.0, 0.0);
        minecraft.runFrame();
        AlraTorMetrics metrics = AlraTorClient.runtimeOrNull().metrics();
        assertEquals(3, metrics.full());
        assertEquals(1, metrics.farImpostor(), "the golem's own namespace alone would stop it at reduced");
        assertTrue(TestClient.kinds(minecraft, other).contains("model"));
    }
}
