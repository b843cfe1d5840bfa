/*
 * Converts AccessPointControllerConfiguration objects to and from XML: one root element holds one
 * AccessPointControllerConfiguration element per entry, carrying id and address attributes and a
 * port attribute that is written only when set. Parsing collects these elements from anywhere
 * below the given root and builds each configuration from its attributes. Parsing requires id,
 * address and port on every element and fails as a whole otherwise.
 */
package at.draverel.esl.accesspoint.controller.xml;

import at.draverel.esl.accesspoint.controller.AccessPointControllerConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccessPointControllerConfigurationXMLSerializer implements XMLSerializer<AccessPointControllerConfiguration>
{
  private final XMLToolkit xmlToolkit = new XMLToolkit();

  public AccessPointControllerConfigurationXMLSerializer() throws InitializationException
  {
  }

  public Document toXML( Collection<AccessPointControllerConfiguration> configurations )
  {
    // An empty collection yields a document with an empty root element.
    Document document = xmlToolkit.newDocument();
    Element root = document.createElement( "AccessPointControllerConfigurations" );
    for( AccessPointControllerConfiguration configuration : configurations )
    {
      root.appendChild( toXML( configuration, document ) );
    }
    document.appendChild( root );
    return document;
  }

  private Element toXML( AccessPointControllerConfiguration configuration, Document document )
  {
    Element configurationElement = document.createElement( "AccessPointControllerConfiguration" );
    configurationElement.setAttribute( "id", String.valueOf( configuration.getAccessPointId() ) );
    configurationElement.setAttribute( "address", configuration.getAddress() );
    if( configuration.getPort() != null )
      configurationElement.setAttribute( "port", String.valueOf( configuration.getPort() ) );
    return configurationElement;
  }


  public Collection<AccessPointControllerConfiguration> parseConfigurations( InputStream inputStream ) throws SerializeException
  {
    // XMLToolkit turns the stream into a DOM root; the element-level overload below does the
    // actual parsing.
    Element root = xmlToolkit.getDocumentRootFromInputStream( inputStream );
    return parseConfigurations( root );
  }

  public Collection<AccessPointControllerConfiguration> parseConfigurations( Element root ) throws SerializeException
  {
    Collection<AccessPointControllerConfiguration> configurations = new ArrayList<AccessPointControllerConfiguration>();
    // getElementsByTagName searches all descendants in document order, not only direct children;
    // when nothing matches, an empty collection is returned.
    NodeList nodeList = root.getElementsByTagName( "AccessPointControllerConfiguration" );
    if( nodeList.getLength() > 0 )
    {
      for( int index = 0; index < nodeList.getLength(); index++ )
      {
        Element configurationElement = (Element) nodeList.item( index );
        configurations.add( parseConfiguration( configurationElement ) );
      }
    }
    return configurations;
  }

  private AccessPointControllerConfiguration parseConfiguration( Element configurationElement ) throws SerializeException
  {
    // getAttribute alone cannot tell an absent attribute from a present one, so hasAttribute maps
    // a missing attribute to null.
    String address = configurationElement.hasAttribute( "address" ) ? configurationElement.getAttribute( "address" ) : null;
    // Integer.valueOf throws NumberFormatException, not SerializeException, when port or id is not
    // a number.
    Integer port = configurationElement.hasAttribute( "port" ) ? Integer.valueOf( configurationElement.getAttribute( "port" ) ) : null;
    Integer accessPointId = configurationElement.hasAttribute( "id" ) ? Integer.valueOf( configurationElement.getAttribute( "id" ) ) : null;
    // One incomplete element aborts the whole parse; no partial list is returned.
    if( accessPointId == null || port == null || address == null )
    {
      throw new SerializeException( "Invalid configuration (missing port/address/id)" );
    }
    return new AccessPointControllerConfiguration( accessPointId, address, port );
  }

}
