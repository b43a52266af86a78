/*
 * Part of the server stand-in: the usage-report server of the app (postreport NetDataUtil), on
 * the config/update host. Reports are POSTed as URL-encoded JSON and kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Reports {
	/** GET: the strategy; "report" switches the app's timed reports on or off. */
	static final String STRATEGY_PATH = "/GameServer/strategy!strategy.action";
	/** POST {"userid","pkgname","versioncode","model","osversion","datalist":[{"starttime","classlist":[{"classname","duration"}]}],"custom_strs":[]} */
	static final String COMMON_DATA_PATH = "/GameServer/postdata!common.action";
	/** POST {"pkgname","ad_pkg_name","state_before","state_after","hasSend"} */
	static final String AD_CLICK_PATH = "/GameServer/postdata!adclick.action";
	/** POST {"pkgname","clicklist":[{"gameid","clicktime"}]} */
	static final String GAME_CLICK_PATH = "/GameServer/postdata!gameclick.action";

	private static final List<String> RECEIVED = new ArrayList<String>();

	public static void register(HttpServer server) {
		server.createContext(STRATEGY_PATH, exchange -> answer(exchange, "{\"returnstate\":\"200\",\"report\":true}"));
		HttpHandler store = exchange -> {
			String body = URLDecoder.decode(readBody(exchange), "UTF-8");
			if (!"POST".equals(exchange.getRequestMethod()) || body.isEmpty()) {
				answer(exchange, "{\"returnstate\":\"400\"}");
				return;
			}
			synchronized (RECEIVED) {
				RECEIVED.add(body);
			}
			answer(exchange, "{\"returnstate\":\"200\"}");
		};
		server.createContext(COMMON_DATA_PATH, store);
		server.createContext(AD_CLICK_PATH, store);
		server.createContext(GAME_CLICK_PATH, store);
	}

	/** The decoded JSON bodies of the reports stored so far, oldest first. */
	public static List<String> received() {
		synchronized (RECEIVED) {
			return new ArrayList<String>(RECEIVED);
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
