// Stand-in for Forge's ChunkEvent: a chunk of a level, with Load posted when it loads.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final Level level;
    private final LevelChunk chunk;

    public ChunkEvent(Level level, LevelChunk chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    public Level getLevel() {
        return level;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        public Load(Level level, LevelChunk chunk) {
            super(level, chunk);
        }
    }
}
