package valrarix.canabalt;

import android.os.AsyncTask;

import a.a.a.f;
import a.a.a.g;
import a.a.a.k;

/**
 * Posts one score to the server board for the request's mode and player count.
 */
class ScoreSubmitTask extends AsyncTask {
    ScoreRequest request;
    boolean success = false;

    ScoreSubmitTask() {
    }

    /**
     * Result codes: 0 reply read, 2 post failed, 3 reply unreadable, 4 not exactly one request, 6
     * unknown mode. success stays false unless the reply sets it.
     */
    protected Integer submitScore(ScoreRequest... params) {
        if (params.length != 1) {
            return Integer.valueOf(4);
        }
        this.request = params[0];
        String data = "id=" + this.request.id + "&distances=" + this.request.distances;
        String urlBase;
        switch (this.request.mode) {
            case WINDOWS:
                urlBase = "https://www.game-scores.example/secret-agent/defenestration_canabalt_scores/submit";
                break;
            case BOMBS:
                urlBase = "https://www.game-scores.example/secret-agent/bombardment_canabalt_scores/submit";
                break;
            case PURE:
                urlBase = "https://www.game-scores.example/secret-agent/purity_canabalt_scores/submit";
                break;
            case LEGS:
                urlBase = "https://www.game-scores.example/secret-agent/invasion_canabalt_scores/submit";
                break;
            case COLLAPSE:
                urlBase = "https://www.game-scores.example/secret-agent/fractured_canabalt_scores/submit";
                break;
            case INVISIBLE:
                urlBase = "https://www.game-scores.example/secret-agent/leap_of_faith_canabalt_scores/submit";
                break;
            case FAST:
                urlBase = "https://www.game-scores.example/secret-agent/panic_canabalt_scores/submit";
                break;
            case OBSTACLES:
                urlBase = "https://www.game-scores.example/secret-agent/box_tripper_canabalt_scores/submit";
                break;
            case ORIGIN:
                urlBase = "https://www.game-scores.example/secret-agent/canabalt_scores/submit";
                break;
            default:
                return Integer.valueOf(6);
        }
        // For example, "canabalt_scores/submit" becomes "canabalt_2p_scores/submit".
        if (this.request.players > 1) {
            urlBase = urlBase.replace("_scores", "_2p_scores");
        }
        try {
            // The outer catch handles the post (2). The inner catch handles reading the reply (3).
            byte[] response = AgentServerClient.postFormAndRead(AgentServerClient.requestContext, urlBase, data);
            try {
                f reply = (f) k.a(response);
                if (reply != null) {
                    this.success = ((g) reply.a("success")).a();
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

    /**
     * Delivered once on the UI thread. Mode and players are passed back so the caller knows which
     * board was used. The request context is released either way.
     */
    protected void deliverResult(Integer result) {
        if (AgentServerClient.requestCallback != null) {
            AgentServerClient.requestCallback.onScoreSubmitted(result.intValue(), this.success, this.request.mode, this.request.players);
            AgentServerClient.requestCallback = null;
        }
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
