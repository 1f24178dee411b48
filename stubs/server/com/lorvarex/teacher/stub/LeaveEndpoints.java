/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Leave and permission requests, kept per teacher with their status in the "leave" block; an
 * approver (listed in "approvers") sees the other teachers' requests and changes their status.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.nextId;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class LeaveEndpoints {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter ADDED = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);
    private static final String[] SESSIONS = {"", "FULL DAY", "MORNING SESSION", "AFTERNOON SESSION"};
    private static final String[] DECISIONS = {"", "Approved", "Rejected", "Cancelled"};

    static void register(SchoolServer server) {
        server.on("leaveapi/getleaveaccess", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            return reply("status", "success").put("approve", isApprover(store, call.get("teacherid")) ? "1" : "0");
        });

        server.on("leaveapi/getleavepolicy", (store, call) -> {
            String policy = leave(store).getString("policy");
            return reply("status", "success").put("path", policy.isEmpty() ? "" : System.getProperty("teacher.urlBase", "") + policy);
        });

        server.on("leaveapi/leavemaster", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray types = leave(store).getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                list.put(new JSONObject().put("id", types.getJSONObject(i).getString("id"))
                        .put("name", types.getJSONObject(i).getString("name")));
            }
            return reply("status", "success").put("leavemaster", list);
        });

        server.on("leaveapi/leaveCount", (store, call) -> {
            JSONObject school = store.getJSONObject("school");
            if (teacher(store, call.get("teacherid")) == null || !school.getString("current_year_id").equals(call.get("year_id"))) {
                return reply("status", "failure").put("msg", "No such teacher or year");
            }
            return counts(store, call.get("teacherid"), school.getString("current_year"), reply("status", "success"));
        });

        server.on("leaveapi/holidaylist", (store, call) -> {
            LocalDate from = parse(call.get("fromdate"), ISO_DAY);
            LocalDate to = parse(call.get("todate"), ISO_DAY);
            if (from == null || to == null) {
                return reply("status", "failure").put("msg", "Select the dates");
            }
            JSONArray list = new JSONArray();
            JSONArray holidays = leave(store).getJSONArray("holidays");
            for (int i = 0; i < holidays.length(); i++) {
                JSONObject holiday = holidays.getJSONObject(i);
                if (!LocalDate.parse(holiday.getString("from_date"), DAY).isAfter(to)
                        && !LocalDate.parse(holiday.getString("to_date"), DAY).isBefore(from)) {
                    list.put(holiday);
                }
            }
            return reply("status", "success").put("holidays", list);
        });

        server.on("leaveapi/leaveslist", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            JSONArray list = new JSONArray();
            JSONArray leaves = leave(store).getJSONArray("leaves");
            for (int i = leaves.length() - 1; i >= 0; i--) {
                JSONObject leave = leaves.getJSONObject(i);
                if (leave.getString("teacher_id").equals(call.get("teacherid")) && leave.getString("year").equals(call.get("year"))) {
                    list.put(new JSONObject().put("leaveid", leave.getString("id"))
                            .put("addeddate", leave.getString("added"))
                            .put("from_date", leave.getString("from_date"))
                            .put("to_date", leave.getString("to_date"))
                            .put("message", leave.getString("message"))
                            .put("status", leave.getString("status"))
                            .put("typeid", leave.getString("type_id"))
                            .put("leavename", typeName(store, leave.getString("type_id")))
                            .put("session", SESSIONS[Integer.parseInt(leave.getString("session"))])
                            .put("no_of_days", leave.getString("days")));
                }
            }
            return reply("status", "success").put("leaveslist", list);
        });

        server.on("leaveapi/applyleave", (store, call) -> saveLeave(store, call, null));

        server.on("leaveapi/editleave", (store, call) -> {
            JSONObject leave = find(leave(store).getJSONArray("leaves"), "id", call.get("leaveid"));
            if (leave == null || !leave.getString("teacher_id").equals(call.get("teacherid"))
                    || !leave.getString("status").equals("Pending")) {
                return reply("status", "failure").put("msg", "Only your pending leave can be edited");
            }
            return saveLeave(store, call, leave);
        });

        server.on("leaveapi/deleteleave", (store, call) -> withdraw(leave(store).getJSONArray("leaves"), call.get("leaveid"), call.get("teacherid"), "Leave"));

        server.on("leaveapi/permissionlist", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            return reply("status", "success").put("permissionlist", permissions(store, call.get("teacherid"), true));
        });

        server.on("leaveapi/applypermission", (store, call) -> {
            LocalDate date = parse(call.get("date"), DAY);
            LocalTime from = time(call.get("from_time"));
            LocalTime to = time(call.get("to_time"));
            if (teacher(store, call.get("teacherid")) == null || date == null || from == null || to == null) {
                return reply("status", "failure").put("msg", "Select the date and times");
            }
            if (!to.isAfter(from)) {
                return reply("status", "failure").put("msg", "To time must be after from time");
            }
            JSONArray permissions = leave(store).getJSONArray("permissions");
            String id = nextId(permissions);
            permissions.put(new JSONObject().put("id", id)
                    .put("teacher_id", call.get("teacherid"))
                    .put("reference_no", String.format("PR%04d", Integer.parseInt(id)))
                    .put("date", call.get("date"))
                    .put("from_time", call.get("from_time"))
                    .put("to_time", call.get("to_time"))
                    .put("message", call.get("message"))
                    .put("status", "Pending"));
            return reply("status", "success").put("msg", "Permission requested");
        });

        server.on("leaveapi/deletepermission", (store, call) -> withdraw(leave(store).getJSONArray("permissions"), call.get("permissionid"), call.get("teacherid"), "Permission"));

        server.on("leaveapi/approvalleaveslist", (store, call) -> {
            if (!isApprover(store, call.get("teacherid"))) {
                return reply("status", "failure").put("msg", "You are not allowed to approve requests");
            }
            JSONArray list = new JSONArray();
            JSONArray leaves = leave(store).getJSONArray("leaves");
            for (int i = leaves.length() - 1; i >= 0; i--) {
                JSONObject leave = leaves.getJSONObject(i);
                if (!leave.getString("teacher_id").equals(call.get("teacherid"))) {
                    JSONObject item = new JSONObject().put("leaveid", leave.getString("id"))
                            .put("leavename", typeName(store, leave.getString("type_id")))
                            .put("from_date", leave.getString("from_date"))
                            .put("to_date", leave.getString("to_date"))
                            .put("session", SESSIONS[Integer.parseInt(leave.getString("session"))])
                            .put("message", leave.getString("message"))
                            .put("status", leave.getString("status"))
                            .put("no_of_days", leave.getString("days"))
                            .put("staff_name", teacher(store, leave.getString("teacher_id")).getString("name"))
                            .put("reference_no", leave.getString("reference_no"));
                    list.put(counts(store, leave.getString("teacher_id"), leave.getString("year"), item));
                }
            }
            return reply("status", "success").put("leaveslist", list);
        });

        server.on("leaveapi/approveleave", (store, call) -> decide(store, leave(store).getJSONArray("leaves"), call.get("leaveid"), call, "Leave"));

        server.on("leaveapi/approvalpermissionlist", (store, call) -> {
            if (!isApprover(store, call.get("teacherid"))) {
                return reply("status", "failure").put("msg", "You are not allowed to approve requests");
            }
            return reply("status", "success").put("permissionlist", permissions(store, call.get("teacherid"), false));
        });

        server.on("leaveapi/approvepermission", (store, call) -> decide(store, leave(store).getJSONArray("permissions"), call.get("permissionid"), call, "Permission"));
    }

    private static JSONObject leave(JSONObject store) throws JSONException {
        return store.getJSONObject("leave");
    }

    private static boolean isApprover(JSONObject store, String teacherId) throws JSONException {
        JSONArray approvers = leave(store).getJSONArray("approvers");
        for (int i = 0; i < approvers.length(); i++) {
            if (approvers.getString(i).equals(teacherId)) {
                return true;
            }
        }
        return false;
    }

    private static String typeName(JSONObject store, String typeId) throws JSONException {
        JSONObject type = find(leave(store).getJSONArray("types"), "id", typeId);
        return type == null ? "" : type.getString("name");
    }

    private static LocalDate parse(String text, DateTimeFormatter format) {
        try {
            return LocalDate.parse(text, format);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalTime time(String text) {
        try {
            return LocalTime.parse(text.toUpperCase(Locale.ENGLISH), TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isHoliday(JSONObject store, LocalDate day) throws JSONException {
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return true;
        }
        JSONArray holidays = leave(store).getJSONArray("holidays");
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject holiday = holidays.getJSONObject(i);
            if (!LocalDate.parse(holiday.getString("from_date"), DAY).isAfter(day)
                    && !LocalDate.parse(holiday.getString("to_date"), DAY).isBefore(day)) {
                return true;
            }
        }
        return false;
    }

    /** Working days of a leave: its weekdays less the stored holidays, a half day counting 0.5. */
    private static double workingDays(JSONObject store, JSONObject leave) throws JSONException {
        LocalDate from = LocalDate.parse(leave.getString("from_date"), DAY);
        LocalDate to = leave.getString("session").equals("1") ? LocalDate.parse(leave.getString("to_date"), DAY) : from;
        double days = 0;
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            if (!isHoliday(store, day)) {
                days += leave.getString("session").equals("1") ? 1 : 0.5;
            }
        }
        return days;
    }

    private static String number(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Puts the teacher's allowance, approved working days taken and balance for the year. */
    private static JSONObject counts(JSONObject store, String teacherId, String year, JSONObject into) throws JSONException {
        double total = 0;
        JSONArray types = leave(store).getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            total += Double.parseDouble(types.getJSONObject(i).getString("days"));
        }
        double taken = 0;
        JSONArray leaves = leave(store).getJSONArray("leaves");
        for (int i = 0; i < leaves.length(); i++) {
            JSONObject leave = leaves.getJSONObject(i);
            if (leave.getString("teacher_id").equals(teacherId) && leave.getString("year").equals(year)
                    && leave.getString("status").equals("Approved")) {
                taken += workingDays(store, leave);
            }
        }
        return into.put("tot_leave", number(total)).put("leave_taken", number(taken)).put("avail_leave", number(total - taken));
    }

    /** Applies for a new leave, or rewrites the given pending one. */
    private static JSONObject saveLeave(JSONObject store, SchoolServer.Call call, JSONObject edited) throws JSONException {
        String session = call.get("leave_session");
        LocalDate from = parse(call.get("fromdate"), DAY);
        LocalDate to = session.equals("1") ? parse(call.get("todate"), DAY) : from;
        if (teacher(store, call.get("teacherid")) == null || find(leave(store).getJSONArray("types"), "id", call.get("leave_type")) == null
                || !(session.equals("1") || session.equals("2") || session.equals("3"))) {
            return reply("status", "failure").put("msg", "Select the leave type and session");
        }
        if (from == null || to == null || to.isBefore(from)) {
            return reply("status", "failure").put("msg", "Select valid dates");
        }
        JSONArray leaves = leave(store).getJSONArray("leaves");
        for (int i = 0; i < leaves.length(); i++) {
            JSONObject other = leaves.getJSONObject(i);
            if (other != edited && other.getString("teacher_id").equals(call.get("teacherid"))
                    && (other.getString("status").equals("Pending") || other.getString("status").equals("Approved"))) {
                LocalDate otherFrom = LocalDate.parse(other.getString("from_date"), DAY);
                LocalDate otherTo = other.getString("session").equals("1") ? LocalDate.parse(other.getString("to_date"), DAY) : otherFrom;
                if (!otherFrom.isAfter(to) && !otherTo.isBefore(from)) {
                    return reply("status", "failure").put("msg", "You have already applied for leave on these dates");
                }
            }
        }
        JSONObject leave = edited;
        if (leave == null) {
            String id = nextId(leaves);
            leave = new JSONObject().put("id", id)
                    .put("teacher_id", call.get("teacherid"))
                    .put("reference_no", String.format("LV%04d", Integer.parseInt(id)))
                    .put("year", call.get("year"))
                    .put("status", "Pending")
                    .put("added", LocalDateTime.now().format(ADDED));
            leaves.put(leave);
        }
        leave.put("type_id", call.get("leave_type"))
                .put("from_date", call.get("fromdate"))
                .put("to_date", call.get("todate"))
                .put("session", session)
                .put("days", call.get("no_of_days"))
                .put("message", call.get("message"));
        return reply("status", "success").put("msg", edited == null ? "Leave applied" : "Leave updated");
    }

    /** The teacher withdraws their own pending request, which is then kept as cancelled. */
    private static JSONObject withdraw(JSONArray requests, String id, String teacherId, String what) throws JSONException {
        JSONObject request = find(requests, "id", id);
        if (request == null || !request.getString("teacher_id").equals(teacherId) || !request.getString("status").equals("Pending")) {
            return reply("status", "failure").put("msg", "Only your pending " + what.toLowerCase(Locale.ENGLISH) + " can be cancelled");
        }
        request.put("status", "Cancelled");
        return reply("status", "success").put("msg", what + " cancelled");
    }

    /** An approver approves (1) or rejects (2) a pending request, or cancels (3) a pending or approved one. */
    private static JSONObject decide(JSONObject store, JSONArray requests, String id, SchoolServer.Call call, String what) throws JSONException {
        JSONObject request = find(requests, "id", id);
        String status = call.get("status");
        if (!isApprover(store, call.get("teacherid")) || request == null || request.getString("teacher_id").equals(call.get("teacherid"))) {
            return reply("status", "failure").put("msg", "You are not allowed to approve this request");
        }
        boolean pending = request.getString("status").equals("Pending");
        if (!((status.equals("1") || status.equals("2")) && pending
                || status.equals("3") && (pending || request.getString("status").equals("Approved")))) {
            return reply("status", "failure").put("msg", what + " is already " + request.getString("status").toLowerCase(Locale.ENGLISH));
        }
        String decision = DECISIONS[Integer.parseInt(status)];
        request.put("status", decision);
        return reply("status", "success").put("msg", what + " " + decision.toLowerCase(Locale.ENGLISH));
    }

    /** The teacher's own permissions, or, for an approver, everyone else's; newest first. */
    private static JSONArray permissions(JSONObject store, String teacherId, boolean own) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray permissions = leave(store).getJSONArray("permissions");
        for (int i = permissions.length() - 1; i >= 0; i--) {
            JSONObject permission = permissions.getJSONObject(i);
            if (permission.getString("teacher_id").equals(teacherId) == own) {
                JSONObject item = new JSONObject().put("id", permission.getString("id"))
                        .put("reference_no", permission.getString("reference_no"))
                        .put("date", permission.getString("date"))
                        .put("from_time", permission.getString("from_time"))
                        .put("to_time", permission.getString("to_time"))
                        .put("message", permission.getString("message"))
                        .put("status", permission.getString("status"));
                if (!own) {
                    item.put("staff_name", teacher(store, permission.getString("teacher_id")).getString("name"));
                }
                list.put(item);
            }
        }
        return list;
    }
}
