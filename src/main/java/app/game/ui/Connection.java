/*
 * Keeps a TCP link to the game server that trades one JSON object per line. connect() replaces any
 * current Link. The Link's reader thread resolves the address, connects, writes the greeting and
 * starts a writer thread that drains the shared queue, then parses each incoming line into the
 * incoming list. The render thread calls update() to move those into responses. The queue belongs
 * to the Connection, not the Link, so messages sent while no link is open wait there for the next
 * one.
 */
package app.game.ui;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP link to the game server, one JSON object per line each way (UTF-8). A link runs on threads
 * of its own, so no caller waits for the network. Each link sends the greeting first and once,
 * then the queue.
 */
public class Connection {

	static final String TAG = "Connection";

	/**
	 * Milliseconds Socket.connect waits, 10 seconds. Past that, connect throws and run() logs a
	 * warning and closes the link.
	 */
	static final int CONNECT_TIMEOUT = 10000;

	InetSocketAddress socketAddress;

	InetSocketAddress resolvedAddress;

	/**
	 * Arrived messages, taken in by update(). Only the render thread touches it.
	 */
	public final ArrayList<NetMessage> responses = new ArrayList<NetMessage>();

	public final LinkedBlockingQueue<NetMessage> queue = new LinkedBlockingQueue<NetMessage>();

	public final NetMessage hello = new NetMessage("HEL");

	/**
	 * Filled by reader threads and guarded by its own monitor. update() empties it into responses.
	 */
	private final ArrayList<NetMessage> incoming = new ArrayList<NetMessage>();

	// AddressResolver fills the two address fields, so one link resolves at a time.
	private final Object resolving = new Object();

	private Link link;

	public Connection(Context context) {
	}

	/**
	 * Synchronized with close(), so the old link is shut before the new reader starts, and two
	 * racing calls never leave two live links.
	 */
	public synchronized void connect(String host, int port) {
		close();
		this.link = new Link(host, port);
		this.link.reader.start();
	}

	public void send(NetMessage message) {
		// The link sends the greeting by itself.
		if (message == null || message == this.hello) {
			return;
		}
		this.queue.offer(message);
	}

	public void start(Collection<NetMessage> messages) {
		// The own queue goes out by itself after the greeting.
		if (messages == this.queue) {
			return;
		}
		for (NetMessage message : messages) {
			send(message);
		}
	}

	public void update() {
		synchronized (this.incoming) {
			this.responses.addAll(this.incoming);
			this.incoming.clear();
		}
	}

	public synchronized void close() {
		if (this.link != null) {
			this.link.close();
			this.link = null;
		}
	}

	class Link implements Runnable {
		final String host;
		final int port;
		final Socket socket = new Socket();
		final Thread reader;
		Thread writer;
		volatile boolean closed = false;

		Link(String host, int port) {
			this.host = host;
			this.port = port;
			this.reader = new Thread(this, "Connection " + host + ":" + port);
			this.reader.setDaemon(true);
		}

		@Override
		public void run() {
			try {
				InetSocketAddress address;
				synchronized (resolving) {
					new AddressResolver(Connection.this, this.host, this.port).run();
					address = resolvedAddress;
				}
				// A close() that came during resolving ends the reader here, before any socket
				// work.
				if (this.closed) {
					return;
				}
				if (address.isUnresolved()) {
					Log.w(TAG, "cannot resolve " + this.host);
					return;
				}
				this.socket.connect(address, CONNECT_TIMEOUT);
				final Writer out = new BufferedWriter(new OutputStreamWriter(
						this.socket.getOutputStream(), StandardCharsets.UTF_8));
				// The greeting is written on the reader thread before the writer exists, so it
				// always goes ahead of every queued message.
				write(out, hello);
				startWriter(out);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						this.socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					receive(line);
				}
				if (!this.closed) {
					Log.i(TAG, "server closed the link " + this.host + ":" + this.port);
				}
			} catch (Exception e) {
				if (!this.closed) {
					Log.w(TAG, "link " + this.host + ":" + this.port + " failed: " + e);
				}
			} finally {
				close();
			}
		}

		/**
		 * Synchronized with close(): either close() finds writer set and interrupts it, or this
		 * finds closed set and starts no writer.
		 */
		synchronized void startWriter(final Writer out) {
			if (this.closed) {
				return;
			}
			this.writer = new Thread(new Runnable() {
				@Override
				public void run() {
					sendQueue(out);
				}
			}, this.reader.getName() + " out");
			this.writer.setDaemon(true);
			this.writer.start();
		}

		void sendQueue(Writer out) {
			try {
				while (!this.closed) {
					// take() blocks until a message arrives. The interrupt from close() ends the
					// wait through InterruptedException.
					write(out, queue.take());
				}
			} catch (InterruptedException e) {
				// closed
			} catch (Exception e) {
				if (!this.closed) {
					Log.w(TAG, "sending to " + this.host + ":" + this.port + " failed: " + e);
				}
			} finally {
				close();
			}
		}

		void write(Writer out, NetMessage message) throws IOException {
			out.write(message.json.toString());
			out.write('\n');
			// Flushing after each line sends the message at once instead of leaving it in the
			// buffer.
			out.flush();
		}

		void receive(String line) {
			// Blank lines are skipped, and a line that is not a JSON object is logged and dropped,
			// so one bad line does not end the link.
			line = line.trim();
			if (line.length() == 0) {
				return;
			}
			NetMessage message;
			try {
				message = new NetMessage(new JSONObject(line));
			} catch (JSONException e) {
				Log.w(TAG, "bad line from " + this.host + ":" + this.port + ": " + line);
				return;
			}
			synchronized (incoming) {
				if (!this.closed) {
					incoming.add(message);
				}
			}
		}

		/**
		 * Closing the socket makes the reader's blocked connect or readLine throw. The closed flag
		 * is set first, so run() does not log that failure.
		 */
		synchronized void close() {
			this.closed = true;
			try {
				this.socket.close();
			} catch (IOException e) {
				// already gone
			}
			if (this.writer != null) {
				this.writer.interrupt();
			}
		}
	}
}
