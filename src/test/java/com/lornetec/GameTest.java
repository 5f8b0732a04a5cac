package com.lornetec;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.IntegratedGame;

/** A test through the host: a fresh game folder, the mod loaded, the world started with one player. */
public abstract class GameTest {

    @TempDir
    protected Path dir;

    protected IntegratedGame game;

    @BeforeEach
    void startGame() {
        game = new IntegratedGame(dir, "Tester");
        game.startWorld();
    }

    @AfterEach
    void stopGame() {
        game.stopWorld();
    }
}
