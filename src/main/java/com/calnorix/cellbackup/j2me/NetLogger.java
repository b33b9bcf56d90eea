package com.calnorix.cellbackup.j2me;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.UDPDatagramConnection;

import unnamed.SyslogLogger;

/**
 * Logger that sends each line as a UDP datagram using the J2ME
 * Generic Connection Framework.
 */
public final class NetLogger extends SyslogLogger {

    /**
     * Default constructor.
     */
    public NetLogger () {
        super();
    }


    ////////////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////////////


    /**
     * @param prefix
     * @param logHost
     * @param logPort
     */
    public final void connect(String prefix, String logHost, int logPort) {
		System.out.println ("Initializing Network");
        this.prefix = prefix;

    	// A negative port or a null host leaves the connection null. On this early return, prefix
    	// is updated but host and port keep their previous values.
    	if ((logPort < 0) || (logHost == null)) {
			System.out.println("No Primary NetLogger server specified: console output only.");
			this.connection = null;
			return;
		}

		this.prefix = prefix;
		this.host = logHost;
		this.port = logPort;

	    final String address = new StringBuffer(logHost).append(":").append(logPort).toString();

        try {
			System.out.println("Trying Primary NetLogger server: " + address + "...");
			this.connection = (UDPDatagramConnection) Connector.open(
                    new StringBuffer("datagram://").append(address).toString());
			System.out.println("Primary NetLogger server connected.");

        } catch (Exception e) {
            System.err.println("Cannot open syslogd connection: " + e);
            e.printStackTrace();
            // If open or the cast throws, the field still holds any previous connection. That
            // connection is closed here and then cleared.
            if (this.connection != null)
                try {
                    this.connection.close();
                } catch (Exception e1) {
                    System.err.println("Cannot close syslogd connection: " + e1);
                }
            this.connection = null;
        }
	}


	/**
	 * UDP packet send.
	 */
	protected final void writeLine(String line) {
        // Null lines are dropped without any output.
        if (null == line) return;

        // While disconnected, every line triggers one reopen attempt. The line is dropped if that
        // attempt fails.
        if (this.connection == null)
        {
            // Retry initialization; drop the line if there is still no connection.
            this.connect(this.prefix, this.host, this.port);
            if (this.connection == null)
                return;
        }

        // This workaround handles potentially lost connections:
        // on a failed send, reconnect and retry once.
        final byte[] bytes = line.getBytes();
        // The whole line goes into one datagram, encoded with the platform default charset. It is
        // never split.
        final int length = bytes.length;
        try
        {
            Datagram d = this.connection.newDatagram(bytes, length);
            this.connection.send(d);

        } catch (Exception ioe) {

            // After a failed send, close, reopen through connect and resend exactly once. A second
            // failure is only reported, and the line is lost.
            if (this.connection != null)
                try {
                    this.connection.close();
                } catch (Exception e) {
                    System.err.println("Cannot close syslogd connection: " + e);
                }
            try
            {
                this.connect(this.prefix, this.host, this.port);
                if (this.connection != null)
                {
                    Datagram d = this.connection.newDatagram(bytes, length);
                    this.connection.send(d);
                } else System.err.println("Cannot write UDP Logger packet on RETRY: " + ioe.getMessage());

            } catch (Exception e) {

                System.err.println("Cannot reestablish UDP connection or send datagram: " + e);
                if (this.connection != null)
                    try {
                        this.connection.close();
                    } catch (Exception e1) {
                        System.err.println("Cannot close syslogd connection: " + e1);
                }
            }
        }
	}

    /**
     * Null when no server is configured or the last open failed.
     */
    private DatagramConnection connection = null;
}
