// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level, known by its position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk {
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos m_7697_() {
        return pos;
    }
}
