/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Assignments: the subjects, curricula and students the assignment screens pick from, and the
 * multipart upload of a flashcard (type 1), voice note (2), document (3) or video (4).
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lorvarex.teacher.stub.SchoolServer.filter;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.nextId;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class AssignmentEndpoints {

    /** The form fields of teacherapi/add_assignment, stored as posted. */
    private static final String[] FIELDS = {"type", "teacherid", "school_id", "year_id", "class_id", "section_id",
            "subject", "curriculum_id", "send_to", "student_id", "title", "description", "deadline_fromdate",
            "deadline_todate", "extension"};

    static void register(SchoolServer server) {
        server.on("teacherapi/subjects", (store, call) -> {
            if (!store.getJSONObject("school").getString("id").equals(call.get("school_id"))) {
                return reply("status", "failure").put("msg", "School not found");
            }
            JSONArray list = new JSONArray();
            JSONArray subjects = filter(area(store).getJSONArray("subjects"), "class_id", call.get("class_id"));
            for (int i = 0; i < subjects.length(); i++) {
                list.put(new JSONObject().put("id", subjects.getJSONObject(i).getString("id"))
                        .put("subject_longname", subjects.getJSONObject(i).getString("subject_longname")));
            }
            return reply("status", "success").put("subjectList", list);
        });

        server.on("teacherapi/getCurriculum", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray curricula = filter(area(store).getJSONArray("curricula"), "class_id", call.get("class_id"));
            for (int i = 0; i < curricula.length(); i++) {
                list.put(new JSONObject().put("id", curricula.getJSONObject(i).getString("id"))
                        .put("curriculum_name", curricula.getJSONObject(i).getString("curriculum_name")));
            }
            return reply("status", "success").put("curriculumList", list);
        });

        // Students of the class, of one section when a section id is posted ("" for classes
        // without sections).
        server.on("teacherapi/getStudentList", (store, call) -> {
            if (teacher(store, call.get("teacher_id")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray students = filter(store.getJSONArray("students"), "class_id", call.get("classid"));
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                if (call.get("sectionid").isEmpty() || student.getString("section_id").equals(call.get("sectionid"))) {
                    list.put(new JSONObject().put("id", student.getString("id"))
                            .put("std_name", student.getString("name"))
                            .put("roll_no", student.getString("roll_no")));
                }
            }
            return reply("status", "success").put("Studentlist", list);
        });

        // The file travels as "image" (document, video, voice note, or the flashcard's optional
        // picture); a flashcard's audio as "flash_audio". Both are kept with the fields.
        server.on("teacherapi/add_assignment", (store, call) -> {
            JSONObject assignment = new JSONObject();
            for (String field : FIELDS) {
                assignment.put(field, call.get(field));
            }
            String type = assignment.getString("type");
            String file = file(call, "image");
            String audio = file(call, "flash_audio");
            if (teacher(store, assignment.getString("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            if (!type.matches("[1-4]")) {
                return reply("status", "failure").put("msg", "Unknown assignment type");
            }
            if (find(store.getJSONArray("classes"), "id", assignment.getString("class_id")) == null) {
                return reply("status", "failure").put("msg", "Please select class");
            }
            if (assignment.getString("title").isEmpty()) {
                return reply("status", "failure").put("msg", "Please enter title");
            }
            if (type.equals("1") ? audio.isEmpty() : file.isEmpty()) {
                return reply("status", "failure").put("msg", type.equals("1") ? "Audio file not found" : "File not found");
            }
            JSONArray assignments = area(store).getJSONArray("assignments");
            assignment.put("id", nextId(assignments)).put("image", file).put("flash_audio", audio);
            assignments.put(assignment);
            return reply("status", "success").put("msg", "Assignment published successfully");
        });
    }

    /** The kept path of an uploaded file, or "". */
    private static String file(SchoolServer.Call call, String name) {
        String kept = call.files.get(name);
        return kept == null ? "" : kept;
    }

    private static JSONObject area(JSONObject store) throws JSONException {
        return store.getJSONObject("assignment");
    }
}
