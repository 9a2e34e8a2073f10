/*
 * Asks the agent server, off the UI thread, whether it reports a proposed secret as unique.
 * requestUniqueCheck stores the secret and starts the task, and checkUnique posts it as a form
 * through registerContext and reads the plist reply's "unique" flag. deliverResult empties the
 * register slots in AgentServerClient before it reports the status code and the flag.
 */
package valrarix.canabalt;

import android.os.AsyncTask;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import java.net.URLEncoder;

class PasswordCheckTask extends AsyncTask {
    private String password;
    /**
     * Stays false unless a parsed reply sets it, so every failure status arrives with false.
     */
    private boolean unique;

    PasswordCheckTask() {
    }

    public AsyncTask requestUniqueCheck(String secret) {
        this.password = secret;
        return execute(new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Status 0 once a reply parses, 3 for an unreadable reply and 2 for a failed post.
     */
    protected Integer checkUnique(Boolean... params) {
        String data = "password=" + URLEncoder.encode(this.password);
        try {
            byte[] response = AgentServerClient.postFormAndRead(AgentServerClient.registerContext, AgentServerClient.AGENTS_URL + "agents/is_secret_unique", data);
            try {
                NSDictionary reply = (NSDictionary) PropertyListParser.parse(response);
                if (reply != null) {
                    this.unique = ((NSNumber) reply.objectForKey("unique")).boolValue();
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
        // Taken into a local and cleared before the call, so a callback that sets a new
        // registerCallback keeps it.
        ResultCallback callback = AgentServerClient.registerCallback;
        AgentServerClient.registerCallback = null;
        // Released even when no callback is waiting, and before the callback, which may start the
        // next task (a new check or the registration) in these slots.
        AgentServerClient.registerContext = null;
        if (callback != null) {
            callback.onPasswordUnique(result.intValue(), this.unique);
        }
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
