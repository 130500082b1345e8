/*
 * Keeps an in-memory, size-bounded map of captured chunk data per dimension and chunk, backed by
 * the region files of CachedFileIO. updateCache queues a capture on a thread pool, deduplicated
 * per chunk so only the latest request runs. The capture stores its result in memory and then
 * writes it to disk. Query methods map block coordinates to a chunk, take it from memory or load
 * it from disk, and fall back to air, -255 or false when neither has it. Least recently used keys
 * are evicted beyond Config._CACHE_SIZE.
 */
package net.mellalor.shaolib.caching;

import com.google.common.collect.MapMaker;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.mellalor.shaolib.Config;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.caching.data.CachedChunk;
import net.mellalor.shaolib.util.ConcurrentAccessOrderQueue;
import net.mellalor.shaolib.util.DebugUtil;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

public class ChunkCacheWorker {
    /**
     * Queries look here first; an entry evicted from it is loaded again from disk on its next
     * access.
     */
    private final ConcurrentMap<ChunkKey, ChunkData> cache =
            new MapMaker().concurrencyLevel(4).makeMap();

    /**
     * Keys in order from least to most recently used; maintainCacheSize evicts from the head.
     */
    private final ConcurrentAccessOrderQueue<ChunkKey> accessQueue = new ConcurrentAccessOrderQueue<>();

    /**
     * At most one pending capture per chunk; a newer request overwrites an older one that has not
     * run yet.
     */
    private final ConcurrentHashMap<ChunkKey, Runnable> uniqueTasks = new ConcurrentHashMap<>();

    public int size() {
        return cache.size();
    }

    /**
     * Record equality on dimension plus the chunk's long value keeps the same chunk position in
     * different dimensions as separate keys.
     */
    public record ChunkKey(ResourceKey<Level> dimension, long chunkPos) {}

    private record ChunkData(
            CachedChunk chunk,
            long timestamp
    ) {
        public static ChunkData of(CachedChunk chunk) {
            return new ChunkData(chunk, System.currentTimeMillis());
        }
    }

    /**
     * One daemon worker per available processor, so the pool does not keep the JVM alive on exit.
     */
    private final ExecutorService cacheExecutor =
            Executors.newFixedThreadPool(
                    Runtime.getRuntime().availableProcessors(),
                    r -> {
                        Thread t = new Thread(r, "Terrain-Cache-Worker");
                        t.setDaemon(true);
                        return t;
                    });

    /**
     * Runs on a worker thread. The capture becomes visible in memory before it is written to disk.
     * Exceptions are printed here, because the Future returned by submit is discarded and would
     * otherwise hold them unseen.
     */
    private void cacheInternal(ChunkKey key, ServerLevel level) {
        ChunkPos chunkPos = new ChunkPos(key.chunkPos); // ChunkPos 可由 long 构造
        try {
            CachedChunk cachedChunk = CachedChunk.of(level, chunkPos);
            ChunkData cachedData = ChunkData.of(cachedChunk);
            // A null capture leaves both memory and disk unchanged.
            if (cachedChunk == null) return;
            put(key, cachedData);
            CachedFileIO.write(level.m_46472_(), chunkPos, cachedChunk.serialize());
        } catch (Exception e) {
            System.out.println("error encounter in cache executor: " + e.getMessage());
            DebugUtil.stackTrace(e);
        }
    }

    // 执行并移除任务
    private void pollAndExecute(ChunkKey key) {
        // remove fetches and clears the entry in one step, so when several queued jobs race for
        // one chunk only the first runs the task and the rest get null.
        Runnable task = uniqueTasks.remove(key); // 原子移除
        if (task != null) {
            task.run();
        }
    }

    /**
     * Example: three calls for the same chunk before any worker starts leave only the third lambda
     * in uniqueTasks. The first of the three jobs to poll runs it, and the other two do nothing.
     */
    public void updateCache(ServerLevel level, ChunkPos chunkPos) {
        // NO CACHE ON TRANSFORMED CHUNKS
        if (VSGameUtilsKt.isChunkInShipyard(level, chunkPos.f_45578_, chunkPos.f_45579_)) {
            return;
        }
        ResourceKey<Level> dim = level.m_46472_();
        ChunkKey key = new ChunkKey(dim, chunkPos.m_45588_());
        level.m_141928_();

        // 去重：只保留最新的任务
        uniqueTasks.put(key, () -> cacheInternal(key, level));
        cacheExecutor.submit(() -> {
            pollAndExecute(key);
        });
    }

    private void maintainCacheSize() {
        // Evicts from the least recently used end until the map is within Config._CACHE_SIZE; the
        // isEmpty check ends the loop once the queue has no keys left.
        while (cache.size() > Config._CACHE_SIZE && !accessQueue.isEmpty()) {
            ChunkKey oldestKey = accessQueue.pollFirst();
            if (oldestKey != null) {
                cache.remove(oldestKey);
            }
        }
    }

    // 在访问时更新顺序
    private synchronized void updateAccessOrder(ChunkKey key) {
        accessQueue.remove(key); // 先移除再添加到末尾
        accessQueue.addLast(key);
    }

    /**
     * Shares the instance lock with updateAccessOrder, so reordering never interleaves with
     * insertion and eviction. The new key sits at the tail, so it is the last eviction candidate.
     */
    private synchronized void put(ChunkKey key, ChunkData data) {
        cache.put(key, data);
        accessQueue.addLast(key);
        maintainCacheSize();
    }

    public BlockType getBlock(ServerLevel level, BlockPos pos) {
        // The low four bits give the offset inside the 16-wide chunk, also for negatives: x = -1
        // gives 15, the last column of chunk -1. y stays a world coordinate.
        int ox = pos.m_123341_() & 0xF;
        int oz = pos.m_123343_() & 0xF;
        int oy = pos.m_123342_();
        ChunkData data = getOrLoad(level.m_46472_(), pos.m_123341_(), pos.m_123343_());
        // A chunk found neither in memory nor on disk reads as air.
        return Optional.ofNullable(data)
                .map(d -> d.chunk.getBlock(ox, oy, oz))
                .orElse(BlockType.AIR);
    }

    public int getNonAirHeight(ServerLevel level, int x, int z) {
        int ox = x & 0xF;
        int oz = z & 0xF;
        ChunkData data = getOrLoad(level.m_46472_(), x, z);
        // -255 marks a column with no captured data.
        return Optional.ofNullable(data)
                .map(d -> d.chunk.getNonAirHeight(ox, oz))
                .orElse(-255);
    }

    public int getSolidHeight(ServerLevel level, int x, int z) {
        int ox = x & 0xF;
        int oz = z & 0xF;
        ChunkData data = getOrLoad(level.m_46472_(), x, z);
        return Optional.ofNullable(data)
                .map(d -> d.chunk.getSolidHeight(ox, oz))
                .orElse(-255);
    }

    @Deprecated
    public int getHeight(ServerLevel level, int x, int z) {
        return getNonAirHeight(level, x, z);
    }

    @Nullable
    private ChunkData getOrLoad(ResourceKey<Level> resKey, int x, int z) {
        // Only x and z choose the chunk, so y is set to 0.
        ChunkPos chunkPos = new ChunkPos(new BlockPos(x, 0, z));
        ChunkKey key = new ChunkKey(resKey, chunkPos.m_45588_());
        ChunkData data = cache.get(key);
        if (data != null) {
            // A hit moves the key to the recently used end so eviction spares it.
            updateAccessOrder(key);
            return data;
        }

        // A miss falls back to the region file and schedules no capture, so a chunk never passed
        // to updateCache and absent from disk yields null.
        CompoundTag fileData = CachedFileIO.read(resKey, chunkPos);
        if (fileData != null) {
            CachedChunk cachedChunk =
                    CachedChunk.deserialize(fileData);
            if (cachedChunk != null) {
                ChunkData newCache = ChunkData.of(cachedChunk);
                put(key, newCache);
                return newCache;
            }
        }
        return null;
    }

    public boolean isSectionContainsOnly(int x, int y, int z, BlockType type, ServerLevel level) {
        ChunkData data = getOrLoad(level.m_46472_(), x, z);
        // y is passed through unchanged. Missing data gives false, so false does not prove the
        // section holds other types.
        return Optional.ofNullable(data)
                .map(d -> d.chunk.isSectionContainsOnly(y, type))
                .orElse(false);
    }

    public boolean isSectionContainsNo(int x, int y, int z, BlockType type, ServerLevel level) {
        ChunkData data = getOrLoad(level.m_46472_(), x, z);
        return Optional.ofNullable(data)
                .map(d -> d.chunk.isSectionContainsNo(y, type))
                .orElse(false);
    }

    public void shutdown() {
        // shutdownNow interrupts running captures and drops queued jobs; entries left in
        // uniqueTasks stay there.
        cacheExecutor.shutdownNow();
    }
}
