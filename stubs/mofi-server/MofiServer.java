// The stand-in for the portal's server: serves the channels, redirects, images and image batches of its data folder.
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * A plain HTTP/1.1 server with keep-alive: java stubs/mofi-server/MofiServer.java [port] [data folder].
 * Channels are data/<Channel>.txt: "Name: value" header lines, a blank line, then one row a line
 * (TAB-separated: text, link, "lat,lon", phone, image URLs; ${HOST} becomes the request's Host).
 */
public class MofiServer {
	private static final String HEX = "[0-9a-fA-F]";
	/** The #rgb or #rrggbb foreground and background colours a row's text may start with. */
	private static final Pattern COLOURS = Pattern.compile("^(#(" + HEX + "{6}|" + HEX + "{3}(?!" + HEX + "))){1,2}");
	private static final Pattern GEOMETRY = Pattern.compile("-geometry (\\d+)x(\\d+)/(.*)");
	private static final byte[] EMPTY = new byte[0];
	private static Path _data;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		_data = args.length > 1 ? Path.of(args[1]) : findData();
		ServerSocket server = new ServerSocket(port);
		System.out.println("MofiServer on port " + port + ", data " + _data.toAbsolutePath());
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/** The data folder beside this source file, else stubs/mofi-server/data or data in the working directory. */
	private static Path findData() {
		for (String a : ProcessHandle.current().info().arguments().orElse(new String[0]))
			if (a.endsWith("MofiServer.java"))
				return Path.of(a).toAbsolutePath().getParent().resolve("data");
		Path p = Path.of("stubs", "mofi-server", "data");
		return Files.isDirectory(p) ? p : Path.of("data");
	}

	/** Answers the requests of one connection until the client closes it or asks to. */
	private static void serve(Socket s) {
		try (s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String line;
			while ((line = readLine(in)) != null) {
				if (line.isEmpty())
					continue;
				// header names lower-cased; the first of a repeated header wins
				Map<String, String> headers = new LinkedHashMap<>();
				StringBuilder log = new StringBuilder(line);
				String h;
				while ((h = readLine(in)) != null && !h.isEmpty()) {
					int ix = h.indexOf(':');
					if (ix <= 0)
						continue;
					String name = h.substring(0, ix).trim();
					String value = h.substring(ix + 1).trim();
					headers.putIfAbsent(name.toLowerCase(), value);
					if (name.startsWith("B-Log-"))
						log.append("\n  ").append(name).append(": ").append(value);
				}
				System.out.println(log);
				byte[] body = readBody(in, headers);
				String[] parts = line.split(" ");
				answer(out, parts[0], parts.length > 1 ? parts[1] : "/", headers, body);
				out.flush();
				if ("close".equalsIgnoreCase(headers.get("connection")))
					break;
			}
		} catch (Exception e) {
		}
	}

	/** One line without its CR LF; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return (c == -1 && line.size() == 0) ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	/** The request body, by Content-Length or in chunks. */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			int n;
			while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				body.write(in.readNBytes(n));
				readLine(in);
			}
			while (!readLine(in).isEmpty())
				;
		} else if (headers.containsKey("content-length")) {
			body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return body.toByteArray();
	}

	private static void answer(OutputStream out, String method, String target, Map<String, String> headers, byte[] body) throws IOException {
		Path f;
		String path = target.startsWith("/wwu/i/") ? target.substring(4) : target;
		if (path.equals("/mlogin")) {
			send(out, "200 OK", "", EMPTY);
		} else if (path.startsWith("/i/")) {
			channel(out, path.substring(3), headers);
		} else if (path.startsWith("/out?") && query(path, "u") != null) {
			send(out, "302 Found", "Location: " + query(path, "u") + "\r\n", EMPTY);
		} else if (path.startsWith("/img/") && (f = image(path)) != null) {
			String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
			send(out, "200 OK", "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n", Files.readAllBytes(f));
		} else if (method.equals("POST") && path.equals("/batch")) {
			send(out, "200 OK", "Content-Type: application/octet-stream\r\n", batch(body));
		} else {
			send(out, "404 Not Found", "", EMPTY);
		}
	}

	/** Writes an answer; header text goes out as UTF-8, which the client decodes. */
	private static void send(OutputStream out, String status, String headers, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
	}

	/** The decoded value of a query parameter of the path, or null. */
	private static String query(String path, String name) {
		for (String p : path.substring(path.indexOf('?') + 1).split("&"))
			if (p.startsWith(name + "="))
				return decode(p.substring(name.length() + 1));
		return null;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Answers "<Channel>/<chars>&<params>": the channel file's headers as they are, and its rows
	 * that have a word starting with the characters, nearest first when geo.position is known. A
	 * "List: Off" file is a plain-text answer: its body as it stands.
	 */
	private static void channel(OutputStream out, String rest, Map<String, String> headers) throws IOException {
		int amp = rest.indexOf('&');
		String head = amp < 0 ? rest : rest.substring(0, amp);
		int slash = head.indexOf('/');
		String name = slash < 0 ? head : head.substring(0, slash);
		String chars = slash < 0 ? "" : decode(head.substring(head.lastIndexOf('/') + 1)).toLowerCase();
		Path f = _data.resolve(name + ".txt");
		if (!Files.isRegularFile(f)) {
			send(out, "404 Not Found", "", EMPTY);
			return;
		}
		String[] lines = Files.readString(f).replace("${HOST}", headers.getOrDefault("host", "localhost")).split("\r?\n", -1);
		StringBuilder sHeaders = new StringBuilder();
		String list = null;
		int i = 0;
		for (; i < lines.length && !lines[i].isEmpty(); i++) {
			sHeaders.append(lines[i]).append("\r\n");
			if (lines[i].startsWith("List:"))
				list = lines[i].substring(5).trim();
		}
		if (list == null)
			sHeaders.append("List: On\r\n");
		sHeaders.append("Content-Type: application/x-mofi\r\n");
		StringBuilder body = new StringBuilder();
		if (list != null && !list.startsWith("On")) {
			for (int j = i + 1; j < lines.length; j++)
				body.append(j > i + 1 ? "\n" : "").append(lines[j]);
		} else {
			List<String> rows = new ArrayList<>();
			for (int j = i + 1; j < lines.length; j++)
				if (!lines[j].isEmpty() && matches(lines[j].split("\t", -1)[0], chars))
					rows.add(lines[j]);
			double[] here = latLon(headers.getOrDefault("geo.position", ""), ";");
			if (here != null)
				rows.sort(Comparator.comparingDouble(r -> distance(here, r)));
			for (String r : rows)
				body.append(r).append('\n');
		}
		send(out, "200 OK", sHeaders.toString(), body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Whether a word of the text (split on spaces and '|', colours left out) starts with chars. */
	private static boolean matches(String text, String chars) {
		if (chars.isEmpty())
			return true;
		for (String word : COLOURS.matcher(text).replaceFirst("").split("[ |]+"))
			if (word.toLowerCase().startsWith(chars))
				return true;
		return false;
	}

	/** Latitude and longitude of "lat<sep>lon", or null. */
	private static double[] latLon(String s, String sep) {
		String[] ll = s.split(sep);
		try {
			return ll.length == 2 ? new double[] { Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The angle from here to the row's LatLon; rows without one come last. */
	private static double distance(double[] here, String row) {
		String[] cols = row.split("\t", -1);
		double[] there = cols.length > 2 ? latLon(cols[2], ",") : null;
		if (there == null)
			return Double.MAX_VALUE;
		double dLat = Math.toRadians(there[0] - here[0]);
		double dLon = Math.toRadians(there[1] - here[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(here[0])) * Math.cos(Math.toRadians(there[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.asin(Math.sqrt(a));
	}

	/** The file of data/img named (case ignored) by the URL's last path segment, or null. */
	private static Path image(String url) throws IOException {
		String name = url.substring(url.lastIndexOf('/') + 1);
		try (Stream<Path> files = Files.list(_data.resolve("img"))) {
			return files.filter(p -> p.getFileName().toString().equalsIgnoreCase(name)).findFirst().orElse(null);
		}
	}

	/**
	 * The answer to "img=" + URL-encoded keys "-geometry WxH/<image url>", one a line: for each key
	 * in order "<key>\n<n>\n" and n bytes of PNG scaled to fit WxH, or "<key>\n=<earlier key>\n"
	 * for the same file at the same size as an earlier key. Keys whose file is missing are left out.
	 */
	private static byte[] batch(byte[] body) throws IOException {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<String, String> done = new HashMap<>();
		for (String key : decode(s.startsWith("img=") ? s.substring(4) : s).split("\r?\n")) {
			Matcher m = GEOMETRY.matcher(key);
			Path f;
			if (!m.matches() || (f = image(m.group(3))) == null)
				continue;
			String earlier = done.putIfAbsent(f + " " + m.group(1) + "x" + m.group(2), key);
			if (earlier != null) {
				out.write((key + "\n=" + earlier + "\n").getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] png = scale(f, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
				out.write((key + "\n" + png.length + "\n").getBytes(StandardCharsets.UTF_8));
				out.write(png);
			}
		}
		return out.toByteArray();
	}

	/** The image as PNG, scaled to fit w x h with its aspect kept. */
	private static byte[] scale(Path f, int w, int h) throws IOException {
		BufferedImage src = ImageIO.read(f.toFile());
		double k = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
		int nw = Math.max(1, (int) Math.round(src.getWidth() * k));
		int nh = Math.max(1, (int) Math.round(src.getHeight() * k));
		BufferedImage dst = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		dst.createGraphics().drawImage(src, 0, 0, nw, nh, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "png", out);
		return out.toByteArray();
	}
}
