/*
 * Holds the shared test setup: the static initializer creates a temporary game directory, sets the
 * current server and loads ShaoLibMod with its config, once per JVM. Tests then take fresh levels
 * from level(), mark chunks present and post their loads with load(), and wait for cache results
 * with await(); TestShip supplies a ship with a fixed transform.
 */
package net.mellalor.shaolib;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.Ship;

/**
 * Starts the mod once, as the example does, and gives each test a level of its own dimension.
 */
public final class TestWorld {
    public static final BlockState STONE = Blocks.f_50069_.m_49966_();
    public static final BlockState WATER = Blocks.f_49990_.m_49966_();
    public static final Path GAME;
    public static final ModLoader LOADER;
    private static final AtomicInteger LEVELS = new AtomicInteger();

    static {
        try {
            GAME = Files.createTempDirectory("shaolib-test");
            ServerLifecycleHooks.setCurrentServer(new MinecraftServer(GAME.resolve("world")));
            LOADER = ModLoader.load(ShaoLibMod.class, GAME, Config.class);
        } catch (Exception e) {
            // Any failure is rethrown as ExceptionInInitializerError, so the first test to touch
            // TestWorld fails and later uses of the class get NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static ServerLevel level() {
        // Each call increments LEVELS, so the dimension paths run test1, test2 and onward, and no
        // two levels share one.
        return new ServerLevel(new ResourceKey<>(new ResourceLocation("shaolib", "test" + LEVELS.incrementAndGet())), -64, 384);
    }

    /** Marks the chunk present and posts its load, as the game does. */
    public static void load(ServerLevel level, int chunkX, int chunkZ) {
        level.setChunkPresent(new ChunkPos(chunkX, chunkZ), true);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level, new LevelChunk(new ChunkPos(chunkX, chunkZ))));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds; the final assert turns a timeout into a failure
        // instead of a silent pass.
        for (long deadline = System.currentTimeMillis() + 5_000; !condition.getAsBoolean() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The component names match Ship's getters, so the record accessors implement them;
     * getWorldToShip inverts into a new matrix, so translation(-80, 0, 0) gives translation(80, 0,
     * 0) and the stored matrix stays as it is.
     */
    public record TestShip(long getId, Matrix4dc getShipToWorld, AABBic getShipAABB) implements Ship {
        @Override
        public Matrix4dc getWorldToShip() {
            return getShipToWorld.invert(new Matrix4d());
        }
    }
}
