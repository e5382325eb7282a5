/*
 * Fills the fields from a PacketBuffer in a fixed order: code byte, label string, offset plus the
 * caller's shift, advance plus 32.
 */
package unnamed;

public final class CharMetrics
{
  public byte flags;
  public short code;
  public int offset;
  public int advance;
  public String label;

  public final void read(PacketBuffer buffer, int shift)
  {
    code = buffer.readByte();
    label = buffer.readString();
    offset = (buffer.readShort() + shift);
    advance = (buffer.readShort() + 32);
  }
}
