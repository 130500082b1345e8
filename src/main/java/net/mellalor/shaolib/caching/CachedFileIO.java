/*
 * Stores per-chunk NBT data in region files under the world directory and reads it back through
 * short-lived Guava caches. Chunk coordinates are shifted right by five bits to pick a 32×32-chunk
 * region file. The file's root compound holds one entry per chunk, keyed by the string of the
 * chunk's long value. write merges into that file under a per-file lock, replaces it atomically,
 * then marks it as existing and reloads its read-cache entry. read checks existence, takes the
 * cached parsed root and picks the chunk's entry; the world path is shared static state, reset
 * when the running server changes.
 */
package net.mellalor.shaolib.caching;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.mellalor.shaolib.util.DebugUtil;

import org.jetbrains.annotations.NotNull;

public class CachedFileIO {
    /**
     * Five bits give 32 chunks per region side. The region index is the chunk coordinate shifted
     * right, e.g. 70 >> 5 = 2 and -1 >> 5 = -1, because the arithmetic shift rounds toward
     * negative infinity, so negative chunks land in negative regions.
     */
    private static final int REGION_BITS = 5;
    private static final int REGION_SIZE = 1 << REGION_BITS; // 32
    /**
     * One lock object per region file path, created on first write and kept afterwards, so writes
     * to the same file run one at a time while different files proceed in parallel.
     */
    private static final ConcurrentMap<Path, Object> REGION_LOCKS = new ConcurrentHashMap<>();
    /**
     * worldPath is only reused while worldServer is the very server it was derived from.
     */
    private static Path worldPath;
    private static MinecraftServer worldServer;

    /**
     * The path belongs to the server it was taken from; another server, such as another world
     * loaded in the same game, gets its own path and the region paths built on the old one go.
     */
    public static Path getOrCreateWorldPath() {
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Reference comparison: a new server instance forces a rebuild even if it would resolve to
        // the same directory.
        if (worldPath != null && server == worldServer) {
            return worldPath;
        }
        worldServer = server;
        worldPath = server.m_129843_(LevelResource.f_78182_);
        REGION_PATH_CACHE.invalidateAll();
        return worldPath;
    }

    /**
     * Parsed region roots, kept only 2 seconds after last access. Any failure to open or parse the
     * file, including a missing file, is stored as an empty Optional rather than thrown, so
     * fastRead returns empty until the entry expires or write refreshes it.
     */
    private static final LoadingCache<Path, Optional<CompoundTag>> FILE_READ_CACHE = CacheBuilder.newBuilder()
            .maximumSize(32)
            .concurrencyLevel(4)
            .expireAfterAccess(2, TimeUnit.SECONDS)
            .build(new CacheLoader<>() {
                @Override
                public @NotNull Optional<CompoundTag> load(@NotNull Path key) {
                    try (DataInputStream dis = new DataInputStream(Files.newInputStream(key))) {
                        return Optional.of(NbtIo.m_128939_(dis));
                    } catch (Exception e) {
                        return Optional.empty();
                    }
                }
            });

    /**
     * Answers last until 20 seconds pass without access; write marks its file as existing.
     */
    private static final LoadingCache<Path, Boolean> FILE_EXIST_CACHE = CacheBuilder.newBuilder()
            .maximumSize(128)
            .concurrencyLevel(4)
            .expireAfterAccess(20, TimeUnit.SECONDS)
            .build(new CacheLoader<>() {
                @Override
                public @NotNull Boolean load(@NotNull Path key) {
                    // A false answer is cached as well, so a file created by anything other than
                    // write stays reported missing until its entry expires.
                    return key.toFile().exists();
                }
            });

    /**
     * Maps region coordinates plus dimension path to the same path getRegionPath builds; cleared
     * by getOrCreateWorldPath when the server changes.
     */
    private static final LoadingCache<RegionKey, Path> REGION_PATH_CACHE = CacheBuilder.newBuilder()
            .maximumSize(128)
            .expireAfterAccess(10, TimeUnit.MINUTES)
            .build(new CacheLoader<>() {
                @Override
                public @NotNull Path load(@NotNull RegionKey key) {
                    return getOrCreateWorldPath().resolve("height_cache")
                            .resolve(key.dimensionPath())
                            .resolve("region")
                            .resolve(String.format("r.%d.%d.hcache", key.regionX(), key.regionZ()));
                }
            });

    /**
     * Uses refresh rather than invalidate, so the entry is loaded again from disk and the next
     * fastRead sees the newly written root.
     */
    public static void expireRegionCache(Path regionFile) {
        FILE_READ_CACHE.refresh(regionFile);
    }

    public static void expireRegionCache(ResourceKey<Level> key, ChunkPos pos) {
        expireRegionCache(getRegionPath(key, pos));
    }

    /**
     * Same path as getRegionPath, but looked up through REGION_PATH_CACHE; only the read path uses
     * it.
     */
    private static Path getRegionPathCached(ResourceKey<Level> dim, ChunkPos chunkPos) {
        int regionX = chunkPos.f_45578_ >> REGION_BITS;
        int regionZ = chunkPos.f_45579_ >> REGION_BITS;
        return REGION_PATH_CACHE.getUnchecked(new RegionKey(
                regionX,
                regionZ,
                dim.m_135782_().m_135815_()
        ));
    }

    private static Path getRegionPath(ResourceKey<Level> dim, ChunkPos chunkPos) {
        int regionX = chunkPos.f_45578_ >> REGION_BITS;
        int regionZ = chunkPos.f_45579_ >> REGION_BITS;

        return getOrCreateWorldPath()
                .resolve("height_cache")
                .resolve(dim.m_135782_().m_135815_())
                .resolve("region")
                .resolve(String.format("r.%d.%d.hcache", regionX, regionZ));
    }

    /**
     * Holding the file's lock across read, merge and replace keeps two writers to one region from
     * both loading the old root and the later one dropping the other's chunk.
     */
    public static void write(ResourceKey<Level> key, ChunkPos pos, CompoundTag data) {
        Path regionFile = getRegionPath(key, pos);
        Object lock = REGION_LOCKS.computeIfAbsent(regionFile, k -> new Object());

        synchronized (lock) {
            try {
                Files.createDirectories(regionFile.getParent());

                CompoundTag root = new CompoundTag();
                if (regionFile.toFile().exists()) {
                    try (DataInputStream dis = new DataInputStream(Files.newInputStream(regionFile))) {
                        root = NbtIo.m_128939_(dis);
                    } catch (IOException e) {
                        root = new CompoundTag();
                    }
                }

                CompoundTag chunkTag = new CompoundTag();
                // Pos is stored beside Data so readInternal can check the entry belongs to the
                // requested chunk.
                chunkTag.m_128356_("Pos", pos.m_45588_());
                chunkTag.m_128365_("Data", data);

                root.m_128365_(String.valueOf(pos.m_45588_()), chunkTag);

                // Writing a sibling .tmp file and moving it over the target means a reader parses
                // either the old or the complete new file. If the move fails, the IOException is
                // logged below and the region file keeps its old content.
                Path tempFile = regionFile.resolveSibling(regionFile.getFileName() + ".tmp");
                try (OutputStream os = Files.newOutputStream(tempFile)) {
                    NbtIo.m_128947_(root, os);
                }

                Files.move(tempFile, regionFile,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);

                // Without this, a false cached by an earlier lookup would hide the new file from
                // readInternal for up to 20 seconds.
                FILE_EXIST_CACHE.put(regionFile, true);
                expireRegionCache(regionFile);
            } catch (IOException e) {
                System.err.println("Write Cache Failed: " + regionFile + " :" + e.getMessage());
                DebugUtil.stackTrace(e);
            }
        }
    }

    /**
     * The answer may lag changes made outside write by up to 20 seconds; a checked loader failure
     * gives false.
     */
    public static boolean fastExist(Path regionFile) {
        try {
            return FILE_EXIST_CACHE.get(regionFile);
        } catch (ExecutionException e) {
            return false;
        }
    }

    public static Optional<CompoundTag> fastRead(Path regionFile) {
        try {
            return FILE_READ_CACHE.get(regionFile);
        } catch (ExecutionException e) {
            return Optional.empty();
        }
    }

    public static CompoundTag read(ResourceKey<Level> key, ChunkPos pos) {
        Path regionFile = getRegionPathCached(key, pos);
        return readInternal(regionFile, pos);
    }

    private static final Object CACHE_LOCK = new Object();

    /**
     * Returns null when the file is missing or unreadable, when the region has no entry for this
     * chunk, or when the stored Pos differs from the requested one. CACHE_LOCK is one lock for all
     * regions and is separate from the per-file write locks.
     */
    private static CompoundTag readInternal(Path regionFile, ChunkPos pos) {
        synchronized (CACHE_LOCK) {
            if (!fastExist(regionFile)) return null;

            Optional<CompoundTag> root = fastRead(regionFile);

            if (root.isEmpty()) return null;
            CompoundTag content = root.get();

            String chunkKey = String.valueOf(pos.m_45588_());
            if (content.m_128441_(chunkKey)) {
                CompoundTag chunkTag = content.m_128469_(chunkKey);
                long storedPos = chunkTag.m_128454_("Pos");
                if (storedPos != pos.m_45588_()) return null;
                return chunkTag.m_128469_("Data");
            }
        }
        return null;
    }


}
