/*
 * Computes an MD5 digest: 32-bit words are packed little-endian into a 16-word block, each full
 * block is mixed into four chaining words by compressBlock, and writeDigest emits those words as
 * 16 bytes. block and blockPos are shared by processWord, processLength, compressBlock and reset,
 * and both reset and compressBlock leave block zeroed with blockPos at 0. writeDigest runs the
 * inherited finish before reading the chaining words, then resets so the object can take a new
 * message.
 */
package unnamed;

public final class Md5Digest extends BlockDigest {
    /**
     * Chaining words; they change only when compressBlock adds a block's result to them, or on
     * reset.
     */
    private int wordA;
    private int wordB;
    private int wordC;
    private int wordD;
    private int[] block = new int[16];
    /**
     * Words already stored in block, 0 to 15 between calls, since reaching 16 compresses and sets
     * it back to 0.
     */
    private int blockPos;

    public Md5Digest() {
        reset();
    }

    public final String getDigestName() {
        return "MD5";
    }

    /**
     * Takes one 4-byte word at offset, least significant byte first, so offset + 3 must lie
     * inside input. Every 16th word triggers compression.
     */
    protected final void processWord(byte[] input, int offset) {
        block[blockPos++] = input[offset] & 0xFF
                          | (input[offset + 1] & 0xFF) << 8
                          | (input[offset + 2] & 0xFF) << 16
                          | (input[offset + 3] & 0xFF) << 24;
        if (blockPos == 16) {
            compressBlock();
        }
    }

    /**
     * The 64-bit length needs words 14 and 15, so at blockPos 15 (word 14 taken) the block is
     * compressed first and the length goes into a fresh zeroed block; at 14 or less it fits. Low
     * half goes in word 14, high half in 15. blockPos is left unchanged and this block is not
     * compressed here.
     */
    protected final void processLength(long length) {
        if (blockPos > 14) {
            compressBlock();
        }
        block[14] = (int)length;
        block[15] = (int)(length >>> 32);
    }

    /**
     * The >> on the last byte sign-extends, but the byte cast keeps only the low eight bits, so it
     * yields the same byte as >>>.
     */
    private static void writeWordLE(int value, byte[] out, int pos) {
        out[pos] = (byte)value;
        out[pos + 1] = (byte)(value >>> 8);
        out[pos + 2] = (byte)(value >>> 16);
        out[pos + 3] = (byte)(value >> 24);
    }

    /**
     * out needs room from offset to offset + 15. The chaining words are read after finish and
     * before reset, since reset overwrites them.
     */
    public final int writeDigest(byte[] out, int offset) {
        finish();
        writeWordLE(wordA, out, offset);
        writeWordLE(wordB, out, offset + 4);
        writeWordLE(wordC, out, offset + 8);
        writeWordLE(wordD, out, offset + 12);
        reset();
        return 16;
    }

    public final void reset() {
        super.reset();
        // The fixed initial state defined for MD5.
        wordA = 0x67452301;
        wordB = 0xEFCDAB89;
        wordC = 0x98BADCFE;
        wordD = 0x10325476;
        blockPos = 0;
        // Zeroing matters: unfilled words of the last block are read as zero padding by
        // compressBlock.
        for (int i = 0; i != block.length; i++) {
            block[i] = 0;
        }
    }

    /**
     * Valid for 0 < n < 32; rotateLeft(0x80000001, 1) gives 0x00000003, the top bit wrapping to
     * bit 0.
     */
    private static int rotateLeft(int x, int n) {
        return x << n | x >>> (32 - n);
    }

    /**
     * Per bit, takes y where x is 1 and z where x is 0: low bytes x=0xF0, y=0xAA, z=0x55 give 0xA0
     * | 0x05 = 0xA5.
     */
    private static int funcF(int x, int y, int z) {
        return x & y | ~x & z;
    }

    private static int funcG(int x, int y, int z) {
        return x & z | y & ~z;
    }

    /**
     * Runs 64 steps on working copies, each updating one word in the rotating order a, d, c, b,
     * then adds the copies back into wordA to wordD. All int additions wrap modulo 2^32.
     */
    protected final void compressBlock() {
        int wa = wordA;
        int wb = wordB;
        int wc = wordC;
        int wd = wordD;

        // Round 1
        wa = wb + rotateLeft(wa + funcF(wb, wc, wd) + block[0]  - 0x28955B88, 7);
        wd = wa + rotateLeft(wd + funcF(wa, wb, wc) + block[1]  - 0x173848AA, 12);
        wc = wd + rotateLeft(wc + funcF(wd, wa, wb) + block[2]  + 0x242070DB, 17);
        wb = wc + rotateLeft(wb + funcF(wc, wd, wa) + block[3]  - 0x3E423112, 22);
        wa = wb + rotateLeft(wa + funcF(wb, wc, wd) + block[4]  - 0xA83F051,  7);
        wd = wa + rotateLeft(wd + funcF(wa, wb, wc) + block[5]  + 0x4787C62A, 12);
        wc = wd + rotateLeft(wc + funcF(wd, wa, wb) + block[6]  - 0x57CFB9ED, 17);
        wb = wc + rotateLeft(wb + funcF(wc, wd, wa) + block[7]  - 0x2B96AFF,  22);
        wa = wb + rotateLeft(wa + funcF(wb, wc, wd) + block[8]  + 0x698098D8, 7);
        wd = wa + rotateLeft(wd + funcF(wa, wb, wc) + block[9]  - 0x74BB0851, 12);
        wc = wd + rotateLeft(wc + funcF(wd, wa, wb) + block[10] - 0xA44F,     17);
        wb = wc + rotateLeft(wb + funcF(wc, wd, wa) + block[11] - 0x76A32842, 22);
        wa = wb + rotateLeft(wa + funcF(wb, wc, wd) + block[12] + 0x6B901122, 7);
        wd = wa + rotateLeft(wd + funcF(wa, wb, wc) + block[13] - 0x2678E6D,  12);
        wc = wd + rotateLeft(wc + funcF(wd, wa, wb) + block[14] - 0x5986BC72, 17);
        wb = wc + rotateLeft(wb + funcF(wc, wd, wa) + block[15] + 0x49B40821, 22);

        // Round 2
        wa = wb + rotateLeft(wa + funcG(wb, wc, wd) + block[1]  - 0x9E1DA9E, 5);
        wd = wa + rotateLeft(wd + funcG(wa, wb, wc) + block[6]  - 0x3FBF4CC0, 9);
        wc = wd + rotateLeft(wc + funcG(wd, wa, wb) + block[11] + 0x265E5A51, 14);
        wb = wc + rotateLeft(wb + funcG(wc, wd, wa) + block[0]  - 0x16493856, 20);
        wa = wb + rotateLeft(wa + funcG(wb, wc, wd) + block[5]  - 0x29D0EFA3, 5);
        wd = wa + rotateLeft(wd + funcG(wa, wb, wc) + block[10] + 0x2441453,  9);
        wc = wd + rotateLeft(wc + funcG(wd, wa, wb) + block[15] - 0x275E197F, 14);
        wb = wc + rotateLeft(wb + funcG(wc, wd, wa) + block[4]  - 0x182C0438, 20);
        wa = wb + rotateLeft(wa + funcG(wb, wc, wd) + block[9]  + 0x21E1CDE6, 5);
        wd = wa + rotateLeft(wd + funcG(wa, wb, wc) + block[14] - 0x3CC8F82A, 9);
        wc = wd + rotateLeft(wc + funcG(wd, wa, wb) + block[3]  - 0xB2AF279,  14);
        wb = wc + rotateLeft(wb + funcG(wc, wd, wa) + block[8]  + 0x455A14ED, 20);
        wa = wb + rotateLeft(wa + funcG(wb, wc, wd) + block[13] - 0x561C16FB, 5);
        wd = wa + rotateLeft(wd + funcG(wa, wb, wc) + block[2]  - 0x3105C08,  9);
        wc = wd + rotateLeft(wc + funcG(wd, wa, wb) + block[7]  + 0x676F02D9, 14);
        wb = wc + rotateLeft(wb + funcG(wc, wd, wa) + block[12] - 0x72D5B376, 20);

        // Round 3
        wa = wb + rotateLeft(wa + (wb ^ wc ^ wd) + block[5]  - 0x5C6BE, 4);
        wd = wa + rotateLeft(wd + (wa ^ wb ^ wc) + block[8]  - 0x788E097F, 11);
        wc = wd + rotateLeft(wc + (wd ^ wa ^ wb) + block[11] + 0x6D9D6122, 16);
        wb = wc + rotateLeft(wb + (wc ^ wd ^ wa) + block[14] - 0x21AC7F4,  23);
        wa = wb + rotateLeft(wa + (wb ^ wc ^ wd) + block[1]  - 0x5B4115BC, 4);
        wd = wa + rotateLeft(wd + (wa ^ wb ^ wc) + block[4]  + 0x4BDECFA9, 11);
        wc = wd + rotateLeft(wc + (wd ^ wa ^ wb) + block[7]  - 0x944B4A0,  16);
        wb = wc + rotateLeft(wb + (wc ^ wd ^ wa) + block[10] - 0x41404390, 23);
        wa = wb + rotateLeft(wa + (wb ^ wc ^ wd) + block[13] + 0x289B7EC6, 4);
        wd = wa + rotateLeft(wd + (wa ^ wb ^ wc) + block[0]  - 0x155ED806, 11);
        wc = wd + rotateLeft(wc + (wd ^ wa ^ wb) + block[3]  - 0x2B10CF7B, 16);
        wb = wc + rotateLeft(wb + (wc ^ wd ^ wa) + block[6]  + 0x4881D05,  23);
        wa = wb + rotateLeft(wa + (wb ^ wc ^ wd) + block[9]  - 0x262B2FC7, 4);
        wd = wa + rotateLeft(wd + (wa ^ wb ^ wc) + block[12] - 0x1924661B, 11);
        wc = wd + rotateLeft(wc + (wd ^ wa ^ wb) + block[15] + 0x1FA27CF8, 16);
        wb = wc + rotateLeft(wb + (wc ^ wd ^ wa) + block[2]  - 0x3B53A99B, 23);

        // Round 4
        wa = wb + rotateLeft(wa + (wc ^ (wb | ~wd)) + block[0]  - 0xBD6DDBC,  6);
        wd = wa + rotateLeft(wd + (wb ^ (wa | ~wc)) + block[7]  + 0x432AFF97,  10);
        wc = wd + rotateLeft(wc + (wa ^ (wd | ~wb)) + block[14] - 0x546BDC59,  15);
        wb = wc + rotateLeft(wb + (wd ^ (wc | ~wa)) + block[5]  - 0x36C5FC7,   21);
        wa = wb + rotateLeft(wa + (wc ^ (wb | ~wd)) + block[12] + 0x655B59C3,  6);
        wd = wa + rotateLeft(wd + (wb ^ (wa | ~wc)) + block[3]  - 0x70F3336E,  10);
        wc = wd + rotateLeft(wc + (wa ^ (wd | ~wb)) + block[10] - 0x100B83,    15);
        wb = wc + rotateLeft(wb + (wd ^ (wc | ~wa)) + block[1]  - 0x7A7BA22F,  21);
        wa = wb + rotateLeft(wa + (wc ^ (wb | ~wd)) + block[8]  + 0x6FA87E4F,  6);
        wd = wa + rotateLeft(wd + (wb ^ (wa | ~wc)) + block[15] - 0x1D31920,   10);
        wc = wd + rotateLeft(wc + (wa ^ (wd | ~wb)) + block[6]  - 0x5CFEBCEC,  15);
        wb = wc + rotateLeft(wb + (wd ^ (wc | ~wa)) + block[13] + 0x4E0811A1,  21);
        wa = wb + rotateLeft(wa + (wc ^ (wb | ~wd)) + block[4]  - 0x8AC817E,   6);
        wd = wa + rotateLeft(wd + (wb ^ (wa | ~wc)) + block[11] - 0x42C50DCB,  10);
        wc = wd + rotateLeft(wc + (wa ^ (wd | ~wb)) + block[2]  + 0x2AD7D2BB,  15);
        wb = wc + rotateLeft(wb + (wd ^ (wc | ~wa)) + block[9]  - 0x14792C6F,  21);

        // Adding rather than assigning carries the prior chaining value forward, so each result
        // depends on every earlier block.
        wordA += wa;
        wordB += wb;
        wordC += wc;
        wordD += wd;

        // Clearing here lets processWord and processLength start a new block with zeros in every
        // unwritten word.
        blockPos = 0;
        for (int i = 0; i != block.length; i++) {
            block[i] = 0;
        }
    }
}
