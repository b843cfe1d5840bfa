package org.apache.commons.net.tftp;

import java.net.InetAddress;

/**
 * The base of this project's TFTP request packets. commons-net keeps the constructor of its
 * request packet to its own package, so the packets that build requests stand in this package.
 */
public abstract class TFTPRQPacket extends TFTPRequestPacket {

    TFTPRQPacket(InetAddress destination, int port, int type, String filename, int mode) {
        super(destination, port, type, filename, mode);
    }

}
