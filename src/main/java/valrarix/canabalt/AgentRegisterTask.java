package valrarix.canabalt;

import android.os.AsyncTask;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import java.net.URLEncoder;

/**
 * Registers a new agent. The reply's id becomes the profile's server id.
 */
class AgentRegisterTask extends AsyncTask {
    private String email;
    private String password;
    private String agentName;
    private boolean marketing;
    private boolean success;
    private long id;

    AgentRegisterTask() {
    }

    /**
     * Stores the agent's details and starts the task. The Boolean argument is never read.
     */
    public AsyncTask requestRegister(String email, String password, String agentName, boolean marketing) {
        this.email = email;
        this.password = password;
        this.agentName = agentName;
        this.marketing = marketing;
        return execute(new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Returns 0 when a reply was read, 2 when the post failed, and 3 when the reply could not be
     * read. success stays false and id 0 unless the reply sets them.
     */
    protected Integer register(Boolean... params) {
        String data = "email=" + URLEncoder.encode(this.email) + "&password=" + URLEncoder.encode(this.password)
                + "&agent_name=" + URLEncoder.encode(this.agentName) + "&marketing=" + this.marketing;
        try {
            byte[] response = AgentServerClient.postFormAndRead(AgentServerClient.registerContext, AgentServerClient.AGENTS_URL + "agents/register", data);
            try {
                NSDictionary reply = (NSDictionary) PropertyListParser.parse(response);
                if (reply != null) {
                    this.success = ((NSNumber) reply.objectForKey("success")).boolValue();
                    if (this.success) {
                        this.id = ((NSNumber) reply.objectForKey("id")).longValue();
                    }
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
     * The slots are cleared before the callback runs, so the callback may start the next task.
     */
    protected void deliverResult(Integer result) {
        ResultCallback callback = AgentServerClient.registerCallback;
        AgentServerClient.registerCallback = null;
        AgentServerClient.registerContext = null;
        if (callback != null) {
            callback.onAgentRegistered(result.intValue(), this.success, this.id);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return register((Boolean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }
}
