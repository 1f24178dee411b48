/*
 * Holds the server's base address and the relative endpoint paths of the teacher app's web API in
 * one shared object, with one getter for each value. The base address is read from the system
 * property teacher.urlBase when the object is built. If that property is absent, the built-in
 * default is used. Every other value is a fixed path with no leading slash. getInstance returns
 * the single object created during class initialization, and each getter returns its field as
 * stored. A full endpoint is therefore getUrlBase joined with one of the path getters.
 */
package com.lorvarex.teacher.utils;

/**
 * The fields are private and non-final, but no method in this class assigns them, so the getters
 * keep returning the values set at construction.
 */
public class Singleton {
    /**
     * Built by the static initializer when the class is first initialized, which the JVM runs once
     * under its class-initialization lock. getInstance therefore needs no synchronization and
     * always hands back an already constructed object.
     */
    private static Singleton ourInstance = new Singleton();
    /**
     * Read once, while the constructor runs during class initialization, so setting
     * teacher.urlBase after the class has loaded does not change this value. The default ends with
     * a slash and the paths below start without one. Plain concatenation, such as the default base
     * followed by teacherapi/teacherlogin, therefore yields exactly one separator. An overriding
     * value needs its own trailing slash to keep that form.
     */
    private String urlBase = System.getProperty("teacher.urlBase", "https://www.teacher-portal.example/");
    private String urlLogin = "teacherapi/teacherlogin";
    /**
     * The year lookups use the parentapi prefix while the teacher actions around them use
     * teacherapi, so each path carries its own service prefix instead of sharing one.
     */
    private String urlAccYear = "parentapi/getyears";
    private String urlCurrentYear = "parentapi/getcurrentyear";
    private String urlStudentProfile = "teacherapi/studentinfo";
    private String urlEditPhoto = "teacherapi/photoupdate";
    private String urlNotification = "teacherapi/notificationlist";
    private String urlStudentList = "teacherapi/studentslist";
    /**
     * The _v2 suffix is part of the path, and the plain studentslist path on the previous field is
     * a separate endpoint.
     */
    private String urlStudentListAttendance = "teacherapi/studentslist_attendance_v2";
    private String urlTakeAttendance = "teacherapi/markattendance";
    private String urlSMS = "teacherapi/sendnotifications";

    private String urlFaq = "parentapi/faq";
    private String urlEventList = "teacherapi/eventslist";

    /**
     * Assembly, class and afternoon attendance each post to a distinct path.
     */
    private String urlAssembly = "teacherapi/mark_assembly_attendance";
    private String urlClass = "teacherapi/mark_class_attendance";
    private String urlAfternoon = "teacherapi/mark_afternoon_attendance";
    private String urlCheckAttendance = "teacherapi/check_attendance_entry";
    private String urlAttendanceStatus = "teacherapi/getattendancetype";

    private String urlCircular = "adminapi/teacher_circular";
    /**
     * Ends in the query string ?id= with an empty value, so the circular's id must be appended
     * directly after the equals sign rather than with another ? or &.
     */
    private String urlCircularWeb = "adminapi/teachercircular_desc?id=";

    //TaskObservation
    private String urlTodayTaskList = "task_observation_api/today_task_list";
    private String urlUpcomingTaskList = "task_observation_api/upcoming_task_list";
    /**
     * Every task and observation path shares the task_observation_api prefix, including the class,
     * section, student and staff master lists further down.
     */
    private String urlAddTask = "task_observation_api/add_task";
    private String urlStudentObservationList = "task_observation_api/student_observationList";
    private String urlAddStudentObservation = "task_observation_api/add_student_observation";
    private String urlEditStudentObservation = "task_observation_api/edit_student_observation";
    private String urlDeleteStudentObservation = "task_observation_api/delete_student_observation";
    private String urlStaffObservationList = "task_observation_api/staff_observationList";
    private String urlAddStaffObservation = "task_observation_api/add_staff_observation";
    private String urlEditStaffObservation = "task_observation_api/edit_staff_observation";
    private String urlDeleteStaffObservation = "task_observation_api/delete_staff_observation";
    private String urlMasterClass = "task_observation_api/class_List";
    private String urlMasterSection = "task_observation_api/section_List";
    /**
     * Has the same trailing name studentslist as urlStudentList but sits under
     * task_observation_api, so the two are different endpoints despite the match.
     */
    private String urlMasterStudent = "task_observation_api/studentslist";
    private String urlMasterStaff = "task_observation_api/staffList";

    //Profile
    private String urlTeacherProfile = "teacherapi/TeacherProfileList";
    //ChangePassword
    private String urlChangePassword = "teacherapi/changePassword";

    //Health Care
    private String urlHealthCareClassSection = "api/teacher_activity_api/healthcare_classlist";
    /**
     * The health care paths use the two-segment prefix api/teacher_activity_api rather than a
     * single-segment prefix like most others, so with the default base they sit under api/ on the
     * host.
     */
    private String urlHealthCareStudent = "api/teacher_activity_api/healthcare_studentlist";
    private String urlHealthCareList = "api/teacher_activity_api/healthcarelist";
    private String urlHealthCareAdd = "api/teacher_activity_api/healthcare_add";
    private String urlHealthCareEdit = "api/teacher_activity_api/healthcare_edit";
    private String urlHealthCareDelete = "api/teacher_activity_api/healthcare_delete";
    private String urlHealthCareFilter = "api/teacher_activity_api/healthcarefilter";


    //Competition
    private String urlCompList = "api/teacher_activity_api/competitionlist";
    /**
     * Belongs to the competition group but uses teacherapi with a _v1 suffix, while its neighbours
     * use api/teacher_activity_api.
     */
    private String urlCompetitionInfo = "teacherapi/competitionlists_v1";
    private String urlAttendanceType = "api/teacher_activity_api/comp_attendance_type";
    private String urlCompStudentsList = "api/teacher_activity_api/comp_studentslist";
    private String urlMarkCompAttendance = "api/teacher_activity_api/mark_attendance";
    private String urlCheckCompAttendance = "api/teacher_activity_api/check_attendance";

    //App Version
    private String urlVersionCheck = "teacherapi/getcurrentappversion";
    //Access Control
    private String urlAccessControl = "teacherapi/accesscontrol";

    //Visitors
    private String urlVisitors = "visitorapi/notifyList";

    private String urlStaffTimeTable = "teacherapi/getStaffTT";
    /**
     * This current-year lookup lives under montessori_api and is separate from urlCurrentYear,
     * which points to parentapi/getcurrentyear.
     */
    private String urlCurrentYearId = "montessori_api/current_year";
    private String urlClassTimeTable = "parentapi/getTimeTable";
    private String urlTimeTableAccess = "teacherapi/getTTAccess";
    private String urlPeriods = "teacherapi/periods_master";
    private String urlSaveOnlineAttendance = "teacherapi/saveonlineAttendance";
    private String urlOnlineStudents = "teacherapi/studentslist_online_attendance_v1";

    private String urlLanguages = "teacherapi/getlanguages";
    private String urlElectives = "teacherapi/getElectives";
    private String urlSubjects = "teacherapi/subjects";
    private String urlAddAssignment = "teacherapi/add_assignment";
    private String urlCurriculum = "teacherapi/getCurriculum";
    private String urlAssignmentStudents = "teacherapi/getStudentList";

    private String urlAcknowledge = "teacherapi/circularacknowledge";

    /**
     * These _v1 paths sit alongside urlPeriods and urlSaveOnlineAttendance. The getters ending in
     * 2 return these versioned paths, and the unnumbered getters return the older ones.
     */
    private String urlPeriodMaster2 = "teacherapi/periods_master_v1";
    private String urlSaveOnlineAttendance2 = "teacherapi/saveonlineAttendance_v1";
    private String urlOnlineSubject = "teacherapi/onlnatt_subjects";

    //Leave
    private String urlLeaveMaster = "leaveapi/leavemaster";
    /**
     * Leave and permission requests share the leaveapi prefix, and the permission entries use that
     * same service rather than one of their own.
     */
    private String urlApplyLeave = "leaveapi/applyleave";
    private String urlEditLeave = "leaveapi/editleave";
    private String urlLeaveHistory = "leaveapi/leaveslist";
    private String urlDeleteLeave = "leaveapi/deleteleave";
    private String urlApprovalRole = "leaveapi/getleaveaccess";
    private String urlHolidayList = "leaveapi/holidaylist";
    private String urlLeavePolicy = "leaveapi/getleavepolicy";

    private String urlMyPermissions = "leaveapi/permissionlist";
    private String urlApplyPermission = "leaveapi/applypermission";
    private String urlCancelPermission = "leaveapi/deletepermission";
    private String urlApprovalPermission = "leaveapi/approvalpermissionlist";
    private String urlApprovePermission = "leaveapi/approvepermission";

    private String urlApproveLeave = "leaveapi/approvalleaveslist";
    private String urlUpdateLeaveStatus = "leaveapi/approveleave";
    private String urlLeaveCount = "leaveapi/leaveCount";



    /**
     * Returns the instance built at class initialization, so every call returns the same object.
     */
    public static Singleton getInstance() {
        return ourInstance;
    }

    /**
     * Private, so no other class can create a second instance. The field initializers run here,
     * including the teacher.urlBase lookup.
     */
    private Singleton() {
    }

    public String getUrlLogin() {
        return urlLogin;
    }

    public String getUrlAccYear() {
        return urlAccYear;
    }

    public String getUrlCurrentYear() {
        return urlCurrentYear;
    }


    public String getUrlStudentProfile() {
        return urlStudentProfile;
    }

    public String getUrlNotification() {
        return urlNotification;
    }

    public String getUrlStudentList() {
        return urlStudentList;
    }

    public String getUrlStudentListAttendance() {
        return urlStudentListAttendance;
    }

    public String getUrlTakeAttendance() {
        return urlTakeAttendance;
    }

    public String getUrlSMS() {
        return urlSMS;
    }

    /**
     * The only absolute value, since every other getter returns a path relative to it.
     */
    public String getUrlBase() {
        return urlBase;
    }

    public String getUrlEventList() {
        return urlEventList;
    }

    public String getUrlLeaveHistory() {
        return urlLeaveHistory;
    }

    public String getUrlEditLeave() {
        return urlEditLeave;
    }

    public String getUrlDeleteLeave() {
        return urlDeleteLeave;
    }

    public String getUrlApplyLeave() {
        return urlApplyLeave;
    }

    public String getUrlLeaveMaster() {
        return urlLeaveMaster;
    }

    public String getUrlAssembly() {
        return urlAssembly;
    }

    public String getUrlClass() {
        return urlClass;
    }

    public String getUrlAfternoon() {
        return urlAfternoon;
    }

    public String getUrlCheckAttendance() {
        return urlCheckAttendance;
    }

    public String getUrlAttendanceStatus() {
        return urlAttendanceStatus;
    }

    public String getUrlFaq() {
        return urlFaq;
    }

    public String getUrlCircular() {
        return urlCircular;
    }

    /**
     * Returns the path including the trailing ?id=, which is not a complete URL until an id is
     * added.
     */
    public String getUrlCircularWeb() {
        return urlCircularWeb;
    }

    public String getUrlTodayTaskList() {
        return urlTodayTaskList;
    }

    public String getUrlUpcomingTaskList() {
        return urlUpcomingTaskList;
    }

    public String getUrlAddTask() {
        return urlAddTask;
    }

    public String getUrlStudentObservationList() {
        return urlStudentObservationList;
    }

    public String getUrlStaffObservationList() {
        return urlStaffObservationList;
    }

    public String getUrlAddStudentObservation() {
        return urlAddStudentObservation;
    }

    public String getUrlAddStaffObservation() {
        return urlAddStaffObservation;
    }

    public String getUrlEditStudentObservation() {
        return urlEditStudentObservation;
    }

    public String getUrlDeleteStudentObservation() {
        return urlDeleteStudentObservation;
    }

    public String getUrlEditStaffObservation() {
        return urlEditStaffObservation;
    }

    public String getUrlDeleteStaffObservation() {
        return urlDeleteStaffObservation;
    }

    public String getUrlMasterClass() {
        return urlMasterClass;
    }

    public String getUrlMasterSection() {
        return urlMasterSection;
    }

    /**
     * Returns the task_observation_api student list, not the teacherapi list that
     * getUrlStudentList returns.
     */
    public String getUrlMasterStudent() {
        return urlMasterStudent;
    }

    public String getUrlMasterStaff() {
        return urlMasterStaff;
    }

    public String getUrlTeacherProfile() {
        return urlTeacherProfile;
    }

    public String getUrlChangePassword() {
        return urlChangePassword;
    }

    public String getUrlHealthCareClassSection() {
        return urlHealthCareClassSection;
    }

    public String getUrlHealthCareStudent() {
        return urlHealthCareStudent;
    }

    public String getUrlHealthCareList() {
        return urlHealthCareList;
    }

    public String getUrlHealthCareAdd() {
        return urlHealthCareAdd;
    }

    public String getUrlHealthCareEdit() {
        return urlHealthCareEdit;
    }

    public String getUrlHealthCareDelete() {
        return urlHealthCareDelete;
    }

    public String getUrlHealthCareFilter() {
        return urlHealthCareFilter;
    }

    public String getUrlCompList() {
        return urlCompList;
    }

    public String getUrlAttendanceType() {
        return urlAttendanceType;
    }

    public String getUrlCheckCompAttendance() {
        return urlCheckCompAttendance;
    }

    public String getUrlCompStudentsList() {
        return urlCompStudentsList;
    }

    public String getUrlMarkCompAttendance() {
        return urlMarkCompAttendance;
    }

    public String getUrlVersionCheck() {
        return urlVersionCheck;
    }

    public String getUrlAccessControl() {
        return urlAccessControl;
    }

    public String getUrlEditPhoto() {
        return urlEditPhoto;
    }

    public String getUrlVisitors() {
        return urlVisitors;
    }

    public String getUrlCompetitionInfo() {
        return urlCompetitionInfo;
    }

    public String getUrlStaffTimeTable() {
        return urlStaffTimeTable;
    }

    public String getUrlCurrentYearId() {
        return urlCurrentYearId;
    }

    public String getUrlClassTimeTable() {
        return urlClassTimeTable;
    }

    public String getUrlTimeTableAccess() {
        return urlTimeTableAccess;
    }

    public String getUrlPeriods() {
        return urlPeriods;
    }

    public String getUrlSaveOnlineAttendance() {
        return urlSaveOnlineAttendance;
    }

    public String getUrlOnlineStudents() {
        return urlOnlineStudents;
    }

    public String getUrlLanguages() {
        return urlLanguages;
    }

    public String getUrlElectives() {
        return urlElectives;
    }

    public String getUrlSubjects() {
        return urlSubjects;
    }

    public String getUrlAddAssignment() {
        return urlAddAssignment;
    }

    public String getUrlCurriculum() {
        return urlCurriculum;
    }

    public String getUrlAssignmentStudents() {
        return urlAssignmentStudents;
    }

    public String getUrlAcknowledge() {
        return urlAcknowledge;
    }

    /**
     * Returns periods_master_v1, whereas getUrlPeriods returns the unversioned periods_master.
     */
    public String getUrlPeriodMaster2() {
        return urlPeriodMaster2;
    }

    /**
     * Returns saveonlineAttendance_v1, whereas getUrlSaveOnlineAttendance returns the unversioned
     * path.
     */
    public String getUrlSaveOnlineAttendance2() {
        return urlSaveOnlineAttendance2;
    }

    public String getUrlApprovalRole() {
        return urlApprovalRole;
    }

    public String getUrlHolidayList() {
        return urlHolidayList;
    }

    public String getUrlLeavePolicy() {
        return urlLeavePolicy;
    }

    public String getUrlMyPermissions() {
        return urlMyPermissions;
    }

    public String getUrlApplyPermission() {
        return urlApplyPermission;
    }

    public String getUrlCancelPermission() {
        return urlCancelPermission;
    }

    public String getUrlApprovalPermission() {
        return urlApprovalPermission;
    }

    public String getUrlApprovePermission() {
        return urlApprovePermission;
    }

    public String getUrlApproveLeave() {
        return urlApproveLeave;
    }

    public String getUrlUpdateLeaveStatus() {
        return urlUpdateLeaveStatus;
    }

    public String getUrlOnlineSubject() {
        return urlOnlineSubject;
    }

    /**
     * Like the other leave getters, returns the relative path leaveapi/leaveCount with no base
     * prepended.
     */
    public String getUrlLeaveCount() {
        return urlLeaveCount;
    }
}
