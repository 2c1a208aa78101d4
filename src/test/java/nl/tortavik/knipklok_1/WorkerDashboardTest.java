/*
 * The test logs a worker in, keeps the session token and presses logout on the dashboard. It then
 * expects LandingPage, a blank value for each stored worker key, and a refusal when the old token
 * is sent straight to the API.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** Job 10: logging out ends the session. */
public class WorkerDashboardTest extends ScreenTest {

    @Test
    public void logoutClearsTheWorkerAndEndsTheSession() throws Exception {
        logIn("piet@deschaar.nl", "schaar-piet");
        // The token is read before logout, because logout blanks it in the preferences.
        String session = prefs().getString("session_token", "");
        WorkerDashboard dashboard = open(WorkerDashboard.class);
        click(dashboard, R.id.logout_button);

        assertEquals("LandingPage", nextScreen(dashboard));
        for (String key : new String[]{"worker_id", "barber_id", "worker_name", "user_type", "session_token"}) {
            assertEquals("", prefs().getString(key, ""));
        }
        JSONObject expired = new JSONObject(api("func", "getLogEventsBarbershop", "barberid", "1", "workerid", "2",
                "security_token", session));
        assertEquals("false", expired.getString("success"));
    }
}
