// Stand-in for the game's GameRenderer (the game is not reachable here): extract builds the render
// states of the level's entities, render submits them to a fresh collector.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final List<EntityRenderState> states = new ArrayList<>();
    private final CameraRenderState cameraState = new CameraRenderState();
    private SubmitNodeCollector collector = new SubmitNodeCollector();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extract(DeltaTracker deltaTracker, boolean advanceGameTime) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        cameraState.pos = dispatcher.camera.position();
        cameraState.yRot = dispatcher.camera.yRot();
        states.clear();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            states.add(dispatcher.extractEntity(entity, partialTick));
        }
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        collector = new SubmitNodeCollector();
        PoseStack poseStack = new PoseStack();
        Vec3 camera = cameraState.pos;
        for (EntityRenderState state : states) {
            minecraft.getEntityRenderDispatcher().submit(state, cameraState, camera.x, camera.y, camera.z, poseStack, collector);
        }
    }

    /** The states extracted in the last frame, in the level's entity order. */
    public List<EntityRenderState> states() {
        return states;
    }

    /** What the last frame drew. */
    public SubmitNodeCollector collector() {
        return collector;
    }
}
