// Stand-in for the game's EntityRenderState (the game is not reachable here).
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public int lightCoords;
    public Component nameTag;
    public Component scoreText;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    /**
     * The game's shadow piece also holds an offset and the shape below.
     */
    public record ShadowPiece(float radius, float alpha) {
    }
}
