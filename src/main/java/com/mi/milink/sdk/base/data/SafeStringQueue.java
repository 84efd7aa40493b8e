/*
 * Collects strings in a lock-free queue while an atomic counter keeps the running total of their
 * lengths, which callers can check against a limit. writeAndFlush streams every queued string to a
 * Writer through a caller-supplied char array, writing each time the array fills and once more for
 * the remainder, then flushes. Writing does not remove anything, so callers clear the queue
 * afterwards to reset both the strings and the count.
 */
package com.mi.milink.sdk.base.data;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SafeStringQueue implements Iterable<String>  {
    private static final String TAG = SafeStringQueue.class.getSimpleName();
    private ConcurrentLinkedQueue<String> bufferQueue = null;
    private AtomicInteger bufferSize = null;

    public SafeStringQueue() {
        bufferQueue = new ConcurrentLinkedQueue<String>();
        bufferSize = new AtomicInteger(0);
    }

    /**
     * A null value throws at length() before it is queued; the return value is the total after
     * this addition.
     */
    public int addToBuffer(String value) {
        int valueLen = value.length();
        bufferQueue.add(value);
        return bufferSize.addAndGet(valueLen);
    }

    public void writeAndFlush(Writer toWriter, char[] buffer)
            throws IOException {

        // With no writer or an empty array nothing is written or flushed.
        if (toWriter == null || buffer == null || buffer.length == 0) {
            return;
        }

        int charsInBuffer = 0;
        final int bufferLen = buffer.length;


        try {
            int offset = 0;
            // 按缓冲区大小分块写出，缓冲区满时写一次
            for (Iterator<String> iter = iterator(); iter.hasNext();) {
                String s = iter.next();
                int strLen = s.length();
                int localOffset = 0;
                while (strLen > 0) {
                    // Copies the smaller of the free space and the characters left. With a 4-char
                    // array and strings "abc", "de": "abc" fills 3, one char of "de" fills it and
                    // "abcd" is written, then "e" is written after the loop.
                    int charsToCopy = bufferLen - charsInBuffer > strLen ? strLen
                            : bufferLen - charsInBuffer;


                    s.getChars(localOffset, localOffset + charsToCopy, buffer,
                            offset);
                    charsInBuffer += charsToCopy;
                    offset += charsToCopy;
                    strLen -= charsToCopy;
                    localOffset += charsToCopy;

                    if (charsInBuffer == bufferLen) {
                        toWriter.write(buffer, 0, bufferLen);
                        charsInBuffer = 0;
                        offset = 0;
                    }
                }
            }

            if (0 < offset) {
                toWriter.write(buffer, 0, offset);
            }

            toWriter.flush();

        } catch (Exception e) {
            // IO errors are printed, then rethrown to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    public int getBufferSize() {
        return bufferSize.get();
    }

    public void clear() {
        bufferQueue.clear();
        bufferSize.set(0);
    }

	@Override
	public Iterator<String> iterator() {
		// The queue's iterator is weakly consistent, so strings added during writeAndFlush may or
		// may not be written.
		return bufferQueue.iterator();
	}
}
