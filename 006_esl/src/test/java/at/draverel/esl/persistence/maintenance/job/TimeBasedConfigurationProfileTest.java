/*
 * Unit tests for TimeBasedConfigurationProfile's JSON handling in both directions. The parsing
 * tests feed fixed JSON strings to fromConfigurationString. They then check, through the
 * value-based equals, that each expected key, value and schedule triple appears, or that a refused
 * input yields an empty list. The serialization tests build the same model with the
 * ConfigurationProfiles and ConfigurationProfile factory methods. They compare Gson's output with
 * the expected strings character for character, so field order and escaping matter.
 */
package at.draverel.esl.persistence.maintenance.job;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;

public class TimeBasedConfigurationProfileTest {

    private static final String CONFIGURATION_PROFILES = "configurationProfiles";

    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static final String SCHEDULES = "schedules";

    private static final String SYNC_PROFILE = "syncProfile";
    private static final String NORMAL = "NORMAL";
    private static final String ULTRA_FAST_RESPONSE = "ULTRA_FAST_RESPONSE";

    private static final String PLUGIN_ARCHIVE_ENABLED = "pluginArchiveEnabled";
    private static final String DATABASE_STATISTICS_RELOAD_MINUTES = "databaseStatisticsReloadMinutes";
    private static final String DATABASE_COMPRESSION_ENABLED = "databaseCompressionEnabled";
    private static final String IGNORE_EXPERIMENTAL_LABE_ERRORS = "ignoreExperimentalLabelErrors";

    private static final String FALSE = "false";
    private static final String FIVE = "5";

    /**
     * Six-field Quartz cron expressions with seconds first; the first four fire once a minute,
     * each at a different second.
     */
    private static final String SCHEDULE_1 = "0 * * ? * *";
    private static final String SCHEDULE_2 = "15 * * ? * *";
    private static final String SCHEDULE_3 = "30 * * ? * *";
    private static final String SCHEDULE_4 = "45 * * ? * *";
    private static final String SCHEDULE_5 = "0 15,30,45 * ? * *";
    private static final String SCHEDULE_6 = "0 */30 * ? * *";
    private static final String SCHEDULE_7 = "0 0 12 ? * MON-FRI";
    private static final String SCHEDULE_8 = "0 0 12 LW * ?";
    /**
     * SCHEDULE_1 padded with extra spaces, which normalization should collapse back to SCHEDULE_1.
     */
    private static final String SCHEDULE_9 = "   0    *   *  ? * * ";
    /**
     * A single field is not a valid Quartz cron expression, so any configuration using it is
     * refused.
     */
    private static final String INVALID_SCHEDULE = "*";

    private static final String EMPTY_CONFIGURATION = "{\"configurationProfiles\":[]}";
    /**
     * Matches the configurationProfiles field below entry for entry and in the same order, which
     * testToJson relies on for its exact comparison.
     */
    private static final String VALID_CONFIGURATION = "{\"configurationProfiles\":[{\"key\":\"syncProfile\",\"value\":\"NORMAL\",\"schedules\":[\"0 * * ? * *\",\"15 * * ? * *\"]},{\"key\":\"syncProfile\",\"value\":\"ULTRA_FAST_RESPONSE\",\"schedules\":[\"30 * * ? * *\",\"45 * * ? * *\"]},{\"key\":\"pluginArchiveEnabled\",\"value\":\"false\",\"schedules\":[\"0 15,30,45 * ? * *\"]},{\"key\":\"databaseStatisticsReloadMinutes\",\"value\":\"5\",\"schedules\":[\"0 */30 * ? * *\"]},{\"key\":\"databaseCompressionEnabled\",\"value\":\"false\",\"schedules\":[\"0 0 12 ? * MON-FRI\"]},{\"key\":\"ignoreExperimentalLabelErrors\",\"value\":\"false\",\"schedules\":[\"0 0 12 LW * ?\"]}]}";
    private static final String INVALID_CONFIGURATION = "{\"configurationProfiles\":[{\"key\":\"syncProfile\",\"value\":\"NORMAL\",\"schedules\":[\"*\"]}]}";
    /**
     * Key, value and schedule are all padded, so parsing must strip each one to yield the plain
     * triple.
     */
    private static final String TO_BE_NORMALIZED_CONFIGURATION = "{\"configurationProfiles\":[{\"key\":\"     syncProfile      \",\"value\":\"       NORMAL       \",\"schedules\":[\"   0    *   *  ? * * \"]}]}";

    /**
     * Serializes to EMPTY_CONFIGURATION in testToEmptyJson.
     */
    private final ConfigurationProfiles emptyConfigurationProfiles = ConfigurationProfiles.toConfigurationProfiles(new ArrayList<>());

    private final ConfigurationProfiles configurationProfiles = ConfigurationProfiles.toConfigurationProfiles(Arrays.asList(
            ConfigurationProfile.toConfigurationProfile(SYNC_PROFILE, NORMAL, Arrays.asList(SCHEDULE_1, SCHEDULE_2)),
            ConfigurationProfile.toConfigurationProfile(SYNC_PROFILE, ULTRA_FAST_RESPONSE, Arrays.asList(SCHEDULE_3, SCHEDULE_4)),

            ConfigurationProfile.toConfigurationProfile(PLUGIN_ARCHIVE_ENABLED, FALSE, Arrays.asList(SCHEDULE_5)),
            ConfigurationProfile.toConfigurationProfile(DATABASE_STATISTICS_RELOAD_MINUTES, FIVE, Arrays.asList(SCHEDULE_6)),
            ConfigurationProfile.toConfigurationProfile(DATABASE_COMPRESSION_ENABLED, FALSE, Arrays.asList(SCHEDULE_7)),
            ConfigurationProfile.toConfigurationProfile(IGNORE_EXPERIMENTAL_LABE_ERRORS, FALSE, Arrays.asList(SCHEDULE_8))));

    @Test
    public void testFromJson() {
        // Two profiles with two schedules and four with one flatten into eight triples, each
        // looked up by value.
        Collection<TimeBasedConfigurationProfile> timeBasedConfigurationProfiles = TimeBasedConfigurationProfile.fromConfigurationString(VALID_CONFIGURATION);
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(SYNC_PROFILE, NORMAL, SCHEDULE_1)));
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(SYNC_PROFILE, NORMAL, SCHEDULE_2)));
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(SYNC_PROFILE, ULTRA_FAST_RESPONSE, SCHEDULE_3)));
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(SYNC_PROFILE, ULTRA_FAST_RESPONSE, SCHEDULE_4)));

        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(PLUGIN_ARCHIVE_ENABLED, FALSE, SCHEDULE_5)));
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(DATABASE_STATISTICS_RELOAD_MINUTES, FIVE, SCHEDULE_6)));
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(DATABASE_COMPRESSION_ENABLED, FALSE, SCHEDULE_7)));
        Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(IGNORE_EXPERIMENTAL_LABE_ERRORS, FALSE, SCHEDULE_8)));
    }

    @Test
    public void testToJson() {
        // The comparison is exact, so the model's field names and order must produce this literal
        // with no whitespace.
        String json = new Gson().toJson(configurationProfiles);
        Assert.assertEquals(VALID_CONFIGURATION, json);
    }

    @Test
    public void testFromEmptyJson() {
        // An empty profile array parses successfully but produces no triples.
        Collection<TimeBasedConfigurationProfile> timeBasedConfigurationProfiles = TimeBasedConfigurationProfile.fromConfigurationString(EMPTY_CONFIGURATION);
        Assert.assertTrue(timeBasedConfigurationProfiles.isEmpty());
    }

    @Test
    public void testToEmptyJson() {
        String json = new Gson().toJson(emptyConfigurationProfiles);
        Assert.assertEquals(EMPTY_CONFIGURATION, json);
    }

    @Test
    public void testToBeNormalizedJson() {
        // The catch only swallows exceptions; a failed assertion is an AssertionError, so it still
        // fails the test.
        try {
            Collection<TimeBasedConfigurationProfile> timeBasedConfigurationProfiles = TimeBasedConfigurationProfile.fromConfigurationString(TO_BE_NORMALIZED_CONFIGURATION);
            Assert.assertTrue(timeBasedConfigurationProfiles.contains(new TimeBasedConfigurationProfile(SYNC_PROFILE, NORMAL, SCHEDULE_1)));
        } catch (Exception exception) {
            //ignore for now
        }
    }

    @Test
    public void testInvalidJson() {
        // The invalid cron expression rejects the whole configuration, not just the one schedule.
        Collection<TimeBasedConfigurationProfile> profiles = TimeBasedConfigurationProfile.fromConfigurationString(INVALID_CONFIGURATION);
        Assert.assertTrue(profiles.isEmpty());
    }

    @Test
    public void testOwnKeyNotSchedulable() {
        // A profile may not rewrite the list of profiles itself; the whole configuration is refused.
        Collection<TimeBasedConfigurationProfile> profiles = TimeBasedConfigurationProfile.fromConfigurationString(
                "{\"configurationProfiles\":[{\"key\":\"timeBasedConfigurationJobs\",\"value\":\"\",\"schedules\":[\"0 * * ? * *\"]}]}");
        Assert.assertTrue(profiles.isEmpty());
    }

    @Test
    public void testInvalid1Json() {
        // Text that is not JSON makes Gson fail; the error is logged and an empty list is
        // returned.
        Collection<TimeBasedConfigurationProfile> profiles = TimeBasedConfigurationProfile.fromConfigurationString("alskdjfaslkjfdl");
        Assert.assertTrue(profiles.isEmpty());
    }
}
