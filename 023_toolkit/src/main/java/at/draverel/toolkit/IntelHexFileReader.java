/*
 * Reads a fixed block of BYTES_TO_READ bytes from an Intel HEX text file. It takes 16 data bytes
 * from each record line and ignores addresses, record types and checksums.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class IntelHexFileReader {

	static ESLLogger logger = ESLLogger.getLogger(IntelHexFileReader.class);

	private static final int BYTES_TO_READ = 29696;
	private static final int BYTES_TO_IGNORE = 2048;

	private static final int BYTES_PER_LINE = 16;
	private static final int LINE_PREFIX_LENGTH = 9;

	public static byte[] read(File firmwareFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(firmwareFile));
		try {

			byte[] data = new byte[BYTES_TO_READ];
			int lines = BYTES_TO_READ / BYTES_PER_LINE;

			String line = reader.readLine();

			// skip unused lines in file;
			for (int lineIndex = 0; lineIndex < BYTES_TO_IGNORE / BYTES_PER_LINE; lineIndex++) {
				line = reader.readLine();
			}

			for (int lineIndex = 0; lineIndex < lines; lineIndex++) {
				line = reader.readLine();
				for (int index = 0; index < BYTES_PER_LINE; index++) {
					// The hex pairs follow the 9-character record prefix: byte 0 uses characters 9
					// and 10, and byte 15 uses 39 and 40. byteValue maps FF to -1.
					int dataOffset = index * 2 + LINE_PREFIX_LENGTH;
					String encoded = "0x" + line.charAt(dataOffset) + line.charAt(dataOffset + 1);
					data[lineIndex * BYTES_PER_LINE + index] = Integer.decode(encoded).byteValue();
				}
			}

			return data;
		} finally {
			reader.close();
		}
	}
}
