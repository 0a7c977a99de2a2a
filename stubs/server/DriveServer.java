/*
 * Stand-in for Google Drive's server, which can't be had here: a small HTTP server on loopback
 * (JDK com.sun.net.httpserver) that answers the Drive v2 requests the Drive client library sends
 * for GoogleDriveHelper: files list (query q, paging), files insert through the resumable upload,
 * and the download of a file's downloadUrl (Range requests). The files are kept in a folder, the
 * bytes as <id> and the metadata as <id>.json. GoogleDriveHelper reaches it through the system
 * property drive.rootUrl = getRootUrl(). Tokens are not checked.
 */
package server;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

	private static final String FILES = "/drive/v2/files";
	private static final String UPLOAD = "/upload/drive/v2/files";
	/** Drive's page size when the request names no maxResults. */
	private static final int DEFAULT_MAX_RESULTS = 100;
	/** One term of q: title or mimeType = a quoted string, then "and" or the end. */
	private static final Pattern TERM = Pattern.compile(
			"\\s*(title|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*(and\\s+|$)");
	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:\\*|(\\d+)-(\\d+))/(\\*|\\d+)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final JsonFactory JSON = new GsonFactory();

	private final HttpServer _server;
	private final java.io.File _folder;
	private final AtomicLong _nextId = new AtomicLong(System.currentTimeMillis());
	/** Metadata of the uploads begun but not finished, by id. */
	private final Map<String, File> _uploads = new HashMap<String, File>();

	public DriveServer(java.io.File folder) throws IOException {
		_folder = folder;
		_folder.mkdirs();
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.createContext("/", this::serve);
		_server.start();
	}

	/** The value for the system property drive.rootUrl. */
	public String getRootUrl() {
		return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
	}

	public void stop() {
		_server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if ("GET".equals(method) && FILES.equals(path)) {
				list(exchange, query);
			} else if ("POST".equals(method) && UPLOAD.equals(path) && "resumable".equals(query.get("uploadType"))) {
				startUpload(exchange);
			} else if ("PUT".equals(method) && UPLOAD.equals(path) && query.containsKey("upload_id")) {
				continueUpload(exchange, query.get("upload_id"));
			} else if ("GET".equals(method) && path.startsWith(FILES + "/") && "media".equals(query.get("alt"))) {
				download(exchange, path.substring(FILES.length() + 1));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** files.list: the stored files that match q, one page from pageToken on. */
	private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
		List<String[]> terms = parseQ(query.get("q"));
		if (terms == null) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		List<File> found = new ArrayList<File>();
		String[] names = _folder.list();
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(".json")) {
				File file = readMetadata(name.substring(0, name.length() - ".json".length()));
				if (matches(file, terms)) {
					found.add(withDownloadUrl(file));
				}
			}
		}
		int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
		int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : DEFAULT_MAX_RESULTS;
		int end = Math.min(start + max, found.size());
		FileList fileList = new FileList().setItems(new ArrayList<File>(found.subList(start, end)));
		if (end < found.size()) {
			fileList.setNextPageToken(String.valueOf(end));
		}
		sendJson(exchange, 200, fileList);
	}

	/** Parses q into terms {field, value}; null when q has a term not understood here. */
	private static List<String[]> parseQ(String q) {
		List<String[]> terms = new ArrayList<String[]>();
		if (q == null || q.trim().isEmpty()) {
			return terms;
		}
		Matcher m = TERM.matcher(q);
		int pos = 0;
		while (pos < q.length()) {
			m.region(pos, q.length());
			if (!m.lookingAt()) {
				return null;
			}
			terms.add(new String[] { m.group(1), m.group(2).replaceAll("\\\\(.)", "$1") });
			pos = m.end();
			if (m.group(3).isEmpty()) {
				break;
			}
		}
		return pos == q.length() ? terms : null;
	}

	/** All terms must hold. */
	private static boolean matches(File file, List<String[]> terms) {
		for (String[] term : terms) {
			String actual = "title".equals(term[0]) ? file.getTitle() : file.getMimeType();
			if (!term[1].equals(actual)) {
				return false;
			}
		}
		return true;
	}

	/** Resumable upload, first request: the metadata; the answer's Location takes the bytes. */
	private void startUpload(HttpExchange exchange) throws IOException {
		File metadata = JSON.fromInputStream(body(exchange), StandardCharsets.UTF_8, File.class);
		String id = "f" + _nextId.getAndIncrement();
		metadata.setId(id);
		_uploads.put(id, metadata);
		new FileOutputStream(content(id)).close();
		exchange.getResponseHeaders().set("Location",
				getRootUrl() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
		exchange.sendResponseHeaders(200, -1);
	}

	/**
	 * Resumable upload, further requests: the bytes, whole or in chunks with Content-Range
	 * (a range of "*" only asks how far it got). 308 with Range while bytes are missing, the file
	 * once all are there.
	 */
	private void continueUpload(HttpExchange exchange, String id) throws IOException {
		File metadata = _uploads.get(id);
		if (metadata == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = readAll(body(exchange));
		String contentRange = exchange.getRequestHeaders().getFirst("Content-Range");
		long total;
		long first = 0;
		if (contentRange == null) {
			total = bytes.length;
		} else {
			Matcher m = CONTENT_RANGE.matcher(contentRange);
			if (!m.matches()) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			first = m.group(1) != null ? Long.parseLong(m.group(1)) : -1;
			total = "*".equals(m.group(3)) ? -1 : Long.parseLong(m.group(3));
		}
		if (first >= 0) {
			try (RandomAccessFile out = new RandomAccessFile(content(id), "rw")) {
				out.seek(first);
				out.write(bytes);
			}
		}
		long received = content(id).length();
		if (total < 0 || received < total) {
			if (received > 0) {
				exchange.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
			}
			exchange.sendResponseHeaders(308, -1);
			return;
		}
		_uploads.remove(id);
		metadata.setOriginalFilename(metadata.getTitle());
		metadata.setFileSize(received);
		try (OutputStream out = new FileOutputStream(new java.io.File(_folder, id + ".json"))) {
			out.write(JSON.toString(metadata).getBytes(StandardCharsets.UTF_8));
		}
		sendJson(exchange, 200, withDownloadUrl(metadata));
	}

	/** The bytes at a downloadUrl, the asked Range of them with 206 and Content-Range. */
	private void download(HttpExchange exchange, String id) throws IOException {
		if (!new java.io.File(_folder, id + ".json").isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		File metadata = readMetadata(id);
		long length = content(id).length();
		long first = 0;
		long last = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range != null ? RANGE.matcher(range) : null;
		boolean partial = m != null && m.matches() && Long.parseLong(m.group(1)) < length;
		exchange.getResponseHeaders().set("Content-Type", metadata.getMimeType());
		if (partial) {
			first = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				last = Math.min(last, Long.parseLong(m.group(2)));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
			exchange.sendResponseHeaders(206, last - first + 1);
		} else {
			exchange.sendResponseHeaders(200, length > 0 ? length : -1);
		}
		try (RandomAccessFile in = new RandomAccessFile(content(id), "r");
				OutputStream out = exchange.getResponseBody()) {
			in.seek(first);
			byte[] buffer = new byte[8192];
			long left = last - first + 1;
			while (left > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	private java.io.File content(String id) {
		return new java.io.File(_folder, id);
	}

	private File readMetadata(String id) throws IOException {
		try (InputStream in = new FileInputStream(new java.io.File(_folder, id + ".json"))) {
			return JSON.fromInputStream(in, StandardCharsets.UTF_8, File.class);
		}
	}

	/** The downloadUrl holds this server's port, so it is added to each answer, not stored. */
	private File withDownloadUrl(File file) {
		return file.clone().setDownloadUrl(getRootUrl() + "drive/v2/files/" + file.getId() + "?alt=media");
	}

	private static InputStream body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return in;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = JSON.toString(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return query;
	}
}
