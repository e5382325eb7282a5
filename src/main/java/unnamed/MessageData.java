package unnamed;

/**
 * A message read from a {@link PacketBuffer}; which fields are set depends on its type.
 */
public final class MessageData {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    /** The unit looked up by the id read first. */
    public GameUnit unit;

    public int arg1;
    public int arg2;
    public int arg3;
    public int typeId;

    /** The text (type 4). */
    public String text;

    /** The timestamp (type 6). */
    public long timestamp;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates a new MessageData instance.
     */
    public MessageData(PacketBuffer buf) {
        // Every message starts with an 8-byte unit id and a type byte. Fields must be read in
        // exactly this order, and reading past the limit throws ArrayIndexOutOfBoundsException.
        this.unit = Board.findUnit(buf.readLong());
        this.typeId = buf.readByte();

        // Types 0 and 1 share one layout: byte, int, byte. An unknown type reads nothing after the
        // header.
        switch (typeId) {
        case 0: {
            arg1 = buf.readByte();
            arg2 = buf.readInt();
            arg3 = buf.readByte();

            break;
        }

        case 1: {
            arg1 = buf.readByte();
            arg2 = buf.readInt();
            arg3 = buf.readByte();

            break;
        }

        case 2: {
            arg1 = buf.readByte();

            break;
        }
        case 3:
            arg1 = buf.readByte();
            arg2 = buf.readByte();
            arg3 = buf.readShort();
            break;
        case 4:
            text = buf.readString();
            break;
        case 5:
            arg1 = buf.readByte();

            // A negative first byte ends a type 5 message and leaves arg2 and arg3 at 0.
            if (arg1 >= 0) {
                arg2 = buf.readByte();
                arg3 = buf.readShort();
            }

            break;
        case 6:
            timestamp = buf.readLong();
            break;

       
        }
    }
}
