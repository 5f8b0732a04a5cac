// Stand-in for Minecraft 1.21.1's host API (not the game's code): a stack of items, with wear.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

/**
 * Damage is a plain field instead of a data component: save writes it as a top-level damage entry,
 * and also encodes an empty stack, which Minecraft refuses; parse returns the stack rather than an
 * Optional; hurtAndBreak ignores Unbreaking.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return item; }

    public boolean is(Item other) { return item == other; }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int n) { count += n; }

    public void shrink(int n) { count -= n; }

    public int getMaxStackSize() { return item == null ? 64 : item.getDefaultMaxStackSize(); }

    public int getMaxDamage() { return item == null ? 0 : item.getMaxDamage(); }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    /** Wears the item; at its last use it breaks and the stack empties. Creative players do not wear items. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player player && player.getAbilities().instabuild) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        tag.putInt("damage", damage);
        return tag;
    }

    public static ItemStack parse(CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        stack.damage = tag.getInt("damage");
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + item + (isDamageableItem() ? " (" + (getMaxDamage() - damage) + "/" + getMaxDamage() + ")" : "");
    }
}
