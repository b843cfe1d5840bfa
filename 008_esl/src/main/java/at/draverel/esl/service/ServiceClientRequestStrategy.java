package at.draverel.esl.service;

import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.WebserviceException;

import java.util.Collection;

/**
 * The requests of a ServiceClient that differ between server versions; chosen by
 * ServiceClientRequestStrategyFactory from the version in the service status.
 */
public interface ServiceClientRequestStrategy {

	Collection<LabelInfo> queryLabelInfos(HttpServiceClient httpServiceClient) throws WebserviceException;
}
