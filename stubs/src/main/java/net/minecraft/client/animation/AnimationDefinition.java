// Stand-in for Minecraft 1.21.1's client API (not the game's code): a keyframed clip: its length,
// whether it loops, and the channels of each bone by name.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

public record AnimationDefinition(float lengthInSeconds, boolean looping, Map<String, List<AnimationChannel>> boneAnimations) {

    public static class Builder {
        private final float length;
        private boolean looping;

        private Builder(float length) {
            this.length = length;
        }

        public static Builder withLength(float lengthInSeconds) {
            return new Builder(lengthInSeconds);
        }

        public Builder looping() {
            looping = true;
            return this;
        }

        public AnimationDefinition build() {
            // No channel is ever added: the mod's clips are blank placeholders.
            return new AnimationDefinition(length, looping, Map.of());
        }
    }
}
