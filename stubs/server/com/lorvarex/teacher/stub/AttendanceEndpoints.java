/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Attendance: the day's roll of a class section with assembly/class/afternoon marks, each
 * student's history and competition duty (from the competitions held that day); online
 * (period) attendance with its periods, electives, languages and subjects. Kept in the store's "attendance" block.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.lorvarex.teacher.stub.SchoolServer.filter;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class AttendanceEndpoints {

    private static final String[] SESSIONS = {"", "Assembly", "Class", "Afternoon"};

    static void register(SchoolServer server) {
        server.on("teacherapi/studentslist_attendance_v2", (store, call) -> {
            JSONObject refusal = refuseSection(store, call.get("teacherid"), call.get("classid"), call.get("sectionid"));
            if (refusal != null) {
                return refusal;
            }
            JSONObject att = store.getJSONObject("attendance");
            String date = call.get("date");
            JSONArray dayMarks = marks(att, call.get("classid"), call.get("sectionid"), date, "1");
            int present = filter(dayMarks, "status", "P").length();
            JSONArray list = new JSONArray();
            JSONArray students = CoreEndpoints.classStudents(store, call.get("classid"), call.get("sectionid"));
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                String id = student.getString("id");
                JSONObject mark = find(dayMarks, "student_id", id);
                JSONObject comp = null;
                JSONArray comps = store.getJSONObject("competition").getJSONArray("competitions");
                for (int c = 0; c < comps.length(); c++) {
                    JSONObject competition = comps.getJSONObject(c);
                    if (CompetitionEndpoints.contains(competition.getJSONArray("participants"), id)
                            && find(competition.getJSONArray("timings"), "date", date) != null) {
                        comp = competition;
                    }
                }
                list.put(new JSONObject().put("id", id)
                        .put("std_name", student.getString("name"))
                        .put("roll_no", student.getString("roll_no"))
                        .put("comp_attendance", comp == null ? "0" : comp.getString("id"))
                        .put("comp_name", comp == null ? "" : comp.getString("name"))
                        .put("attendance", mark == null ? "" : mark.getString("status"))
                        .put("history", history(store, id)));
            }
            return reply("status", "success").put("marked", dayMarks.length() > 0 ? "Yes" : "No")
                    .put("total_present", String.valueOf(present))
                    .put("total_absent", String.valueOf(dayMarks.length() - present))
                    .put("list", list);
        });

        server.on("teacherapi/mark_assembly_attendance", (store, call) -> mark(store, call, "1"));
        server.on("teacherapi/mark_class_attendance", (store, call) -> mark(store, call, "2"));
        server.on("teacherapi/mark_afternoon_attendance", (store, call) -> mark(store, call, "3"));

        server.on("teacherapi/getattendancetype", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacherid"));
            if (teacher == null || !teacher.getString("assignid").equals(call.get("assignid"))) {
                return reply("status", "no").put("msg", "No class is assigned to you");
            }
            JSONObject att = store.getJSONObject("attendance");
            String today = day(new Date());
            JSONObject types = new JSONObject();
            String[] keys = {"", "assembly", "morning", "afternoon"};
            for (int t = 1; t <= 3; t++) {
                boolean done = marks(att, call.get("class_id"), call.get("section_id"), today, String.valueOf(t)).length() > 0;
                types.put(keys[t], done ? "yes" : "no");
            }
            return reply("status", "yes").put("attendance_type", types);
        });

        server.on("teacherapi/periods_master_v1", (store, call) -> {
            JSONObject att = store.getJSONObject("attendance");
            String date;
            try {
                date = day(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(call.get("date")));
            } catch (ParseException e) {
                return reply("status", "failure").put("msg", "Invalid date").put("periods", new JSONArray());
            }
            JSONArray periods = new JSONArray();
            if (!store.getJSONObject("school").getString("current_year_id").equals(call.get("year_id"))) {
                return reply("status", "success").put("periods", periods);
            }
            JSONArray all = filter(filter(att.getJSONArray("periods"), "class_id", call.get("class_id")), "section_id", call.get("section_id"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject period = all.getJSONObject(i);
                if (!period.getString("teacher_id").equals(call.get("teacher_id"))) {
                    continue;
                }
                JSONArray taken = filter(onlineMarks(att, call.get("class_id"), call.get("section_id"), date), "period_no", period.getString("period_no"));
                periods.put(new JSONObject(period.toString()).put("count", String.valueOf(taken.length())));
            }
            return reply("status", "success").put("periods", periods);
        });

        server.on("teacherapi/getElectives", (store, call) -> {
            if (!store.getJSONObject("school").getString("id").equals(call.get("school_id"))) {
                return reply("status", "no").put("msg", "School not found");
            }
            JSONArray electives = new JSONArray();
            JSONArray all = filter(store.getJSONObject("attendance").getJSONArray("electives"), "class_id", call.get("class_id"));
            for (int i = 0; i < all.length(); i++) {
                electives.put(new JSONObject().put("course_id", all.getJSONObject(i).getString("course_id"))
                        .put("course_code", all.getJSONObject(i).getString("course_code")));
            }
            return reply("status", "yes").put("electives", electives);
        });

        server.on("teacherapi/getlanguages", (store, call) -> {
            if (!store.getJSONObject("school").getString("id").equals(call.get("school_id"))) {
                return reply("status", "no").put("msg", "School not found");
            }
            JSONArray languages = new JSONArray();
            JSONArray all = filter(store.getJSONObject("attendance").getJSONArray("languages"), "class_id", call.get("class_id"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject language = all.getJSONObject(i);
                languages.put(new JSONObject().put("id", language.getString("id"))
                        .put("subject_longname", language.getString("subject_longname"))
                        .put("subject_shortname", language.getString("subject_shortname"))
                        .put("language_type", language.getString("language_type")));
            }
            return reply("status", "yes").put("languages", languages);
        });

        server.on("teacherapi/onlnatt_subjects", (store, call) -> {
            JSONObject refusal = refuseSection(store, call.get("teacherid"), call.get("class_id"), call.get("section_id"));
            if (refusal != null) {
                return refusal;
            }
            if (!store.getJSONObject("school").getString("current_year").equals(call.get("ac_year"))) {
                return reply("status", "failure").put("msg", "Academic year not found");
            }
            JSONArray subjects = new JSONArray();
            JSONArray all = filter(filter(store.getJSONObject("attendance").getJSONArray("subjects"), "class_id", call.get("class_id")), "section_id", call.get("section_id"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject subject = all.getJSONObject(i);
                if (call.get("elective_id").isEmpty() || subject.getString("elective_id").equals(call.get("elective_id"))) {
                    subjects.put(new JSONObject().put("subject_id", subject.getString("subject_id"))
                            .put("subject_longname", subject.getString("subject_longname")));
                }
            }
            return reply("status", "success").put("subjectList", subjects);
        });

        server.on("teacherapi/studentslist_online_attendance_v1", (store, call) -> {
            JSONObject refusal = refuseSection(store, call.get("teacherid"), call.get("class_id"), call.get("section_id"));
            if (refusal != null) {
                return refusal;
            }
            JSONObject att = store.getJSONObject("attendance");
            JSONArray taken = filter(onlineMarks(att, call.get("class_id"), call.get("section_id"), call.get("date")), "period_no", call.get("period"));
            JSONArray students = CoreEndpoints.classStudents(store, call.get("class_id"), call.get("section_id"));
            JSONArray list = new JSONArray();
            boolean marked = false;
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                String id = student.getString("id");
                if (!inGroup(att, "electives", "course_id", call.get("elective_id"), id)
                        || !inGroup(att, "languages", "id", call.get("lang_id"), id)
                        || !inGroup(att, "subjects", "subject_id", call.get("subject_id"), id)) {
                    continue;
                }
                JSONObject mark = find(taken, "student_id", id);
                marked |= mark != null;
                list.put(new JSONObject().put("id", id)
                        .put("std_name", student.getString("name"))
                        .put("roll_no", student.getString("roll_no"))
                        .put("att_text", mark == null ? "" : mark.getString("status")));
            }
            return reply("status", "success").put("marked", marked ? "yes" : "no").put("student_list", list);
        });

        server.on("teacherapi/saveonlineAttendance_v1", (store, call) -> {
            JSONObject refusal = refuseSection(store, call.get("teacher_id"), call.get("class_id"), call.get("section_id"));
            if (refusal != null) {
                return reply("status", "no").put("msg", refusal.getString("msg"));
            }
            JSONObject att = store.getJSONObject("attendance");
            String today = day(new Date());
            JSONArray taken = filter(onlineMarks(att, call.get("class_id"), call.get("section_id"), today), "period_no", call.get("period_no"));
            String[] keys = {"present_studentsids", "absent_studentids", "halfabsent_studentids"};
            String[] codes = {"1", "0", "2"};
            JSONArray added = new JSONArray();
            for (int k = 0; k < keys.length; k++) {
                for (String id : ids(call.get(keys[k]))) {
                    if (find(taken, "student_id", id) != null) {
                        return reply("status", "no").put("msg", "Attendance already marked for this period");
                    }
                    added.put(new JSONObject().put("student_id", id).put("class_id", call.get("class_id"))
                            .put("section_id", call.get("section_id")).put("date", today)
                            .put("period_no", call.get("period_no")).put("year_id", call.get("year_id"))
                            .put("status", codes[k]).put("teacher_id", call.get("teacher_id"))
                            .put("elective_id", call.get("elective_id")).put("lang_id", call.get("lang_id"))
                            .put("subject_id", call.get("subject_id")));
                }
            }
            if (added.length() == 0) {
                return reply("status", "no").put("msg", "No students to mark");
            }
            for (int i = 0; i < added.length(); i++) {
                att.getJSONArray("online").put(added.getJSONObject(i));
            }
            return reply("status", "yes").put("msg", "Attendance submitted successfully");
        });
    }

    /** Assembly ("1"), class ("2") or afternoon ("3") marks for today, by class and section or by assignid. */
    private static JSONObject mark(JSONObject store, SchoolServer.Call call, String type) throws JSONException {
        String classId = call.get("classid");
        String sectionId = call.get("sectionid");
        if (classId.isEmpty() && !call.get("assignid").isEmpty()) {
            JSONObject teacher = find(store.getJSONArray("teachers"), "assignid", call.get("assignid"));
            if (teacher == null || !teacher.getString("id").equals(call.get("teacherid"))) {
                return reply("status", "failure").put("msg", "No class is assigned to you");
            }
            classId = teacher.getString("class_id");
            sectionId = teacher.getString("section_id");
        }
        JSONObject refusal = refuseSection(store, call.get("teacherid"), classId, sectionId);
        if (refusal != null) {
            return refusal;
        }
        JSONObject att = store.getJSONObject("attendance");
        Date now = new Date();
        String today = day(now);
        if (marks(att, classId, sectionId, today, type).length() > 0) {
            return reply("status", "failure").put("msg", SESSIONS[Integer.parseInt(type)] + " attendance already marked for today");
        }
        JSONArray students = CoreEndpoints.classStudents(store, classId, sectionId);
        JSONArray added = new JSONArray();
        String[] keys = {"present_studentids", "absent_studentids"};
        for (int k = 0; k < keys.length; k++) {
            for (String id : ids(call.get(keys[k]))) {
                if (find(students, "id", id) == null) {
                    return reply("status", "failure").put("msg", "Student " + id + " is not in this class");
                }
                added.put(new JSONObject().put("student_id", id).put("class_id", classId).put("section_id", sectionId)
                        .put("date", today).put("type", type).put("status", k == 0 ? "P" : "A")
                        .put("teacher_id", call.get("teacherid"))
                        .put("time", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(now)));
            }
        }
        if (added.length() == 0) {
            return reply("status", "failure").put("msg", "No students to mark");
        }
        for (int i = 0; i < added.length(); i++) {
            att.getJSONArray("marks").put(added.getJSONObject(i));
        }
        return reply("status", "success").put("msg", "Attendance saved");
    }

    /** A refusal when the teacher does not teach that class section, else null. */
    private static JSONObject refuseSection(JSONObject store, String teacherId, String classId, String sectionId) throws JSONException {
        JSONObject teacher = teacher(store, teacherId);
        JSONObject section = find(store.getJSONArray("sections"), "id", sectionId);
        if (teacher == null || section == null || !section.getString("class_id").equals(classId)
                || !teacher.getJSONArray("teaches").toString().contains("\"" + sectionId + "\"")) {
            return reply("status", "failure").put("msg", "This class is not assigned to you");
        }
        return null;
    }

    private static JSONArray marks(JSONObject att, String classId, String sectionId, String date, String type) throws JSONException {
        return filter(filter(filter(filter(att.getJSONArray("marks"), "class_id", classId), "section_id", sectionId), "date", date), "type", type);
    }

    private static JSONArray onlineMarks(JSONObject att, String classId, String sectionId, String date) throws JSONException {
        return filter(filter(filter(att.getJSONArray("online"), "class_id", classId), "section_id", sectionId), "date", date);
    }

    /** Every mark of the student, newest first. */
    private static JSONArray history(JSONObject store, String studentId) throws JSONException {
        JSONArray marks = filter(store.getJSONObject("attendance").getJSONArray("marks"), "student_id", studentId);
        JSONArray history = new JSONArray();
        for (int i = marks.length() - 1; i >= 0; i--) {
            JSONObject mark = marks.getJSONObject(i);
            int type = Integer.parseInt(mark.getString("type"));
            boolean present = mark.getString("status").equals("P");
            JSONObject teacher = teacher(store, mark.getString("teacher_id"));
            history.put(new JSONObject().put("createdby", teacher == null ? "" : teacher.getString("name"))
                    .put("daysession", type == 3 ? "Afternoon" : "Morning")
                    .put("attenstat", present ? "Present" : "Absent")
                    .put("session", SESSIONS[type])
                    .put("timesession", present ? mark.getString("time") : "-")
                    .put("exittimesession", "-")
                    .put("addtime", mark.getString("date") + " " + mark.getString("time")));
        }
        return history;
    }

    /** True when no group is chosen, or the student belongs to the chosen one. */
    private static boolean inGroup(JSONObject att, String groups, String key, String groupId, String studentId) throws JSONException {
        if (groupId.isEmpty()) {
            return true;
        }
        JSONObject group = find(att.getJSONArray(groups), key, groupId);
        return group != null && group.getJSONArray("students").toString().contains("\"" + studentId + "\"");
    }

    private static List<String> ids(String joined) {
        return joined.isEmpty() ? Arrays.asList() : Arrays.asList(joined.split(","));
    }

    private static String day(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date);
    }
}
