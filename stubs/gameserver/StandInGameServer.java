// Plain stand-in for the game server (a host, not rebuilt here): answers every greeting line
// (a JSON object of type HEL) with the non-empty lines of a file, one per line.
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StandInGameServer {

	static final Pattern HELLO = Pattern.compile("^\\{.*\"type\"\\s*:\\s*\"HEL\".*\\}$");

	final int port;
	final Path file;
	final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	ServerSocket server;

	public StandInGameServer(int port, Path file) {
		this.port = port;
		this.file = file;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: StandInGameServer <port> <file of lines to answer HEL with>");
			System.exit(2);
		}
		StandInGameServer server = new StandInGameServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		server.start();
		System.err.println("stand-in game server on port " + args[0] + ", lines from " + args[1]);
	}

	/**
	 * Listens on the loopback address; returns once bound.
	 */
	public synchronized void start() throws IOException {
		this.server = new ServerSocket(this.port, 50, InetAddress.getLoopbackAddress());
		final ServerSocket listening = this.server;
		new Thread(new Runnable() {
			@Override
			public void run() {
				accept(listening);
			}
		}, "stand-in accept " + this.port).start();
	}

	public synchronized void close() {
		try {
			if (this.server != null) {
				this.server.close();
			}
		} catch (IOException e) {
			// already closed
		}
		for (Socket client : this.clients) {
			closeQuietly(client);
		}
	}

	void accept(ServerSocket listening) {
		while (!listening.isClosed()) {
			try {
				final Socket client = listening.accept();
				this.clients.add(client);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, "stand-in client " + client.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!listening.isClosed()) {
					System.err.println("accept failed, stopping: " + e);
				}
				return;
			}
		}
	}

	void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				if (!HELLO.matcher(line.trim()).matches()) {
					continue;
				}
				List<String> answer;
				try {
					answer = Files.readAllLines(this.file, StandardCharsets.UTF_8);
				} catch (IOException e) {
					System.err.println("cannot read " + this.file + ": " + e);
					continue;
				}
				for (String a : answer) {
					if (a.trim().length() > 0) {
						out.write(a.trim());
						out.write('\n');
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// client gone
		} finally {
			this.clients.remove(client);
			closeQuietly(client);
		}
	}

	static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
