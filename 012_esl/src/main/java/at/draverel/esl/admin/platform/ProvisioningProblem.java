package at.draverel.esl.admin.platform;

/**
 * This class wraps the id, configurationId and message of a provisioning problem.
 */
public class ProvisioningProblem {

    /**
     * The id is a boxed Long, so it may be null. All fields are set once in the constructor.
     */
    private final Long id;
    private final String configurationId;
    private final String message;

    public ProvisioningProblem(Long id, String configurationId, String message) {
        this.id = id;
        this.configurationId = configurationId;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public String getMessage() {
        return message;
    }
}
