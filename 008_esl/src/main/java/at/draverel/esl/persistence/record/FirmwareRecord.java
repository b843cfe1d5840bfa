/*
 * Holds a firmware file entry as a numeric id plus its filename, and exposes that one filename
 * under three getters for display, serialization and naming. Static helpers supply the
 * role-to-permission map for this dataset and turn a collection of records into a sorted set of
 * their names.
 */
package at.draverel.esl.persistence.record;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.authentication.NoPermissions;
import at.draverel.esl.authentication.QueryPermissions;
import at.draverel.esl.persistence.annotation.Displayable;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.toolkit.authentication.Role;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

public class FirmwareRecord extends BaseRecord {

    private Long id;
    private String firmwareFilename;

    /**
     * Every role except NONE may only query firmware records, and NONE gets no permissions. A new
     * map is built on each call, so a caller that changes it affects no other caller.
     */
    public static Map<Role, DatasetPermissions> getDatasetPermissions() {
        Map<Role, DatasetPermissions> datasetPermissions = new HashMap<Role, DatasetPermissions>();
        datasetPermissions.put(Role.SYSTEM, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.ADMIN, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.USER, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.READONLY, QueryPermissions.INSTANCE);
        datasetPermissions.put(Role.NONE, NoPermissions.INSTANCE);
        return datasetPermissions;
    }

    public static SortedSet<String> toStrings(Collection<FirmwareRecord> firmwareFiles) {
        // Names are copied into a TreeSet, so duplicates collapse and the order is natural String
        // order: "b.bin", "a.bin", "a.bin" yields [a.bin, b.bin]. A record with a null filename
        // makes the TreeSet throw NullPointerException.
        return Sets.newTreeSet(Iterables.transform(firmwareFiles, new Function<FirmwareRecord, String>() {
            @Override
            public String apply(FirmwareRecord firmware) {
                return firmware.getName();
            }
        }));
    }

    public FirmwareRecord() {
    }

    public FirmwareRecord(long id, String firmwareFilename) {
        this.id = id;
        this.firmwareFilename = firmwareFilename;
    }

    @Displayable(name = "Firmware file", width = 5)
    @Serialize
    public String getFirmwareFilename() {
        return firmwareFilename;
    }

    public void setFirmwareFilename(String firmwareFilename) {
        this.firmwareFilename = firmwareFilename;
    }

    @Serialize
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The identifier and the name both return the filename, so two records with the same filename
     * look the same through these getters.
     */
    @Serialize
    public String getIdentifier() {
        return firmwareFilename;
    }

    public String getName() {
        return firmwareFilename;
    }
}
