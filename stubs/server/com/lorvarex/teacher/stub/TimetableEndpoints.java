/*
 * Part of the school server stand-in (see SchoolServer): the endpoints of one area.
 * Calendar events by month, the staff time-table switch, and the class and staff time tables
 * built from the school's periods, the teaching allocations and the day's substitutions.
 */
package com.lorvarex.teacher.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.lorvarex.teacher.stub.SchoolServer.filter;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.reply;
import static com.lorvarex.teacher.stub.SchoolServer.teacher;

public class TimetableEndpoints {

    private static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    static void register(SchoolServer server) {
        // The events of the asked month (dates dd-MM-yyyy) in the asked school year, or the
        // current one when none is sent.
        server.on("teacherapi/eventslist", (store, call) -> {
            if (teacher(store, call.get("teacherid")) == null) {
                return reply("status", "failure").put("msg", "No such teacher");
            }
            String year = call.get("cyear").isEmpty() ? store.getJSONObject("school").getString("current_year") : call.get("cyear");
            String monthStart = call.get("year") + call.get("month") + "01";
            String monthEnd = call.get("year") + call.get("month") + "31";
            JSONArray events = filter(store.getJSONObject("timetable").getJSONArray("events"), "year", year);
            JSONArray list = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (sortable(event.getString("event_from")).compareTo(monthEnd) <= 0
                        && sortable(event.getString("event_to")).compareTo(monthStart) >= 0) {
                    list.put(new JSONObject().put("event_from", event.getString("event_from"))
                            .put("event_to", event.getString("event_to"))
                            .put("category", event.getString("category"))
                            .put("event_name", event.getString("event_name"))
                            .put("applicable_classes", event.getString("applicable_classes")));
                }
            }
            return reply("status", "success").put("calender_eventslist", list);
        });

        server.on("teacherapi/getTTAccess", (store, call) -> {
            if (teacher(store, call.get("staff_id")) == null) {
                return reply("status", "failure").put("msg", "No such staff");
            }
            return reply("staffTT", store.getJSONObject("timetable").getJSONObject("staff_tt_access").optString(call.get("staff_id"), "0"));
        });

        // One day of a class section: every period in order, breaks included.
        server.on("parentapi/getTimeTable", (store, call) -> {
            String refusal = refusal(store, call);
            if (refusal == null && find(store.getJSONArray("sections"), "id", call.get("section_id")) == null) {
                refusal = "No such class";
            }
            if (refusal != null) {
                return reply("status", "failure").put("msg", refusal);
            }
            JSONObject timetable = store.getJSONObject("timetable");
            JSONArray slots = timetable.getJSONArray("periods");
            JSONArray periods = new JSONArray();
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                JSONObject allocation = find(allocations(store, call, slot), "section_id", call.get("section_id"));
                JSONObject subject = allocation == null ? null
                        : find(timetable.getJSONArray("subjects"), "short", allocation.getString("subject"));
                periods.put(period(slot)
                        .put("subject_short", subject == null ? "" : subject.getString("short"))
                        .put("subject_full", subject == null ? "" : subject.getString("full"))
                        .put("is_alloted", allocation == null ? "0" : "1"));
            }
            return day(call, periods);
        });

        // One day of a staff member: the teaching periods, with the classes taught, those taken
        // for an absent colleague on that date, and the others who teach the same classes then.
        server.on("teacherapi/getStaffTT", (store, call) -> {
            String refusal = refusal(store, call);
            if (refusal == null && teacher(store, call.get("staff_id")) == null) {
                refusal = "No such staff";
            }
            if (refusal != null) {
                return reply("status", "failure").put("msg", refusal);
            }
            String staffId = call.get("staff_id");
            JSONObject timetable = store.getJSONObject("timetable");
            JSONArray slots = timetable.getJSONArray("periods");
            JSONArray periods = new JSONArray();
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                if (isBreak(slot)) {
                    continue;
                }
                JSONArray atSlot = allocations(store, call, slot);
                JSONArray mine = filter(atSlot, "staff_id", staffId);
                JSONArray classes = new JSONArray();
                JSONArray subjects = new JSONArray();
                List<String> others = new ArrayList<>();
                for (int j = 0; j < mine.length(); j++) {
                    String sectionId = mine.getJSONObject(j).getString("section_id");
                    classes.put(reply("name", className(store, sectionId)));
                    subjects.put(reply("name", mine.getJSONObject(j).getString("subject")));
                    JSONArray sameClass = filter(atSlot, "section_id", sectionId);
                    for (int k = 0; k < sameClass.length(); k++) {
                        String name = teacher(store, sameClass.getJSONObject(k).getString("staff_id")).getString("name");
                        if (!sameClass.getJSONObject(k).getString("staff_id").equals(staffId) && !others.contains(name)) {
                            others.add(name);
                        }
                    }
                }
                String isAlloted = mine.length() > 0 ? "1" : "0";
                JSONArray substitutions = filter(filter(timetable.getJSONArray("substitutions"), "date", call.get("date")), "period_id", slot.getString("id"));
                for (int j = 0; j < substitutions.length(); j++) {
                    JSONObject substitution = substitutions.getJSONObject(j);
                    JSONObject absent = find(filter(atSlot, "section_id", substitution.getString("section_id")), "staff_id", substitution.getString("absent_staff_id"));
                    if (substitution.getString("staff_id").equals(staffId) && absent != null) {
                        classes.put(reply("name", className(store, absent.getString("section_id"))));
                        subjects.put(reply("name", absent.getString("subject")));
                        isAlloted = "2";
                    }
                }
                periods.put(period(slot).put("is_alloted", isAlloted).put("other_staff", String.join(", ", others))
                        .put("class_name", classes).put("subject_short", subjects));
            }
            return day(call, periods);
        });
    }

    /** Why a time table cannot be given for the posted school, year and day, or null. */
    private static String refusal(JSONObject store, SchoolServer.Call call) throws JSONException {
        JSONObject school = store.getJSONObject("school");
        if (!school.getString("id").equals(call.get("school_id")) || !school.getString("current_year_id").equals(call.get("year_id"))) {
            return "No time table for this school year";
        }
        if (!call.get("day_no").matches("[1-6]")) {
            return "No such day";
        }
        return null;
    }

    /** The allocations of the posted year and day in the period. */
    private static JSONArray allocations(JSONObject store, SchoolServer.Call call, JSONObject slot) throws JSONException {
        JSONArray allocations = store.getJSONObject("timetable").getJSONArray("allocations");
        return filter(filter(filter(allocations, "year_id", call.get("year_id")), "day_no", call.get("day_no")), "period_id", slot.getString("id"));
    }

    private static JSONObject period(JSONObject slot) throws JSONException {
        return new JSONObject().put("id", slot.getString("id")).put("period_name", slot.getString("name"))
                .put("from_time", slot.getString("from")).put("to_time", slot.getString("to"));
    }

    /** The answer: the day under its number as the key. */
    private static JSONObject day(SchoolServer.Call call, JSONArray periods) throws JSONException {
        String dayNo = call.get("day_no");
        return new JSONObject().put(dayNo, new JSONObject().put("day_no", dayNo)
                .put("day_name", DAY_NAMES[Integer.parseInt(dayNo) - 1]).put("periods", periods));
    }

    private static boolean isBreak(JSONObject slot) throws JSONException {
        return slot.getString("name").equals("SBr") || slot.getString("name").equals("LBr");
    }

    /** For example "VI A". */
    private static String className(JSONObject store, String sectionId) throws JSONException {
        JSONObject section = find(store.getJSONArray("sections"), "id", sectionId);
        return find(store.getJSONArray("classes"), "id", section.getString("class_id")).getString("name") + " " + section.getString("name");
    }

    /** dd-MM-yyyy as yyyyMMdd, so dates compare as text. */
    private static String sortable(String date) {
        return date.substring(6) + date.substring(3, 5) + date.substring(0, 2);
    }
}
