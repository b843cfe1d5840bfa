/*
 * Adds CORS headers to each Jersey response it filters, allowing any origin, four HTTP methods and
 * three request headers, then hands back the same response object.
 */
package at.draverel.esl.jersey;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

public class AllowAllOriginsResponseFilter implements ContainerResponseFilter
{

	public ContainerResponse filter(ContainerRequest containerRequest, ContainerResponse containerResponse)
	{
		// add appends a value, so a header already set elsewhere ends up with two values rather
		// than being replaced.
		containerResponse.getHttpHeaders().add("Access-Control-Allow-Origin", "*");
		containerResponse.getHttpHeaders().add("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT");
		containerResponse.getHttpHeaders().add("Access-Control-Allow-Headers", "X-Requested-With, Content-Type, X-Codingpedia");

		return containerResponse;
	}
}
