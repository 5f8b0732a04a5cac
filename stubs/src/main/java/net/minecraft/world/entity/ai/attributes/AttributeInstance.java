// Stand-in for Minecraft 1.21.1's host API (not the game's code): an entity's value of one attribute:
// a base value and modifiers, permanent ones saved with the entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Computes the attribute's value afresh from the base and modifiers on every getValue call, while
 * Minecraft caches it and reports each change to the entity's attribute map; the constructor also
 * takes a base value where Minecraft's takes a change callback and starts from the attribute
 * default.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanent = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public void setBaseValue(double value) { this.baseValue = value; }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.put(modifier.id(), modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

    /** Base plus additions, times the base multipliers, times each total multiplier, clamped to range. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(result);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", attribute.value().getDescriptionId());
        tag.putDouble("base", baseValue);
        ListTag list = new ListTag();
        for (AttributeModifier m : permanent.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", m.id().toString());
            entry.putDouble("amount", m.amount());
            entry.putInt("operation", m.operation().ordinal());
            list.add(entry);
        }
        tag.put("modifiers", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.getDouble("base");
        modifiers.keySet().removeAll(permanent.keySet());
        permanent.clear();
        ListTag list = tag.getList("modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            addPermanentModifier(new AttributeModifier(ResourceLocation.parse(entry.getString("id")),
                    entry.getDouble("amount"), AttributeModifier.Operation.values()[entry.getInt("operation")]));
        }
    }
}
