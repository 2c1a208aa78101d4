package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Runs the screens as a device would against the API stand-in: AsyncTasks one at a time, each
 * result delivered on the main looper before the next task runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /** An API address where nothing listens: a screen pointed there finds its server unreachable. */
    static final String SERVER_DOWN = "http://localhost:1/api";

    PausedExecutorService executor;

    @Before
    public void startHost() throws Exception {
        ApiServer.start();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Posts to the API stand-in as another client or barber would, and returns the payload. */
    static String api(String... fieldsAndValues) throws Exception {
        JSONObject form = new JSONObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            form.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(new Extensions().api_url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new Extensions().getPostDataString(form).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("payload");
        }
    }

    /** This install's token, as the app sends it (the finished task's result: Tasks.await refuses the main thread). */
    static String ownToken() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    /** The worker's free slots on the date ("all": any worker's), as the app asks for them. */
    static JSONArray freeSlots(String barber, String worker, String treatment, String date) throws Exception {
        return new JSONArray(api("func", "getWorkerTimeNew", "barber_id", barber, "worker_id", worker,
                "treatment_id", treatment, "date", date));
    }

    /** Books the slot for Bram Bakker, as the client with the given token. */
    static void book(String token, String worker, String treatment, String date, String time) throws Exception {
        api("func", "makeAppointment", "worker_id", worker, "treatment_id", treatment, "appointDate", date,
                "appointTime", time, "custName", "Bram Bakker", "custPhone", "0687654321",
                "custEmail", "bram@example.nl", "name_shown_tv", "1", "identifier_token", token);
    }

    /**
     * Books, as the given client, the first free slot from the given day on (0 = the first day
     * the shop offers); returns the booking's date and time.
     */
    static String[] bookFirstFree(String token, String barber, String worker, String treatment, int fromDay) throws Exception {
        JSONArray days = new JSONArray(api("func", "getTreatmentDays", "barber_id", barber, "worker_id", worker, "treatment_id", treatment));
        for (int i = fromDay; i < days.length(); i++) {
            String date = days.getJSONObject(i).keys().next();
            JSONArray times = freeSlots(barber, worker, treatment, date);
            if (times.length() > 0) {
                String time = times.getJSONObject(0).getString("xtime");
                book(token, times.getJSONObject(0).getString("workerid"), treatment, date, time);
                return new String[]{date, time};
            }
        }
        throw new AssertionError("no free slot");
    }

    /** Lets other clients take every slot of the first day Kapper Klein (shop 4) offers. */
    static void fillFirstDayOfKapperKlein() throws Exception {
        String first = new JSONArray(api("func", "getTreatmentDays", "barber_id", "4", "worker_id", "5", "treatment_id", "6"))
                .getJSONObject(0).keys().next();
        while (!freeSlots("4", "5", "6", first).isNull(0)) {
            bookFirstFree("other-client", "4", "5", "6", 0);
        }
    }

    /** Logs the barber in as BarberLogin does and stores what it stores. */
    void logIn(String email, String password) throws Exception {
        JSONObject worker = new JSONObject(api("func", "checkLogin", "username", email,
                "password", new Extensions().sha256(password)));
        prefs().edit().putString("user_level", "2").putString("worker_id", worker.getString("workerid"))
                .putString("barber_id", worker.getString("barberid")).putString("worker_name", worker.getString("workername"))
                .putString("user_type", worker.getString("usertype")).putString("session_token", worker.getString("session_token"))
                .commit();
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("label", Context.MODE_PRIVATE);
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = build(screen, intent);
        settle();
        return activity;
    }

    /** The screen created and shown, its requests queued but not yet run. */
    <T extends Activity> T build(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the queued tasks one by one, delivering each result, until nothing is left. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (executor.runNext()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the clock run (for Picasso's delayed delivery) until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen that the activity started last, opened with its intent as Android would. */
    Activity next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(screen, intent);
    }

    Intent nextIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    String nextScreen(Activity from) {
        return nextIntent(from).getComponent().getShortClassName().replace(".", "");
    }

    String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    void pressDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
