/*
 * Persists provisioning state in a key-value PlatformStorage: a token, the id of a task to watch
 * after an update, and, for each prefix, a list of file names with their hashes. The file
 * references for a prefix are two parallel semicolon-joined strings under
 * "provisioning.file.<prefix>.names" and "provisioning.file.<prefix>.hashes", where position i in
 * one belongs to position i in the other. Saving and checking a reference share one private
 * routine that loads both lists, compares them and writes them back only when asked to. Each
 * method reads or writes storage directly, so every call sees the latest stored values.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ProvisioningTokenStorage
{
    static ESLLogger logger = ESLLogger.getLogger(ProvisioningTokenStorage.class);

    private static final String PROVISIONING_TOKEN = "provisioning.token";
    /**
     * Prefix for the per-prefix keys, completed by String.format as
     * "provisioning.file.<prefix>.names" and "provisioning.file.<prefix>.hashes".
     */
    private static final String PROVISIONING_FILE_REFERENCE = "provisioning.file";
    private static final String PROVISIONING_POST_ACTION_TASK_ID = "provisioning.post.id";

    private final PlatformStorage storage;

    public ProvisioningTokenStorage(final PlatformStorage storage)
    {
        this.storage = storage;
    }

    public void saveProvisioningToken(final String provisioningToken) throws SerializeException
    {
        storage.storeKey(PROVISIONING_TOKEN, provisioningToken);
    }

    public String loadProvisioningToken() throws SerializeException
    {
        return storage.queryKey(PROVISIONING_TOKEN);
    }

    /**
     * Returns true and writes both lists when the name is new or its hash changed. Returns false
     * and writes nothing when the same name and hash are already stored.
     */
    public boolean saveFileReference(final String prefix, final String fileName, final String fileHash)
            throws SerializeException
    {
        return saveFileReference(prefix, fileName, fileHash, true);
    }

    /**
     * Keeps only the stored names that appear in fileNames, together with their hashes, and
     * returns the names it dropped. Example: names "a;b;c", hashes "1;2;3", fileNames {b} gives
     * [a, c] and stores "b" and "2". Both keys are rewritten even when nothing is dropped.
     */
    public List<String> removeFileReferencesNotInList(final String prefix, final Collection<String> fileNames)
            throws SerializeException
    {
        final List<String> filesToRemove = new ArrayList<>();
        final List<Integer> indicesToRemove = new ArrayList<>();

        // The results of Arrays.asList are fixed-size, so they are copied into ArrayLists to allow
        // the removals below.
        final List<String> existingFileNames = new ArrayList<>(Arrays.asList(loadFileNames(prefix)));
        final List<String> existingFileHashes = new ArrayList<>(Arrays.asList(loadFileHashes(prefix)));

        for (int index = 0; index < existingFileNames.size(); index++)
        {
            final String existingFileName = existingFileNames.get(index);
            if (!fileNames.contains(existingFileName))
            {
                filesToRemove.add(existingFileName);
                indicesToRemove.add(Integer.valueOf(index));
            }
        }

        // Indices are removed from highest to lowest, so earlier removals don't shift the
        // positions still pending.
        for (final Integer index : Lists.reverse(indicesToRemove))
        {
            // intValue() selects List.remove(int); passing the Integer would call remove(Object)
            // and look for an equal element instead.
            existingFileNames.remove(index.intValue());
            existingFileHashes.remove(index.intValue());
        }

        // If every entry was removed this stores "", which loadFileNames and loadFileHashes read
        // back as an empty array.
        final String fileNamesString = Joiner.on(";").join(existingFileNames);
        final String fileHashesString = Joiner.on(";").join(existingFileHashes);

        storage.storeKey(String.format("%s.%s.names", PROVISIONING_FILE_REFERENCE, prefix), fileNamesString);
        storage.storeKey(String.format("%s.%s.hashes", PROVISIONING_FILE_REFERENCE, prefix), fileHashesString);

        return filesToRemove;
    }

    private String[] loadFileNames(final String prefix) throws SerializeException
    {
        final String fileNamesString = storage.queryKey(String.format("%s.%s.names", PROVISIONING_FILE_REFERENCE, prefix));
        String[] fileNames = new String[0];
        // A missing or empty value gives a zero-length array. StringUtils.split also collapses
        // adjacent separators, so "a;;b" yields two elements.
        if (fileNamesString != null && !fileNamesString.isEmpty())
        {
            fileNames = StringUtils.split(fileNamesString, ";");
        }

        return fileNames;
    }

    private String[] loadFileHashes(final String prefix) throws SerializeException
    {
        final String fileHashesString = storage.queryKey(String.format("%s.%s.hashes", PROVISIONING_FILE_REFERENCE, prefix));
        String[] fileHashes = new String[0];
        if (fileHashesString != null && !fileHashesString.isEmpty())
        {
            fileHashes = StringUtils.split(fileHashesString, ";");
        }

        return fileHashes;
    }

    /**
     * With save false, the routine only reports whether a write would be needed. A name that
     * matches several entries updates the hash of each one.
     */
    private boolean saveFileReference(final String prefix, final String fileName, final String fileHash, final boolean save)
            throws SerializeException
    {
        boolean updated = false;
        boolean found = false;

        String[] fileNames = loadFileNames(prefix);
        String[] fileHashes = loadFileHashes(prefix);

        for (int index = 0; index < fileNames.length; index++)
        {
            final String currentFileName = fileNames[index];
            // Assumes the hash array is at least as long as the name array; the lists must stay
            // parallel.
            final String currentFileHash = fileHashes[index];

            if (currentFileName.equals(fileName))
            {
                found = true;
                if (!currentFileHash.equals(fileHash))
                {
                    updated = true;
                    fileHashes[index] = fileHash;
                }
            }
        }

        // The name exists and every matching hash is equal, so there is nothing to write.
        if (found && !updated)
        {
            return false;
        }

        if (!found)
        {
            // Returns a new array one element longer. The cast is needed because this commons-lang
            // overload is declared to return Object[].
            fileNames = (String[]) ArrayUtils.add(fileNames, fileName);
            fileHashes = (String[]) ArrayUtils.add(fileHashes, fileHash);
        }

        if (save)
        {
            final String fileNamesString = Joiner.on(";").join(fileNames);
            final String fileHashesString = Joiner.on(";").join(fileHashes);

            storage.storeKey(String.format("%s.%s.names", PROVISIONING_FILE_REFERENCE, prefix), fileNamesString);
            storage.storeKey(String.format("%s.%s.hashes", PROVISIONING_FILE_REFERENCE, prefix), fileHashesString);
        }

        return true;
    }

    /**
     * True means the name is absent or its stored hash differs. Storage is left unchanged.
     */
    public boolean checkFileReference(final String prefix, final String fileName, final String fileHash)
            throws SerializeException
    {
        return saveFileReference(prefix, fileName, fileHash, false);
    }

    public void clear() throws SerializeException
    {
        storage.clearProvisioningEntries();
    }

    public void saveForPostUpdateAction(final long postActionTaskId) throws SerializeException
    {
        storage.storeKey(PROVISIONING_POST_ACTION_TASK_ID, String.valueOf(postActionTaskId));
    }

    /**
     * Returns null when the key is missing or was cleared to "". Long.valueOf throws
     * NumberFormatException on a value that isn't numeric.
     */
    public Long loadTaskToWatch() throws SerializeException
    {
        String idString = storage.queryKey(PROVISIONING_POST_ACTION_TASK_ID);
        if (idString != null && !idString.isEmpty())
        {
            return Long.valueOf(idString);
        }
        else
        {
            return null;
        }
    }

    public void clearPostUpdateAction() throws SerializeException
    {
        // Writes "" instead of removing the key; loadTaskToWatch treats "" as meaning no task.
        storage.storeKey(PROVISIONING_POST_ACTION_TASK_ID, "");
    }
}
