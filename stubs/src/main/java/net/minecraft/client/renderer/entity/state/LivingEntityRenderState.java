// Stand-in for the game's LivingEntityRenderState (the game is not reachable here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float ageInTicks;
    public boolean isBaby;
    public ItemStack headItem = ItemStack.EMPTY;
}
