/*
 * Base for the CSV importers: it reads a file or stream into rows of string cells through a
 * FileReader, by default a CsvReader. It then hands the rows to the subclass's importRecords,
 * which maps each row to a result object. All four public entry points go through
 * internalImportRecords, so a row with too few cells surfaces as a SerializeException instead of
 * an index error.
 */
package at.draverel.esl.csvimport;

import at.draverel.toolkit.file.CsvReader;
import at.draverel.toolkit.file.FileReader;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class CsvImport<T> {

    /**
     * The second constructor lets a different FileReader be supplied in place of the default
     * CsvReader.
     */
    protected final FileReader csvReader;

    public CsvImport() {
        this(new CsvReader());
    }

    public CsvImport(FileReader csvReader) {
        this.csvReader = csvReader;
    }

    public List<T> importFromFile(File importFile) throws FileNotFoundException, IOException, SerializeException {
        List<String[]> records = csvReader.read(importFile);
        return internalImportRecords(records);
    }

    public List<T> importFromFile(File importFile, String charsetName) throws FileNotFoundException, IOException, SerializeException {
        List<String[]> records = csvReader.read(importFile, charsetName);
        return internalImportRecords(records);
    }

    public List<T> importFromStream(InputStream inputStream) throws IOException, SerializeException {
        List<String[]> records = csvReader.read(inputStream);
        return internalImportRecords(records);
    }

    public List<T> importFromStream(InputStream inputStream, String charsetName) throws IOException, SerializeException {
        List<String[]> records = csvReader.read(inputStream, charsetName);
        return internalImportRecords(records);
    }

    private List<T> internalImportRecords(List<String[]> records) throws SerializeException {
        try {
            return importRecords(records);
        } catch (ArrayIndexOutOfBoundsException exc) {
            throw new SerializeException("Invalid file format");
        }
    }

    /**
     * Each implementation maps the rows in order, one result per row.
     */
    protected abstract List<T> importRecords(List<String[]> records) throws SerializeException;

}
