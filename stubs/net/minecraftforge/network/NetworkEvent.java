// Stand-in for Forge's NetworkEvent: the context a packet is handled in; work runs at once.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void enqueueWork(Runnable work) {
            work.run();
        }

        /** The stand-in channel has delivered the packet already; nothing waits on this. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
