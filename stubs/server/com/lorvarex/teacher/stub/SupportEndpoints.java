/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.lorvarex.teacher.stub.SchoolServer.filter;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class SupportEndpoints {

    static void register(SchoolServer server) {
        server.on("parentapi/faq", (store, call) -> {
            JSONArray list = new JSONArray();
            JSONArray faqs = filter(store.getJSONObject("support").getJSONArray("faqs"), "school_id", call.get("schoolid"));
            for (int i = 0; i < faqs.length(); i++) {
                list.put(new JSONObject().put("question", faqs.getJSONObject(i).getString("question"))
                        .put("answer", faqs.getJSONObject(i).getString("answer")));
            }
            return reply("status", "success").put("list", list);
        });

        // The school's circulars, each with this teacher's acknowledgement if there is one.
        server.on("adminapi/teacher_circular", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONObject support = store.getJSONObject("support");
            JSONArray circulars = filter(support.getJSONArray("circulars"), "school_id", call.get("schoolid"));
            JSONArray acks = filter(support.getJSONArray("acknowledgements"), "teacher_id", call.get("teacherid"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < circulars.length(); i++) {
                JSONObject circular = circulars.getJSONObject(i);
                JSONObject ack = find(acks, "circular_id", circular.getString("id"));
                list.put(new JSONObject().put("id", circular.getString("id"))
                        .put("title", circular.getString("title"))
                        .put("category", circular.getString("category"))
                        .put("description", circular.getString("description"))
                        .put("date", circular.getString("date"))
                        .put("ack_status", ack == null ? "0" : "1")
                        .put("ack_date", ack == null ? "" : ack.getString("ack_date"))
                        .put("ack_time", ack == null ? "" : ack.getString("ack_time")));
            }
            return reply("status", "success").put("list", list);
        });

        // Stores the teacher's acknowledgement with the date and time it was made.
        server.on("teacherapi/circularacknowledge", (store, call) -> {
            JSONObject support = store.getJSONObject("support");
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            if (find(support.getJSONArray("circulars"), "id", call.get("circularid")) == null) {
                return reply("status", "failure").put("msg", "No such circular");
            }
            JSONArray acks = support.getJSONArray("acknowledgements");
            if (find(filter(acks, "teacher_id", call.get("teacherid")), "circular_id", call.get("circularid")) != null) {
                return reply("status", "failure").put("msg", "You have already acknowledged this circular");
            }
            Date now = new Date();
            acks.put(new JSONObject().put("circular_id", call.get("circularid"))
                    .put("teacher_id", call.get("teacherid"))
                    .put("ack_date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(now))
                    .put("ack_time", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(now)));
            return reply("status", "success").put("msg", "Circular acknowledged");
        });

        // The circular's page, opened by GET with ?id=.
        server.page("adminapi/teachercircular_desc", (store, call) -> {
            JSONObject circular = find(store.getJSONObject("support").getJSONArray("circulars"), "id", call.get("id"));
            String body = circular == null ? "<p>No such circular</p>"
                    : "<h2>" + escape(circular.getString("title")) + "</h2>"
                    + "<p>" + escape(circular.getString("category")) + " &middot; " + escape(circular.getString("date")) + "</p>"
                    + "<p>" + escape(circular.getString("description")) + "</p>";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Circular</title></head><body>"
                    + body + "</body></html>";
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
