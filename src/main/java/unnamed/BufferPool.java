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
    public final PacketBuffer[] receiveQueue;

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
        // The back reference lets GameChannel.nextPacket() read the sequence counter through the
        // pool.
        this.owner = owner;

        this.sendQueue = new PacketBuffer[10];

        this.receiveQueue = new PacketBuffer[50];

        // Every slot of both rings is filled here, so acquireBuffer() and peekBuffer() never meet
        // a null slot.
        for (int i = -1; ++i < this.sendQueue.length;) {
            sendQueue[i] = new PacketBuffer(256);
        }

        for (int j = -1; ++j < receiveQueue.length;) {
            receiveQueue[j] = new PacketBuffer(256);
        }

        scratch = new PacketBuffer(1024);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns the reset receive buffer at the tail index, holding at least size bytes; waits while the ring is full.
     */
    public final PacketBuffer acquireBuffer(int size) {
        int curr = tailIndex;

        // One slot always stays empty. tail + 1 == consumed means full and tail == consumed means
        // empty, so with 50 slots at most 49 frames wait. The wait polls every 10 ms and ignores
        // interrupts.
        while(((curr + 1) % receiveQueue.length) == consumedIndex) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }

        if (receiveQueue[curr].data.length < size) {
            int stop = consumedIndex;

            // swap in a larger free buffer if there is one
            for (
                int i = (curr + 1) % receiveQueue.length; i != stop;
                i = (i + 1) == receiveQueue.length ? 0 : (i + 1)
            ) {
                // Only the slots from curr + 1 up to the consumer's index are free. Swapping with
                // one of them leaves every filled slot untouched.
                if (receiveQueue[i].data.length >= size) {
                    PacketBuffer buf = receiveQueue[curr];
                    receiveQueue[curr] = receiveQueue[i];
                    receiveQueue[i] = buf;

                    break;
                }
            }

            // No free buffer was large enough, so this slot's array is replaced. Array sizes only
            // ever grow.
            if (receiveQueue[curr].data.length < size) {
                receiveQueue[curr].data = new byte[size];
            }
        }

        // Sets position 0 and the limit to the full array, including an array that was just
        // enlarged.
        receiveQueue[curr].reset();

        return receiveQueue[curr];
    }
}
