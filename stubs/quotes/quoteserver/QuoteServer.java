/*
 * Every HTTP request the JVM sends goes to one accept loop on a daemon thread. That loop skips the
 * headers and answers with CSV built from the map filled at construction, whatever host or path
 * was asked. start() does nothing once http.proxyPort is set, whoever set it.
 */
package quoteserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the CSV quote server that the app reads (download.finance.yahoo.com/d/quotes.csv),
 * which is gone. It listens on 127.0.0.1 at a free port, and start() points the JVM's HTTP proxy
 * setting at it, so the app's requests reach it unchanged. It answers from its data file
 * stubs/quotes/quotes.txt, a line per symbol: symbol, name, previous close, last price, day's high
 * and low, 52-week high and low, volume, dividend. Change and percent come from the previous close
 * and the last price.
 */
public class QuoteServer implements Runnable {

	private static final Pattern FIELD_CODE = Pattern.compile("[a-z]\\d*");

	private final Map<String, String[]> quotes = new HashMap<>();
	private final ServerSocket socket;

	/** Starts the server once per JVM and sends the JVM's HTTP requests through it. */
	public static synchronized void start() throws IOException {
		if (System.getProperty("http.proxyPort") != null) {
			return;
		}
		QuoteServer server = new QuoteServer("stubs/quotes/quotes.txt");
		Thread thread = new Thread(server, "quote-server");
		thread.setDaemon(true);
		thread.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.socket.getLocalPort()));
	}

	QuoteServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] fields = line.split(",");
			quotes.put(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
		}
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	@Override
	public void run() {
		while (true) {
			try (Socket client = socket.accept()) {
				serve(client);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Reads one request such as "GET http://host/d/quotes.csv?s=^N225+^STI&f=nl1c1p2 HTTP/1.1". */
	private void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		String requestLine = in.readLine();
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
		}
		byte[] body = answer(requestLine.split(" ")[1]).getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/csv\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	/** One CSV line per symbol of s, in its order, with the fields that f names, in their order. */
	private String answer(String target) {
		String symbols = "";
		String fields = "";
		for (String param : target.substring(target.indexOf('?') + 1).split("&")) {
			if (param.startsWith("s=")) {
				symbols = param.substring(2);
			} else if (param.startsWith("f=")) {
				fields = param.substring(2);
			}
		}
		List<String> lines = new ArrayList<>();
		for (String symbol : symbols.split("\\+")) {
			String[] quote = quotes.get(URLDecoder.decode(symbol, StandardCharsets.UTF_8));
			List<String> values = new ArrayList<>();
			Matcher code = FIELD_CODE.matcher(fields);
			while (code.find()) {
				// An unknown symbol still gets one N/A per field code.
				values.add(quote == null ? "N/A" : field(quote, code.group()));
			}
			lines.add(String.join(",", values));
		}
		return String.join("\n", lines);
	}

	private static String field(String[] quote, String code) {
		BigDecimal previous = new BigDecimal(quote[1]);
		BigDecimal change = new BigDecimal(quote[2]).subtract(previous);
		String sign = change.signum() < 0 ? "" : "+";
		switch (code) {
		case "n": return "\"" + quote[0] + "\"";
		case "l1": return quote[2];
		case "c1": return sign + change.toPlainString();
		// With previous close 100 and last 98.5, change is -1.5 and the sign is empty, so this
		// gives "-1.50%", rounded half-up to two places.
		case "p2": return "\"" + sign + change.multiply(BigDecimal.valueOf(100)).divide(previous, 2, RoundingMode.HALF_UP) + "%\"";
		case "h": return quote[3];
		case "g": return quote[4];
		case "k": return quote[5];
		case "j": return quote[6];
		case "v": return quote[7];
		case "d": return quote[8];
		default: return "N/A";
		}
	}
}
