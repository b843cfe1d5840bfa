/*
 * Compresses a one-bit-per-pixel image into a stream of one-byte symbols, and expands such a
 * stream back into an image of the same size. For each position, compress() asks
 * dryRunCompressAndUpdateRunLength() how far each command could reach under each of the four
 * predicators, turns those run lengths into pixel counts with updatePixels(), and packs the best
 * choice with getSymbol(). uncompress() reads the symbols in order and rebuilds pixels in scan
 * order through uncompressByte(). The decoder can only reproduce a prediction because it
 * recomputes it from pixels it has already written. getValueWithCurrentPredicator() and
 * getValuePixelForCommandNon0() must therefore stay identical.
 */
package at.draverel.toolkit.encoding.dc2;

public class CompressionDC2 {
	/*
	 * DC 2 BASIC COMPRESSION / UNCOMPRESSION --------------------------------
	 * 
	 * A symbol (1 byte)
	 * Bits 6 and 7 give the command :
	 * 00: raw data, bits 0 to 5 hold the next 6 pixels
	 * 01: run of pixels equal to the predicator (bits 0 to 3, plus 6), followed by
	 *     one inverted pixel unless bits 0 to 3 are 1111
	 * 10: run of pixels inverted from the predicator (bits 0 to 3, plus 6), followed by
	 *     one equal pixel unless bits 0 to 3 are 1111
	 * 11: run of pixels equal to the predicator, (bits 0 to 3, plus 2) x 16
	 * 
	 * For the commands 01 to 11 the bits 4 and 5 give the predicator : (00, 01, 10, 11)
	 */

	public Binary compress(ImageBinary binary) {
		BitOutputStream bitOutputStream = new BitOutputStream();

		int index_predicator, i;
		int[] runLength;
		int[] pixels;
		int mi, val;
		int i_max;
		mi = 0;
		int pos_pix_read = 0;
		int size_pixel_for_max_pixel = 0;
		byte data = 0;
		int bestRunLen;
		int bestPredicator;
		int run_type;
		int begin_byte_def;
		// Each pass emits exactly one 8-bit symbol and advances by the number of pixels that
		// symbol covers.
		while (pos_pix_read < binary.getBitCount()) {
			i_max = 0;
			run_type = 0;
			pixels = new int[COMMAND_COUNT];
			bestRunLen = 0;
			bestPredicator = 0;

			for (index_predicator = 0; index_predicator < PREDICATOR_COUNT; index_predicator++) {
				begin_byte_def = 0;
				// A raw command always covers 6 pixels, whatever the predicator.
				pixels[COMMAND_0] = BIT_COUNT_FOR_PREDICATOR_0 + begin_byte_def;

				runLength = new int[COMMAND_COUNT];
				// The raw bits depend only on the actual pixels, so every predicator returns the
				// same data.
				data = dryRunCompressAndUpdateRunLength(binary, pos_pix_read, index_predicator, runLength);

				updatePixels(runLength, pixels);

				run_type = 0;
				// use the command covering the most pixels
				for (i = 0; i < COMMAND_COUNT; i++) {
					// The strict comparison keeps the earliest winner on ties, so lower
					// predicators and lower commands are preferred. Predicator 0's raw command
					// sets a baseline of 6, so a run command wins only when it covers 7 or more
					// pixels.
					if (pixels[i] > i_max) {
						i_max = pixels[i];
						mi = i;
						run_type = index_predicator;
						bestRunLen = runLength[i];
						bestPredicator = run_type;
					}
				}
			}
			size_pixel_for_max_pixel = i_max;

			// Return the byte compressed symbol ....
			val = getSymbol(data, bestRunLen, bestPredicator, mi);

			bitOutputStream.write(val, BYTE_BIT_COUNT);

			// move to next pixel position.
			pos_pix_read += size_pixel_for_max_pixel;
		}
		return bitOutputStream.getBinary();
	}

	/**
	 * Scans forward from pos_pix_read, comparing each actual pixel with its prediction. The bits
	 * of done mark which candidates have ended, and the loop stops when all four are set (0xF) or
	 * the image runs out.
	 */
	private byte dryRunCompressAndUpdateRunLength(ImageBinary binary, int pos_pix_read, int index_predicator, int[] runLength) {
		byte done = 0;
		byte data = 0;
		for (int i_read = 0; pos_pix_read + i_read <= binary.getBitCount() && done != 0xF; i_read++) {
			int bitReadPos = pos_pix_read + i_read;

			byte value = getValueWithCurrentPredicator(binary, index_predicator, bitReadPos);

			int postionX = bitReadPos % binary.getWidth();
			int postionY = bitReadPos / binary.getWidth();
			byte limitpixel = (byte) (binary.getPixel(postionX, postionY) == 1 ? 1 : 0);
			// The run length is stored before the current pixel updates done. A run ended by pixel
			// k therefore gets length k, which counts only pixels 0 to k-1.
			updateRunLength(runLength, done, i_read);
			done = updateDone(value, limitpixel, done, i_read);
			// The first six actual pixels become bits 0 to 5 of the raw symbol.
			if (i_read < 6 && limitpixel != 0) {
				data = (byte) (data | 1 << i_read);
			}

		}
		return data;
	}

	/**
	 * Converts run lengths into the number of pixels each symbol would consume.
	 */
	private void updatePixels(int[] runLength, int[] pixels) {
		pixels[COMMAND_1] = runLength[COMMAND_1];
		pixels[COMMAND_2] = runLength[COMMAND_2];
		// command 1 also covers the terminating pixel below the maximum run
		if (runLength[COMMAND_1] < MAX_BIT_COUNT_FOR_COMAND_1_AND_2) {
			pixels[COMMAND_1]++;
		}
		// command 2 also covers the terminating pixel below the maximum run
		if (runLength[COMMAND_2] < MAX_BIT_COUNT_FOR_COMAND_1_AND_2) {
			pixels[COMMAND_2]++;
		}
		// command 3 counts runs of 16 pixels
		pixels[COMMAND_3] = runLength[COMMAND_3] << BIT_COUNT_FOR_DATA_LENGTH;
	}

	/**
	 * Predicts the pixel at bitReadPos from its neighbours: 0 is the pixel above, 1 is above XOR
	 * above-right, 2 is two pixels back in scan order, and 3 is the previous pixel XOR the pixel
	 * above it. Positions outside the image read as 0. For images wider than one pixel, every
	 * neighbour precedes bitReadPos in scan order.
	 */
	private byte getValueWithCurrentPredicator(ImageBinary binary, int index_predicator, int bitReadPos) {
		int postionX;
		int postionY;
		byte value = 0;
		int bitReadPlus1;
		int postionXPlus1;
		int positionYPlus1;
		int bitReadMinus2;
		int postionXMinus2;
		int postionYMinus2;
		int bitReadMinus1;
		int postionXMinus1;
		int positionYMinus1;
		// differentpredicators
		switch (index_predicator) {
		case PREDICATOR_0:
			postionX = bitReadPos % binary.getWidth();
			postionY = bitReadPos / binary.getWidth() + -1;
			value = (binary.getPixel(postionX, postionY) & 0x1) == 1 ? (byte) 1 : (byte) 0;
			break;
		case PREDICATOR_1:
			bitReadPlus1 = bitReadPos + 1;
			postionXPlus1 = bitReadPlus1 % binary.getWidth();
			positionYPlus1 = bitReadPlus1 / binary.getWidth();
			postionX = bitReadPos % binary.getWidth();
			postionY = bitReadPos / binary.getWidth() + -1;
			value = (byte) (((((binary.getPixel(postionXPlus1, positionYPlus1 + -1) & 0x1) == 1) ? 1 : 0)
					^ (((binary.getPixel(postionX, postionY) & 0x1) == 1) ? 1 : 0)));
			break;
		case PREDICATOR_2:
			bitReadMinus2 = bitReadPos + -2;
			postionXMinus2 = bitReadMinus2 % binary.getWidth();
			postionYMinus2 = bitReadMinus2 / binary.getWidth();
			value = (binary.getPixel(postionXMinus2, postionYMinus2) & 0x1) == 1 ? (byte) 1 : (byte) 0;
			break;
		case PREDICATOR_3:
			bitReadMinus1 = bitReadPos + -1;
			postionXMinus1 = bitReadMinus1 % binary.getWidth();
			positionYMinus1 = bitReadMinus1 / binary.getWidth();
			value = (byte) (((((binary.getPixel(postionXMinus1, positionYMinus1 + -1) > 0) ? 1 : 0)
					^ (((binary.getPixel(postionXMinus1, positionYMinus1) & 0x1) == 1) ? 1 : 0))));
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Bit 0 (value 1) ends the raw candidate once six pixels have been seen. The other bits end
	 * the runs for commands 1, 2 and 3.
	 */
	private byte updateDone(byte value, byte limitpixel, byte done, int i_read) {
		byte doneResult = done;
		if (i_read >= BIT_COUNT_FOR_PREDICATOR_0) {
			doneResult |= 1;
		}
		if (i_read >= MAX_BIT_COUNT_FOR_COMAND_1_AND_2) {
			doneResult |= BIT_ONE_VALUE | BIT_TWO_VALUE;
		}
		// The command 3 run is capped at 17 blocks, that is 272 pixels.
		if ((i_read >> BIT_COUNT_FOR_DATA_LENGTH) >= MAX_BIT_COUNT_FOR_COMAND_3_AFTER_SHIFT) {
			doneResult |= BIT_THREE_VALUE;
		}
		// A mismatch ends the match runs (commands 1 and 3). A match ends the inverted run
		// (command 2).
		if (((limitpixel ^ value)) != 0) {
			doneResult |= BIT_ONE_VALUE | BIT_THREE_VALUE;
		}
		if (((limitpixel ^ value)) == 0) {
			doneResult |= BIT_TWO_VALUE;
		}
		return doneResult;
	}

	private void updateRunLength(int[] runLength, byte done, int i_read) {
		if ((done & BIT_ONE_VALUE) == 0) {
			runLength[COMMAND_1] = Math.min(MAX_BIT_COUNT_FOR_COMAND_1_AND_2, i_read);
		}
		if ((done & BIT_TWO_VALUE) == 0) {
			runLength[COMMAND_2] = Math.min(MAX_BIT_COUNT_FOR_COMAND_1_AND_2, i_read);
		}
		if ((done & BIT_THREE_VALUE) == 0) {
			runLength[COMMAND_3] = Math.min(MAX_BIT_COUNT_FOR_COMAND_3_AFTER_SHIFT, (i_read >> BIT_COUNT_FOR_DATA_LENGTH));
		}
	}

	/**
	 * Packs the command into bits 6-7, the predicator into bits 4-5 and the value into bits 0-3.
	 * For example, command 1 with predicator 2 and a run of 10 gives 0x40 | 0x20 | 4 = 0x64.
	 * Command 3 stores its block count minus 2.
	 */
	private int getSymbol(byte data, int bestRunLen, int bestPredicator, int mi) {
		int val = (mi << BIT_COUNT_AFTER_COMMAND) | (bestPredicator << BIT_COUNT_FOR_DATA_LENGTH);
		switch (mi) {
		case COMMAND_0:
			val = data;
			break;
		case COMMAND_1:
			val = val | bestRunLen - BIT_COUNT_FOR_PREDICATOR_0;
			break;
		case COMMAND_2:
			val = val | bestRunLen - BIT_COUNT_FOR_PREDICATOR_0;
			break;
		case COMMAND_3:
			val = val | bestRunLen - COMMAND_2;
			break;
		default:
			break;
		}
		return val;
	}

	/**
	 * Decodes into a new image of the input's width and height. Each symbol is read as one byte,
	 * and decoding continues until every pixel position has been written.
	 */
	public Binary uncompress(ImageBinary binary) {
		ImageBinary imageBinary = new ImageBinary(0, binary.getWidth(), binary.getHeight());

		BitInputStream bitInputStream = new BitInputStream(binary);

		int bitcounter = 0;
		while (bitcounter < imageBinary.getBitCount()) {
			int data = bitInputStream.read(BYTE_BIT_COUNT);
			bitcounter = uncompressByte(imageBinary, bitcounter, (byte) data);
		}

		return imageBinary;
	}

	/**
	 * Expands one symbol starting at bitIndex and returns the index of the next pixel to write.
	 */
	private int uncompressByte(ImageBinary imageBinary, int bitIndex, byte data) {
		int bitIndexResult = bitIndex;
		int CurrentBitCount; // scratch value, then count of decoded pixels
		int valuePixel; // pixel value
		int val;
		int typeOfCompression = getCommandInCompressedByte(data);

		// Make each decomposition pixel according to the type of byte
		if (COMMAND_0 == typeOfCompression) {
			bitIndexResult = uncompressedCommand0(imageBinary, data, bitIndexResult);
		} else {
			CurrentBitCount = getPredicatorInCompressedByte(data);
			int predicatorUsedForCompression = CurrentBitCount;

			CurrentBitCount = getValueInCompressedByte(data, typeOfCompression);
			int nbPixelToDecompress = CurrentBitCount;

			// Make the switch between the different data
			int width = imageBinary.getWidth();
			CurrentBitCount = 0;
			boolean done = false;
			// Also stops at the end of the image, so a run that would go past the last pixel is
			// cut short.
			while (!done && bitIndexResult < imageBinary.getBitCount()) {
				valuePixel = getValuePixelForCommandNon0(imageBinary, width, bitIndexResult, predicatorUsedForCompression);
				int posX = bitIndexResult % width;
				int posY = bitIndexResult / width;
				switch (typeOfCompression) {
				case COMMAND_1:
					// Writes value+6 predicted pixels, then one inverted pixel unless the value is
					// 15. For example, a stored 4 gives 10 copied pixels plus 1 terminator.
					if (CurrentBitCount < nbPixelToDecompress + BIT_COUNT_FOR_PREDICATOR_0) {
						// copy predicted pixel
						val = 0;
						imageBinary.setPixel(valuePixel ^ val, posX, posY);
						bitIndexResult++;
					} else {
						done = true;
						if (nbPixelToDecompress != MAX_HEXA_MAX_VALUE) {
							val = 1;
							imageBinary.setPixel(valuePixel ^ val, posX, posY);
							bitIndexResult++;
						}
					}
					break;
				case COMMAND_2:
					if (CurrentBitCount < nbPixelToDecompress + BIT_COUNT_FOR_PREDICATOR_0) {
						// inverted pixel
						val = 1;
						imageBinary.setPixel(valuePixel ^ val, posX, posY);
						bitIndexResult++;
					} else {
						done = true;
						if (nbPixelToDecompress != MAX_HEXA_MAX_VALUE) {
							val = 0;
							imageBinary.setPixel(valuePixel ^ val, posX, posY);
							bitIndexResult++;
						}
					}
					break;
				case COMMAND_3:
					// For example, a stored value of 15 gives (15 + 2) << 4 = 272 pixels.
					int countForCommand3 = (nbPixelToDecompress + COMMAND_2) << BIT_COUNT_FOR_DATA_LENGTH;
					// copy predicted pixel
					if (CurrentBitCount < countForCommand3) {
						val = 0;
						imageBinary.setPixel(valuePixel ^ val, posX, posY);
						bitIndexResult++;
					} else {
						done = true;
					}
					break;
				default:
					break;
				}
				CurrentBitCount++;
			}
		}
		return bitIndexResult;
	}

	private int uncompressedCommand0(ImageBinary imageBinary, byte data, int bitIndex) {
		int bitIndexResult = bitIndex;
		// raw data
		int valuePixel; // pixel value
		int positionX; // pixel position on X axe
		int positionY; // pixel position on Y axe
		int width = imageBinary.getWidth();
		int currentBitCount = 0;
		while (bitIndexResult < imageBinary.getBitCount() && currentBitCount < 6) {
			positionX = bitIndexResult % width;
			positionY = bitIndexResult / width;
			// Bit i of the symbol becomes the i-th pixel of this group.
			valuePixel = (data & 1 << currentBitCount) == 1 << currentBitCount ? 1 : 0;
			imageBinary.setPixel(valuePixel, positionX, positionY);
			bitIndexResult++;
			currentBitCount++;
		}
		return bitIndexResult;
	}

	private int getValueInCompressedByte(byte data, int typeOfCompression) {
		int currentBitCount;
		// Recovery of the run length stored in the symbol
		if (0 == typeOfCompression) {
			currentBitCount = data & BIT_0_AND_1;
		} else {
			currentBitCount = data & MAX_HEXA_MAX_VALUE;
		}
		return currentBitCount;
	}

	private int getCommandInCompressedByte(byte data) {
		// The byte is sign-extended before the shift, so the mask is needed. For example, 0xC5 is
		// the byte -59, and (-59 >> 6) & 3 gives 3.
		return (data >> BIT_COUNT_AFTER_COMMAND) & BIT_0_AND_1;
	}

	private int getPredicatorInCompressedByte(byte data) {
		return (data >> BIT_COUNT_FOR_DATA_LENGTH) & BIT_0_AND_1;
	}

	/**
	 * Must compute exactly the same prediction as getValueWithCurrentPredicator, but over the
	 * pixels decoded so far.
	 */
	private int getValuePixelForCommandNon0(ImageBinary imageBinary, int width, int bitIndex, int predicatorUsedForCompression) {
		int valuePixel = 0; // pixel value
		// Related to the predictor
		switch (predicatorUsedForCompression) {
		case PREDICATOR_0:
			valuePixel = imageBinary.getPixel(bitIndex % width, (bitIndex / width) - 1);
			break;
		case PREDICATOR_1:
			valuePixel = imageBinary.getPixel((bitIndex + 1) % width, (bitIndex + 1) / width - 1)
					^ imageBinary.getPixel(bitIndex % width, (bitIndex / width) - 1);
			break;
		case PREDICATOR_2:
			valuePixel = imageBinary.getPixel((bitIndex - 2) % width, (bitIndex - 2) / width);
			break;
		case PREDICATOR_3:
			valuePixel = imageBinary.getPixel((bitIndex - 1) % width, (bitIndex - 1) / width - 1)
					^ imageBinary.getPixel((bitIndex - 1) % width, (bitIndex - 1) / width);
			break;
		default:
			break;
		}
		return valuePixel;
	}

	/**
	 * Masks the 4-bit value, and marks the run that has no terminating pixel.
	 */
	private static final int MAX_HEXA_MAX_VALUE = 0x0F;
	private static final int BIT_0_AND_1 = 3;

	/**
	 * 17 blocks is the largest count: stored value 15 plus 2.
	 */
	private static final int MAX_BIT_COUNT_FOR_COMAND_3_AFTER_SHIFT = 0x11;
	private static final int BIT_COUNT_FOR_DATA_LENGTH = 4;

	/**
	 * 21 is the longest run for commands 1 and 2: 6 plus the stored maximum of 15.
	 */
	private static final int MAX_BIT_COUNT_FOR_COMAND_1_AND_2 = 0x15;
	private static final int BIT_COUNT_FOR_PREDICATOR_0 = 6;
	private static final int BIT_COUNT_AFTER_COMMAND = 6;
	private static final int BIT_SHIFT_FOR_FOR_COMMAND_3 = 4;

	private static final int COMMAND_3 = 3;
	private static final int COMMAND_2 = 2;
	private static final int COMMAND_1 = 1;
	private static final int COMMAND_0 = 0;

	/**
	 * Flag bits in done that mark the ends of the runs for commands 1, 2 and 3.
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

}
