// Stand-in for Valkyrien Skies' VSGameUtilsKt: the ships the host registered per level, their blocks
// standing in that level at ship-space (shipyard) coordinates.
package org.valkyrienskies.mod.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.Level;

import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.Ship;

public class VSGameUtilsKt {
    private static final Map<Level, List<Ship>> SHIPS = new ConcurrentHashMap<>();

    public static void addShip(Level level, Ship ship) {
        SHIPS.computeIfAbsent(level, l -> new CopyOnWriteArrayList<>()).add(ship);
    }

    private static List<Ship> ships(Level level) {
        return SHIPS.getOrDefault(level, List.of());
    }

    public static Iterable<Ship> getShipsIntersecting(Level level, AABBdc box) {
        final AABBd query = new AABBd(box);
        return ships(level).stream().filter(ship -> {
            final AABBic b = ship.getShipAABB();
            return new AABBd(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()).transform(ship.getShipToWorld()).intersectsAABB(query);
        }).toList();
    }

    public static boolean isChunkInShipyard(Level level, int chunkX, int chunkZ) {
        // Only chunks overlapping a registered ship's box count in this stub, unlike Valkyrien
        // Skies, which checks the whole shipyard chunk region.
        return ships(level).stream().map(Ship::getShipAABB).anyMatch(b ->
                chunkX << 4 <= b.maxX() && (chunkX << 4) + 15 >= b.minX() && chunkZ << 4 <= b.maxZ() && (chunkZ << 4) + 15 >= b.minZ());
    }
}
