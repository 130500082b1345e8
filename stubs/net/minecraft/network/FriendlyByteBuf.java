// Stand-in for Minecraft's FriendlyByteBuf: the reads and writes the packets use, over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }
}
