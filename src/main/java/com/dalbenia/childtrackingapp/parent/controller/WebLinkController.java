/*
 * Builds the fixed endpoint URLs that request code is given, each made of one shared base followed
 * by a script name. The base is read once from the parent.domain system property when the outer
 * class is first initialized, so setting that property afterwards changes no URL. The constants
 * sit in the nested Links class and hold plain strings; nothing here opens a connection.
 */
package com.dalbenia.childtrackingapp.parent.controller;

public class WebLinkController {

    /**
     * Base URL shared by every link. It ends in a slash so each script name can be appended
     * directly. The system property parent.domain points it at another server.
     */
    private static final String DOMAIN = System.getProperty("parent.domain", "https://api.example/service/parent/");

    /**
     * Each constant is computed when Links is first touched, which also initializes the outer
     * class and its base. Base and script name are joined by plain concatenation, so a base
     * missing its trailing slash glues the script name onto the last path segment: a base ending
     * in parent gives parentsignin.php.
     */
    public static class Links {
        public static final String CREATE_USER_ACCOUNT = DOMAIN + "create_parent_account.php";
        public static final String SIGNIN = DOMAIN + "signin.php";
        public static final String UPDATE_USER_DETAILS = DOMAIN + "update_user_details.php";
        public static final String DOWNLOAD_USER_DETAILS = DOMAIN + "download_user_data.php";
        public static final String DOWNLOAD_CHILD_DATA = DOMAIN + "download_child_data.php";
        public static final String UPLOAD_CHILD_APP_HIDE_SHOW_REQUEST = DOMAIN + "upload_child_app_hide_show_request.php";
        public static final String REGISTER_CHILD = DOMAIN + "register_child.php";
        public static final String UPDATE_PASSWORD = DOMAIN + "update_password.php";
        public static final String DOWNLOAD_EACH_CHILD_TRACKING_DATA = DOMAIN + "download_each_child_tracking_data.php";
        public static final String DOWNLOAD_CHILD_DATA_WITH_LAST_KNOWN_LOCATION = DOMAIN + "download_child_with_last_known_location.php";
        /**
         * Holds the same string as UPLOAD_CHILD_APP_HIDE_SHOW_REQUEST, so requests sent through
         * either constant reach one script.
         */
        public static final String UPLOAD_CHILD_APP_SEC_SETTINGS = DOMAIN + "upload_child_app_hide_show_request.php";
        public static final String DOWNLOAD_AVAILABLE_TICKETS = DOMAIN + "download_available_tickets.php";
        public static final String DOWNLOAD_TICKETS_CATEGORIES = DOMAIN + "download_tickets_categories.php";
        public static final String UPLOAD_TICKET_DATA = DOMAIN + "upload_ticket_data.php";
        public static final String DOWNLOAD_PARENT_DETAILS_FOR_STUDENT = DOMAIN + "download_parent_details_for_student.php";
        public static final String SEND_CHAT_DATA = DOMAIN + "upload_chat_info.php";
        public static final String DOWNLOAD_CHAT_DATA = DOMAIN + "download_chat_info.php";
        public static final String DOWNLOAD_ALL_STUDENTS = DOMAIN + "download_all_students.php";
        public static final String SEARCH_CHILD_BY_NAME = DOMAIN + "search_child_by_name.php";


        public static final String DOWNLOAD_EXAM_AND_STUDENT_DATA = DOMAIN + "download_exam_and_student_details.php";
        public static final String DOWNLOAD_SUBJECTS_FOR_TEACHER = DOMAIN + "download_subjects.php";
        public static final String DOWNLOAD_CLASSES_AND_STUDENTS_FOR_TEACHER = DOMAIN + "download_class_and_students.php";
        public static final String UPLOAD_STUDENT_ATTENDANCE_DATA = DOMAIN + "upload_student_attendance_data.php";
        public static final String UPLOAD_STUDENT_MARKS_DETAILS = DOMAIN + "upload_student_marks.php";

    }
}
