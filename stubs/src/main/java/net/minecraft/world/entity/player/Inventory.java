// Stand-in for Minecraft 1.21.1's host API (not the game's code): a player's 36 slots; slot 0-8 is
// the hotbar and `selected` the held slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps only the 36 main slots, with no armor or offhand lists as in Minecraft; add fills from
 * slot 0 without trying the held slot first, and slots save as ints, not bytes.
 */
public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /** Tops up matching stacks, then fills empty slots; false if anything is left over. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack slot : items) {
            if (!slot.isEmpty() && slot.is(stack.getItem()) && !slot.isDamageableItem() && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag tag = items.get(i).save();
            tag.putInt("Slot", i);
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        Collections.fill(items, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            items.set(tag.getInt("Slot"), ItemStack.parse(tag));
        }
    }

}
