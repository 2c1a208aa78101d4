package nl.tortavik.knipklok_1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

/**
 * Helpers shared by the screens: where the API is, form encoding, hashing, text and date
 * formatting, and the standard dialog.
 */
public class Extensions {
    /** The setting that points the app at its server; every request goes to api_url. */
    public String domain_url = "http://localhost:8080";
    public String api_url = domain_url + "/api";

    /** Encodes the params as an application/x-www-form-urlencoded body in UTF-8. */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
        }
        return result.toString();
    }

    /** The SHA-256 of the text as lower-case hex. */
    public String sha256(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** True for null, an empty text, or the text "null" that org.json gives for a JSON null. */
    public boolean isNull(String text) {
        return text == null || text.isEmpty() || text.equals("null");
    }

    /** Drops the seconds of a time: "09:00:00" becomes "09:00". Shorter texts stay as they are. */
    public String removelast3(String text) {
        if (text == null || text.length() < 3) {
            return text;
        }
        return text.substring(0, text.length() - 3);
    }

    /** yyyy-MM-dd as "EEEE dd MMMM" with an upper-case first letter, as the screens show dates. */
    public String convertDate(String date) {
        try {
            String shown = new SimpleDateFormat("EEEE dd MMMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            return shown.substring(0, 1).toUpperCase() + shown.substring(1);
        } catch (ParseException e) {
            return date;
        }
    }

    /** HH:mm:ss as HH:mm: "14:30:00" becomes "14:30". */
    public String convertTime(String time) {
        try {
            return new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("HH:mm:ss").parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public void showDialog(String title, String message, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public static int convertDpIntoPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
