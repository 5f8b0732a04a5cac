// Stand-in for Minecraft 1.21.1's host API (not the game's code): what hurt an entity.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }

    public Entity getEntity() { return causingEntity; }

    /** Of the tags here, only the void's damage bypasses invulnerability. */
    public boolean is(TagKey<DamageType> tag) {
        return tag == DamageTypeTags.BYPASSES_INVULNERABILITY && msgId.equals("outOfWorld");
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.isCreative();
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
