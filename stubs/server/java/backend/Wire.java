// Stand-in of the app's backend: its transport. One TCP connection per request, spoken exactly as the app's
// CXianxianCommunicationOp speaks it (greeting, one raw HTTP POST with an enciphered body, a reply with
// Content-Length and an enciphered body, the client's 10-digit acknowledgement), plus plain HTTP GET for the
// images whose URLs the server hands out. The cipher is the Java twin of libTaximeter's encryption/decrypt.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Wire {

	private static final byte[] GREETING = "Who is speeking?".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] ANSWER = "This is Someone.".getBytes(StandardCharsets.US_ASCII);

	private final Backend backend;
	private final Api api;

	Wire(Backend backend) {
		this.backend = backend;
		this.api = new Api(backend);
	}

	/** The project's request cipher (symmetric, length-preserving); libTaximeter's C does the same. */
	static byte[] cipher(byte[] in) {
		byte[] out = new byte[in.length];
		int state = 0x20140601;
		for (int i = 0; i < in.length; i++) {
			state = state * 1103515245 + 12345;
			out[i] = (byte) (in[i] ^ ((state >>> 16) & 0xff));
		}
		return out;
	}

	/** A plain solid PNG of one colour (0xRRGGBB). */
	static byte[] png(int rgb) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	void listen() throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(Backend.PORT));
		daemon("backend-accept", () -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					daemon("backend-connection", () -> serve(socket));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void daemon(String name, Runnable body) {
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(15000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] first = readFully(in, 4);
			if (new String(first, StandardCharsets.US_ASCII).equals("GET ")) {
				String target = readHeader(in); // the path with its query
				serveImage(target.substring(0, target.indexOf(' ')), out);
				return;
			}
			byte[] greeting = new byte[16];
			System.arraycopy(first, 0, greeting, 0, 4);
			System.arraycopy(readFully(in, 12), 0, greeting, 4, 12);
			if (!Arrays.equals(greeting, GREETING)) {
				return;
			}
			out.write(ANSWER);
			out.flush();
			String header = readHeader(in);
			String path = requestPath(header);
			byte[] body = readFully(in, contentLength(header));
			String reply = answer(path, body);
			byte[] bytes = cipher(reply.getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			response.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			response.write(bytes);
			out.write(response.toByteArray());
			out.flush();
			s.setSoTimeout(5000);
			readFully(in, 10); // the client's acknowledgement: the body length in 10 digits
		} catch (IOException e) {
			// the client went away or never acknowledged: nothing to do
		}
	}

	private String answer(String path, byte[] body) {
		String name = path.startsWith("/api/") ? path.substring(4) : path;
		backend.received.add(name);
		try {
			Map<String, String> params;
			byte[] pictures = new byte[0];
			if (name.equals("/driverperson/setuserimage")) {
				// image post: little-endian length, plain parameter text, then the JPEG bytes
				int length = (body[0] & 0xff) | (body[1] & 0xff) << 8 | (body[2] & 0xff) << 16 | (body[3] & 0xff) << 24;
				params = parse(new String(body, 4, length, StandardCharsets.UTF_8));
				pictures = Arrays.copyOfRange(body, 4 + length, body.length);
			} else {
				params = parse(new String(cipher(body), StandardCharsets.UTF_8));
			}
			synchronized (backend) {
				return api.handle(name, params, pictures);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return name.equals("/l") ? Api.ok("state=0\nuserid=\nmsgimage=") : Api.fail("服务器内部错误");
		}
	}

	/** k=v&k=v, each pair split on its first '='; values are not escaped. */
	static Map<String, String> parse(String text) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	private void serveImage(String path, OutputStream out) throws IOException {
		byte[] image;
		synchronized (backend) {
			image = backend.images.get(path);
		}
		String head = image == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
				: "HTTP/1.1 200 OK\r\nContent-Type: " + (path.contains(".png") ? "image/png" : "image/jpeg")
						+ "\r\nContent-Length: " + image.length + "\r\n";
		out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		if (image != null) {
			out.write(image);
		}
		out.flush();
	}

	private static String readHeader(InputStream in) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			header.write(b);
			byte[] bytes = header.toByteArray();
			int n = bytes.length;
			if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
				return new String(bytes, StandardCharsets.UTF_8);
			}
			if (n > 16384) {
				break;
			}
		}
		throw new IOException("no header");
	}

	/** The path of "POST /api/x HTTP/1.1", without a query. */
	private static String requestPath(String header) {
		String line = header.substring(0, header.indexOf("\r\n")).trim();
		String path = line.startsWith("POST ") ? line.substring(5) : line;
		int space = path.indexOf(' ');
		path = space < 0 ? path : path.substring(0, space);
		int query = path.indexOf('?');
		return query < 0 ? path : path.substring(0, query);
	}

	private static int contentLength(String header) {
		for (String line : header.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
				return Integer.parseInt(line.substring(colon + 1).trim());
			}
		}
		return 0;
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] bytes = new byte[n];
		int read = 0;
		while (read < n) {
			int r = in.read(bytes, read, n - read);
			if (r < 0) {
				throw new IOException("closed");
			}
			read += r;
		}
		return bytes;
	}
}
