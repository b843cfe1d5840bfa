/*
 * Keeps provisioning state in a PlatformStorage: the provisioning token, per-prefix lists of file
 * names paired with hashes, and the id of a task to watch after an update. The file references for
 * a prefix live in two keys, "provisioning.file.<prefix>.names" and
 * "provisioning.file.<prefix>.hashes". Each holds a semicolon-joined list in which a name and its
 * hash sit at the same position. Every method that edits these lists rewrites both keys together
 * so the positions stay paired. An empty string marks the token and the task id as cleared.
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

public class ProvisioningTokenStorage {

    static ESLLogger logger = ESLLogger.getLogger(ProvisioningTokenStorage.class);

    private static final String PROVISIONING_TOKEN = "provisioning.token";
    private static final String PROVISIONING_FILE_REFERENCE = "provisioning.file";
    private static final String PROVISIONING_POST_ACTION_TASK_ID = "provisioning.post.id";

    private final PlatformStorage storage;

    public ProvisioningTokenStorage(PlatformStorage storage) {
        super();

        this.storage = storage;
    }

    public void saveProvisioningToken(String provisioningToken) throws SerializeException {
        this.storage.storeKey(PROVISIONING_TOKEN, provisioningToken);
    }

    public String loadProvisioningToken() throws SerializeException {
        return this.storage.queryKey(PROVISIONING_TOKEN);
    }

    /**
     * Stores an empty string rather than removing the key, so loadProvisioningToken returns ""
     * after a reset, not null.
     */
    public void resetProvisioningToken() throws SerializeException {
        this.storage.storeKey(PROVISIONING_TOKEN, "");
    }

    /**
     * Records the name with its hash and persists both lists. Returns true for a new name or a
     * changed hash, and false when the same hash is already stored.
     */
    public boolean saveFileReference(String prefix, String fileName, String fileHash) throws SerializeException {
        return saveFileReference(prefix, fileName, fileHash, true);
    }

    /**
     * Keeps only the references whose names appear in fileNames, rewrites both keys, and returns
     * the dropped names in stored order. For example, stored names a;b;c with hashes 1;2;3 and
     * fileNames {a, c} return [b] and leave names a;c with hashes 1;3.
     */
    public List<String> removeFileReferencesNotInList(String prefix, Collection<String> fileNames) throws SerializeException {
        List<String> filesToRemove = new ArrayList<>();
        List<Integer> indicesToRemove = new ArrayList<>();

        // Copied into ArrayList because the list from Arrays.asList has a fixed size and would
        // reject remove.
        List<String> existingFileNames = new ArrayList<>(Arrays.asList(loadFileNames(prefix)));
        List<String> existingFileHashes = new ArrayList<>(Arrays.asList(loadFileHashes(prefix)));

        for (int index = 0; index < existingFileNames.size(); index++) {
            String existingFileName = existingFileNames.get(index);
            if (!fileNames.contains(existingFileName)) {
                filesToRemove.add(existingFileName);
                indicesToRemove.add(index);
            }
        }

        // remove the entries in reverse order to keep the correct indices
        for (Integer index : Lists.reverse(indicesToRemove)) {
            // intValue selects remove(int), which removes by position; passing the Integer would
            // call remove(Object) and look for a matching value instead.
            existingFileNames.remove(index.intValue());
            existingFileHashes.remove(index.intValue());
        }

        // When every entry is removed the join gives "", which loadFileNames reads back as an
        // empty list.
        String fileNamesString = Joiner.on(";").join(existingFileNames);
        String fileHashesString = Joiner.on(";").join(existingFileHashes);

        storage.storeKey(String.format("%s.%s.names", PROVISIONING_FILE_REFERENCE, prefix), fileNamesString);
        storage.storeKey(String.format("%s.%s.hashes", PROVISIONING_FILE_REFERENCE, prefix), fileHashesString);

        return filesToRemove;
    }

    private String[] loadFileNames(String prefix) throws SerializeException {
        String fileNamesString = this.storage.queryKey(String.format("%s.%s.names", PROVISIONING_FILE_REFERENCE, prefix));

        String[] fileNames = new String[]{};
        if (fileNamesString != null && !fileNamesString.isEmpty()) {
            // StringUtils.split drops empty tokens, so "a;;b" yields two entries, not three.
            fileNames = StringUtils.split(fileNamesString, ";");
        }
        return fileNames;
    }

    private String[] loadFileHashes(String prefix) throws SerializeException {
        String fileHashesString = this.storage.queryKey(String.format("%s.%s.hashes", PROVISIONING_FILE_REFERENCE, prefix));

        String[] fileHashes = new String[]{};
        if (fileHashesString != null && !fileHashesString.isEmpty()) {
            fileHashes = StringUtils.split(fileHashesString, ";");
        }
        return fileHashes;
    }

    /**
     * Shared by the save and check paths. With save false it only reports whether storing would
     * change anything and writes nothing.
     */
    private boolean saveFileReference(String prefix, String fileName, String fileHash, boolean save) throws SerializeException {
        boolean updated = false;
        boolean found = false;

        String[] fileNames = loadFileNames(prefix);
        String[] fileHashes = loadFileHashes(prefix);

        for (int index = 0; index < fileNames.length; index++) {
            String currentFileName = fileNames[index];
            // Names and hashes are paired by array index, so the hash for fileNames[index] is read
            // from the same position.
            String currentFileHash = fileHashes[index];

            if (currentFileName.equals(fileName)) {
                found = true;

                if (!currentFileHash.equals(fileHash)) {
                    updated = true;

                    fileHashes[index] = fileHash;
                }
            }
        }

        // The name is already present with the same hash, so nothing changes and false is
        // returned.
        if (found && !updated) {
            return false;
        }

        if (!found) {
            // ArrayUtils.add returns a new array one element longer with the item at the end; the
            // cast restores the String[] type from its Object[] signature.
            fileNames = (String[]) ArrayUtils.add(fileNames, fileName);
            fileHashes = (String[]) ArrayUtils.add(fileHashes, fileHash);
        }

        if (save) {
            String fileNamesString = Joiner.on(";").join(fileNames);
            String fileHashesString = Joiner.on(";").join(fileHashes);

            storage.storeKey(String.format("%s.%s.names", PROVISIONING_FILE_REFERENCE, prefix), fileNamesString);
            storage.storeKey(String.format("%s.%s.hashes", PROVISIONING_FILE_REFERENCE, prefix), fileHashesString);
        }
        return true;
    }

    /**
     * Returns true when the name is unknown or its stored hash differs, without storing anything.
     */
    public boolean checkFileReference(String prefix, String fileName, String fileHash) throws SerializeException {
        return saveFileReference(prefix, fileName, fileHash, false);
    }

    public void clear() throws SerializeException {
        storage.clearProvisioningEntries();
    }

    public void clearVPNFiles() throws SerializeException {
        storage.clearProvisioningVPNFiles();
    }

    public void saveForPostUpdateAction(long postActionTaskId) throws SerializeException {
        // Stored as decimal text, which loadTaskToWatch parses back with Long.valueOf.
        storage.storeKey(PROVISIONING_POST_ACTION_TASK_ID, String.valueOf(postActionTaskId));
    }

    public Long loadTaskToWatch() throws SerializeException {
        String idString = storage.queryKey(PROVISIONING_POST_ACTION_TASK_ID);
        // A missing key and the "" written by clearPostUpdateAction both mean there is no task to
        // watch.
        if (idString == null || idString.isEmpty()) {
            return null;
        }
        // A non-numeric stored value throws NumberFormatException here rather than
        // SerializeException.
        return Long.valueOf(idString);
    }

    public void clearPostUpdateAction() throws SerializeException {
        storage.storeKey(PROVISIONING_POST_ACTION_TASK_ID, "");
    }
}
