/*
 * Caches sprites read from an index asset and images read from a data asset, loading only the ids
 * asked for and evicting the entries with the oldest last-use frame once limits are passed.
 * loadSprites and loadImages evict, drop ids already loaded, sort the rest ascending, and pass
 * them to readSprites or readImages. Those methods read each asset in a single forward pass. The
 * arrays are created on the first read, sized from the asset's count plus 64, with one extra
 * trailing slot for the count or the memory total. Last-use stamps come from GameView.frameCount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class SpriteBank {
    public TileData[] sprites;
    public String indexPath;
    public String dataPath;
    // last-use frame per sprite; the last slot holds the number of loaded sprites
    public int[] useCounts;
    // last-use frame per image; the last slot holds the total pixel memory in use
    public int[] sizes;
    public Image[] images;
    public final int[] keepIndices = {0, 1, 2, 3, 9, 10, 11, 12, 13, 70, 71, 72, 76, 77, 78, 79, 82};

    public SpriteBank(String indexFile, String dataFile) {
        indexPath = indexFile;
        dataPath = dataFile;
    }

    /**
     * Takes every third entry of sprite.indices as an image id and appends it to out unless it is
     * already among the first count entries. Example: indices {4,a,b,4,c,d,7} with count 0 give
     * out {4,7} and return 2.
     */
    public final int collectIds(TileData sprite, int[] out, int count) {
        if (sprite == null) {
            return 0;
        }

        for (int i = 0; i < sprite.indices.length; i += 3) {
            short id = sprite.indices[i];
            boolean exists = false;
            for (int j = -1; ++j < count;) {
                if (out[j] == id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                out[count] = id;
                count++;
            }
        }
        return count;
    }

    /**
     * Indexes sprites before reading, so an earlier read must already have created the array.
     */
    public final void loadSprite(int index) {
        if (sprites[index] != null) {
            return;
        }
        readSprites(new int[]{index});
    }

    public final void evictSprites(int[] needed) {
        if (useCounts == null) {
            return;
        }

        // Each pass drops one sprite while more than 64 are loaded: the one with the smallest
        // last-use frame that is not in needed. Slots holding 0 are empty and skipped, and needed
        // sprites met during the scan get their frame refreshed.
        while (useCounts[useCounts.length - 1] > 64) {
            int lastUseTime = Integer.MAX_VALUE;
            int evictIndex = 0;
            int i = -1;
            while (true) {
                i++;
                if (i >= useCounts.length - 1) {
                    break;
                }
                if (useCounts[i] == 0) {
                    continue;
                }
                boolean inUse = false;
                int j = -1;
                while (++j < needed.length) {
                    if (needed[j] == i) {
                        useCounts[i] = GameView.frameCount;
                        inUse = true;
                        break;
                    }
                }
                if (!inUse && useCounts[i] < lastUseTime) {
                    lastUseTime = useCounts[i];
                    evictIndex = i;
                }
            }
            useCounts[useCounts.length - 1]--;
            useCounts[evictIndex] = 0;
            sprites[evictIndex] = null;
            // After each eviction, asks for garbage collection and yields before checking the
            // count again.
            DeviceInfo.collectGarbage();
            Thread.yield();
        }
    }

    public final void evictImages(int[] needed) {
        if (sizes == null) {
            return;
        }

        // Memory is estimated at 2 bytes per pixel, and images are evicted one at a time, oldest
        // first, while the total is above 10240000.
        while (sizes[sizes.length - 1] > 10240000) {
            int lastUseTime = Integer.MAX_VALUE;
            int evictIndex = 0;
            int i = -1;
            while (true) {
                i++;
                if (i >= sizes.length - 1) {
                    break;
                }

                // The body runs once, at the last keep entry, and only when no entry is i.
                for (int j = -1; ++j < keepIndices.length && i != keepIndices[j];) {
                    if (sizes[i] != 0 && j == keepIndices.length - 1) {
                        boolean inUse = false;
                        int k = -1;
                        while (++k < needed.length) {
                            if (needed[k] == i) {
                                sizes[i] = GameView.frameCount;
                                inUse = true;
                                break;
                            }
                        }
                        if (!inUse && sizes[i] < lastUseTime) {
                            lastUseTime = sizes[i];
                            evictIndex = i;
                        }
                    }
                }
            }
            // Subtracts the same width*height*2 that readImages added after scaling, so the
            // running total stays balanced.
            sizes[sizes.length - 1] -= (images[evictIndex].getWidth() * images[evictIndex].getHeight()) * 2;
            images[evictIndex] = null;
            sizes[evictIndex] = 0;
            DeviceInfo.collectGarbage();
            Thread.yield();
        }
    }

    /**
     * Gathers the image ids of the needed sprites into a 30-slot scratch array. The needed sprites
     * must already be loaded and together use at most 30 distinct images.
     */
    public final void loadImages(int[] needed) {
        int[] result = new int[30];
        int count = 0;
        for (int i = -1; ++i < needed.length;) {
            count = collectIds(sprites[needed[i]], result, count);
        }
        int[] ids = new int[count];
        System.arraycopy(result, 0, ids, 0, count);

        // On later calls, evicts first and keeps only ids whose slot is empty, returning early if
        // none remain. On the first call images is null, so every id is passed on.
        if (images != null) {
            evictImages(ids);
            int newCount = 0;
            for (int i = -1; ++i < ids.length;) {
                if (images[ids[i]] == null) {
                    result[newCount] = ids[i];
                    newCount++;
                }
            }
            if (newCount == 0) {
                return;
            }
            ids = new int[newCount];
            System.arraycopy(result, 0, ids, 0, newCount);
        }

        // Bubble sort with an XOR swap puts the ids in ascending order (e.g. {7,2} becomes {2,7}).
        // readImages needs this because it matches ids in one forward pass over the asset.
        for (int i = 0; i < ids.length - 1; i++) {
            int j = 0;
            while (j < ids.length - i - 1) {
                if (ids[j] > ids[j + 1]) {
                    ids[j] = ids[j] ^ ids[j + 1];
                    ids[j + 1] = ids[j] ^ ids[j + 1];
                    ids[j] = ids[j] ^ ids[j + 1];
                }
                j++;
            }

        }
        readImages(ids);
    }

    /**
     * Evicts before filtering. evictSprites returns at once while no sprite has been read yet.
     */
    public final void loadSprites(int[] needed) {
        evictSprites(needed);
        if (sprites != null) {
            int[] result = new int[30];
            int count = 0;
            for (int i = -1; ++i < needed.length;) {
                if (sprites[needed[i]] == null) {
                    result[count] = needed[i];
                    count++;
                }
            }
            if (count == 0) {
                return;
            }
           
            // needed is replaced by a new array here. On the first call it is not, so the caller's
            // own array is sorted in place.
            needed = new int[count];
            System.arraycopy(result, 0, needed, 0, count);
        }
        for (int i = 0; i < needed.length - 1; i++) {
            int j = 0;
            while (j < needed.length - i - 1) {
                if (needed[j] > needed[j + 1]) {
                    needed[j] = needed[j] ^ needed[j + 1];
                    needed[j + 1] = needed[j] ^ needed[j + 1];
                    needed[j] = needed[j] ^ needed[j + 1];
                }
                j++;
            }

        }
        readSprites(needed);
    }

    /**
     * The data asset starts with an unsigned 16-bit count, then holds a 4-byte length and that
     * many encoded bytes for each image. Entries are skipped by length until the next wanted id,
     * so ids must be ascending.
     */
    public final void readImages(int[] ids) {
        int index = 0;
        try {
            DataInputStream in = new DataInputStream(AssetCache.openAsset(dataPath));
            int total = in.readUnsignedShort();

            if (images == null) {
                images = new Image[total + 64];
                sizes = new int[images.length + 1];
            }
            for (int i = 0; i < total; i++) {
                int size = in.readInt();
                if (i != ids[index]) {
                    in.skipBytes(size);
                } else {
                    // An image already present is skipped by length but still advances index past
                    // its id.
                    if (images[i] == null) {
                        byte[] data = new byte[size];
                        in.readFully(data, 0, size);
                        images[i] = Image.decode(data, 0, size);
                        // Each image is scaled by 2 before its size is added, so the memory total
                        // reflects the scaled bitmap.
                        images[i].setBitmap(BitmapUtil.scaleBitmap(images[i].getBitmap(), 2.0f));
                        sizes[i] = GameView.frameCount;
                        sizes[sizes.length - 1] += (images[i].getWidth() * images[i].getHeight()) * 2;
                    } else {
                        in.skipBytes(size);
                    }
                    index++;
                    if (index == ids.length) {
                        break;
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            Check.logException(e, "Cannot read Image " + ids[index] + " From i :" + e.getMessage());

        }
    }

    /**
     * Reads the index asset: a 16-bit big-endian count, then a 32-bit big-endian length and a
     * record for each sprite. A matched record is parsed by TileData.read without using size, so
     * the next length is read from wherever that read stops.
     */
    public final void readSprites(int[] ids) {
        try {
            InputStream in = AssetCache.openAsset(indexPath);
            // Example: bytes 0x01 and 0x2C give count 300, so the arrays get 364 sprite slots and
            // 365 use-count slots.
            int count = (in.read() & 255) << 8 | in.read() & 255;

            if (sprites == null) {
                sprites = new TileData[count + 64];
                useCounts = new int[sprites.length + 1];
            }

            int index = 0;
            for (int i = -1; ++i < count;) {
                int size = (in.read() & 255) << 24 | (in.read() & 255) << 16 | (in.read() & 255)
                        << 8 | in.read() & 255;

                if (i != ids[index]) {
                    in.skip(size);
                } else {
                    sprites[i] = new TileData();
                    sprites[i].read(in);
                    sprites[i].setLayer(this, i);
                    useCounts[i] = GameView.frameCount;
                    // Raises the loaded-sprite count that evictSprites compares with 64.
                    useCounts[useCounts.length - 1]++;

                    index++;
                    if (index == ids.length) {
                        break;
                    }
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

}
