/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Student and staff observations, the master student list, and the teachers' own tasks. Dates are
 * stored yyyy-MM-dd (as the app posts them) and answered dd-MM-yyyy; task times are stored
 * HH:mm:ss and answered hh:mm AM/PM.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.nextId;
import static com.lorvarex.teacher.stub.SchoolServer.remove;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class ObservationEndpoints {

    static void register(SchoolServer server) {
        server.on("task_observation_api/student_observationList", (store, call) -> {
            if (teacher(store, call.get("teacher_id")) == null) {
                return reply("status", "no").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray observations = block(store).getJSONArray("student_observations");
            for (int i = 0; i < observations.length(); i++) {
                JSONObject item = observations.getJSONObject(i);
                if (item.getString("teacher_id").equals(call.get("teacher_id"))
                        && inRange(item.getString("date"), call.get("from_date"), call.get("to_date"))) {
                    list.put(new JSONObject().put("observation_id", item.getString("id"))
                            .put("std_name", find(store.getJSONArray("students"), "id", item.getString("student_id")).getString("name"))
                            .put("class_name", find(store.getJSONArray("classes"), "id", item.getString("class_id")).getString("name"))
                            .put("section_name", find(store.getJSONArray("sections"), "id", item.getString("section_id")).getString("name"))
                            .put("observation", item.getString("observation"))
                            .put("observationdate", display(item.getString("date")))
                            .put("teacher_name", teacher(store, item.getString("teacher_id")).getString("name"))
                            .put("classid", item.getString("class_id"))
                            .put("section_id", item.getString("section_id"))
                            .put("student_id", item.getString("student_id")));
                }
            }
            return reply("status", "yes").put("Observation", list);
        });

        server.on("task_observation_api/add_student_observation", (store, call) -> {
            String refusal = checkStudentObservation(store, call);
            if (refusal != null) {
                return reply("status", "no").put("msg", refusal);
            }
            JSONArray observations = block(store).getJSONArray("student_observations");
            observations.put(new JSONObject().put("id", nextId(observations))
                    .put("teacher_id", call.get("teacher_id"))
                    .put("class_id", call.get("class_id"))
                    .put("section_id", call.get("section_id"))
                    .put("student_id", call.get("student_id"))
                    .put("observation", call.get("observation"))
                    .put("date", call.get("observation_date")));
            return reply("status", "yes");
        });

        server.on("task_observation_api/edit_student_observation", (store, call) -> {
            JSONObject item = find(block(store).getJSONArray("student_observations"), "id", call.get("observation_id"));
            if (item == null) {
                return reply("status", "no").put("msg", "Observation not found");
            }
            String refusal = checkStudentObservation(store, call);
            if (refusal != null) {
                return reply("status", "no").put("msg", refusal);
            }
            item.put("class_id", call.get("class_id"))
                    .put("section_id", call.get("section_id"))
                    .put("student_id", call.get("student_id"))
                    .put("observation", call.get("observation"))
                    .put("date", call.get("observation_date"));
            return reply("status", "yes");
        });

        server.on("task_observation_api/delete_student_observation", (store, call) -> {
            if (!remove(block(store).getJSONArray("student_observations"), "id", call.get("observation_id"))) {
                return reply("status", "no").put("msg", "Observation not found");
            }
            return reply("status", "yes");
        });

        server.on("task_observation_api/studentslist", (store, call) -> {
            JSONObject school = store.getJSONObject("school");
            if (!school.getString("id").equals(call.get("school_id")) || !school.getString("branchid").equals(call.get("branch_id"))) {
                return reply("status", "no").put("msg", "No such school");
            }
            JSONArray list = new JSONArray();
            JSONArray students = CoreEndpoints.classStudents(store, call.get("class_id"), call.get("section_id"));
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                list.put(new JSONObject().put("id", student.getString("id"))
                        .put("std_name", student.getString("name"))
                        .put("roll_no", student.getString("roll_no")));
            }
            return reply("status", "yes").put("studentsList", list);
        });

        server.on("task_observation_api/staff_observationList", (store, call) -> {
            if (teacher(store, call.get("teacher_id")) == null) {
                return reply("status", "no").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray observations = block(store).getJSONArray("staff_observations");
            for (int i = 0; i < observations.length(); i++) {
                JSONObject item = observations.getJSONObject(i);
                if (item.getString("teacher_id").equals(call.get("teacher_id"))
                        && inRange(item.getString("date"), call.get("from_date"), call.get("to_date"))) {
                    list.put(new JSONObject().put("observation_id", item.getString("id"))
                            .put("staff_id", item.getString("staff_id"))
                            .put("staff_name", teacher(store, item.getString("staff_id")).getString("name"))
                            .put("observation", item.getString("observation"))
                            .put("observationdate", display(item.getString("date")))
                            .put("teacher_name", teacher(store, item.getString("teacher_id")).getString("name")));
                }
            }
            return reply("status", "yes").put("Observation", list);
        });

        server.on("task_observation_api/edit_staff_observation", (store, call) -> {
            JSONObject item = find(block(store).getJSONArray("staff_observations"), "id", call.get("observation_id"));
            if (item == null) {
                return reply("status", "no").put("msg", "Observation not found");
            }
            if (teacher(store, call.get("staff_id")) == null || call.get("observation").trim().isEmpty()
                    || parse(call.get("observation_date"), "yyyy-MM-dd") == null) {
                return reply("status", "no").put("msg", "Staff, observation and date are required");
            }
            item.put("staff_id", call.get("staff_id"))
                    .put("observation", call.get("observation"))
                    .put("date", call.get("observation_date"));
            return reply("status", "yes");
        });

        server.on("task_observation_api/delete_staff_observation", (store, call) -> {
            if (!remove(block(store).getJSONArray("staff_observations"), "id", call.get("observation_id"))) {
                return reply("status", "no").put("msg", "Observation not found");
            }
            return reply("status", "yes");
        });

        // Today's list is asked with "teacherid", the upcoming one with "teacher_id".
        server.on("task_observation_api/today_task_list", (store, call) ->
                reply("status", "yes").put("today_task_list", tasks(store, call.get("teacherid"), true)));

        server.on("task_observation_api/upcoming_task_list", (store, call) ->
                reply("status", "yes").put("upcoming_task_list", tasks(store, call.get("teacher_id"), false)));

        server.on("task_observation_api/add_task", (store, call) -> {
            if (teacher(store, call.get("teacher_id")) == null) {
                return reply("status", "no").put("msg", "No such teacher");
            }
            if (call.get("task_name").trim().isEmpty() || parse(call.get("task_date"), "yyyy-MM-dd") == null
                    || parse(call.get("task_time"), "HH:mm:ss") == null) {
                return reply("status", "no").put("msg", "Task name, date and time are required");
            }
            JSONArray tasks = block(store).getJSONArray("tasks");
            tasks.put(new JSONObject().put("id", nextId(tasks))
                    .put("teacher_id", call.get("teacher_id"))
                    .put("task_name", call.get("task_name"))
                    .put("task_date", call.get("task_date"))
                    .put("task_time", call.get("task_time"))
                    .put("description", call.get("description")));
            return reply("status", "yes");
        });
    }

    private static JSONObject block(JSONObject store) throws JSONException {
        return store.getJSONObject("observation");
    }

    /** Why an add or edit of a student observation is refused, or null when it is fine. */
    private static String checkStudentObservation(JSONObject store, SchoolServer.Call call) throws JSONException {
        if (teacher(store, call.get("teacher_id")) == null) {
            return "No such teacher";
        }
        JSONObject student = find(store.getJSONArray("students"), "id", call.get("student_id"));
        if (student == null || !student.getString("class_id").equals(call.get("class_id"))
                || !student.getString("section_id").equals(call.get("section_id"))) {
            return "Student not found in that class and section";
        }
        if (call.get("observation").trim().isEmpty() || parse(call.get("observation_date"), "yyyy-MM-dd") == null) {
            return "Observation and date are required";
        }
        return null;
    }

    /** The teacher's tasks dated today (today = true) or later (today = false). */
    private static JSONArray tasks(JSONObject store, String teacherId, boolean today) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        JSONArray list = new JSONArray();
        JSONArray tasks = block(store).getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            int order = task.getString("task_date").compareTo(now);
            if (task.getString("teacher_id").equals(teacherId) && (today ? order == 0 : order > 0)) {
                list.put(new JSONObject().put("id", task.getString("id"))
                        .put("task_name", task.getString("task_name"))
                        .put("taskdate", display(task.getString("task_date")))
                        .put("tasktime", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(parse(task.getString("task_time"), "HH:mm:ss")))
                        .put("description", task.getString("description")));
            }
        }
        return list;
    }

    /** Whether a stored yyyy-MM-dd date lies in the dd-MM-yyyy range; an empty range holds all. */
    private static boolean inRange(String date, String from, String to) {
        Date day = parse(date, "yyyy-MM-dd");
        Date start = parse(from, "dd-MM-yyyy");
        Date end = parse(to, "dd-MM-yyyy");
        return (start == null || !day.before(start)) && (end == null || !day.after(end));
    }

    private static String display(String date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(parse(date, "yyyy-MM-dd"));
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
