package net.mellalor.shaolib.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A block hit that also carries the face normal and the id of the ship hit (-1 for none).
 */
public class ExtendedBlockHitResult extends BlockHitResult {
    public final Vec3 normal;
    public final long shipId;
    private final boolean miss;

    public ExtendedBlockHitResult(Vec3 location, Vec3 normal, Direction direction, BlockPos pos, long shipId, boolean inside) {
        this(location, normal, direction, pos, shipId, inside, false);
    }

    private ExtendedBlockHitResult(Vec3 location, Vec3 normal, Direction direction, BlockPos pos, long shipId, boolean inside, boolean miss) {
        super(location, direction, pos, inside);
        this.normal = normal;
        this.shipId = shipId;
        this.miss = miss;
    }

    /**
     * Copies a hit, keeping a MISS a MISS, with no ship.
     */
    public static ExtendedBlockHitResult of(BlockHitResult hit) {
        return new ExtendedBlockHitResult(hit.m_82450_(), MathUtils.normalOf(hit.m_82434_()), hit.m_82434_(), hit.m_82425_(),
                -1, false, hit.m_6662_() == Type.MISS);
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : super.m_6662_();
    }
}
