/*
 * Plain data holder for one item, with public fields and no behaviour.
 */
package unnamed;

public final class ItemEntry {

	public int itemId;
	public byte quality;
	public byte category;
	public byte level;
	public byte flags;
	public String name;
	public int price;
	public int count;
	public byte slot;
}
