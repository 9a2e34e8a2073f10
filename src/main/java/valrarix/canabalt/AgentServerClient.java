package valrarix.canabalt;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the score and agent server tasks. Each kind of task has one callback slot, which the task
 * reads and clears when it delivers.
 */
public class AgentServerClient {
    /**
     * Server bases. The system property "agentserver.base" (e.g. "http://127.0.0.1:8080/") points
     * both at another server; a test may also set them directly.
     */
    public static String BOARDS_URL = System.getProperty("agentserver.base", "http://www.game-scores.example/");
    public static String AGENTS_URL = System.getProperty("agentserver.base", "https://www.game-scores.example/secret-agent/");

    static LeaderboardCallback statsCallback;
    static ResultCallback requestCallback;
    static Context requestContext;
    static ResultCallback registerCallback;
    static Context registerContext;
    static ResultCallback loginCallback;
    static Context loginContext;

    /** The board still loading. A newer request cancels it, so its reply never reaches the one slot. */
    static ScoreFetchTask statsTask;

    static void startStatsTask(LeaderboardCallback callback, ScoreQuery query) {
        if (statsTask != null) {
            statsTask.cancel(false);
        }
        statsCallback = callback;
        statsTask = (ScoreFetchTask) new ScoreFetchTask().execute(new ScoreQuery[]{query});
    }

    static void startScoreSubmit(ResultCallback callback, Context context, ScoreRequest request) {
        requestCallback = callback;
        requestContext = context;
        new ScoreSubmitTask().execute(new ScoreRequest[]{request});
    }

    static void startCheckAgent(ResultCallback callback, Context context, String secret) {
        registerCallback = callback;
        registerContext = context;
        new PasswordCheckTask().requestUniqueCheck(secret);
    }

    static void startCreateAgent(ResultCallback callback, Context context, String email, String secret, String agentName, boolean marketing) {
        registerCallback = callback;
        registerContext = context;
        new AgentRegisterTask().requestRegister(email, secret, agentName, marketing);
    }

    static void startLostSecret(ResultCallback callback, Context context, String email) {
        loginCallback = callback;
        loginContext = context;
        new LostSecretTask().requestRecovery(email);
    }

    /**
     * Posts a form and returns the reply body. The context may be null. A reply other than 2xx
     * throws IOException.
     */
    static byte[] postFormAndRead(Context context, String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
