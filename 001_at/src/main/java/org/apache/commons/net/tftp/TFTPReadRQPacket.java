/*
 * Builds a TFTP read request for a file, addressed to the given host and port, always in binary
 * mode.
 */
package org.apache.commons.net.tftp;

import java.net.InetAddress;

public class TFTPReadRQPacket extends TFTPRQPacket {

    public TFTPReadRQPacket (InetAddress destination, int port,
                             String  filename)
    {
        super(destination, port, READ_REQUEST, filename, TFTP.BINARY_MODE);
    }

}
