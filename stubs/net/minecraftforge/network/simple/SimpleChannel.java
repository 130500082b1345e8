// Stand-in for Forge's SimpleChannel between one client and the server: every message is encoded and
// decoded through a FriendlyByteBuf and handed to its consumer at once.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final Map<Class<?>, Codec<?>> codecs = new ConcurrentHashMap<>();

    /** Host side: the server's player for the client's connection, the sender of what the client sends. */
    public volatile ServerPlayer clientConnection;

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        codecs.put(type, new Codec<>(encoder, decoder, consumer));
    }

    public <M> void sendToServer(M message) {
        deliver(message, clientConnection);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        deliver(message, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        final Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("unregistered message " + message.getClass());
        final FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder.accept(message, buffer);
        final NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.consumer.accept(codec.decoder.apply(buffer), () -> context);
    }
}
