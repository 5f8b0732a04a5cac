// Stand-in for Minecraft 1.21.1's host API (not the game's code): an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Builds an instance for every attribute of the supplier up front, so save writes all of them,
 * while Minecraft creates each instance only when it is first asked for.
 */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values().forEach((attribute, base) -> instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance.getValue();
    }

    public ListTag save() {
        ListTag list = new ListTag();
        instances.values().forEach(i -> list.add(i.save()));
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            for (AttributeInstance instance : instances.values()) {
                if (instance.getAttribute().value().getDescriptionId().equals(tag.getString("id"))) instance.load(tag);
            }
        }
    }
}
