package valrarix.canabalt;

import android.os.AsyncTask;

import a.a.a.f;
import a.a.a.g;
import a.a.a.k;

import java.net.URLEncoder;

class PasswordCheckTask extends AsyncTask {
    private String password;
    private boolean unique;

    PasswordCheckTask() {
    }

    /**
     * Stores the candidate secret and starts the task. The Boolean argument is never read.
     */
    public AsyncTask requestUniqueCheck(String p) {
        this.password = p;
        return execute(new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Returns 0 when a reply was read, 2 when the post failed, and 3 when the reply could not be
     * read. unique stays false if the reply is null.
     */
    protected Integer checkUnique(Boolean... params) {
        String data = "password=" + URLEncoder.encode(this.password);
        try {
            byte[] response = AgentServerClient.postFormAndRead(AgentServerClient.registerContext, "https://www.game-scores.example/secret-agent/agents/is_secret_unique", data);
            try {
                f reply = (f) k.a(response);
                if (reply != null) {
                    this.unique = ((g) reply.a("unique")).a();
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
        if (AgentServerClient.registerCallback != null) {
            AgentServerClient.registerCallback.onPasswordUnique(result.intValue(), this.unique);
            AgentServerClient.registerCallback = null;
        }
        // Released even when no callback is waiting.
        AgentServerClient.registerContext = null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return checkUnique((Boolean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }
}
