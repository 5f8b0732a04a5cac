package com.lornetec.client.anim;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The Stalker's clips. As with the Hunter's, the motion is art: each clip is a blank placeholder
 * with its length and looping only, a distinct object for the renderer's identity checks.
 */
public final class StalkerAnimations {

    public static final AnimationDefinition peakleft = AnimationDefinition.Builder.withLength(2.0f).looping().build();
    public static final AnimationDefinition peakright = AnimationDefinition.Builder.withLength(2.0f).looping().build();
    public static final AnimationDefinition wave = AnimationDefinition.Builder.withLength(2.0f).looping().build();
    public static final AnimationDefinition jumpscare = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition standinopen = AnimationDefinition.Builder.withLength(3.0f).looping().build();

    private StalkerAnimations() {}
}
