/*
 * Each periodic task runs UDPClient.consume() once and logs any exception, so none leaves the
 * task; no socket is passed to the base class.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.udp.UDPRunnable;

public class UDPConsumer extends UDPRunnable
{

  private static ESLLogger logger = ESLLogger.getLogger( UDPConsumer.class );

  private final UDPClient client;

  UDPConsumer( UDPClient client )
  {
    super( null );
    this.client = client;
  }

  @Override
  protected void periodicTask()
  {
    try
    {
      client.consume();
    }
    catch( Exception e )
    {
      logger.logException( e );
    }
  }
}
