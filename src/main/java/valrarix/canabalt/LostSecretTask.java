/*
 * Asks the agent server, off the UI thread, whether an email address has an account, and reports
 * back through AgentServerClient's shared login slots. requestRecovery stores the address and
 * starts the task, and lookUpEmail posts it as a form and reads the plist reply's "exists" flag.
 * deliverResult then runs on the UI thread, passes the status and the flag to loginCallback and
 * empties both login slots. AsyncTask allows one execute per instance, so each lookup needs a new
 * task.
 */
package valrarix.canabalt;

import android.os.AsyncTask;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import java.net.URLEncoder;

class LostSecretTask extends AsyncTask {
    private String email = "";
    private boolean exists = false;

    LostSecretTask() {
    }

    public AsyncTask requestRecovery(String email) {
        this.email = email;
        return execute(new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Status 0 once a reply parses, and a null parse leaves exists false. Status 3 is an
     * unreadable reply and 2 a failed post.
     */
    protected Integer lookUpEmail(Boolean... params) {
        String data = "email=" + URLEncoder.encode(email);
        try {
            byte[] response = AgentServerClient.postFormAndRead(AgentServerClient.loginContext, AgentServerClient.AGENTS_URL + "agents/lost_secret", data);
            try {
                NSDictionary reply = (NSDictionary) PropertyListParser.parse(response);
                if (reply != null) {
                    exists = ((NSNumber) reply.objectForKey("exists")).boolValue();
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
        if (AgentServerClient.loginCallback != null) {
            AgentServerClient.loginCallback.onEmailLookup(result.intValue(), exists);
            AgentServerClient.loginCallback = null;
        }
        AgentServerClient.loginContext = null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return lookUpEmail((Boolean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }
}
