/*
 * Replacement for the publisher's document server, which is not here. It serves the document list,
 * the covers and the PDFs from a folder with one subfolder per document, and takes the register,
 * unregister and download reports, printing each one on a line.
 *
 * A document's subfolder is named by its server id and holds document.txt (its name on the first
 * line, its edition on the second), its cover (a file named cover.*) and its PDF (a file ending in
 * .pdf). Its dates are the files' modification times: the newest file, the PDF and the cover.
 *
 * Usage: java -cp target/classes documentserver.DocumentServer FOLDER [PORT]
 */
package documentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class DocumentServer {

	public static final int DEFAULT_PORT = 8765;
	private static final String LIST_PATH = "^/users/[^/]+/documents\\.json$";
	private static final List<String> REPORT_PATHS = Arrays.asList("/devices/register", "/devices/unregister", "/downloads");

	private final File folder;
	private final PrintStream log;

	private DocumentServer(File folder, PrintStream log) {
		this.folder = folder;
		this.log = log;
	}

	public static HttpServer start(File folder, int port, PrintStream log) throws IOException {
		final DocumentServer documents = new DocumentServer(folder, log);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				documents.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: DocumentServer FOLDER [PORT]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		start(new File(args[0]), port, System.out);
		System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (method.equals("POST") && REPORT_PATHS.contains(path)) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			log.println("POST " + path + " " + URLDecoder.decode(form, "UTF-8"));
			log.flush();
			send(exchange, 200, new byte[0]);
		} else if (method.equals("GET") && path.matches(LIST_PATH)) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			send(exchange, 200, list().getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("GET") && path.startsWith("/documents/")) {
			String[] parts = path.substring("/documents/".length()).split("/");
			File file = parts.length == 2 ? new File(new File(folder, parts[0]), parts[1]) : null;
			if (file != null && file.isFile() && !parts[0].startsWith(".") && !parts[1].startsWith(".")) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
	}

	/** The JSON list of every complete document subfolder. */
	private String list() throws IOException {
		StringBuilder json = new StringBuilder("[");
		File[] dirs = folder.listFiles(File::isDirectory);
		if (dirs == null) {
			dirs = new File[0];
		}
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File info = new File(dir, "document.txt");
			File[] covers = dir.listFiles((d, name) -> name.startsWith("cover."));
			File[] pdfs = dir.listFiles((d, name) -> name.endsWith(".pdf"));
			if (!dir.getName().matches("\\d+") || !info.isFile() || covers.length == 0 || pdfs.length == 0) {
				continue;
			}
			List<String> lines = Files.readAllLines(info.toPath(), StandardCharsets.UTF_8);
			File cover = covers[0];
			File pdf = pdfs[0];
			long updated = Math.max(info.lastModified(), Math.max(cover.lastModified(), pdf.lastModified()));
			String base = "/documents/" + dir.getName() + "/";
			json.append(json.length() > 1 ? "," : "").append("{\"document\":{")
					.append("\"id\":").append(dir.getName())
					.append(",\"name\":").append(quote(lines.isEmpty() ? "" : lines.get(0)))
					.append(",\"edition\":").append(quote(lines.size() < 2 ? "" : lines.get(1)))
					.append(",\"imageurl\":").append(quote(base + encode(cover.getName())))
					.append(",\"pdfurl\":").append(quote(base + encode(pdf.getName()) + "?" + pdf.lastModified()))
					.append(",\"updated_at\":").append(quote(date(updated)))
					.append(",\"pdf_updated_at\":").append(quote(date(pdf.lastModified())))
					.append(",\"image_updated_at\":").append(quote(date(cover.lastModified())))
					.append("}}");
		}
		return json.append("]").toString();
	}

	private static String encode(String name) throws IOException {
		return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	private static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20) {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}
}
