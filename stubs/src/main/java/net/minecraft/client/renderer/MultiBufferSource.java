// Stand-in for Minecraft 1.21.1's client API (not the game's code): hands out a vertex buffer per
// render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
