// Stand-in for Forge's mod loading: constructs a @Mod class with its mod bus, registers the given
// @Mod.EventBusSubscriber classes on the bus each names, posts RegisterEvent and loads the configs.
package net.minecraftforge.fml;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    private final IEventBus modBus = new IEventBus();
    private final Path configFolder;
    private final String modid;

    private ModLoader(Class<?> modClass, Path gameFolder) {
        this.configFolder = gameFolder.resolve("config");
        this.modid = modClass.getAnnotation(Mod.class).value();
    }

    public static ModLoader load(Class<?> modClass, Path gameFolder, Class<?>... subscribers) throws Exception {
        final ModLoader loader = new ModLoader(modClass, gameFolder);
        FMLJavaModLoadingContext.get().modEventBus = loader.modBus;
        modClass.getConstructor().newInstance();
        for (Class<?> subscriber : subscribers) {
            final boolean onModBus = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
            (onModBus ? loader.modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        loader.modBus.post(new RegisterEvent());
        loader.loadConfigs(new ModConfigEvent.Loading());
        return loader;
    }

    /** Reads `config/<modid>-<type>.toml` into each registered spec, then posts the event on the mod bus. */
    public void loadConfigs(ModConfigEvent event) throws IOException {
        for (var entry : ModLoadingContext.get().configs.entrySet()) {
            final ForgeConfigSpec spec = entry.getValue();
            spec.load(configFolder.resolve(modid + "-" + entry.getKey().name().toLowerCase() + ".toml"));
        }
        modBus.post(event);
    }
}
