package at.draverel.esl.persistence.dataset;

import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpServiceClient;

/**
 * Variant of {@link WebserviceQueryDataset} which constructs the service URL during runtime.
 * Use in case multiple requests with different parameters have to be made.
 */
public class ParameterizedWebserviceQueryDataset<T extends Commitable> extends WebserviceQueryDataset<T> {

    private final String serviceBaseUrl;
    /**
     * Stays null until setParameter is called. String.format then writes "null" into the URL.
     */
    private String parameter;

    /**
     * Constructor.
     *
     * @param httpServiceClient    the HTTP client for service calls
     * @param serviceBaseUrl       the webservice base url
     * @param outputDataset        the dataset passed on to {@link WebserviceQueryDataset}
     */
    public ParameterizedWebserviceQueryDataset(HttpServiceClient httpServiceClient, String serviceBaseUrl, Dataset<T> outputDataset) throws InitializationException {
        super(httpServiceClient, serviceBaseUrl, outputDataset);
        // The base is kept here because the reload URL is rebuilt on every reload from the current
        // parameter.
        this.serviceBaseUrl = serviceBaseUrl;
    }

    /**
     * Changes the used service parameter.
     *
     * @param parameter         new parameter to add to service URL
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    protected String getReloadUrl() {
        // For example, base "labels" with parameter "42" gives "/service/labels/42.xml", followed
        // by whatever getQueryParameters() returns.
        return String.format("/service/%s/%s.xml%s", serviceBaseUrl, parameter, getQueryParameters());
    }

}
