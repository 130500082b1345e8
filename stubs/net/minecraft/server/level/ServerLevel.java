// Stand-in for Minecraft's ServerLevel: a server-side Level.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension, int minBuildHeight, int height) {
        super(dimension, false, minBuildHeight, height);
    }
}
