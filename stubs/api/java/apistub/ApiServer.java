/*
 * Stand-in for the app's API server, which can't be had here. A small working replacement: it
 * listens on this machine (the address Extensions.domain_url points at), loads its shops, workers
 * and treatments from seed.json beside it, keeps bookings, waiting-list entries, events and
 * sessions in memory, and answers every func the app posts from that data. It also serves the
 * worker thumbnails and media images its answers point to.
 *
 * Request: a POST form (UTF-8) to /api with a func field. Answer: one line,
 * {"payload":"<JSON text>"}.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ApiServer {
    public static final int PORT = 8080;
    /** How many days ahead the booking and overview calendars reach. */
    static final int DAYS_AHEAD = 28;

    private static HttpServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException, JSONException {
        // Robolectric may load this class once per sandbox: the property marks the JVM's server.
        if (server != null || System.getProperty("apistub.port") != null) {
            return;
        }
        ApiServer api = new ApiServer(new JSONObject(resource("/seed.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api", api::handleApi);
        server.createContext("/workers_images/thumbs_small/", exchange -> serveImage(exchange, "/images/workers/"));
        server.createContext("/media/", exchange -> serveImage(exchange, "/images/media/"));
        server.start();
        System.setProperty("apistub.port", String.valueOf(PORT));
    }

    static final class Appointment {
        int id;
        String barberid, workerid, treatmentId, date, time, name, phone, email, nameShownTv, token, price;
        int start, duration;
    }

    private final List<JSONObject> shops = new ArrayList<>();
    private final List<JSONObject> treatments = new ArrayList<>();
    private final List<JSONObject> workers = new ArrayList<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private final List<JSONObject> waitingList = new ArrayList<>();
    /** Newest first. */
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Tokens of clients that have booked before, for the "NEW" label of a first booking. */
    private final Set<String> knownClients = new HashSet<>();
    private int nextAppointmentId = 1;

    ApiServer(JSONObject seed) throws JSONException {
        addAll(shops, seed.getJSONArray("shops"));
        addAll(treatments, seed.getJSONArray("treatments"));
        addAll(workers, seed.getJSONArray("workers"));
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        try {
            Object payload;
            try {
                payload = answer(form, exchange);
            } catch (JSONException | RuntimeException e) {
                payload = result(false, "Ongeldige aanvraag: " + e.getMessage());
            }
            body = new JSONObject().put("payload", String.valueOf(payload)).toString() + "\n";
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveImage(HttpExchange exchange, String folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try (InputStream in = ApiServer.class.getResourceAsStream(folder + name)) {
            if (in == null || name.isEmpty()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, name.endsWith(".webp") ? "image/webp" : "image/png", in.readAllBytes());
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    // ---- the API ----

    private Object answer(Map<String, String> p, HttpExchange exchange) throws JSONException {
        String func = p.getOrDefault("func", "");
        switch (func) {
            case "getAllCity": {
                Set<String> cities = new LinkedHashSet<>();
                for (JSONObject shop : shops) {
                    cities.add(shop.getString("city"));
                }
                JSONArray out = new JSONArray();
                for (String city : cities) {
                    out.put(new JSONObject().put("city", city));
                }
                return out;
            }
            case "search_barberShop":
            case "search_barberShop_city": {
                String search = p.getOrDefault("search_string", "").trim().toLowerCase(Locale.ROOT);
                JSONArray out = new JSONArray();
                for (JSONObject shop : shops) {
                    String city = shop.getString("city").toLowerCase(Locale.ROOT);
                    boolean match = func.equals("search_barberShop_city") ? city.equals(search)
                            : city.contains(search) || shop.getString("shopname").toLowerCase(Locale.ROOT).contains(search);
                    if (match) {
                        out.put(new JSONObject().put("barberid", shop.getString("barberid"))
                                .put("shopname", shop.getString("shopname")).put("city", shop.getString("city")));
                    }
                }
                return listOrFalse(out);
            }
            case "getBarbershopData": {
                JSONObject shop = shop(p.get("barber_id"));
                if (shop == null) {
                    return result(false, "Kapper niet gevonden.");
                }
                JSONObject out = new JSONObject();
                for (String key : new String[]{"shopname", "phonenumber", "treatment_extra_info", "address1", "address2",
                        "pincode", "city", "extrainfo", "onlineappointment"}) {
                    out.put(key, shop.getString(key));
                }
                JSONArray hours = shop.getJSONArray("hours");
                for (int day = 1; day <= 7; day++) {
                    out.put("day" + day + "from", hours.getJSONArray(day - 1).getString(0));
                    out.put("day" + day + "to", hours.getJSONArray(day - 1).getString(1));
                }
                return out;
            }
            case "getTreatmentByBarberid": {
                JSONArray out = new JSONArray();
                for (JSONObject treatment : treatments) {
                    if (treatment.getString("barberid").equals(p.get("barber_id"))) {
                        out.put(new JSONObject().put("treatment_name", treatment.getString("treatment_name")));
                    }
                }
                return out;
            }
            case "getInstagramMedia": {
                JSONObject shop = shop(p.get("barber_id"));
                JSONArray out = new JSONArray();
                if (shop != null) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
                    JSONArray media = shop.getJSONArray("media");
                    for (int i = 0; i < media.length(); i++) {
                        JSONObject resolution = new JSONObject().put("url", base + media.getString(i));
                        out.put(new JSONObject().put("images", new JSONObject().put("standard_resolution", resolution)));
                    }
                }
                return out;
            }
            case "getAllWorkersBarbershopPage": {
                JSONArray out = new JSONArray();
                out.put(new JSONObject().put("workerid", "all").put("workername", "Willekeurige kapper")
                        .put("image_code", "").put("random", "1"));
                for (JSONObject worker : workers) {
                    if (worker.getString("barberid").equals(p.get("barber_id"))) {
                        out.put(new JSONObject().put("workerid", worker.getString("workerid"))
                                .put("workername", worker.getString("workername"))
                                .put("image_code", worker.getString("image_code")).put("random", ""));
                    }
                }
                return out;
            }
            case "getTreatmentsBridge": {
                List<JSONObject> staff = staff(p.get("barber_id"), p.get("worker_id"));
                JSONArray out = new JSONArray();
                for (JSONObject treatment : treatments) {
                    if (treatment.getString("barberid").equals(p.get("barber_id")) && !doing(staff, treatment).isEmpty()) {
                        out.put(new JSONObject().put("treatment_id", treatment.getString("treatment_id"))
                                .put("treatment_name", treatment.getString("treatment_name"))
                                .put("treatment_price", treatment.getString("treatment_price"))
                                .put("treatment_duration", treatment.getString("treatment_duration"))
                                .put("treatment_description", treatment.getString("treatment_description")));
                    }
                }
                return out;
            }
            case "getTreatmentDays": {
                JSONObject shop = shop(p.get("barber_id"));
                JSONObject treatment = treatment(p.get("treatment_id"));
                JSONArray out = new JSONArray();
                if (shop == null || treatment == null) {
                    return out;
                }
                List<JSONObject> staff = doing(staff(p.get("barber_id"), p.get("worker_id")), treatment);
                LocalDate today = LocalDate.now();
                for (int i = 1; i <= DAYS_AHEAD; i++) {
                    LocalDate date = today.plusDays(i);
                    if (opening(shop, date) != null) {
                        boolean free = !freeSlots(shop, staff, treatment, date.toString(), id(p.get("appointment_id"))).isEmpty();
                        out.put(new JSONObject().put(date.toString(), free ? "1" : "0"));
                    }
                }
                return out;
            }
            case "getWorkerTimeNew": {
                JSONObject shop = shop(p.get("barber_id"));
                JSONObject treatment = treatment(p.get("treatment_id"));
                JSONArray out = new JSONArray();
                if (shop == null || treatment == null) {
                    return out;
                }
                List<JSONObject> staff = doing(staff(p.get("barber_id"), p.get("worker_id")), treatment);
                for (Object[] slot : freeSlots(shop, staff, treatment, p.get("date"), id(p.get("appointment_id")))) {
                    int start = (Integer) slot[0];
                    JSONObject worker = (JSONObject) slot[1];
                    boolean evening = isEvening(shop, start);
                    out.put(new JSONObject().put("xtime", time(start)).put("workerid", worker.getString("workerid"))
                            .put("workerName", worker.getString("workername"))
                            .put("evening_price_bool", evening ? "1" : "0")
                            .put("price", treatment.getString(evening ? "treatment_evening_price" : "treatment_price"))
                            .put("evening_time_start_from", shop.getString("evening_time_start_from"))
                            .put("time_duration", treatment.getString("treatment_duration")));
                }
                return out;
            }
            case "getIPAddress":
                return new JSONObject().put("ip_address", exchange.getRemoteAddress().getAddress().getHostAddress());
            case "makeAppointment": {
                Appointment appointment = new Appointment();
                appointment.token = p.getOrDefault("identifier_token", "");
                String refused = book(appointment, -1, p.get("worker_id"), p.get("treatment_id"), p.get("appointDate"),
                        p.get("appointTime"), p.get("custName"), p.get("custPhone"), p.get("custEmail"), p.get("name_shown_tv"));
                if (refused != null) {
                    return result(false, refused);
                }
                appointment.id = nextAppointmentId++;
                appointments.add(appointment);
                boolean firstBooking = knownClients.add(appointment.token);
                logEvent(appointment, "create", firstBooking ? "NEW" : "OK", "Nieuwe afspraak van " + appointment.name);
                return result(true, "Uw afspraak is gemaakt.");
            }
            case "updateAppointmentFromOverview": {
                Appointment appointment = ownAppointment(p.get("id"), p.get("identifier_token"));
                if (appointment == null) {
                    return result(false, "Afspraak niet gevonden.");
                }
                Appointment changed = new Appointment();
                String refused = book(changed, appointment.id, p.get("workerid"), p.get("treatment_id"), p.get("dateupdate"),
                        p.get("timeupdate"), p.get("clientName"), p.get("clientPhone"), p.get("clientEmail"), p.get("tv_shown"));
                if (refused != null) {
                    return result(false, refused);
                }
                changed.id = appointment.id;
                changed.token = appointment.token;
                appointments.set(appointments.indexOf(appointment), changed);
                logEvent(changed, "update_time", "OK", "Afspraak van " + changed.name + " verzet");
                return result(true, "Uw afspraak is gewijzigd.");
            }
            case "saveWaitingList": {
                if (blank(p.get("custName")) || blank(p.get("custPhone"))) {
                    return result(false, "Vul uw naam en telefoonnummer in.");
                }
                if (shop(p.get("barberid")) == null) {
                    return result(false, "Kapper niet gevonden.");
                }
                JSONObject entry = new JSONObject();
                for (String key : new String[]{"barberid", "waiting_date", "custName", "custPhone", "custEmail", "extra_wait",
                        "worker_id", "identifier_token"}) {
                    entry.put(key, p.getOrDefault(key, ""));
                }
                waitingList.add(entry);
                return result(true, "U staat op de wachtlijst.");
            }
            case "cancelAppointment": {
                Appointment appointment = ownAppointment(p.get("appointment_id"), p.get("identifier_token"));
                if (appointment == null) {
                    return result(false, "Afspraak niet gevonden.");
                }
                appointments.remove(appointment);
                logEvent(appointment, "delete", "OK", "Afspraak van " + appointment.name + " geannuleerd");
                return result(true, "Uw afspraak is geannuleerd.");
            }
            case "getAppointmentsCountByIdentifierToken":
                return new JSONObject().put("appointment_counter", String.valueOf(clientAppointments(p.get("identifier_token")).size()));
            case "getAppointmentsByIdentifierToken": {
                JSONArray out = new JSONArray();
                for (Appointment appointment : clientAppointments(p.get("identifier_token"))) {
                    out.put(describe(appointment));
                }
                return listOrFalse(out);
            }
            case "getAppointmentById": {
                Appointment appointment = ownAppointment(p.get("appointment_id"), p.get("identifier_token"));
                return appointment == null ? result(false, "Afspraak niet gevonden.") : describe(appointment);
            }
            case "checkLogin": {
                for (JSONObject worker : workers) {
                    if (worker.getString("email").equalsIgnoreCase(p.getOrDefault("username", "").trim())
                            && worker.getString("password_sha256").equalsIgnoreCase(p.getOrDefault("password", ""))) {
                        String session = UUID.randomUUID().toString().replace("-", "");
                        sessions.put(session, worker.getString("workerid"));
                        return result(true, "U bent ingelogd.").put("workerid", worker.getString("workerid"))
                                .put("barberid", worker.getString("barberid")).put("workername", worker.getString("workername"))
                                .put("usertype", worker.getString("usertype")).put("session_token", session);
                    }
                }
                return result(false, "Onjuist e-mailadres of wachtwoord.");
            }
            case "logoutMobile":
                return sessions.remove(p.getOrDefault("security_token", "")) != null
                        ? result(true, "U bent uitgelogd.") : result(false, "Uw sessie is verlopen.");
            case "getLogEventsBarbershop":
            case "getCalendarDatesOverviewPage":
            case "mobileOverview":
                if (!sessions.containsKey(p.getOrDefault("security_token", ""))) {
                    return result(false, "Uw sessie is verlopen. Log opnieuw in.");
                }
                return barberAnswer(func, p);
            default:
                return result(false, "Onbekende func: " + func);
        }
    }

    /** The answers for a logged-in barber. */
    private Object barberAnswer(String func, Map<String, String> p) throws JSONException {
        if (func.equals("getLogEventsBarbershop")) {
            JSONArray out = new JSONArray();
            for (JSONObject event : events) {
                if (event.getString("barberid").equals(p.get("barberid")) && event.getString("workerid").equals(p.get("workerid"))) {
                    out.put(event);
                }
            }
            return listOrFalse(out);
        }
        if (func.equals("getCalendarDatesOverviewPage")) {
            JSONObject shop = shop(p.get("barberid"));
            JSONArray out = new JSONArray();
            for (int i = 0; shop != null && i < DAYS_AHEAD; i++) {
                LocalDate date = LocalDate.now().plusDays(i);
                out.put(new JSONObject().put(date.toString(), opening(shop, date) == null ? "0" : "1"));
            }
            return out;
        }
        // mobileOverview: one row per quarter of the opening hours, a booking over its quarters.
        JSONObject worker = worker(p.get("workerid"));
        JSONArray out = new JSONArray();
        String date = p.getOrDefault("date", "");
        int[] hours = worker == null ? null : opening(shop(worker.getString("barberid")), LocalDate.parse(date));
        if (hours == null) {
            return out;
        }
        List<Appointment> booked = new ArrayList<>();
        for (Appointment appointment : appointments) {
            if (appointment.workerid.equals(worker.getString("workerid")) && appointment.date.equals(date)) {
                booked.add(appointment);
            }
        }
        booked.sort(Comparator.comparingInt(a -> a.start));
        JSONObject rows = new JSONObject();
        for (int t = hours[0]; t < hours[1]; t += 15) {
            JSONObject row = new JSONObject().put("color", "white").put("time_color", "white").put("clientname", "").put("last", "false");
            for (int i = 0; i < booked.size(); i++) {
                Appointment a = booked.get(i);
                if (t >= a.start && t < a.start + a.duration) {
                    row.put("color", i % 2 == 0 ? "orange" : "dark_orange").put("time_color", "black")
                            .put("clientname", t == a.start ? a.name : "")
                            .put("last", t + 15 >= a.start + a.duration ? "true" : "false");
                }
            }
            rows.put(time(t), row);
        }
        return out.put(rows);
    }

    /**
     * Checks a booking and fills the appointment from it; returns why it is refused, or null.
     * exceptId is the appointment being changed, whose own time counts as free.
     */
    private String book(Appointment a, int exceptId, String workerId, String treatmentId, String date, String time,
                        String name, String phone, String email, String nameShownTv) throws JSONException {
        if (blank(name) || blank(phone)) {
            return "Vul uw naam en telefoonnummer in.";
        }
        JSONObject worker = worker(workerId);
        JSONObject treatment = treatment(treatmentId);
        if (worker == null || treatment == null || doing(List.of(worker), treatment).isEmpty()) {
            return "Deze kapper doet deze behandeling niet.";
        }
        JSONObject shop = shop(worker.getString("barberid"));
        int start = minutes(time);
        boolean free = false;
        for (Object[] slot : freeSlots(shop, List.of(worker), treatment, date, exceptId)) {
            free |= (Integer) slot[0] == start;
        }
        if (!free) {
            return "Dit tijdstip is helaas niet meer beschikbaar. Kies een ander tijdstip.";
        }
        a.barberid = worker.getString("barberid");
        a.workerid = workerId;
        a.treatmentId = treatmentId;
        a.date = date;
        a.time = time(start);
        a.start = start;
        a.duration = Integer.parseInt(treatment.getString("treatment_duration"));
        a.name = name.trim();
        a.phone = phone.trim();
        a.email = email == null ? "" : email.trim();
        a.nameShownTv = nameShownTv;
        a.price = treatment.getString(isEvening(shop, start) ? "treatment_evening_price" : "treatment_price");
        return null;
    }

    /** The free start times of a day, each with the first of the staff who is free then. */
    private List<Object[]> freeSlots(JSONObject shop, List<JSONObject> staff, JSONObject treatment, String date, int exceptId) throws JSONException {
        List<Object[]> slots = new ArrayList<>();
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (RuntimeException e) {
            return slots;
        }
        int[] hours = opening(shop, day);
        if (hours == null) {
            return slots;
        }
        int duration = Integer.parseInt(treatment.getString("treatment_duration"));
        for (int t = hours[0]; t + duration <= hours[1]; t += 15) {
            for (JSONObject worker : staff) {
                if (isFree(worker.getString("workerid"), date, t, duration, exceptId)) {
                    slots.add(new Object[]{t, worker});
                    break;
                }
            }
        }
        return slots;
    }

    private boolean isFree(String workerId, String date, int start, int duration, int exceptId) {
        for (Appointment a : appointments) {
            if (a.id != exceptId && a.workerid.equals(workerId) && a.date.equals(date)
                    && start < a.start + a.duration && a.start < start + duration) {
                return false;
            }
        }
        return true;
    }

    /** Opening and closing minute of the shop on that day, or null when it is closed. */
    private static int[] opening(JSONObject shop, LocalDate date) throws JSONException {
        JSONArray hours = shop.getJSONArray("hours").getJSONArray(date.getDayOfWeek().getValue() - 1);
        if (hours.getString(0).isEmpty() || hours.getString(1).isEmpty()) {
            return null;
        }
        return new int[]{minutes(hours.getString(0)), minutes(hours.getString(1))};
    }

    private static boolean isEvening(JSONObject shop, int start) throws JSONException {
        String from = shop.getString("evening_time_start_from");
        return !from.isEmpty() && start >= minutes(from);
    }

    private void logEvent(Appointment a, String event, String infoLabel, String message) throws JSONException {
        JSONObject treatment = treatment(a.treatmentId);
        events.add(0, new JSONObject()
                .put("message", message + " op " + a.date + " om " + a.time.substring(0, 5))
                .put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("event", event).put("info_label", infoLabel)
                .put("clientname", a.name).put("clientphone", a.phone).put("clientmail", a.email)
                .put("treatment_name", treatment.getString("treatment_name")).put("treatment_price", a.price)
                .put("clientdateOrg", a.date).put("clienttime", a.time)
                .put("barberid", a.barberid).put("workerid", a.workerid));
    }

    private JSONObject describe(Appointment a) throws JSONException {
        JSONObject shop = shop(a.barberid);
        return new JSONObject().put("appointment_id", String.valueOf(a.id)).put("barberid", a.barberid)
                .put("shopname", shop.getString("shopname")).put("city", shop.getString("city"))
                .put("treatment_extra_info", shop.getString("treatment_extra_info"))
                .put("workerid", a.workerid).put("workername", worker(a.workerid).getString("workername"))
                .put("treatment_id", a.treatmentId).put("treatment_name", treatment(a.treatmentId).getString("treatment_name"))
                .put("treatment_price", a.price).put("date", a.date).put("time", a.time);
    }

    private List<Appointment> clientAppointments(String token) {
        List<Appointment> own = new ArrayList<>();
        for (Appointment a : appointments) {
            if (a.token.equals(token)) {
                own.add(a);
            }
        }
        own.sort(Comparator.comparing((Appointment a) -> a.date).thenComparingInt(a -> a.start));
        return own;
    }

    private Appointment ownAppointment(String id, String token) {
        for (Appointment a : appointments) {
            if (String.valueOf(a.id).equals(id) && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    /** The shop's workers, or only the one asked for unless it is "all". */
    private List<JSONObject> staff(String barberId, String workerId) throws JSONException {
        List<JSONObject> staff = new ArrayList<>();
        for (JSONObject worker : workers) {
            if (worker.getString("barberid").equals(barberId)
                    && ("all".equals(workerId) || worker.getString("workerid").equals(workerId))) {
                staff.add(worker);
            }
        }
        return staff;
    }

    private static List<JSONObject> doing(List<JSONObject> staff, JSONObject treatment) throws JSONException {
        List<JSONObject> doing = new ArrayList<>();
        for (JSONObject worker : staff) {
            JSONArray done = worker.getJSONArray("treatments");
            for (int i = 0; i < done.length(); i++) {
                if (done.getString(i).equals(treatment.getString("treatment_id"))
                        && worker.getString("barberid").equals(treatment.getString("barberid"))) {
                    doing.add(worker);
                }
            }
        }
        return doing;
    }

    private JSONObject shop(String id) throws JSONException {
        return find(shops, "barberid", id);
    }

    private JSONObject worker(String id) throws JSONException {
        return find(workers, "workerid", id);
    }

    private JSONObject treatment(String id) throws JSONException {
        return find(treatments, "treatment_id", id);
    }

    private static JSONObject find(List<JSONObject> list, String key, String id) throws JSONException {
        for (JSONObject item : list) {
            if (item.getString(key).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("success", String.valueOf(success)).put("message", message);
    }

    /** The app shows "Geen data gevonden" only for a payload that is not a list. */
    private static Object listOrFalse(JSONArray list) {
        return list.length() == 0 ? Boolean.FALSE : list;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String time(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d:00", minutes / 60, minutes % 60);
    }
}
