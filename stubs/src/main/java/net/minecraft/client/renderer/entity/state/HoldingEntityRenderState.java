// Stand-in for the game's HoldingEntityRenderState (the game is not reachable here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HoldingEntityRenderState extends LivingEntityRenderState {
    public ItemStack heldItem = ItemStack.EMPTY;
}
