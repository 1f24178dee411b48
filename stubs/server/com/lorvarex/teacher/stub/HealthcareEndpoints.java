/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Healthcare (sick-room) visits: each is kept with its teacher, student, class, section, date
 * (yyyy-MM-dd), entry and exit time (24-hour HH:mm), remarks, school year and added time.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.nextId;
import static com.lorvarex.teacher.stub.SchoolServer.remove;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class HealthcareEndpoints {

    private static final String PATH = "api/teacher_activity_api/";

    static void register(SchoolServer server) {
        // api/teacher_activity_api/healthcare_classlist is registered in CoreEndpoints.

        server.on(PATH + "healthcare_studentlist", (store, call) -> {
            String refusal = refuseSection(store, call);
            if (refusal != null) {
                return reply("status", "failure").put("msg", refusal);
            }
            JSONObject section = find(store.getJSONArray("sections"), "id", call.get("sectionid"));
            JSONArray students = CoreEndpoints.classStudents(store, section.getString("class_id"), section.getString("id"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                list.put(new JSONObject().put("studentid", student.getString("id"))
                        .put("student_name", student.getString("name"))
                        .put("rollno", student.getString("roll_no")));
            }
            return reply("status", "success").put("list", list);
        });

        server.on(PATH + "healthcarelist", (store, call) ->
                reply("status", "success").put("list", list(store, call, null, null)));

        server.on(PATH + "healthcarefilter", (store, call) -> {
            Date from = parse("dd-MM-yyyy", call.get("fromdate"));
            Date to = parse("dd-MM-yyyy", call.get("todate"));
            if (from == null || to == null) {
                return reply("status", "failure").put("msg", "Please select from and to date");
            }
            return reply("status", "success").put("list", list(store, call, from, to));
        });

        server.on(PATH + "healthcare_add", (store, call) -> {
            String refusal = refuseVisit(store, call);
            if (refusal != null) {
                return reply("status", "failure").put("msg", refusal);
            }
            JSONArray visits = visits(store);
            JSONObject section = find(store.getJSONArray("sections"), "id", call.get("sectionid"));
            visits.put(new JSONObject().put("id", nextId(visits))
                    .put("teacher_id", call.get("teacherid"))
                    .put("student_id", call.get("student_id"))
                    .put("class_id", section.getString("class_id"))
                    .put("section_id", section.getString("id"))
                    .put("date", call.get("date"))
                    .put("entry_time", call.get("entry_time"))
                    .put("exit_time", call.get("exit_time"))
                    .put("remarks", call.get("remarks"))
                    .put("year", year(store, call))
                    .put("addedtime", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(parse("yyyy-MM-dd", call.get("date")))
                            + " " + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date())));
            return reply("status", "success");
        });

        // The posted date is the day of the edit, not of the visit, so the visit keeps its own.
        server.on(PATH + "healthcare_edit", (store, call) -> {
            JSONObject visit = find(visits(store), "id", call.get("entryid"));
            if (visit == null || !visit.getString("teacher_id").equals(call.get("teacherid"))) {
                return reply("status", "failure").put("msg", "Healthcare entry not found");
            }
            String refusal = refuseVisit(store, call);
            if (refusal != null) {
                return reply("status", "failure").put("msg", refusal);
            }
            visit.put("student_id", call.get("student_id"))
                    .put("section_id", call.get("sectionid"))
                    .put("class_id", find(store.getJSONArray("sections"), "id", call.get("sectionid")).getString("class_id"))
                    .put("entry_time", call.get("entry_time"))
                    .put("exit_time", call.get("exit_time"))
                    .put("remarks", call.get("remarks"));
            return reply("status", "success");
        });

        server.on(PATH + "healthcare_delete", (store, call) -> {
            JSONObject visit = find(visits(store), "id", call.get("entryid"));
            if (visit == null || !visit.getString("teacher_id").equals(call.get("teacherid"))) {
                return reply("status", "failure").put("msg", "Healthcare entry not found");
            }
            remove(visits(store), "id", call.get("entryid"));
            return reply("status", "success");
        });
    }

    private static JSONArray visits(JSONObject store) throws JSONException {
        return store.getJSONObject("healthcare").getJSONArray("visits");
    }

    /** The posted school year; the app sends "" until the home screen has stored it. */
    private static String year(JSONObject store, SchoolServer.Call call) throws JSONException {
        return call.get("year").isEmpty() ? store.getJSONObject("school").getString("current_year") : call.get("year");
    }

    /** The teacher's visits of the year, dated within from..to when given, newest first. */
    private static JSONArray list(JSONObject store, SchoolServer.Call call, Date from, Date to) throws JSONException {
        List<JSONObject> picked = new ArrayList<>();
        JSONArray visits = visits(store);
        for (int i = 0; i < visits.length(); i++) {
            JSONObject visit = visits.getJSONObject(i);
            Date date = parse("yyyy-MM-dd", visit.getString("date"));
            if (visit.getString("teacher_id").equals(call.get("teacherid"))
                    && visit.getString("year").equals(year(store, call))
                    && (from == null || !date.before(from)) && (to == null || !date.after(to))) {
                picked.add(visit);
            }
        }
        picked.sort((a, b) -> (b.optString("date") + b.optString("entry_time"))
                .compareTo(a.optString("date") + a.optString("entry_time")));
        JSONArray list = new JSONArray();
        for (JSONObject visit : picked) {
            JSONObject student = find(store.getJSONArray("students"), "id", visit.getString("student_id"));
            list.put(new JSONObject().put("id", visit.getString("id"))
                    .put("studentname", student.getString("name"))
                    .put("entry_time", visit.getString("entry_time"))
                    .put("exit_time", visit.getString("exit_time"))
                    .put("remarks", visit.getString("remarks"))
                    .put("classname", find(store.getJSONArray("classes"), "id", visit.getString("class_id")).getString("name"))
                    .put("sectionname", find(store.getJSONArray("sections"), "id", visit.getString("section_id")).getString("name"))
                    .put("student_id", visit.getString("student_id"))
                    .put("section", visit.getString("section_id"))
                    .put("class", visit.getString("class_id"))
                    .put("addedtime", visit.opt("addedtime")));
        }
        return list;
    }

    /** Why the teacher may not record for the posted section, or null. */
    private static String refuseSection(JSONObject store, SchoolServer.Call call) throws JSONException {
        JSONObject teacher = teacher(store, call.get("teacherid"));
        if (teacher == null) {
            return "No such teacher";
        }
        JSONArray teaches = teacher.getJSONArray("teaches");
        for (int i = 0; i < teaches.length(); i++) {
            if (teaches.getString(i).equals(call.get("sectionid"))) {
                return null;
            }
        }
        return "You do not teach this class & section";
    }

    /** Why the posted visit cannot be stored, or null. */
    private static String refuseVisit(JSONObject store, SchoolServer.Call call) throws JSONException {
        String refusal = refuseSection(store, call);
        if (refusal != null) {
            return refusal;
        }
        JSONObject student = find(store.getJSONArray("students"), "id", call.get("student_id"));
        if (student == null || !student.getString("section_id").equals(call.get("sectionid"))) {
            return "Student not found in this class & section";
        }
        Date entry = parse("HH:mm", call.get("entry_time"));
        Date exit = parse("HH:mm", call.get("exit_time"));
        if (entry == null || exit == null || parse("yyyy-MM-dd", call.get("date")) == null) {
            return "Please send the date and the entry and exit times";
        }
        if (!exit.after(entry)) {
            return "Exit time must be greater than entry time";
        }
        if (call.get("remarks").isEmpty()) {
            return "Please enter remarks";
        }
        return null;
    }

    private static Date parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
