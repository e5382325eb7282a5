package unnamed;

/**
 * A network channel.
 */
public abstract class Channel {

    //~ Instance fields ------------------------------------------------------------------------------------------------
    public int port;

    /** whether queued frames are sent. */
    public boolean enabled = false;

    /** the ip address or domain. */
    public String host;

    /**
     * Also the xor key of GameChannel. Assign it only through setId so that the counter restarts
     * with it.
     */
    protected int id;

    /** the sequence counter written into each outgoing frame. */
    public int counter = 0;

    /** the channel type. */
    protected String type = null;

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Scrambles the frames of the given length in place before they are sent; returns true.
     */
    public abstract boolean encodeFrame(PacketBuffer buffer, final int length);

    /**
     * Gets the next frame as a buffer.
     * 
     * @return the next frame as a buffer or null
     */
    public abstract PacketBuffer nextPacket();

    /**
     * Called by the I/O threads when their loop throws. After that the failing thread stops.
     */
    public abstract void onError(Exception ex);

    /**
     * Returns the type.
     */
    public final String getType() {
        return type;
    }

    /**
     * Sets the id and resets the counter.
     */
    public final void setId(int pid) {
        this.id = pid;
        // A new id restarts the sequence numbering at 0.
        this.counter = 0;
    }

    /**
     * Returns the id.
     */
    public final int getId() {
        return this.id;
    }

    /**
     * Sets the type (http/socket/sms).
     */
    public final void setType(String type) {
        this.type = type;
    }
}
