/*
 * Part of the school server stand-in (see SchoolServer): the school year, classes and sections
 * that several areas share; notifications, visitors and the teacher's students.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lorvarex.teacher.stub.SchoolServer.filter;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class CoreEndpoints {

    static void register(SchoolServer server) {
        server.on("parentapi/getcurrentyear", (store, call) ->
                reply("message", "success").put("result", store.getJSONObject("school").getString("current_year")));

        server.on("montessori_api/current_year", (store, call) -> {
            JSONObject school = store.getJSONObject("school");
            JSONObject year = new JSONObject().put("id", school.getString("current_year_id")).put("year", school.getString("current_year"));
            return reply("status", "yes").put("current_year", new JSONArray().put(year));
        });

        server.on("task_observation_api/class_List", (store, call) -> {
            JSONArray list = new JSONArray();
            JSONArray classes = store.getJSONArray("classes");
            for (int i = 0; i < classes.length(); i++) {
                JSONObject schoolClass = classes.getJSONObject(i);
                list.put(new JSONObject().put("id", schoolClass.getString("id"))
                        .put("class_name", schoolClass.getString("name"))
                        .put("class_group", schoolClass.getString("class_group")));
            }
            return reply("status", "yes").put("class_List", list);
        });

        server.on("task_observation_api/section_List", (store, call) -> {
            JSONArray list = new JSONArray();
            JSONArray sections = filter(store.getJSONArray("sections"), "class_id", call.get("class_id"));
            for (int i = 0; i < sections.length(); i++) {
                list.put(new JSONObject().put("id", sections.getJSONObject(i).getString("id"))
                        .put("section_name", sections.getJSONObject(i).getString("name")));
            }
            return reply("status", "yes").put("section_List", list);
        });

        // The class sections the teacher teaches.
        server.on("api/teacher_activity_api/healthcare_classlist", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacherid"));
            if (teacher == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray teaches = teacher.getJSONArray("teaches");
            for (int i = 0; i < teaches.length(); i++) {
                JSONObject section = find(store.getJSONArray("sections"), "id", teaches.getString(i));
                JSONObject schoolClass = find(store.getJSONArray("classes"), "id", section.getString("class_id"));
                list.put(new JSONObject().put("class_id", schoolClass.getString("id"))
                        .put("id", section.getString("id"))
                        .put("class_name", schoolClass.getString("name"))
                        .put("section_name", section.getString("name"))
                        .put("in_numeric", schoolClass.getString("numeric")));
            }
            return reply("status", "success").put("list", list);
        });

        server.on("teacherapi/notificationlist", (store, call) -> {
            JSONArray list = filter(store.getJSONArray("notifications"), "teacher_id", call.get("teacherid"));
            return reply("status", "success").put("list", list);
        });

        server.on("visitorapi/notifyList", (store, call) -> {
            if (teacher(store, call.get("employee_id")) == null) {
                return reply("status", "no").put("msg", "No such employee");
            }
            JSONArray list = filter(store.getJSONArray("visitors"), "employee_id", call.get("employee_id"));
            return reply("status", "yes").put("notifyList", list);
        });

        server.on("teacherapi/studentslist", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacherid"));
            if (teacher == null || !teacher.getString("assignid").equals(call.get("assignid"))) {
                return reply("status", "failure").put("msg", "No class is assigned to you");
            }
            JSONArray list = new JSONArray();
            JSONArray students = classStudents(store, teacher.getString("class_id"), teacher.getString("section_id"));
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                list.put(new JSONObject().put("id", student.getString("id"))
                        .put("std_name", student.getString("name"))
                        .put("roll_no", student.getString("roll_no"))
                        .put("st_id", student.getString("roll_no"))
                        .put("admission_no", student.getString("admission_no")));
            }
            return reply("status", "success").put("list", list);
        });

        server.on("teacherapi/studentinfo", (store, call) -> {
            JSONObject student = find(store.getJSONArray("students"), "id", call.get("studentid"));
            if (student == null) {
                return reply("status", "failure").put("msg", "Student not found");
            }
            JSONObject info = new JSONObject()
                    .put("studentname", student.getString("name"))
                    .put("fathername", student.getString("father_name"))
                    .put("mothername", student.getString("mother_name"))
                    .put("studentphoto", student.optString("photo"))
                    .put("fatherphoto", "")
                    .put("motherphoto", "")
                    .put("studentrollno", student.getString("roll_no"))
                    .put("classname", find(store.getJSONArray("classes"), "id", student.getString("class_id")).getString("name"))
                    .put("sectionname", find(store.getJSONArray("sections"), "id", student.getString("section_id")).getString("name"))
                    .put("admissionno", student.getString("admission_no"))
                    .put("bloodgroup", student.getString("blood_group"))
                    .put("gender", student.getString("gender"))
                    .put("address", student.getString("address"))
                    .put("fatheremailid", student.getString("father_email"))
                    .put("motheremailid", student.getString("mother_email"))
                    .put("dob", student.getString("dob"))
                    .put("fatherphoneno", student.getString("father_phone"))
                    .put("motherphoneno", student.getString("mother_phone"));
            return reply("status", "success").put("studentinfo", info);
        });
    }

    /** The students of a class and section, in roll-number order as stored. */
    public static JSONArray classStudents(JSONObject store, String classId, String sectionId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray students = store.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("class_id").equals(classId) && student.getString("section_id").equals(sectionId)) {
                out.put(student);
            }
        }
        return out;
    }
}
