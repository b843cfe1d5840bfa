package at.draverel.toolkit.file;

/**
 * Holds values only and ties no flags together. Delete and move may both be true, and
 * moveDirectory may be null even when moving is requested. The fields are final and there are no
 * setters.
 */
public abstract class FileBasedPluginImportConfiguration
{

	private final String importDirectory;
	/**
	 * reloadSeconds is boxed, so it may be null and callers must handle that before unboxing.
	 */
	private final Integer reloadSeconds;
	private final boolean deleteFileAfterImport;
	private final boolean moveFileAfterImport;
	private final String moveDirectory;
	private final boolean writeImportReport;

	public FileBasedPluginImportConfiguration(String importDirectory, Integer reloadSeconds, boolean deleteFileAfterImport, boolean moveFileAfterImport,
		String moveDirectory, boolean writeImportReport)
	{
		this.importDirectory = importDirectory;
		this.reloadSeconds = reloadSeconds;
		this.deleteFileAfterImport = deleteFileAfterImport;
		this.moveFileAfterImport = moveFileAfterImport;
		this.moveDirectory = moveDirectory;
		this.writeImportReport = writeImportReport;
	}

	/**
	 * Get the import directory.
	 *
	 * @return the import directory.
	 */
	public String getImportDirectory()
	{
		return importDirectory;
	}

	/**
	 * Get the reload seconds.
	 *
	 * @return the reload seconds.
	 */
	public Integer getReloadSeconds()
	{
		return reloadSeconds;
	}

	/**
	 * If this flag is set the file will be deleted after import.
	 *
	 * @return true if the file shall be removed after import, false otherwise.
	 */
	public boolean isDeleteFileAfterImport()
	{
		return deleteFileAfterImport;
	}

	/**
	 * If this flag is set, the file will be moved to another directory after import.
	 *
	 * @return true if the file shall be moved after import, false otherwise.
	 */
	public boolean isMoveFileAfterImport()
	{
		return moveFileAfterImport;
	}

	/**
	 * Get the directory where the file will be moved.
	 *
	 * @return the move directory.
	 */
	public String getMoveDirectory()
	{
		return moveDirectory;
	}

	/**
	 * If this flag is set an import report is written.
	 *
	 * @return true if and only if an import report shall be written.
	 */
	public boolean isWriteImportReport()
	{
		return writeImportReport;
	}
}
