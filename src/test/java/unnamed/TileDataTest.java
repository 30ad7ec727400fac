/*
 * Reads a 52-byte sprite record through TileData.read and checks the fields the reader fills:
 * flags, module indices and sizes, frame pieces, animation entries and group links, and the hit
 * box and piece bounds from computeBounds. A second test feeds the same record through a stream
 * that returns one byte per read, to show that the reader keeps reading until it has every byte it
 * needs. It then uses the record as the track of a PathWalker.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

/** The sprite data reader on a minimal playable record, as SpriteBank feeds it. */
public class TileDataTest {
    /**
     * The record must stay exactly 52 bytes, as the first assertion checks, because the reader
     * must consume all of it.
     */
    static final byte[] RECORD = {
        0, 2, 0x01, 0x01, 0x05, 0x03,
        1, 0, 0, 0, 0, 0, 0, 16, 16,
        1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 16, 16,
        1, 0, 0, 0, 1, 0, 1, 0, 0, 0,
        0, 1, 0, 0, 0, 1, 0, 0,
    };

    @Test
    public void theMinimalPlayableRecordReadsToOne16x16PieceWithItsHitBoxAndGroup() throws IOException {
        assertEquals(52, RECORD.length);
        ByteArrayInputStream in = new ByteArrayInputStream(RECORD);
        TileData data = new TileData();
        data.read(in);
        // Nothing left over means the reader took exactly the record's bytes, no fewer.
        assertEquals("read to its end", 0, in.available());
        assertEquals(0x01010503, data.flags);
        assertArrayEquals("module 0: image 0 at (0, 0)", new short[] {0, 0, 0}, data.indices);
        assertArrayEquals("16 x 16", new byte[] {16, 16}, data.pairBytes);
        assertEquals("frame 0 has one piece", 1, data.getLayerCount(0));
        assertEquals(16, data.getWidth(0, 0));
        assertEquals("animation 0 has one entry", 1, data.getEntryCount(0));
        assertEquals("group 0 has one link", 1, data.getGroupCount(0));
        assertEquals("to animation 0", 0, data.getLinkedIndex(0, 0, null));
        int[] bounds = new int[4];
        // An index of 0 asks for the hit box, and -1 asks for the union of the frame's pieces.
        // Both come to 16 x 16 at the origin here.
        data.computeBounds(bounds, 0, 0, 0, 0, 0);
        assertArrayEquals("the hit box", new int[] {0, 0, 16, 16}, bounds);
        data.computeBounds(bounds, 0, -1, 0, 0, 0);
        assertArrayEquals("the pieces' union", new int[] {0, 0, 16, 16}, bounds);
    }

    @Test
    public void aStreamThatHandsOutOneByteAtATimeReadsTheSameAndAHaltedWalkerMovesOnWhenLetGo() throws IOException {
        TileData data = new TileData();
        data.read(new FilterInputStream(new ByteArrayInputStream(RECORD)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps each bulk read at one byte, so any read that assumes one call fills its
                // buffer would get short data.
                return super.read(b, off, Math.min(len, 1));
            }
        });
        assertArrayEquals(new byte[] {16, 16}, data.pairBytes);
        assertEquals(1, data.getGroupCount(0));

        PathWalker walker = new PathWalker();
        walker.setTrack(data);
        walker.start(0, 0, null);
        // Halting and then releasing the walker must not leave it stuck. The next
        // moveToNextPoint(1) starts that point's wait at 1 tick.
        walker.setHalted(true);
        walker.setHalted(false);
        walker.moveToNextPoint(1);
        assertEquals("a new point's wait begins", 1, walker.waitTicks);
    }
}
