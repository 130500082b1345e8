/*
 * Checks that starting the mod through TestWorld registers both items under the shaolib namespace,
 * loads the config with a cache size of 4096, and connects the result packet to the client
 * monitor.
 */
package net.mellalor.shaolib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.verr1.controlcraft.foundation.managers.ClientOutliner;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.index.ShaoPackets;
import net.mellalor.shaolib.test.RaycastGun;
import net.mellalor.shaolib.test.test_packet.SendServerClipResultPacket;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void startRegistersItemsConfigAndPackets() {
        assertNotNull(TestWorld.LOADER, "the mod starts as Forge would start it");
        assertInstanceOf(RaycastGun.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("shaolib", "raycast_gun")));
        assertSame(ShaoLibMod.CACHE_TOKEN.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("shaolib", "cache_token")));
        assertEquals(4096, Config._CACHE_SIZE);

        // Sent with a null player, the result still reaches ClientCacheCheckMonitor, whose outline
        // keeps the occluded block as its shape.
        ShaoPackets.sendToPlayer(new SendServerClipResultPacket(new BlockPos(1, 2, 3), new Vec3(1, 2.5, 3), BlockType.SOLID), null);
        assertEquals(new BlockPos(1, 2, 3), ClientOutliner.OUTLINES.get("ClientCacheCheckMonitor").shape());
    }
}
