package unnamed;

/**
 * The send and receive {@link PacketBuffer} rings of a {@link GameChannel}.
 */
public final class BufferPool {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    final GameChannel owner;

    /** the store for (outgoing) user frames to the protocol stream. */
    final PacketBuffer[] sendQueue;

    /** the index of the next queued frame to be sent. */
    int sentIndex;

    /** the ring of buffers for incoming frames. */
    public final PacketBuffer[] freeBuffers;

    /** the index of the next received buffer to be consumed. */
    public volatile int consumedIndex;

    /** the scratch buffer that nextPacket() assembles outgoing frames into. */
    final PacketBuffer scratch;

    /** the index of the next receive buffer to be filled. */
    public volatile int tailIndex;

    /** the index after the last queued outgoing frame. */
    volatile int headIndex;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public BufferPool(GameChannel owner) {
        this.owner = owner;

        this.sendQueue = new PacketBuffer[10];

        this.freeBuffers = new PacketBuffer[50];

        for (int i = -1; ++i < this.sendQueue.length;) {
            sendQueue[i] = new PacketBuffer(256);
        }

        for (int j = -1; ++j < freeBuffers.length;) {
            freeBuffers[j] = new PacketBuffer(256);
        }

        scratch = new PacketBuffer(1024);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns the reset receive buffer at the tail index, holding at least size bytes; waits while the ring is full.
     */
    public final PacketBuffer acquireBuffer(int size) {
        int curr = tailIndex;

        while(((curr + 1) % freeBuffers.length) == consumedIndex) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }

        if (freeBuffers[curr].data.length < size) {
            int stop = consumedIndex;

            // swap in a larger free buffer if there is one
            for (
                int i = (curr + 1) % freeBuffers.length; i != stop;
                i = (i + 1) == freeBuffers.length ? 0 : (i + 1)
            ) {
                if (freeBuffers[i].data.length >= size) {
                    PacketBuffer buf = freeBuffers[curr];
                    freeBuffers[curr] = freeBuffers[i];
                    freeBuffers[i] = buf;

                    break;
                }
            }

            if (freeBuffers[curr].data.length < size) {
                freeBuffers[curr].data = new byte[size];
            }
        }

        freeBuffers[curr].reset();

        return freeBuffers[curr];
    }
}
