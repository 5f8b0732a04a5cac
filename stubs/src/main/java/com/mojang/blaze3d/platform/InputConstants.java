// Stand-in for Mojang's input constants (not Mojang's code): the GLFW key codes the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_O = 79;

    private InputConstants() {}
}
