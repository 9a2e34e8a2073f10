/*
 * Loads one leaderboard off the UI thread and hands the entries to AgentServerClient's
 * statsCallback. fetchScores picks a board URL from the query's game mode, moves to the two-player
 * board above one player, and appends the period's path. LOCAL skips the network and takes
 * ScoreManager's stored top scores instead. Remote boards come from a GET whose body is parsed as
 * a plist dictionary and turned into LeaderboardEntry objects. deliverResult then runs on the UI
 * thread with the status code and the array.
 */
package valrarix.canabalt;

import android.os.AsyncTask;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

class ScoreFetchTask extends AsyncTask {
    /**
     * Null until a board is read. A reply that breaks mid-list leaves the array allocated with
     * some null slots, and it is still passed on with status 3.
     */
    private LeaderboardEntry[] scores;

    /**
     * Status codes: 4 unless exactly one query is given, 6 for a mode outside the listed cases, 1
     * when the GET fails, 3 when the reply can't be read, 0 otherwise.
     */
    protected Integer fetchScores(ScoreQuery... queries) {
        if (queries.length != 1) {
            return Integer.valueOf(4);
        }
        ScoreQuery query = queries[0];
        String baseUrl;
        switch (query.mode) {
            case WINDOWS:
                baseUrl = AgentServerClient.BOARDS_URL + "defenestration-canabalt-scores/";
                break;
            case BOMBS:
                baseUrl = AgentServerClient.BOARDS_URL + "bombardment-canabalt-scores/";
                break;
            case PURE:
                baseUrl = AgentServerClient.BOARDS_URL + "purity-canabalt-scores/";
                break;
            case LEGS:
                baseUrl = AgentServerClient.BOARDS_URL + "invasion-canabalt-scores/";
                break;
            case COLLAPSE:
                baseUrl = AgentServerClient.BOARDS_URL + "fractured-canabalt-scores/";
                break;
            case INVISIBLE:
                baseUrl = AgentServerClient.BOARDS_URL + "leap-of-faith-canabalt-scores/";
                break;
            case FAST:
                baseUrl = AgentServerClient.BOARDS_URL + "panic-canabalt-scores/";
                break;
            case OBSTACLES:
                baseUrl = AgentServerClient.BOARDS_URL + "box-tripper-canabalt-scores/";
                break;
            case ORIGIN:
                baseUrl = AgentServerClient.BOARDS_URL + "canabalt-scores/";
                break;
            default:
                return Integer.valueOf(6);
        }
        // The board's "-scores/" gains "-2p" when more than one player took part.
        if (query.players > 1) {
            // For example, ORIGIN with 2 players gives BOARDS_URL + "canabalt-2p-scores/".
            baseUrl = baseUrl.replace("-scores/", "-2p-scores/");
        }
        String uri;
        String field;
        // ALL_TIME falls to the default and reads the on_earth_scores board. In each branch the
        // reply key is the same text as the path suffix.
        switch (query.period) {
            case DAILY:
                uri = baseUrl + "daily_scores";
                field = "daily_scores";
                break;
            case WEEKLY:
                uri = baseUrl + "weekly_scores";
                field = "weekly_scores";
                break;
            case MONTHLY:
                uri = baseUrl + "monthly_scores";
                field = "monthly_scores";
                break;
            case LOCAL:
                // Read from ScoreManager with no request made; the status is 0 whatever it
                // returns.
                scores = ScoreManager.getTopScores(query.mode, query.players);
                return Integer.valueOf(0);
            default:
                uri = baseUrl + "on_earth_scores";
                field = "on_earth_scores";
                break;
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet fetchRequest = new HttpGet(uri);
        BasicResponseHandler responseHandler = new BasicResponseHandler();
        try {
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // more, so an HTTP error counts as a failed fetch, status 1.
            String res = httpClient.execute(fetchRequest, responseHandler);
            try {
                // The reply must be a dictionary whose key equals the period path and holds an
                // array. Any other shape throws a cast or null error and gives status 3.
                NSArray data = (NSArray) ((NSDictionary) PropertyListParser.parse(res.getBytes())).objectForKey(field);
                int size = data.count();
                scores = new LeaderboardEntry[size];
                int i = 0;
                while (i < size) {
                    // Each row is a two-item array, name first and score second; a row ("runner",
                    // 120) gives name runner and score 120.
                    NSArray score = (NSArray) data.objectAtIndex(i);
                    scores[i] = new LeaderboardEntry();
                    scores[i].name = ((NSString) score.objectAtIndex(0)).toString();
                    scores[i].score = ((NSNumber) score.objectAtIndex(1)).intValue();
                    i++;
                }
                return Integer.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                return Integer.valueOf(3);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return Integer.valueOf(1);
        }
    }

    protected void deliverResult(Integer result) {
        if (AgentServerClient.statsCallback != null) {
            // The slot is cleared only after onScoresLoaded returns, so a callback registered
            // inside it is cleared too.
            AgentServerClient.statsCallback.onScoresLoaded(result.intValue(), scores);
            AgentServerClient.statsCallback = null;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchScores((ScoreQuery[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }
}
