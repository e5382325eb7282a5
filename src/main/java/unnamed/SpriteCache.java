/*
 * Caches sprite frames and their images, each read on demand from its own asset: a 16-bit entry
 * count, then entries that each start with a 32-bit byte length. trimFrames and prepareImages take
 * the ids needed now and evict the least recently stamped unneeded entries while a limit is
 * exceeded. They then pass the still-missing ids, sorted ascending, to loadFrames or loadImages,
 * which scan the asset once from the start. Loading an entry, or finding it needed during
 * eviction, stamps it with GameView.frameCount, and those stamps set eviction order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

public final class SpriteCache
{
  public SpriteData[] frames;
  /**
   * Last-use frame stamp per frame, 0 when not loaded; the extra last slot counts loaded frames.
   */
  public int[] usage;
  public Image[] images;
  /** Last-use frame stamp of each image, as usage is for frames; the last slot holds the total size. */
  public int[] imageUsage;
  private String archivePath;
  private String imagePath;
  
  /**
   * Image ids that eviction passes over, so they stay loaded once read.
   */
  private final int[] fixedIds = new int[] { 0, 1, 2, 3, 9, 10, 11, 12, 13, 70, 71, 72, 76, 77, 78, 79, 82 };
  
  public SpriteCache(String archivePath, String imagePath){
	  this.archivePath = archivePath;
	  this.imagePath = imagePath;
  }

  /**
   * While more than 64 frames are loaded, each pass restamps the loaded frames listed in
   * neededFrameIds and evicts the lowest-stamped of the rest. Eviction is skipped on the first
   * call, while usage is still null.
   */
  public final void trimFrames(int[] neededFrameIds) {
    if (usage != null) {
      // The last slot of usage holds the number of loaded frames
      while (usage[(usage.length - 1)] > 64) {
        int idx = 0;
        int minU = Integer.MAX_VALUE;
        for (int i = -1; ++i < usage.length - 1; ) {
          if (usage[i] == 0) continue;
          boolean needed = false;
          for (int j = -1; ++j < neededFrameIds.length; ) {
            if (neededFrameIds[j] == i) {
              usage[i] = GameView.frameCount;
              needed = true;
              break;
            }
          }
          if ((!needed) && (usage[i] < minU)) {
            minU = usage[i];
            idx = i;
          }
        }
        // With every loaded frame needed there is nothing to evict.
        if (minU == Integer.MAX_VALUE) break;
        usage[(usage.length - 1)] -= 1;
        usage[idx] = 0;
        frames[idx] = null;
        DeviceInfo.collectGarbage();
        Thread.yield();
      }
    }
    // Keeps only ids whose frame is not loaded and returns if none remain. While frames is still
    // null, every id passes through.
    if (frames != null) {
      int[] tmpIds = new int[neededFrameIds.length];
      int loadCount = 0;
      for (int i = -1; ++i < neededFrameIds.length; ) {
        if (frames[neededFrameIds[i]] == null) {
          tmpIds[(loadCount++)] = neededFrameIds[i];
        }
      }
      if (loadCount == 0) return;
      int[] loadIds = new int[loadCount];
      System.arraycopy(tmpIds, 0, loadIds, 0, loadCount);
      neededFrameIds = loadIds;
    }

    // Bubble sort into the ascending order loadFrames needs; the XOR swap works because j and j+1
    // are always different slots.
    for (int i = 0; i < neededFrameIds.length - 1; ++i)
      for (int j = 0; j < neededFrameIds.length - i - 1; ++j)
        if (neededFrameIds[j] > neededFrameIds[(j + 1)]) {
          neededFrameIds[j] ^= neededFrameIds[(j + 1)]; 
          neededFrameIds[(j + 1)] ^= neededFrameIds[j]; 
          neededFrameIds[j] ^= neededFrameIds[(j + 1)];
        }
    loadFrames(neededFrameIds);
  }

  /**
   * frames and usage are created on the first call with 64 slots more than the asset's count, then
   * reused. Each entry's length is read, then the entry is parsed if it is the next wanted id or
   * skipped otherwise. The scan stops after the last wanted id. Any exception ends the load
   * quietly, and frames read before it are kept.
   */
  public final void loadFrames(int[] ids) {
    try {
      int idIdx = 0;
      InputStream stream = AssetLoader.openAsset(archivePath);
      int count = (stream.read() & 0xFF) << 8 | stream.read() & 0xFF;
      if (frames == null) {
        frames = new SpriteData[count + 64];
        usage = new int[count + 64 + 1];
      }

      int bytesNeed = 0;
      for (int i = -1; idIdx < ids.length && ++i < count; ) {
        bytesNeed = (stream.read() & 0xFF) << 24 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 8 | stream.read() & 0xFF;
        // Every entry is read in sequence; ids must be ascending or the scan misses
        // or faults.
        if (i == ids[idIdx]) {
          frames[i] = new SpriteData();
          frames[i].readFrom(stream);
          frames[i].setPageTable(this, i);
          usage[i] = GameView.frameCount;
          usage[(usage.length - 1)] += 1;
          if (++idIdx == ids.length)
            break;
        }
        else
          stream.skip(bytesNeed);
      }
      stream.close();
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Collects distinct image ids from every third entry of each needed frame's moduleImages,
   * doubling extraIds when full. It then evicts and loads images the way trimFrames does for
   * frames.
   */
  public final void prepareImages(int[] neededFrameIds) {
    int[] extraIds = new int[30];
    int loadCount = 0;
    for (int i = -1; ++i < neededFrameIds.length; ) {
      SpriteData frame = frames[neededFrameIds[i]];
      if (frame == null) {
        loadCount = 0;
      }
      else {
        for (int n = 0; n < frame.moduleImages.length; n += 3) {
          short imgId = frame.moduleImages[n];
          boolean exists = false;

          for (int j = -1; ++j < loadCount; ) {
            if (extraIds[j] == imgId) {
              exists = true;
              break;
            }
          }

          if (!exists) {
            if (loadCount == extraIds.length) extraIds = Arrays.copyOf(extraIds, loadCount * 2);
            extraIds[(loadCount++)] = imgId;
          }
        }
      }
    }
    int[] allNeeded = new int[loadCount];
    System.arraycopy(extraIds, 0, allNeeded, 0, loadCount);

    if (images != null)
    {
      if (imageUsage != null) {
        // The last slot of imageUsage holds the estimated total size of loaded images
        while (imageUsage[(imageUsage.length - 1)] > 10240000) {
          int idx = 0;
          int min = Integer.MAX_VALUE;
          scan: for (int i = -1; ++i < imageUsage.length - 1; ) {
            // Empty slots and fixed images are never evicted; any other loaded image is weighed.
            if (imageUsage[i] == 0) {
              continue;
            }
            for (int n = -1; ++n < fixedIds.length; ) {
              if (i == fixedIds[n]) {
                continue scan;
              }
            }
            boolean needed = false;
            for (int j = -1; ++j < allNeeded.length; ) {
              if (allNeeded[j] == i) {
                imageUsage[i] = GameView.frameCount;
                needed = true;
                break;
              }
            }
            if ((!needed) && (imageUsage[i] < min)) {
              min = imageUsage[i];
              idx = i;
            }
          }
          // With nothing left to evict the images stay over the limit.
          if (min == Integer.MAX_VALUE) break;
          // Subtracts the same width × height × 2 estimate that loadImages added, keeping the
          // running total in step.
          imageUsage[(imageUsage.length - 1)] -= images[idx].bitmap.getWidth() * images[idx].bitmap.getHeight() * 2;
          images[idx] = null;
          imageUsage[idx] = 0;
          DeviceInfo.collectGarbage();
          Thread.yield();
        }
      }
      

      // Passes on only ids whose image is not loaded; returns when all are present.
      if (images != null) {
        int[] tmp = new int[allNeeded.length];
        loadCount = 0;
        for (int i = -1; ++i < allNeeded.length; ) {
          if (images[allNeeded[i]] == null) {
            tmp[(loadCount++)] = allNeeded[i];
          }
        }
        if (loadCount == 0) return;
        allNeeded = new int[loadCount];
        System.arraycopy(tmp, 0, allNeeded, 0, loadCount);
      }
    }
    for (int i = 0; i < allNeeded.length - 1; ++i)
      for (int n = 0; n < allNeeded.length - i - 1; ++n)
        if (allNeeded[n] > allNeeded[(n + 1)]) {
          allNeeded[n] ^= allNeeded[(n + 1)]; 
          allNeeded[(n + 1)] ^= allNeeded[n]; 
          allNeeded[n] ^= allNeeded[(n + 1)];
        }
    loadImages(allNeeded);
  }

  /**
   * Makes the same single ascending scan as loadFrames; DataInputStream reads the count and
   * lengths big-endian. An id that is already loaded is skipped rather than decoded again. Each
   * decoded image adds width × height × 2 to the total in the last imageUsage slot.
   */
  public final void loadImages(int[] ids) {
    int idIdx = 0;
    try {
      DataInputStream stream = new DataInputStream(AssetLoader.openAsset(imagePath));
      int count = stream.readUnsignedShort();
      int bytesNeeded = 0;
      if (images == null) {
        images = new Image[count + 64];
        imageUsage = new int[count + 64 + 1];
      }
      for (int i = -1; idIdx < ids.length && ++i < count; ) {
        bytesNeeded = stream.readInt();
        if (i == ids[idIdx]) {
          if (images[i] == null) {
            byte[] data = new byte[bytesNeeded];
            stream.readFully(data, 0, data.length);
            images[i] = BitmapUtil.decodeBitmap(data, data.length);
            imageUsage[i] = GameView.frameCount;
            imageUsage[(imageUsage.length - 1)] += images[i].bitmap.getWidth() * images[i].bitmap.getHeight() * 2;
          }
          else {
            stream.skipBytes(bytesNeeded);
          }
          if (++idIdx == ids.length) break;
        } else {
          stream.skipBytes(bytesNeeded);
        }
      }
      stream.close();
    } catch (Exception exception) {
      String s = "Cannot read Image " + ids[idIdx] + " From i :" + exception.getMessage();
    }
  }
}
