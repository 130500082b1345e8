/*
 * Snapshots a chunk's column as per-section arrays of BlockType ordinals, so block, column-height
 * and section-content queries run without the live level. of() returns null when level.m_7232_
 * rejects the chunk, and otherwise visits each section with x varying fastest, then z, then y.
 * Every reader tells a one-type section from a packed one by an array length of 1. serialize() and
 * deserialize() carry the same arrays through a CompoundTag, each under its index as key.
 */
package net.mellalor.shaolib.caching.data;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * The block types of one chunk from the min to the max build height, a 16-high section at a time.
 * A section of one type keeps that type alone; any other keeps 2 bits a block.
 */
public class CachedChunk {
    private static final int SECTION_BLOCKS = 16 * 16 * 16;
    private static final BlockType[] TYPES = BlockType.values();

    private final int minY;
    private final byte[][] sections;

    private CachedChunk(int minY, byte[][] sections) {
        this.minY = minY;
        this.sections = sections;
    }

    @Nullable
    public static CachedChunk of(ServerLevel level, ChunkPos pos) {
        if (!level.m_7232_(pos.f_45578_, pos.f_45579_)) return null;
        final int minY = level.m_141937_();
        // The section count is m_141928_() >> 4, so a value of 384 gives 24 sections.
        final byte[][] sections = new byte[level.m_141928_() >> 4][];
        final BlockPos.MutableBlockPos blockPos = new BlockPos.MutableBlockPos();
        for (int s = 0; s < sections.length; s++) {
            // Four 2-bit entries share a byte, so 4096 blocks need 1024 bytes; the array starts at
            // zero, which the OR below relies on.
            final byte[] packed = new byte[SECTION_BLOCKS / 4];
            boolean uniform = true;
            int first = 0;
            for (int i = 0; i < SECTION_BLOCKS; i++) {
                blockPos.m_122178_((pos.f_45578_ << 4) + (i & 15), minY + (s << 4) + (i >> 8), (pos.f_45579_ << 4) + (i >> 4 & 15));
                final int type = BlockType.of(level.m_8055_(blockPos)).ordinal();
                if (i == 0) first = type;
                uniform &= type == first;
                // Entry i goes to byte i >> 2 at bit 2 * (i & 3); for example, i = 6 holding
                // LIQUID (ordinal 2) ORs 2 << 4 into byte 1.
                packed[i >> 2] |= (byte) (type << ((i & 3) << 1));
            }
            sections[s] = uniform ? new byte[]{(byte) first} : packed;
        }
        return new CachedChunk(minY, sections);
    }

    public CompoundTag serialize() {
        final CompoundTag tag = new CompoundTag();
        tag.m_128405_("MinY", minY);
        tag.m_128405_("Sections", sections.length);
        for (int s = 0; s < sections.length; s++) {
            tag.m_128382_(String.valueOf(s), sections[s]);
        }
        return tag;
    }

    @Nullable
    public static CachedChunk deserialize(CompoundTag tag) {
        // A tag without Sections gives null rather than an empty chunk.
        if (!tag.m_128441_("Sections")) return null;
        final byte[][] sections = new byte[tag.m_128451_("Sections")][];
        for (int s = 0; s < sections.length; s++) {
            sections[s] = tag.m_128463_(String.valueOf(s));
        }
        return new CachedChunk(tag.m_128451_("MinY"), sections);
    }

    /**
     * x and z inside the chunk, y absolute; AIR outside the build height.
     */
    public BlockType getBlock(int x, int y, int z) {
        final byte[] section = sectionOf(y);
        if (section == null) return BlockType.AIR;
        if (section.length == 1) return TYPES[section[0]];
        // Same layout as of(): x 3, z 2 at layer offset 5 gives i = 5 << 8 | 2 << 4 | 3 = 1315,
        // which is read from byte 328 at shift 6.
        final int i = ((y - minY) & 15) << 8 | z << 4 | x;
        // The byte is sign-extended when shifted, but the & 3 keeps only the two wanted bits.
        return TYPES[section[i >> 2] >> ((i & 3) << 1) & 3];
    }

    public int getNonAirHeight(int x, int z) {
        return heightOf(x, z, type -> type != BlockType.AIR);
    }

    public int getSolidHeight(int x, int z) {
        return heightOf(x, z, type -> type == BlockType.SOLID);
    }

    /**
     * One above the highest block of the column that counts, the min build height when none does.
     */
    private int heightOf(int x, int z, Predicate<BlockType> counts) {
        // Walks down from the top block; a column with stone at 63 and water at 64 gives 65
        // counting non-air and 64 counting solid.
        for (int y = minY + (sections.length << 4) - 1; y >= minY; y--) {
            if (counts.test(getBlock(x, y, z))) return y + 1;
        }
        return minY;
    }

    public boolean isSectionContainsOnly(int y, BlockType type) {
        return typesInSection(y).equals(EnumSet.of(type));
    }

    public boolean isSectionContainsNo(int y, BlockType type) {
        return !typesInSection(y).contains(type);
    }

    private EnumSet<BlockType> typesInSection(int y) {
        final byte[] section = sectionOf(y);
        // Heights outside the build range count as pure AIR.
        if (section == null) return EnumSet.of(BlockType.AIR);
        if (section.length == 1) return EnumSet.of(TYPES[section[0]]);
        final EnumSet<BlockType> types = EnumSet.noneOf(BlockType.class);
        // Rounds y down to the base of its section; with minY -64, y 70 gives 64.
        final int sectionMinY = Math.floorDiv(y - minY, 16) * 16 + minY;
        for (int i = 0; i < SECTION_BLOCKS; i++) {
            types.add(getBlock(i & 15, sectionMinY + (i >> 8), i >> 4 & 15));
        }
        return types;
    }

    @Nullable
    private byte[] sectionOf(int y) {
        // floorDiv keeps heights below minY negative: y = minY - 1 gives -1 rather than 0.
        final int index = Math.floorDiv(y - minY, 16);
        return index < 0 || index >= sections.length ? null : sections[index];
    }
}
