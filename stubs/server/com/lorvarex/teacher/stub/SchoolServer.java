/*
 * Stand-in for the school's server, which cannot be reached from here: a NanoHTTPD server on
 * loopback that answers the app's form posts and multipart uploads from an in-memory store seeded
 * from data.json. Each area registers its endpoints from its own *Endpoints class.
 */
package com.lorvarex.teacher.stub;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer extends NanoHTTPD {

    /** One server call: the posted form fields and the uploaded files, kept under uploads/. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> files = new HashMap<>();

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    public interface Endpoint {
        JSONObject answer(JSONObject store, Call call) throws JSONException;
    }

    /** A page served as HTML, such as a circular's. */
    public interface Page {
        String html(JSONObject store, Call call) throws JSONException;
    }

    private static final Pattern DATE = Pattern.compile("\\{today([+-]\\d+)?:([^}]+)\\}");

    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private final Map<String, Page> mPages = new HashMap<>();
    private final File mUploads;
    private JSONObject mStore;

    public SchoolServer(int port, File uploads) throws IOException {
        super("127.0.0.1", port);
        mUploads = uploads;
        mUploads.mkdirs();
        reset();
        CoreEndpoints.register(this);
        TimetableEndpoints.register(this);
        AttendanceEndpoints.register(this);
        CompetitionEndpoints.register(this);
        LeaveEndpoints.register(this);
        ObservationEndpoints.register(this);
        HealthcareEndpoints.register(this);
        AssignmentEndpoints.register(this);
        SupportEndpoints.register(this);
        StartEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    public void page(String path, Page page) {
        mPages.put(path, page);
    }

    public synchronized JSONObject store() {
        return mStore;
    }

    /** Reloads the seed, with each {today+N:pattern} replaced by that day in that pattern. */
    public synchronized void reset() throws IOException {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = DATE.matcher(text);
            StringBuffer resolved = new StringBuffer();
            while (matcher.find()) {
                Calendar day = Calendar.getInstance();
                if (matcher.group(1) != null) {
                    day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(1).replace("+", "")));
                }
                String value = new SimpleDateFormat(matcher.group(2), Locale.ENGLISH).format(day.getTime());
                matcher.appendReplacement(resolved, Matcher.quoteReplacement(value));
            }
            matcher.appendTail(resolved);
            mStore = new JSONObject(resolved.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public File uploads() {
        return mUploads;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceFirst("^/", "");
        try {
            if (session.getMethod() == Method.GET && new File(mUploads, path).isFile()) {
                File file = new File(mUploads, path);
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new FileInputStream(file), file.length());
            }
            Call call = new Call();
            Map<String, String> bodyFiles = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(bodyFiles);
            }
            for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
                call.params.put(param.getKey(), param.getValue().get(0));
            }
            for (Map.Entry<String, String> upload : bodyFiles.entrySet()) {
                String name = call.get(upload.getKey());
                if (name.isEmpty()) {
                    // A text part sent with a Content-Type (loopj's text/plain) is kept by
                    // NanoHTTPD as a nameless file, with no path when empty: its text is the value.
                    call.params.put(upload.getKey(), upload.getValue().isEmpty() ? ""
                            : new String(Files.readAllBytes(new File(upload.getValue()).toPath()), StandardCharsets.UTF_8));
                    continue;
                }
                File kept = new File(mUploads, "files/" + System.nanoTime() + "_" + new File(name).getName());
                kept.getParentFile().mkdirs();
                Files.copy(new File(upload.getValue()).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // NanoHTTPD adds a count to the name of each file part after the first ("image1").
                String field = upload.getKey().replaceFirst("\\d+$", "");
                call.files.put(call.files.containsKey(field) || bodyFiles.containsKey(field) ? upload.getKey() : field,
                        "files/" + kept.getName());
            }
            Page page = mPages.get(path);
            if (page != null) {
                synchronized (this) {
                    return newFixedLengthResponse(Response.Status.OK, "text/html", page.html(mStore, call));
                }
            }
            Endpoint endpoint = mEndpoints.get(path);
            if (endpoint == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No endpoint " + path);
            }
            JSONObject answer;
            synchronized (this) {
                answer = endpoint.answer(mStore, call);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    // Helpers the endpoints share.

    public static JSONObject reply(String key, String value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    /** The first object of an array whose field equals the value, or null. */
    public static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** The seed teacher with this id, or null. */
    public static JSONObject teacher(JSONObject store, String id) throws JSONException {
        return find(store.getJSONArray("teachers"), "id", id);
    }

    /** The objects of an array whose field equals the value. */
    public static JSONArray filter(JSONArray array, String field, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).equals(value)) {
                out.put(array.getJSONObject(i));
            }
        }
        return out;
    }

    /** Removes the objects whose field equals the value; true when one was removed. */
    public static boolean remove(JSONArray array, String field, String value) throws JSONException {
        boolean removed = false;
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.getJSONObject(i).optString(field).equals(value)) {
                array.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** One more than the largest numeric id in the array, as a String. */
    public static String nextId(JSONArray array) throws JSONException {
        int max = 0;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, Integer.parseInt(array.getJSONObject(i).getString("id")));
        }
        return String.valueOf(max + 1);
    }
}
