/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Competitions, their timings (one sub id each, dated dd-MM-yyyy, with the teachers in charge),
 * participants and attendance types; the attendance marked per type; messages sent to students.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.lorvarex.teacher.stub.SchoolServer.filter;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.nextId;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class CompetitionEndpoints {

    static void register(SchoolServer server) {
        // The timings the teacher is in charge of, and those where a student of the teacher's own
        // class takes part (not in charge, so no marking).
        server.on("api/teacher_activity_api/competitionlist", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacherid"));
            if (teacher == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray competitions = area(store).getJSONArray("competitions");
            for (int i = 0; i < competitions.length(); i++) {
                JSONObject competition = competitions.getJSONObject(i);
                boolean ownClass = false;
                JSONArray participants = competition.getJSONArray("participants");
                for (int p = 0; p < participants.length(); p++) {
                    JSONObject student = find(store.getJSONArray("students"), "id", participants.getString(p));
                    ownClass |= student.getString("class_id").equals(teacher.getString("class_id"))
                            && student.getString("section_id").equals(teacher.getString("section_id"));
                }
                JSONArray timings = competition.getJSONArray("timings");
                for (int t = 0; t < timings.length(); t++) {
                    JSONObject timing = timings.getJSONObject(t);
                    boolean incharge = contains(timing.getJSONArray("incharges"), teacher.getString("id"));
                    if (incharge || ownClass) {
                        list.put(new JSONObject().put("id", competition.getString("id"))
                                .put("comp_subid", timing.getString("subid"))
                                .put("comp_name", competition.getString("name"))
                                .put("competitiondate", timing.getString("date"))
                                .put("starttime", timing.getString("start_time"))
                                .put("endtime", timing.getString("end_time"))
                                .put("incharge", incharge ? "yes" : "no")
                                .put("reporttime", timing.getString("report_time")));
                    }
                }
            }
            return reply("status", "success").put("list", list);
        });

        server.on("teacherapi/competitionlists_v1", (store, call) -> {
            JSONObject competition = find(area(store).getJSONArray("competitions"), "id", call.get("compid"));
            if (competition == null) {
                return reply("status", "failure").put("msg", "No such competition");
            }
            JSONArray timings = new JSONArray();
            JSONArray given = competition.getJSONArray("timings");
            for (int t = 0; t < given.length(); t++) {
                JSONObject timing = given.getJSONObject(t);
                StringBuilder staff = new StringBuilder();
                JSONArray incharges = timing.getJSONArray("incharges");
                for (int s = 0; s < incharges.length(); s++) {
                    staff.append(s == 0 ? "" : ", ").append(teacherName(store, incharges.getString(s)));
                }
                timings.put(new JSONObject().put("staffnames", staff.toString())
                        .put("comp_date", timing.getString("date"))
                        .put("start_time", timing.getString("start_time"))
                        .put("end_time", timing.getString("end_time"))
                        .put("report_time", timing.getString("report_time")));
            }
            JSONObject info = new JSONObject().put("comp_code", competition.getString("code"))
                    .put("comp_name", competition.getString("name"))
                    .put("overall_inchrg", teacherName(store, competition.getString("overall_incharge")))
                    .put("organiser", competition.getString("organiser"))
                    .put("reg_amt", competition.getString("reg_amt"))
                    .put("descr", competition.getString("descr"))
                    .put("venue", competition.getString("venue"))
                    .put("last_reg_date", competition.getString("last_reg_date"))
                    .put("comp_timings", timings);
            return reply("status", "success").put("competitionlists", new JSONArray().put(info));
        });

        // Type ids are "1".."n" in document order: the app reads names by index id-1.
        server.on("api/teacher_activity_api/comp_attendance_type", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("message", "failure").put("status", "failure").put("msg", "No such teacher");
            }
            JSONObject list = new JSONObject();
            JSONArray types = area(store).getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                list.put(types.getJSONObject(i).getString("id"), types.getJSONObject(i).getString("name"));
            }
            return reply("message", "success").put("status", "success").put("list", list);
        });

        // "success" means the type is NOT yet marked for this timing.
        server.on("api/teacher_activity_api/check_attendance", (store, call) -> {
            if (marks(store, call.get("competitionid"), call.get("subid"), call.get("typeid")).length() > 0) {
                return reply("status", "marked").put("msg", "Attendance already marked");
            }
            return reply("status", "success");
        });

        // The participants of the competition held on the posted date (yyyy-MM-dd), with what is
        // marked for the type: "P", "A" or "" when not marked yet.
        server.on("api/teacher_activity_api/comp_studentslist", (store, call) -> {
            JSONObject competition = find(area(store).getJSONArray("competitions"), "id", call.get("competitionid"));
            JSONObject timing = competition == null ? null
                    : find(competition.getJSONArray("timings"), "date", reformat(call.get("date"), "yyyy-MM-dd", "dd-MM-yyyy"));
            if (timing == null) {
                return reply("status", "failure").put("msg", "No competition on this date");
            }
            JSONArray marks = marks(store, competition.getString("id"), timing.getString("subid"), call.get("typeid"));
            JSONArray list = new JSONArray();
            JSONArray participants = competition.getJSONArray("participants");
            for (int p = 0; p < participants.length(); p++) {
                JSONObject student = find(store.getJSONArray("students"), "id", participants.getString(p));
                JSONObject mark = find(marks, "student_id", student.getString("id"));
                list.put(new JSONObject().put("studentid", student.getString("id"))
                        .put("studentname", student.getString("name"))
                        .put("classname", find(store.getJSONArray("classes"), "id", student.getString("class_id")).getString("name"))
                        .put("sectionname", find(store.getJSONArray("sections"), "id", student.getString("section_id")).getString("name"))
                        .put("attendance", mark == null ? "" : mark.getString("attendance")));
            }
            return reply("status", "success").put("list", list);
        });

        server.on("api/teacher_activity_api/mark_attendance", (store, call) -> {
            JSONObject competition = find(area(store).getJSONArray("competitions"), "id", call.get("competitionid"));
            JSONObject timing = competition == null ? null : find(competition.getJSONArray("timings"), "subid", call.get("subid"));
            if (timing == null || !timing.getString("date").equals(reformat(call.get("compdate"), "yyyy-MM-dd", "dd-MM-yyyy"))) {
                return reply("status", "failure").put("msg", "No competition on this date");
            }
            if (!contains(timing.getJSONArray("incharges"), call.get("teacherid"))) {
                return reply("status", "failure").put("msg", "You are not in charge of this competition");
            }
            if (find(area(store).getJSONArray("types"), "id", call.get("typeid")) == null) {
                return reply("status", "failure").put("msg", "Select the attendance type");
            }
            if (marks(store, call.get("competitionid"), call.get("subid"), call.get("typeid")).length() > 0) {
                return reply("status", "failure").put("msg", "Attendance already marked");
            }
            JSONArray marks = area(store).getJSONArray("marks");
            String[][] lists = {{"P", call.get("present_stuids")}, {"A", call.get("absent_stuids")}};
            for (String[] attendance : lists) {
                for (String studentId : attendance[1].split(",")) {
                    if (!studentId.isEmpty()) {
                        marks.put(new JSONObject().put("competition_id", call.get("competitionid"))
                                .put("subid", call.get("subid"))
                                .put("typeid", call.get("typeid"))
                                .put("date", call.get("compdate"))
                                .put("student_id", studentId)
                                .put("attendance", attendance[0])
                                .put("teacher_id", call.get("teacherid")));
                    }
                }
            }
            return reply("status", "success").put("msg", "Attendance marked");
        });

        // One stored message per student and channel: "sms", "notification" or both.
        server.on("teacherapi/sendnotifications", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacherid"));
            if (teacher == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            if (call.get("message").trim().isEmpty()) {
                return reply("status", "failure").put("msg", "Message is empty");
            }
            if (!call.get("sms").equals("yes") && !call.get("notify").equals("yes")) {
                return reply("status", "failure").put("msg", "Choose SMS or notification");
            }
            String[] studentIds = call.get("studentids").split(",");
            for (String studentId : studentIds) {
                JSONObject student = find(store.getJSONArray("students"), "id", studentId);
                if (student == null || !student.getString("class_id").equals(teacher.getString("class_id"))
                        || !student.getString("section_id").equals(teacher.getString("section_id"))) {
                    return reply("status", "failure").put("msg", "Student " + studentId + " is not in your class");
                }
            }
            JSONArray messages = area(store).getJSONArray("messages");
            String sent = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
            for (String studentId : studentIds) {
                for (String channel : new String[]{"sms", "notification"}) {
                    if (call.get(channel.equals("sms") ? "sms" : "notify").equals("yes")) {
                        messages.put(new JSONObject().put("id", nextId(messages))
                                .put("teacher_id", teacher.getString("id"))
                                .put("student_id", studentId)
                                .put("channel", channel)
                                .put("message", call.get("message").trim())
                                .put("sent_datetime", sent));
                    }
                }
            }
            return reply("status", "success").put("msg", "Message sent");
        });
    }

    private static JSONObject area(JSONObject store) throws JSONException {
        return store.getJSONObject("competition");
    }

    /** The attendance stored for one type of one competition timing. */
    private static JSONArray marks(JSONObject store, String competitionId, String subId, String typeId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray marks = filter(area(store).getJSONArray("marks"), "competition_id", competitionId);
        for (int i = 0; i < marks.length(); i++) {
            JSONObject mark = marks.getJSONObject(i);
            if (mark.getString("subid").equals(subId) && mark.getString("typeid").equals(typeId)) {
                out.put(mark);
            }
        }
        return out;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String teacherName(JSONObject store, String id) throws JSONException {
        JSONObject teacher = teacher(store, id);
        return teacher == null ? "" : teacher.getString("name");
    }

    /** A date from one pattern in another, or "" when it does not parse. */
    private static String reformat(String date, String from, String to) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat(from, Locale.ENGLISH);
            parser.setLenient(false);
            return new SimpleDateFormat(to, Locale.ENGLISH).format(parser.parse(date));
        } catch (ParseException e) {
            return "";
        }
    }
}
