/*
 * Packs a bilevel image into 8-bit symbols by the same command scheme as CompressionDC2, but with
 * only two predictors, which frees a bit to widen the count field to five bits. A symbol holds the
 * command in bits 6-7, the predictor in bit 5 and the count in bits 0-4. Runs of commands 1 and 2
 * therefore reach 37 pixels, and command 3 reaches 33 blocks of 16. Any exception raised while
 * decoding comes back wrapped in a RuntimeException.
 */
package at.draverel.toolkit.encoding.dc;

public class CompressionDC3 implements CompressionDC {

	@Override
	public Binary compress(ImageBinary binary) {
		BitOutputStream bitOutputStream = new BitOutputStream();
		int bitReadToCompress = 0;

		int runLength[] = new int[4];

		int pixels[] = new int[4];

		byte data = 0;
		byte done = 0;

		byte pred = 0;

		byte limitpixel = 0;

		int bestPred = 0;
		int command = 0;
		int bestRunLen = 0;
		for (int positionOfBitRead = 0; positionOfBitRead < binary.getBitCount();) {
			bitReadToCompress = 0;
			// Predictor 0 uses the pixel above and predictor 1 the pixel two positions back.
			for (int indexPredicator = 0; indexPredicator < 2; ++indexPredicator) {

				pixels[0] = 6;

				for (int k = 0; k < 4; ++k) {
					runLength[k] = 0;
				}

				data = 0;

				done = 0;

				// The done byte collects flags 1 (six literal bits seen) and 2, 4 and 8 (commands
				// 1, 2 and 3 ended) until all are set.
				for (int offset = 0; positionOfBitRead + offset <= binary.getBitCount() && done != 0xF; ++offset) {

					int codedPixel;
					int predicPixel;
					switch (indexPredicator) {

					case 0: {

						codedPixel = (positionOfBitRead + offset);
						predicPixel = ((codedPixel / binary.getWidth()) - 1) * binary.getWidth()
								+ ((codedPixel + 0) % binary.getWidth());

						pred = (byte) ((binary.getPixel(predicPixel % binary.getWidth(),
								predicPixel / binary.getWidth()) & 1) == 1 ? 1 : 0);

					}

						break;
					case 1: {

						codedPixel = (positionOfBitRead + offset - 2) % binary.getWidth();
						predicPixel = ((positionOfBitRead + offset - 2) / binary.getWidth()) * binary.getWidth()
								+ ((codedPixel + 0) % binary.getWidth());

						pred = (byte) (((binary.getPixel(predicPixel % binary.getWidth(),
								predicPixel / binary.getWidth()) & 1) == 1) ? 1 : 0);

					}

						break;

					default:
						break;
					}
					limitpixel = (byte) (binary.getPixel(((positionOfBitRead + offset) % binary.getWidth()),
							((positionOfBitRead + offset) / binary.getWidth())) == 1 ? 1 : 0);

					if ((done & 2) == 0) {
						// 37 = 31 + 6, the longest run whose count fits five bits.
						runLength[1] = Math.min(37, offset);
					}
					if ((done & 4) == 0) {
						runLength[2] = Math.min(37, offset);
					}
					if ((done & 8) == 0) {
						// 33 blocks = 31 + 2, again the five-bit limit.
						runLength[3] = Math.min(33, offset >> 4);
					}

					if (offset >= 6) {
						done |= 1;
					}
					if (offset >= 37) {
						done |= 6;
					}
					if ((offset >> 4) >= 33) {
						done |= 8;
					}
					// A mismatch ends commands 1 and 3; a match ends command 2.
					if ((limitpixel ^ pred) != 0) {
						done |= 2 | 8;
					}

					if ((limitpixel ^ pred) == 0) {
						done |= 4;
					}
					if (offset < 6 && limitpixel != 0) {
						data |= 1 << offset;
					}

				}
				// Covered pixels per command: commands 1 and 2 add a terminating pixel unless
				// capped at 37.
				pixels[1] = runLength[1];
				pixels[2] = runLength[2];
				if (runLength[1] < 37) {
					++pixels[1];
				}
				if (runLength[2] < 37) {
					++pixels[2];
				}
				pixels[3] = runLength[3] << 4;
				for (int c = 0; c < 4; ++c) {
					if (pixels[c] > bitReadToCompress) {
						bitReadToCompress = pixels[c];
						command = c;
						bestPred = indexPredicator;
						bestRunLen = runLength[c];
					}
				}
			}
			// For example, command 2, predictor 1, run 12 gives (2<<6)|(1<<5)|6 = 166.
			int symbol = (command << 6) | (bestPred << 5);
			switch (command) {
			case 0: {
				// Command 0 emits only the six literal bits.
				symbol = (int) data;
			}
				break;
			case 1: {
				symbol |= bestRunLen - 6;
			}
				break;
			case 2: {
				symbol |= bestRunLen - 6;
			}
				break;
			case 3: {
				symbol |= (bestRunLen - 2);
			}
				break;
			}
			bitOutputStream.write(symbol, 8);
			positionOfBitRead += bitReadToCompress;
		}

		return bitOutputStream.getBinary();
	}

	@Override
	public Binary uncompress(ImageBinary binary) {
		ImageBinary imageBinary = new ImageBinary(0, binary.getWidth(), binary.getHeight());

		BitInputStream bitInputStream;

		int valuePixel = 0;

		bitInputStream = new BitInputStream(binary);

		int bitCounter = 0;
		byte symbol = 0;

		int width = imageBinary.getWidth();
		int command = 0;

		int nbInc = 0;
		try {
			while (bitCounter < imageBinary.getBitCount()) {

				symbol = (byte) bitInputStream.read(8);

				command = (symbol >> 6) & 0b11;

				int predicator = (symbol >> 5) & 1;
				// The count field is five bits for run commands; command 0 reads its literals
				// straight from the symbol.
				int nibble = symbol & (((command == 0 ? 64 : 32)) - 1);

				nbInc = 0;
				boolean done = false;
				while (!done && bitCounter < imageBinary.getBitCount()) {

					// Only run commands use a prediction.
					if (command > 0) {
						switch (predicator) {
						case 0:
							valuePixel = ((imageBinary.getPixel(bitCounter % width, (bitCounter / width) - 1)));
							break;
						case 1:
							valuePixel = ((imageBinary.getPixel(((bitCounter - 2) % width), (((bitCounter - 2) / width)))));
							break;
						default:
							break;
						}
					} else {
						valuePixel = 0;
					}
					switch (command) {
					case 0: {
						if (nbInc < 6) {
							imageBinary.setPixel(((symbol & 1 << nbInc) == 1 << nbInc) ? 1 : 0, bitCounter % width,
									bitCounter / width);
							++bitCounter;
							nbInc++;
						} else {
							done = true;
						}
					}
						break;
					case 1: {
						if (nbInc < nibble + 6) {
							imageBinary.setPixel(0 ^ valuePixel, bitCounter % width, bitCounter / width);
							++bitCounter;
							++nbInc;
						} else {
							done = true;
						}
						// Count 31 means a capped 37-pixel run with no terminator; otherwise one
						// pixel opposite the prediction ends the run.
						if (done && nibble != 31) {
							imageBinary.setPixel(1 ^ valuePixel, bitCounter % width, bitCounter / width);
							++bitCounter;
						}
					}
						break;
					case 2: {
						if (nbInc < nibble + 6) {
							imageBinary.setPixel(1 ^ valuePixel, bitCounter % width, bitCounter / width);
							++bitCounter;
							++nbInc;
						} else {
							done = true;
						}
						if (done && nibble != 31) {
							imageBinary.setPixel(0 ^ valuePixel, bitCounter % width, bitCounter / width);
							++bitCounter;
						}

					}
						break;
					case 3: {
						// Count n restores (n + 2) * 16 pixels.
						if (nbInc < (nibble + 2) * 16) {
							imageBinary.setPixel(0 ^ valuePixel, bitCounter % width, bitCounter / width);
							++bitCounter;
							++nbInc;
						} else {
							done = true;
						}

					}
						break;

					default:
						break;
					}
				}

			}
		} catch (Exception e) {
			// Any exception raised while decoding is wrapped with this message and its cause.
			throw new RuntimeException("Error on data format", e);
		}
		return imageBinary;

	}

}
