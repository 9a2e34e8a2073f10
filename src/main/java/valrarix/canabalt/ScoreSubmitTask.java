/*
 * Sends one finished run's score to the agent server off the UI thread and reports the outcome
 * through AgentServerClient's requestCallback. submitScore builds a form from the request's id and
 * distances and picks the submit path for the game mode, using the two-player path above one
 * player. It posts the form through requestContext and reads the plist reply's "success" flag.
 * deliverResult then runs on the UI thread, passes the status, the flag, and the request's mode
 * and player count, and empties the request slots.
 */
package valrarix.canabalt;

import android.os.AsyncTask;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

class ScoreSubmitTask extends AsyncTask {
    /**
     * Kept from submitScore so deliverResult can report which mode and player count the score was
     * for.
     */
    ScoreRequest request;
    /**
     * Stays false unless a parsed reply sets it, so every failure status comes with false.
     */
    boolean success = false;

    ScoreSubmitTask() {
    }

    /**
     * Status codes: 4 unless exactly one request is given, 6 for a mode outside the listed cases,
     * 2 when the post fails, 3 when the reply can't be read, 0 otherwise.
     */
    protected Integer submitScore(ScoreRequest... params) {
        if (params.length != 1) {
            return Integer.valueOf(4);
        }
        this.request = params[0];
        String data = "id=" + this.request.id + "&distances=" + this.request.distances;
        String urlBase;
        // Submit paths use underscores where ScoreFetchTask's board paths use hyphens.
        switch (this.request.mode) {
            case WINDOWS:
                urlBase = AgentServerClient.AGENTS_URL + "defenestration_canabalt_scores/submit";
                break;
            case BOMBS:
                urlBase = AgentServerClient.AGENTS_URL + "bombardment_canabalt_scores/submit";
                break;
            case PURE:
                urlBase = AgentServerClient.AGENTS_URL + "purity_canabalt_scores/submit";
                break;
            case LEGS:
                urlBase = AgentServerClient.AGENTS_URL + "invasion_canabalt_scores/submit";
                break;
            case COLLAPSE:
                urlBase = AgentServerClient.AGENTS_URL + "fractured_canabalt_scores/submit";
                break;
            case INVISIBLE:
                urlBase = AgentServerClient.AGENTS_URL + "leap_of_faith_canabalt_scores/submit";
                break;
            case FAST:
                urlBase = AgentServerClient.AGENTS_URL + "panic_canabalt_scores/submit";
                break;
            case OBSTACLES:
                urlBase = AgentServerClient.AGENTS_URL + "box_tripper_canabalt_scores/submit";
                break;
            case ORIGIN:
                urlBase = AgentServerClient.AGENTS_URL + "canabalt_scores/submit";
                break;
            default:
                return Integer.valueOf(6);
        }
        if (this.request.players > 1) {
            // For example, ORIGIN with 2 players turns "canabalt_scores/submit" into
            // "canabalt_2p_scores/submit".
            urlBase = urlBase.replace("_scores", "_2p_scores");
        }
        try {
            byte[] response = AgentServerClient.postFormAndRead(AgentServerClient.requestContext, urlBase, data);
            try {
                NSDictionary reply = (NSDictionary) PropertyListParser.parse(response);
                if (reply != null) {
                    this.success = ((NSNumber) reply.objectForKey("success")).boolValue();
                }
                return Integer.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                return Integer.valueOf(3);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return Integer.valueOf(2);
        }
    }

    protected void deliverResult(Integer result) {
        if (AgentServerClient.requestCallback != null) {
            AgentServerClient.requestCallback.onScoreSubmitted(result.intValue(), this.success, this.request.mode, this.request.players);
            AgentServerClient.requestCallback = null;
        }
        // Released even when no callback is waiting.
        AgentServerClient.requestContext = null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return submitScore((ScoreRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }
}
