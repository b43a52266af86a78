/*
 * Part of the server stand-in: the usage-report server of the app (postreport NetDataUtil), on
 * the config/update host. Reports are POSTed as URL-encoded JSON and kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
		server.createContext(STRATEGY_PATH, exchange -> StubServer.sendJson(exchange, "{\"returnstate\":\"200\",\"report\":true}"));
		HttpHandler store = exchange -> {
			String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			if (!"POST".equals(exchange.getRequestMethod()) || body.isEmpty()) {
				StubServer.sendJson(exchange, "{\"returnstate\":\"400\"}");
				return;
			}
			synchronized (RECEIVED) {
				RECEIVED.add(body);
			}
			StubServer.sendJson(exchange, "{\"returnstate\":\"200\"}");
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
}
