// Stand-in for the score and agent server at www.game-scores.example: a small HTTP server on 127.0.0.1 that
// stores registered agents and submitted scores in memory, serves the boards back and answers the agent
// requests, all with plist XML replies. start() points AgentServerClient (both bases) at it.
package valrarix.canabalt;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServerStandIn implements HttpHandler {
	static final class Agent {
		long id;
		String email, secret, name;
		boolean marketing;
	}

	static final class Score {
		long agentId;
		String name;
		int distance;
		long time;
	}

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static HttpServer server;

	private final List<Agent> agents = new ArrayList<Agent>();
	/** Keyed by board, e.g. "canabalt_scores" or "panic_canabalt_2p_scores" (fetch slugs with '-' -> '_'). */
	private final Map<String, List<Score>> boards = new HashMap<String, List<Score>>();
	private static ScoreServerStandIn store;

	/**
	 * Starts a fresh, empty server on a free port of 127.0.0.1 (stopping any running one), points
	 * AgentServerClient and the "agentserver.base" system property at it, and returns its base URL.
	 */
	public static synchronized String start() throws IOException {
		store = new ScoreServerStandIn();
		return serve();
	}

	/** Serves the stored agents and scores (again, after stop()) on a free port; returns the base URL. */
	public static synchronized String serve() throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", store);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("agentserver.base", base);
		AgentServerClient.BOARDS_URL = base;
		AgentServerClient.AGENTS_URL = base;
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty("agentserver.base");
		}
	}

	/** Stores a score as a submission at the given time would (tests use it to fill older periods). */
	public static synchronized void addScore(String board, long agentId, String name, int distance, long time) {
		Score s = new Score();
		s.agentId = agentId;
		s.name = name;
		s.distance = distance;
		s.time = time;
		List<Score> list = store.boards.get(board);
		if (list == null)
			store.boards.put(board, list = new ArrayList<Score>());
		list.add(s);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.substring(1).split("/");
		NSDictionary reply = null;
		synchronized (ScoreServerStandIn.class) {
			if (parts.length == 2 && "GET".equals(exchange.getRequestMethod()) && parts[0].endsWith("-scores"))
				reply = board(parts[0].replace('-', '_'), parts[1]);
			else if (parts.length == 2 && "POST".equals(exchange.getRequestMethod()))
				reply = post(parts[0], parts[1], readForm(exchange.getRequestBody()));
		}
		byte[] body = reply == null ? new byte[0] : reply.toXMLPropertyList().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A board for one period: the best score of each agent within it, best first, at most 100. */
	private NSDictionary board(String board, String period) {
		long span;
		if ("daily_scores".equals(period))
			span = DAY;
		else if ("weekly_scores".equals(period))
			span = 7 * DAY;
		else if ("monthly_scores".equals(period))
			span = 30 * DAY;
		else if ("on_earth_scores".equals(period))
			span = Long.MAX_VALUE;
		else
			return null;
		long since = span == Long.MAX_VALUE ? Long.MIN_VALUE : System.currentTimeMillis() - span;
		Map<Long, Score> best = new HashMap<Long, Score>();
		List<Score> list = boards.get(board);
		if (list != null) {
			for (Score s : list) {
				Score b = best.get(s.agentId);
				if (s.time >= since && (b == null || s.distance > b.distance))
					best.put(s.agentId, s);
			}
		}
		List<Score> rows = new ArrayList<Score>(best.values());
		Collections.sort(rows, (a, b) -> b.distance - a.distance);
		NSObject[] entries = new NSObject[Math.min(rows.size(), 100)];
		for (int i = 0; i < entries.length; i++)
			entries[i] = new NSArray(new NSString(rows.get(i).name), new NSNumber(rows.get(i).distance));
		NSDictionary reply = new NSDictionary();
		reply.put(period, new NSArray(entries));
		return reply;
	}

	private NSDictionary post(String first, String second, Map<String, String> form) {
		NSDictionary reply = new NSDictionary();
		if (first.endsWith("_scores") && "submit".equals(second)) {
			Agent agent = null;
			try {
				agent = find("id", form.get("id"));
			} catch (NumberFormatException e) {
			}
			if (agent != null && form.get("distances") != null) {
				for (String d : form.get("distances").split(",")) {
					if (d.trim().length() > 0)
						addScore(first, agent.id, agent.name, Integer.parseInt(d.trim()), System.currentTimeMillis());
				}
			}
			reply.put("success", agent != null);
		} else if (!"agents".equals(first)) {
			return null;
		} else if ("is_secret_unique".equals(second)) {
			reply.put("unique", find("secret", form.get("password")) == null);
		} else if ("lost_secret".equals(second)) {
			reply.put("exists", find("email", form.get("email")) != null);
		} else if ("register".equals(second)) {
			String secret = form.get("password");
			boolean success = secret != null && secret.length() > 0 && find("secret", secret) == null;
			Agent agent = new Agent();
			if (success) {
				agent.id = agents.size() + 1;
				agent.email = form.get("email");
				agent.secret = secret;
				agent.name = form.get("agent_name");
				agent.marketing = Boolean.parseBoolean(form.get("marketing"));
				agents.add(agent);
			}
			reply.put("success", success);
			reply.put("id", (int) agent.id);
		} else {
			return null;
		}
		return reply;
	}

	/** The agent whose id, secret or email equals the value, or null. */
	private Agent find(String field, String value) {
		if (value == null)
			return null;
		for (Agent a : agents) {
			if ("id".equals(field) ? a.id == Long.parseLong(value)
					: value.equals("secret".equals(field) ? a.secret : a.email))
				return a;
		}
		return null;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0)
			bytes.write(buffer, 0, read);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
