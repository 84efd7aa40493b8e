/*
 * Tests SafeStringQueue through its public calls. addToBuffer answers the running total of queued
 * characters. writeAndFlush copies the queued strings through a caller-supplied char buffer into a
 * Writer, then flushes once. Writing leaves the queue and its length as they were; only clear
 * empties them.
 */
package com.mi.milink.sdk.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SafeStringQueueTest {
    /**
     * Records each write call as one string, so the test sees exactly how the buffer split the
     * text; close does nothing.
     */
    static class Chunks extends Writer {
        final List<String> chunks = new ArrayList<>();
        int flushes;

        @Override
        public void write(char[] b, int off, int len) {
            chunks.add(new String(b, off, len));
        }

        @Override
        public void flush() {
            flushes++;
        }

        @Override
        public void close() {
        }
    }

    /** Running length, then writing in buffer-sized chunks in order, flushing, keeping the queue. */
    @Test
    public void addsWithRunningLengthAndWritesThroughASmallBuffer() throws Exception {
        SafeStringQueue q = new SafeStringQueue();
        assertEquals(3, q.addToBuffer("abc"));
        assertEquals(5, q.addToBuffer("de"));
        Chunks out = new Chunks();
        // A 4-char buffer over "abc" and "de" (5 chars) gives "abcd", filled across the string
        // boundary, then the leftover "e".
        q.writeAndFlush(out, new char[4]);
        assertEquals(List.of("abcd", "e"), out.chunks);
        assertEquals(1, out.flushes);

        // The length goes 5 + 3 = 8. The second write splits "abcdefgh" into exactly two full
        // chunks with no empty chunk after them.
        assertEquals(8, q.addToBuffer("fgh"));
        out = new Chunks();
        q.writeAndFlush(out, new char[4]);
        assertEquals(List.of("abcd", "efgh"), out.chunks);
        List<String> kept = new ArrayList<>();
        q.forEach(kept::add);
        assertEquals(List.of("abc", "de", "fgh"), kept);
        assertEquals(8, q.getBufferSize());
    }

    /** A null writer or an empty buffer writes nothing; clear empties the queue and the length. */
    @Test
    public void nothingWrittenWithoutWriterOrBufferAndClearEmpties() throws Exception {
        SafeStringQueue q = new SafeStringQueue();
        q.addToBuffer("abc");
        // A null writer must not throw.
        q.writeAndFlush(null, new char[4]);
        Chunks out = new Chunks();
        // A zero-length buffer must produce no write and no flush.
        q.writeAndFlush(out, new char[0]);
        assertTrue(out.chunks.isEmpty());
        assertEquals(0, out.flushes);

        q.clear();
        assertEquals(0, q.getBufferSize());
        assertFalse(q.iterator().hasNext());
        // After clear the running length starts again from zero: "xy" gives 2.
        assertEquals(2, q.addToBuffer("xy"));
    }
}
