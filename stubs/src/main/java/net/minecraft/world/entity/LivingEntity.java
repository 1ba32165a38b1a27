// Stand-in for the game's LivingEntity (the game is not reachable here).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<String, ItemStack> equipment = new HashMap<>();
    public float yBodyRot;
    public float yBodyRotO;
    public int hurtTime;
    private boolean baby;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        if (hurtTime > 0) {
            hurtTime--;
        }
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    /** Slots: head, chest, legs, feet, mainhand, offhand. */
    public ItemStack getItemBySlot(String slot) {
        // Slots are plain strings in this stub, unlike the game, which keys equipment by the
        // EquipmentSlot enum; an unset slot gives ItemStack.EMPTY.
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(String slot, ItemStack stack) {
        equipment.put(slot, stack);
    }
}
