// Stand-in for the game's ItemStack (the game is not reachable here): an item id, or empty.
package net.minecraft.world.item;

public record ItemStack(String item) {
    public static final ItemStack EMPTY = new ItemStack("air");

    public boolean isEmpty() {
        return "air".equals(item);
    }
}
