/*
 * Registers the mod's items, common config and packet channel, starts ShaoLib, then subscribes
 * this instance to the Forge event bus. From then on, each server-side chunk load is passed to
 * ShaoLib.updateCacheLoad and each client tick end runs ClientCacheCheckMonitor.clientTick.
 */
package net.mellalor.shaolib;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.mellalor.shaolib.index.ShaoPackets;
import net.mellalor.shaolib.test.RaycastGun;
import net.mellalor.shaolib.test.cache_test.ClientCacheCheckMonitor;

@Mod(ShaoLibMod.MODID)
public class ShaoLibMod {
    public static final String MODID = "shaolib";

    /**
     * Items declared here exist only once this register is attached to the mod bus in the
     * constructor, so RegistryObject.get() on CACHE_TOKEN or RAYCAST_GUN needs that step to have
     * run.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> CACHE_TOKEN = ITEMS.register("cache_token", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> RAYCAST_GUN = ITEMS.register("raycast_gun", () -> new RaycastGun(new Item.Properties()));

    public ShaoLibMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ShaoPackets.register();
        ShaoLib.initialize();
        // Registering the instance is what lets the two @SubscribeEvent methods below receive
        // events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Client-side levels fail this check, so only server chunk loads reach the cache.
        if (event.getLevel() instanceof ServerLevel level) {
            ShaoLib.updateCacheLoad(level, event.getChunk().m_7697_());
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase drives the monitor, so it runs once per client tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            ClientCacheCheckMonitor.clientTick();
        }
    }
}
