/*
 * Declares one Forge config value, the chunk cache size, and copies it into a plain static int
 * whenever a ModConfigEvent reaches onLoad, so callers read _CACHE_SIZE directly instead of going
 * through the spec.
 */
package net.mellalor.shaolib;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "shaolib", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.IntValue CACHE_SIZE = BUILDER.comment("Chunk Cache Size")
            .defineInRange("Cache Size", 4096, 0, Integer.MAX_VALUE);

    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Stays at the int default 0 until the first config event arrives, even though the configured
     * default is 4096.
     */
    public static int _CACHE_SIZE;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        _CACHE_SIZE = CACHE_SIZE.get();
    }
}
