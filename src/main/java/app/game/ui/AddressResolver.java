/*
 * Runnable that builds an InetSocketAddress from the stored host and port and writes it into two
 * fields of the owning Connection; building it resolves the host name, so run() may block.
 */
package app.game.ui;

import java.net.InetSocketAddress;

class AddressResolver implements Runnable {
	final Connection owner;
	final String host;
	final int port;

	AddressResolver(Connection connection, String host, int port) {
		this.owner = connection;
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		this.owner.socketAddress = new InetSocketAddress(this.host, this.port);
		this.owner.resolvedAddress = this.owner.socketAddress;
	}
}
