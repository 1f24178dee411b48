/*
 * Part of the school server stand-in (see SchoolServer): sign-in, the access list, the app
 * version, the teacher's profile, password and photo.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class StartEndpoints {

    static void register(SchoolServer server) {
        server.on("teacherapi/teacherlogin", (store, call) -> {
            JSONObject teacher = find(store.getJSONArray("teachers"), "loginid", call.get("employee_loginid"));
            if (teacher == null || !teacher.getString("password").equals(call.get("password"))) {
                return reply("status", "failure").put("msg", "Invalid login id or password");
            }
            teacher.put("gcmid", call.get("gcmid"));
            JSONObject school = store.getJSONObject("school");
            return reply("status", "success").put("empid", teacher.getString("id"))
                    .put("emploginid", teacher.getString("loginid"))
                    .put("assignid", teacher.getString("assignid"))
                    .put("class_id", teacher.getString("class_id"))
                    .put("section_id", teacher.getString("section_id"))
                    .put("school", school.getString("name"))
                    .put("branchid", school.getString("branchid"))
                    .put("schoolid", school.getString("id"));
        });

        server.on("teacherapi/accesscontrol", (store, call) -> {
            JSONArray access = store.getJSONObject("start").getJSONObject("access").optJSONArray(call.get("teacherid"));
            if (access == null) {
                return reply("status", "failure").put("msg", "No modules are assigned to you");
            }
            return reply("status", "success").put("accesslist", access);
        });

        server.on("teacherapi/getcurrentappversion", (store, call) ->
                reply("message", "success").put("result", new JSONArray().put(store.getJSONObject("start").getJSONObject("app_version"))));

        server.on("teacherapi/TeacherProfileList", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacher_id"));
            if (teacher == null) {
                return reply("status", "no").put("msg", "Profile not found");
            }
            JSONObject profile = new JSONObject().put("emp_photo", teacher.getString("photo"))
                    .put("emp_name", teacher.getString("name"))
                    .put("dept_name", teacher.getString("dept"))
                    .put("desig_name", teacher.getString("designation"))
                    .put("dob", teacher.getString("dob"))
                    .put("gender", teacher.getString("gender"))
                    .put("contactno", teacher.getString("phone"))
                    .put("email_id", teacher.getString("email"))
                    .put("address", teacher.getString("address"));
            return reply("status", "yes").put("StaffProfileList", new JSONArray().put(profile));
        });

        server.on("teacherapi/changePassword", (store, call) -> {
            JSONObject teacher = find(store.getJSONArray("teachers"), "loginid", call.get("employee_loginid"));
            if (teacher == null || !teacher.getString("password").equals(call.get("old_password"))) {
                return reply("status", "no").put("msg", "Old password is wrong");
            }
            teacher.put("password", call.get("new_password"));
            return reply("status", "yes").put("msg", "Password changed");
        });

        // The photo is kept under uploads and served back at the path the profile returns.
        server.on("teacherapi/photoupdate", (store, call) -> {
            JSONObject teacher = teacher(store, call.get("teacher_id"));
            if (teacher == null || call.files.get("image") == null) {
                return reply("status", "failure").put("msg", "Photo not updated");
            }
            teacher.put("photo", call.files.get("image"));
            return reply("status", "success").put("msg", "Photo updated");
        });
    }
}
