package org.zenlavia.pack;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads unsigned integers of up to 4 bytes and counts the bytes consumed in position.
 */
final class StreamReader {
    private InputStream input;
    private boolean littleEndian;
    private int position;

    /**
     * Constructs an empty instance of this class. If you
     * use this constructor, you must call {@link #reset} before using
     * the object.
     */
    public StreamReader() { }

    /**
     * Constructs an instance of this class.
     *
     * @param in the stream to read from
     * @param isLittleEndian {@code true} to read integers with the most
     *     significant byte first, {@code false} to read them with the
     *     least significant byte first
     */
    public StreamReader(InputStream in, boolean isLittleEndian) {
        reset(in, isLittleEndian);
    }

    /**
     * Resets the state of this instance to be just like that of a newly-constructed
     * instance.
     *
     * @see #StreamReader(InputStream,boolean)
     */
    public final void reset(InputStream in, boolean isLittleEndian) {
        this.input = in;
        this.littleEndian = isLittleEndian;
        this.position = 0;
    }

    /**
     * Closes this instance. State will be reset to match a newly-constructed
     * instance.
     */
    public final void close() {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException ex) {
            // Ignore.
        }
        // After close, call reset before reusing the reader.
        reset(null, false);
    }

    /**
     * Reads and returns an {@code int}.
     *
     * @return the value
     * @throws IOException on i/o problem
     */
    public final int readInt() throws IOException {
        return readUnsigned(4);
    }

    /**
     * Reads and returns an integer of the given size, zero-extended as necessary.
     * In effect, this method treats the bytes upon which it operates as though they were
     * unsigned; two's-complement is assumed.
     *
     * @param size size, in bytes, of the value
     * @return the value
     * @throws IOException on i/o problem
     */
    public final int readUnsigned(int size) throws
            IOException {
        // A size above 4 would not fit in an int. Size 0 returns 0 without reading.
        if ((size < 0) || (size > 4)) {
            throw new IllegalArgumentException();
        }

        int result = 0;

        if (littleEndian) {
            // With littleEndian true and size 2, bytes 0x12 and 0x34 give 0x1234: the first byte
            // is shifted left by 8.
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {

                int b = input.read();

                if (b == -1) {
                    throw new EOFException();
                }

                position++;
                // read() returns 0 to 255, so no sign extension occurs. A 4-byte value whose top
                // byte is 0x80 or more still comes out negative as an int.
                result |= b << i;
            }
        } else {
            // Here the first byte is least significant: bytes 0x12 and 0x34 give 0x3412.
            for (int i = 0, end = size * 8; i != end; i += 8) {

                int b = input.read();

                if (b == -1) {
                    throw new EOFException();
                }

                position++;
                result |= b << i;
            }
        }

        return result;
    }

    /**
     * Reads the given number of {@code int}s and returns them in an array.
     *
     * @param count the count of {@code int}s to read
     * @return {@code non-null;} the array of read values
     * @throws IOException on i/o problem
     */
    public final int[] readIntArray(int count) throws IOException {
        int[] array = new int[count];
        readIntsInto(array, 0, count);
        return array;
    }

    /**
     * Reads the given number of {@code int}s and stores them into
     * the indicated sub-range of the given array.
     *
     * @param array {@code non-null;} the array of read values
     * @param offset offset into {@code array} at which to store
     * @param count the count of {@code int}s to read
     * @throws IOException on i/o problem
     */
    public final void readIntsInto(int[] array, int offset, int count)
            throws IOException {
        // If readInt throws, the elements already read stay in the array.
        while (count > 0) {
            array[offset++] = readInt();
            count--;
        }
    }

    /**
     * Skips the given number of bytes.
     *
     * @param count count to skip
     * @throws IOException on i/o problem
     */
    public final void skip(int count) throws IOException {
        if (count <= 0) {
            return;
        }
        // position grows by the bytes actually skipped, even when EOFException follows.
        long skipped = input.skip(count);
        position += skipped;
        if (skipped != count) {
            throw new EOFException();
        }
    }

    /**
     * Skips over an {@code int}.
     *
     * @throws IOException on i/o problem
     */
    public final void skipInt() throws IOException {
        skip(4);
    }
}
