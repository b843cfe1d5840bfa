package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.log.ESLLogger;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SmartDiskMonitor {

	static ESLLogger logger = ESLLogger.getLogger(SmartDiskMonitor.class);

	private static final String SMART_DISK_ATTRIBUTES_SCRIPT = "/bin/esl/smartDiskAttributes.sh";

	/**
	 * Never returns null. The result is empty when the script is missing or fails, or when it
	 * prints only a header. Each map keeps the header's column order.
	 */
	public static List<SmartDiskAttribute> getSmartDiskAttributes() {
		Collection<String> scriptOutput = executeSmartDiskMonitorScriptAndReadOutput();
		List<String> header = null;
		List<SmartDiskAttribute> attributes = new ArrayList<SmartDiskAttribute>();
		if (scriptOutput != null) {

			for (String line : scriptOutput) {
				// the first line is the header, every further line holds the values of one hard disk
				line = StringUtils.trim(line);
				// Splits on single spaces. Two adjacent spaces produce an empty column, as in "a
				// b" giving ["a", "", "b"], so a row's column count must equal the header's
				// exactly.
				List<String> split = Lists.newArrayList(Splitter.on(" ").split(line));
				if (header == null) {
					header = split;
				}
				else if (header.size() == split.size()) {
					// lines whose column count differs from the header are skipped
					Map<String, String> attribute = new LinkedHashMap<String, String>();
					for (int index = 0; index < header.size(); index++) {
						attribute.put(header.get(index), split.get(index).trim());
					}
					attributes.add(new SmartDiskAttribute(attribute));
				}
			}
		}
		return attributes;
	}

	/**
	 * Returns null when the script is absent, exits non-zero, produces no lines, or throws.
	 */
	private static Collection<String> executeSmartDiskMonitorScriptAndReadOutput() {
		if (new File(SMART_DISK_ATTRIBUTES_SCRIPT).exists()) {
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(SMART_DISK_ATTRIBUTES_SCRIPT);

				// capture output
				ProcessOutputReader reader = new ProcessOutputReader(process.getInputStream());
				reader.start();

				// wait for process to finish
				process.waitFor();

				// let the reader drain the remaining output before it is shut down
				reader.join();
				reader.shutdown();

				if (process.exitValue() == 0 && reader.getLines().size() > 0) {
					return reader.getLines();
				}
			}
			catch (Exception exc) {
				logger.info("Error parsing disk header information: %s", exc.getMessage());
				logger.logException(exc);
			}
			finally {
				if (process != null) {
					LinuxVersionLoader.closeStreams(process);
				}
			}
		}
		return null;
	}
}
