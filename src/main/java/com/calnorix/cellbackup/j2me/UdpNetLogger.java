/*
 * Sends each log line as one UDP datagram to the host and port held in Logger's static fields.
 * connect records the tag, host and port and opens a datagram URL. writeLine opens a connection
 * when none exists, sends the line's bytes, and on a send failure closes, reconnects and retries
 * once. Failures are printed to standard error and the line is dropped; nothing is thrown to
 * callers.
 */
package com.calnorix.cellbackup.j2me;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.UDPDatagramConnection;

import unnamed.Logger;

/**
 * Writes log output to syslogd via a datagram connection to a remote
 * syslogd daemon.
 */
public final class UdpNetLogger extends Logger {

    /* The UDP Datagram connection used for writing log packets. */
    private DatagramConnection connection= null;

    /* (non-Javadoc)
     * @see unnamed.Logger#connect(java.lang.String, java.lang.String, int)
     */
    public final void connect(String tag, String host, int port) {
        System.out.println ("Initializing Network");

        // The tag is stored even when no host is given, so later reconnect attempts from writeLine
        // reuse it.
        Logger.tag = tag;

        // A null host or negative port leaves connection null, so each later writeLine calls
        // connect again and then drops its line.
        if (host != null && port >= 0) {
            Logger.tag = tag;
            Logger.host = host;
            Logger.port = port;

            String fullUrl = host+":"+port;

            try {
                System.out.println("Trying Primary NetLogger server: "+fullUrl+"...");
                connection = (UDPDatagramConnection)Connector.open("datagram://"+fullUrl);
                System.out.println("Primary NetLogger server connected.");
            } catch (Exception e) {
                System.err.println("Cannot open syslogd connection: "+e);
                e.printStackTrace();

                if( connection != null ) {
                    try {
                        connection.close();
                    } catch( Exception e2 ) {
                        System.err.println("Cannot close syslogd connection: "+e2);
                    }
                }

                // Clearing the field makes writeLine treat the logger as unconnected and try
                // connect again on the next line.
                connection = null;
            }
            return;
        }

        System.out.println("No Primary NetLogger server specified: console output only.");
        connection = null;
    }



    /* (non-Javadoc)
     * @see unnamed.Logger#writeLine(java.lang.String)
     */
    protected final void writeLine(String logBuff) {
        // make sure buffer isn't empty.
        if (null ==logBuff) {
            return;
        }

        if (null ==connection) {
            // Reconnects with the last values stored by connect; if that still fails, the line is
            // dropped without any error.
            connect(Logger.tag, Logger.host, Logger.port);
            if (null ==connection) {
                return;
            }
        }

        // getBytes uses the platform default encoding, and the whole line goes into a single
        // datagram with no framing.
        byte data[]= logBuff.getBytes();

        int len= data.length;

        try {
            Datagram logPkt= connection.newDatagram(data, len);
            connection.send(logPkt);
        } catch(Exception e) {
            if( connection != null ) {
                try {
                    connection.close();
                } catch( Exception e2 ) {
                    System.err.println("Cannot close syslogd connection: "+e2);
                }
            }

            // try reconnecting the UDP Connection
            try {
                // connect replaces the field with either a new connection or null on failure.
                connect(Logger.tag, Logger.host, Logger.port);

                if (connection != null) {
                    // if connected, retry sending datagram
                    Datagram logPkt= connection.newDatagram(data, len);
                    // Only one retry is made; a second failure lands in the catch below and the
                    // line is lost.
                    connection.send(logPkt);
                } else {
                    System.err.println("Cannot write UDP Logger packet on RETRY: "+
                                       e.getMessage());
                }
            } catch (Exception innere) {
                System.err.println("Cannot reestablish UDP connection"+
                                   " or send datagram: "+innere);

                if( connection != null ) {
                    try {
                        connection.close();
                    } catch( Exception e2 ) {
                        System.err.println("Cannot close syslogd connection: "+e2);
                    }
                }

                return;
            }
        }
    }
}
