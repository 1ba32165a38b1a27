// Stand-in for the game's ArmedEntityRenderState (the game is not reachable here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public ItemStack rightHandItemState = ItemStack.EMPTY;
    public ItemStack leftHandItemState = ItemStack.EMPTY;
}
