/*
 * Losslessly packs a bilevel image, read as one stream of pixels in row-major order, into 8-bit
 * symbols and unpacks them again. For each position, compress dry-runs four predictors and
 * measures how far each of four commands could reach: six literal pixels, a run matching the
 * prediction, a run contradicting it, or a long matching run in 16-pixel blocks. It then emits one
 * symbol for the longest and advances by that many pixels. uncompress reads the symbols back in
 * the same order and rebuilds the pixels, recomputing each prediction from pixels it has already
 * written, so both sides must predict alike.
 */
package at.draverel.toolkit.encoding.dc;

/**
 *
 * Compression Data without loss
 *
 */
public class CompressionDC2 implements CompressionDC {

    /**
     * A nibble of 15 marks a command 1 or 2 run stopped at the 21-pixel cap, which the decoder
     * writes without a terminating pixel.
     */
    private static final int MAX_HEXA_MAX_VALUE = 0xf;

    private static final int BIT_0_AND_1 = 0x3;
    /**
     * Cap for command 3 in 16-pixel blocks, so at most 17 * 16 = 272 pixels; the symbol stores
     * blocks minus 2.
     */
    private static final int MAX_BIT_COUNT_FOR_COMMAND_3_AFTER_SHIFT = 17;

    private static final int BIT_COUNT_FOR_DATA_LENGTH = 4;

    /**
     * (1 << 4) + 5 = 21, the longest run for commands 1 and 2: the 4-bit nibble range 0..15 plus
     * the offset of 6.
     */
    private static final int MAX_BIT_COUNT_FOR_COMMAND_1_AND_2 = (1 << BIT_COUNT_FOR_DATA_LENGTH) + 5;
    /**
     * Six is the literal pixel count of command 0, the amount subtracted from command 1 and 2 run
     * lengths, and the bit position of the command field.
     */
    private static final int BIT_COUNT_FOR_PREDICATOR_0 = 6;
    private static final int BIT_COUNT_AFTER_COMMAND = 6;

    private static final int BIT_SHIFT_FOR_FOR_COMMAND_3 = 4;

    private static final int COMMAND_3 = 3;

    private static final int COMMAND_2 = 2;

    private static final int COMMAND_1 = 1;

    private static final int COMMAND_0 = 0;

    /**
     * Flag bits in the dry-run state byte: 2 ends command 1, 4 ends command 2, 8 ends command 3,
     * and value 1 (set through COMMAND_1) marks that six literal pixels were seen; all together,
     * 0xF, stop the scan.
     */
    private static final int BIT_THREE_VALUE = 8;
    private static final int BIT_TWO_VALUE = 4;

    private static final int BIT_ONE_VALUE = 2;

    private static final int PREDICATOR_COUNT = 4;

    private static final int PREDICATOR_3 = 3;

    private static final int PREDICATOR_2 = 2;
    private static final int PREDICATOR_1 = 1;

    private static final int PREDICATOR_0 = 0;

    private static final int BYTE_BIT_COUNT = 8;

    private static final int COMMAND_COUNT = 4;

    @Override
    public Binary compress(ImageBinary binary) {
        BitOutputStream bitOutputStream = new BitOutputStream();
        int bitReadToCompress = 0;

        int pixels[] = new int[COMMAND_COUNT];

        int runLength[] = new int[COMMAND_COUNT];

        byte data = 0;

        int positionOfBitRead = 0;

        // Best choice across all predictors for the current position, replaced only by a strictly
        // longer coverage.
        int bestPred = -1;
        int bestRunLen = -1;
        int command = -1;
        while (positionOfBitRead < binary.getBitCount()) {
            bitReadToCompress = 0;

            for (int indexPredicator = 0; indexPredicator < PREDICATOR_COUNT; ++indexPredicator) {

                pixels[COMMAND_0] = BIT_COUNT_FOR_PREDICATOR_0;

                // A new array each pass keeps the previous predictor's run lengths from leaking
                // in.
                runLength = new int[COMMAND_COUNT];

                // The literal bits depend only on the real pixels, so the value from the last
                // predictor serves for command 0.
                data = dryRunCompressAndUpdateRunLength(binary, positionOfBitRead, indexPredicator, runLength);

                updatePixels(runLength, pixels);

                // Strict comparison keeps the earlier predictor and the lower command on ties;
                // since command 0 always offers six pixels, a run command wins only when it covers
                // at least seven.
                for (int c = 0; c < COMMAND_COUNT; ++c) {
                    if (pixels[c] > bitReadToCompress) {
                        bitReadToCompress = pixels[c];
                        command = c;
                        bestPred = indexPredicator;
                        bestRunLen = runLength[c];
                    }
                }
            }

            int symbol = getSymbol(data, bestRunLen, bestPred, command);

            bitOutputStream.write(symbol, BYTE_BIT_COUNT);

            // Advances by exactly the pixels the emitted symbol reconstructs, which keeps encoder
            // and decoder aligned.
            positionOfBitRead += bitReadToCompress;
        }

        return bitOutputStream.getBinary();
    }

    /**
     * Puts the command in bits 6-7, the predictor in bits 4-5 and a 4-bit count below; e.g.
     * command 1, predictor 2, run 10 gives (1<<6)|(2<<4)|4 = 100.
     */
    private int getSymbol(byte data, int bestRunLen, int bestPred, int command) {
        int symbol = (command << BIT_COUNT_FOR_PREDICATOR_0) | (bestPred << BIT_COUNT_FOR_DATA_LENGTH);

        switch (command) {
        case COMMAND_0: {
            // For command 0 the whole byte is the six literal bits, whose top two bits are zero
            // and so read back as command 0; the predictor bits are dropped.
            symbol = data;
        }
        break;
        case COMMAND_1: {
            // A chosen run of command 1 or 2 is 6 to 21 long, so this fits 0..15.
            symbol |= bestRunLen - BIT_COUNT_FOR_PREDICATOR_0;
        }
        break;
        case COMMAND_2: {
            symbol |= bestRunLen - BIT_COUNT_FOR_PREDICATOR_0;
        }
        break;
        case COMMAND_3: {
            // The decoder adds the 2 back and multiplies by 16 to get the pixel count.
            symbol |= (bestRunLen - 2);
        }
        break;
        }
        return symbol;
    }

    /**
     * Scans forward from the position with one predictor. It fills runLength for commands 1 to 3
     * and returns the first six real pixels as literal bits, least significant first, stopping
     * once every command has ended.
     */
    private byte dryRunCompressAndUpdateRunLength(ImageBinary binary, int positionOfBitRead, int indexPredicator,
            int[] runLength) {
        byte done = 0;
        byte data = 0;

        for (int offset = 0; positionOfBitRead + offset <= binary.getBitCount() && done != 0xF; ++offset) {

            int currentPositionOfBitRead = positionOfBitRead + offset;

            byte value = getValueWithCurrentPredicator(binary, indexPredicator, currentPositionOfBitRead);

            int postionX = currentPositionOfBitRead % binary.getWidth();
            int positionY = currentPositionOfBitRead / binary.getWidth();
            byte limitpixel = (byte) ((binary.getPixel(postionX, positionY) == 1) ? 1 : 0);

            // Lengths are recorded before the flags change, so each counts the pixels ahead of the
            // one that ended the run; a first mismatch at offset 9 leaves runLength[1] at 9.
            updateRunLength(runLength, done, offset);

            done = updateDone(value, limitpixel, done, offset);

            if (offset < BIT_COUNT_FOR_PREDICATOR_0 && limitpixel != 0) {
                data |= (1 << offset);
            }
        }
        return data;
    }

    /**
     * Turns run lengths into covered pixels: commands 1 and 2 add a terminating pixel unless
     * capped at 21, so a run of 9 covers 10 while a run of 21 covers 21; command 3 counts whole
     * 16-pixel blocks.
     */
    private void updatePixels(int[] runLength, int[] pixels) {
        pixels[COMMAND_1] = runLength[COMMAND_1];
        pixels[COMMAND_2] = runLength[COMMAND_2];

        if (runLength[COMMAND_1] < MAX_BIT_COUNT_FOR_COMMAND_1_AND_2) {
            pixels[COMMAND_1]++;
        }

        if (runLength[COMMAND_2] < MAX_BIT_COUNT_FOR_COMMAND_1_AND_2) {
            pixels[COMMAND_2]++;
        }

        pixels[COMMAND_3] = runLength[COMMAND_3] << BIT_SHIFT_FOR_FOR_COMMAND_3;
    }

    /**
     * Predicts a pixel from neighbours that, for a width above one, all lie earlier in row-major
     * order, which lets the decoder recompute the same value; neighbours outside the image read as
     * 0.
     */
    private byte getValueWithCurrentPredicator(ImageBinary binary, int predicator, int currentPositionOfBitRead) {
        int postionX = -1;
        int postionY = -1;
        byte value = 0;

        switch (predicator) {
        // Pixel directly above; the first row predicts 0.
        case PREDICATOR_0: {
            postionX = currentPositionOfBitRead % binary.getWidth();
            postionY = currentPositionOfBitRead / binary.getWidth() - 1;

            value = (byte) (((binary.getPixel(postionX, postionY) & 1) == 1) ? 1 : 0);
        }
            break;
        // Pixel above-right XOR pixel above.
        case PREDICATOR_1: {
            postionX = ((currentPositionOfBitRead + 1) % binary.getWidth());
            postionY = ((currentPositionOfBitRead + 1) / binary.getWidth() - 1);

            int postionX1 = currentPositionOfBitRead % binary.getWidth();
            int postionY1 = (currentPositionOfBitRead / binary.getWidth() - 1);

            int predicPixel = (((binary.getPixel(postionX, postionY) & 1) == 1) ? 1 : 0);
            int codedPixel = (((binary.getPixel(postionX1, postionY1) & 1) == 1) ? 1 : 0);

            value = (byte) (predicPixel ^ codedPixel);

        }

            break;
        // Pixel two positions back, which may wrap to the end of the previous row.
        case PREDICATOR_2: {
            postionX = (currentPositionOfBitRead - 2) % binary.getWidth();
            postionY = (currentPositionOfBitRead - 2) / binary.getWidth();

            value = (byte) ((binary.getPixel(postionX, postionY) & 1) == 1 ? 1 : 0);

        }
            break;
        // Previous pixel XOR the pixel above that previous pixel.
        case PREDICATOR_3: {

            int codedPixel = (currentPositionOfBitRead - 1) % binary.getWidth();
            int codedPixelY = (currentPositionOfBitRead - 1) / binary.getWidth();

            int ocodedPixel = (((binary.getPixel(codedPixel, codedPixelY) & 1) == 1) ? 1 : 0);
            int opredicPixel = (binary.getPixel(codedPixel % binary.getWidth(), codedPixelY - 1) > 0 ? 1 : 0);

            value = (byte) (opredicPixel ^ ocodedPixel);

        }

            break;

        default:
            break;
        }
        return value;
    }

    /**
     * Sets flags from the offset caps and from whether the real pixel agrees with the prediction:
     * a disagreement ends commands 1 and 3, an agreement ends command 2.
     */
    private byte updateDone(byte value, byte limitpixel, byte done, int offset) {
        int doneResult = done;

        if (offset >= BIT_COUNT_FOR_PREDICATOR_0) {
            doneResult |= COMMAND_1;
        }
        if (offset >= MAX_BIT_COUNT_FOR_COMMAND_1_AND_2) {
            doneResult |= BIT_ONE_VALUE | BIT_TWO_VALUE;
        }

        if ((offset >> BIT_COUNT_FOR_DATA_LENGTH) >= MAX_BIT_COUNT_FOR_COMMAND_3_AFTER_SHIFT) {
            doneResult |= BIT_THREE_VALUE;
        }
        if ((limitpixel ^ value) != 0) {
            doneResult |= BIT_THREE_VALUE | BIT_ONE_VALUE;
        }
        if ((limitpixel ^ value) == 0) {
            doneResult |= BIT_TWO_VALUE;
        }
        return (byte) doneResult;
    }

    private void updateRunLength(int[] runLength, byte done, int offset) {
        if ((done & BIT_ONE_VALUE) == 0) {
            runLength[COMMAND_1] = Math.min(MAX_BIT_COUNT_FOR_COMMAND_1_AND_2, offset);
        }
        if ((done & BIT_TWO_VALUE) == 0) {
            runLength[COMMAND_2] = Math.min(MAX_BIT_COUNT_FOR_COMMAND_1_AND_2, offset);
        }
        if ((done & BIT_THREE_VALUE) == 0) {
            // Command 3 records completed 16-pixel blocks, so 40 matching pixels give 2.
            runLength[COMMAND_3] = Math.min(MAX_BIT_COUNT_FOR_COMMAND_3_AFTER_SHIFT, (offset >> BIT_COUNT_FOR_DATA_LENGTH));
        }
    }

    /**
     * Rebuilds into a zeroed image of the input's width and height, reading 8-bit symbols until
     * every pixel position is filled.
     */
    @Override
    public Binary uncompress(ImageBinary binary) {
        ImageBinary imageBinary = new ImageBinary(0, binary.getWidth(), binary.getHeight());

        BitInputStream bitInputStream = new BitInputStream(binary);

        int bitCounter = 0;
        byte symbol = 0;

        while (bitCounter < imageBinary.getBitCount()) {
            symbol = (byte) bitInputStream.read(BYTE_BIT_COUNT);
            bitCounter = uncompressByte(imageBinary, bitCounter, symbol);
        }

        return imageBinary;
    }

    /**
     * Decodes one symbol starting at bitIndex and returns the next unfilled index; writing stops
     * early at the end of the image.
     */
    private int uncompressByte(ImageBinary imageBinary, int bitIndex, byte symbol) {
        int bitIndexResult = bitIndex;

        int command = getCommandInCompressedByte(symbol);

        if (COMMAND_0 == command) {
            bitIndexResult = uncompressedCommand0(imageBinary, symbol, bitIndexResult);
        } else {

            int predicator = getPredicatorInCompressedByte(symbol);

            int nibble = getValueInCompressedByte(symbol, command);

            int width = imageBinary.getWidth();

            int nbInc = 0;

            boolean done = false;
            while (!done && bitIndexResult < imageBinary.getBitCount()) {
                // Predicator
                int valuePixel = getValuePixelForCommandNon0(imageBinary, width, bitIndexResult, predicator);

                int posX = bitIndexResult % width;
                int posY = bitIndexResult / width;

                switch (command) {
                case COMMAND_1: {
                    // Symbol 100 (command 1, predictor 2, nibble 4) writes 10 pixels equal to the
                    // one two positions back, then one opposite pixel.
                    if (nbInc < (nibble + BIT_COUNT_FOR_PREDICATOR_0)) {
                        // PREDICATOR_0 and PREDICATOR_1 serve as the literals 0 and 1 in these
                        // XORs: command 1 copies the prediction, command 2 inverts it.
                        imageBinary.setPixel((PREDICATOR_0 ^ valuePixel), posX, posY);
                        ++bitIndexResult;
                    } else {
                        done = true;
                        // Nibble 15 marks a capped 21-pixel run, encoded with no terminator.
                        if (nibble != MAX_HEXA_MAX_VALUE) {
                            // BIT_ONE_VALUE - 1 is 1, so the terminator is the opposite of the
                            // prediction.
                            imageBinary.setPixel((BIT_ONE_VALUE - 1) ^ valuePixel, posX, posY);
                            ++bitIndexResult;
                        }
                    }
                }
                    break;
                case COMMAND_2: {
                    if (nbInc < (nibble + BIT_COUNT_FOR_PREDICATOR_0)) {
                        imageBinary.setPixel((PREDICATOR_1 ^ valuePixel), posX, posY);
                        bitIndexResult++;
                    } else {
                        done = true;
                        if (nibble != MAX_HEXA_MAX_VALUE) {
                            imageBinary.setPixel((PREDICATOR_0 ^ valuePixel), posX, posY);
                            bitIndexResult++;
                        }
                    }
                }
                    break;
                case COMMAND_3: {
                    // Nibble n restores n + 2 blocks of 16; nibble 0 gives 32 pixels, with no
                    // terminator.
                    int countForCommand3 = (nibble + 2) << BIT_SHIFT_FOR_FOR_COMMAND_3;
                    if (nbInc < countForCommand3) {
                        imageBinary.setPixel((PREDICATOR_0 ^ valuePixel), posX, posY);
                        bitIndexResult++;
                    } else {
                        done = true;
                    }
                    break;
                }
                default:
                    break;
                }
                ++nbInc;
            }

        }

        return bitIndexResult;
    }

    /**
     * Writes bit i of the symbol to the i-th next pixel, least significant first, for six pixels
     * or until the image ends.
     */
    private int uncompressedCommand0(ImageBinary imageBinary, byte symbol, int bitIndex) {
        int bitIndexResult = bitIndex;
        int nbInc;
        int width = imageBinary.getWidth();
        nbInc = 0;

        while (bitIndexResult < imageBinary.getBitCount() && nbInc < BIT_COUNT_FOR_PREDICATOR_0) {

            int positionX = bitIndexResult % width;
            int positionY = bitIndexResult / width;

            imageBinary.setPixel((symbol & (1 << nbInc)) == (1 << nbInc) ? 1 : 0, positionX, positionY);

            bitIndexResult++;
            nbInc++;
        }

        return bitIndexResult;
    }

    private int getValueInCompressedByte(byte symbol, int command) {

        // Run commands keep the low four bits as their count.
        return (command == COMMAND_0) ? (symbol & BIT_0_AND_1)
                : (symbol & ((1 << BIT_COUNT_FOR_DATA_LENGTH) - 1));
    }

    private int getCommandInCompressedByte(byte symbol) {
        // The mask discards bits that sign extension of the byte shifts in.
        return (symbol >> BIT_COUNT_FOR_PREDICATOR_0) & BIT_0_AND_1;
    }

    private int getPredicatorInCompressedByte(byte symbol) {
        return (symbol >> BIT_COUNT_FOR_DATA_LENGTH) & BIT_0_AND_1;
    }

    /**
     * The four predictors again, read from the image being rebuilt, mirroring
     * getValueWithCurrentPredicator so both sides predict alike.
     */
    private int getValuePixelForCommandNon0(ImageBinary imageBinary, int width, int bitIndex, int predicator) {
        int valuePixel = 0;
        switch (predicator) {
        case PREDICATOR_0:
            valuePixel = imageBinary.getPixel(bitIndex % width, (bitIndex / width) - 1);
            break;
        case PREDICATOR_1:
            valuePixel = imageBinary.getPixel((bitIndex + 1) % width, ((bitIndex + 1) / width) - 1)
                    ^ imageBinary.getPixel(bitIndex % width, (bitIndex / width) - 1);
            break;
        case PREDICATOR_2: {

            valuePixel = imageBinary.getPixel((bitIndex - 2) % width, ((bitIndex - 2) / width));
        }
            break;
        case PREDICATOR_3: {
            valuePixel = imageBinary.getPixel((bitIndex - 1) % width, ((bitIndex - 1) / width) - 1)
                    ^ imageBinary.getPixel((bitIndex - 1) % width, ((bitIndex - 1) / width));

        }
            break;
        default:
            break;
        }
        return valuePixel;
    }

}
