/*
 * Buffers input bytes into 4-byte words and hands each full word to processWord, counting bytes so
 * that finish can append the message length in bits. update first tops up a partly filled buffer,
 * then passes whole words straight from the input array, then buffers the tail. finish pads, calls
 * processLength, then compressBlock. Call reset before reusing an instance.
 */
package unnamed;

// Base for digests that process input in 4-byte words.
public abstract class BlockDigest {
    private byte[] buffer = new byte[4];

    private int bufferPos = 0;

    private long totalBytes;

    protected BlockDigest() {
    }

    private void updateByte(final byte value) {
        buffer[bufferPos++] = value;
        if (bufferPos == buffer.length) {
            processWord(buffer, 0);
            bufferPos = 0;
        }

        totalBytes++;
    }

    public final void update(final byte[] input, int offset, int length) {
        // Fill up the partial block first
        while ((bufferPos != 0) && (length > 0)) {
            updateByte(input[offset]);
            ++offset;
            length--;
        }

        // The test is strictly greater, so an exact final 4 bytes go through updateByte, which
        // still processes them once full. With length 9 and an empty buffer, two words go direct
        // and 1 byte is buffered.
        while (length > buffer.length) {
            processWord(input, offset);
            offset += buffer.length;
            length -= buffer.length;
            // processWord bypasses updateByte, so the count must be raised here.
            totalBytes += buffer.length;
        }

        while (length > 0) {
            updateByte(input[offset]);
            ++offset;
            length--;
        }
    }

    // Pads with 0x80 and zeros to a block boundary, then adds the bit length.
    public final void finish() {
        // Taken before padding, since updateByte counts the padding bytes too; 5 bytes give 40.
        final long bitLength = totalBytes << 3;
        updateByte((byte) 0x80);

        // With 3 bytes buffered, 0x80 fills the word and processes it, so no zeros follow.
        while (bufferPos != 0) {
            updateByte((byte) 0);
        }

        processLength(bitLength);
        compressBlock();
    }

    public void reset() {
        totalBytes = 0;
        bufferPos = 0;

        for (int index = 0; index < buffer.length; index++) {
            buffer[index] = 0;
        }
    }

    protected abstract void processWord(final byte[] word,
      final int offset);

    protected abstract void processLength(final long bitLength);

    protected abstract void compressBlock();

    public abstract String getDigestName();

    public abstract int writeDigest(final byte[] output, final int offset);
}
