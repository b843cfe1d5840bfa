/*
 * Contract for turning a file or stream into a list of records, each an array of field strings;
 * the overloads without an encoding leave the charset to the implementation.
 */
package at.draverel.toolkit.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public interface FileReader
{

	List<String[]> read(File importFile) throws IOException, FileNotFoundException;

	List<String[]> read(File importFile, String encoding) throws IOException, FileNotFoundException, UnsupportedEncodingException;

	List<String[]> read(InputStream inputStream) throws IOException;

	List<String[]> read(InputStream inputStream, String encoding) throws IOException, UnsupportedEncodingException;
}
