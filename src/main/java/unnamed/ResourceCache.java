/*
 * A single static Hashtable shared across the whole process.
 */
package unnamed;

import java.util.Hashtable;

public final class ResourceCache {
    public static Hashtable cache = new Hashtable();
}
