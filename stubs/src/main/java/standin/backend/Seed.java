/*
 * Stand-in for the GradsGate backend, which can't be had here:
 * an in-memory HTTP server for tests and local runs.
 * This file: the seed data (pick-list options, app settings, projects, gallery, mentors) in one place.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {

    static final String UNIVERSITY_ID = "1";
    static final String UNIVERSITY_NAME = "GradsGate University";

    /** id, name pairs. */
    static final String[][] COUNTRIES = {{"1", "Saudi Arabia"}, {"2", "Egypt"}, {"3", "Jordan"}, {"4", "United Arab Emirates"}};
    /** id, name, country id. */
    static final String[][] CITIES = {{"11", "Riyadh", "1"}, {"12", "Jeddah", "1"}, {"21", "Cairo", "2"},
            {"22", "Alexandria", "2"}, {"31", "Amman", "3"}, {"41", "Dubai", "4"}};
    static final String[][] NATIONALITIES = {{"1", "Saudi"}, {"2", "Egyptian"}, {"3", "Jordanian"}, {"4", "Emirati"}};
    static final String[][] GENDERS = {{"male", "Male"}, {"female", "Female"}};
    static final String[][] DEGREES = {{"1", "Bachelor"}, {"2", "Master"}, {"3", "PhD"}};
    static final String[][] COLLEGES = {{"1", "College of Computing"}, {"2", "College of Business"}, {"3", "College of Engineering"}};
    /** id, name, college id, degree ids. */
    static final String[][] MAJORS = {{"1", "Computer Science", "1", "1,2,3"}, {"2", "Information Systems", "1", "1,2"},
            {"3", "Business Administration", "2", "1,2"}, {"4", "Accounting", "2", "1"}, {"5", "Civil Engineering", "3", "1,2,3"}};
    static final String[][] UNIVERSITIES = {{UNIVERSITY_ID, UNIVERSITY_NAME}, {"2", "National University"}, {"3", "City College"}};
    /** The university whose registration step 3 is its continue-registration web page; the others use the native form. */
    static final String WEB_STEP3_UNIVERSITY_ID = "2";
    static final String[][] GPAS = {{"1", "Excellent"}, {"2", "Very good"}, {"3", "Good"}, {"4", "Pass"}};
    static final String[][] INDUSTRIES = {{"1", "Information Technology"}, {"2", "Banking"}, {"3", "Construction"}, {"4", "Healthcare"}, {"5", "Education"}};
    static final String[][] ROLES = {{"1", "Engineer"}, {"2", "Analyst"}, {"3", "Manager"}, {"4", "Intern"}};
    static final String[][] JOB_TYPES = {{"1", "Full time"}, {"2", "Part time"}, {"3", "Internship"}, {"4", "Remote"}};
    static final String[][] LANGUAGES = {{"1", "Arabic"}, {"2", "English"}, {"3", "French"}, {"4", "Spanish"}};
    static final String[][] PROF_LEVELS = {{"1", "Beginner"}, {"2", "Intermediate"}, {"3", "Fluent"}, {"4", "Native"}};
    static final String[][] EVENT_CATEGORIES = {{"1", "Career fair"}, {"2", "Workshop"}, {"3", "Reunion"}, {"4", "Lecture"}};
    static final String[][] GROUP_CATEGORIES = {{"1", "Alumni chapter"}, {"2", "Professional"}, {"3", "Hobbies"}, {"4", "Study"}};
    static final String[][] MEMBER_TYPES = {{"10", "Graduate"}, {"11", "Employee"}, {"12", "Student"}};
    /** per-user switches: id, label, notification kind they gate. */
    static final String[][] USER_SETTINGS = {{"1", "Notify me about likes", "like"}, {"2", "Notify me about comments", "comment"},
            {"3", "Notify me about connection requests", "connection"}, {"4", "Notify me about messages", "message"},
            {"5", "Notify me about event invitations", "event"}};
    /** step 3 checks: id, label. */
    static final String[][] STEP3_FIELDS = {{"1", "Student ID number"}, {"2", "Graduation year"}, {"3", "Name of your academic advisor"}};
    /** donation projects: name, description, target. */
    static final String[][] PROJECTS = {{"Scholarship fund", "Help talented students pay their fees.", "50000"},
            {"New library wing", "A quiet study wing for the campus library.", "120000"}};
    /** gallery albums: name, number of photos. */
    static final String[][] ALBUMS = {{"Graduation 2023", "3"}, {"Alumni reunion", "2"}};
    /** meetings ("0") and mentors ("1"): name, email, kind. */
    static final String[][] MEETINGS = {{"Career Office", "careers@gradsgate.example", "0"}, {"Alumni Relations", "alumni@gradsgate.example", "0"},
            {"Dr. Sara Ali", "sara.ali@gradsgate.example", "1"}, {"Omar Haddad", "omar.haddad@gradsgate.example", "1"}};
    static final String[] SLOTS = {"09:00", "10:00", "11:00", "14:00", "15:00"};

    static Map<String, Object> opt(String id, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    static List<Map<String, Object>> opts(String[][] rows) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] r : rows) l.add(opt(r[0], r[1]));
        return l;
    }

    /** rows as maps under the given key names (e.g. industry_id, industry_name). */
    static List<Map<String, Object>> opts(String[][] rows, String idKey, String nameKey) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(idKey, r[0]);
            m.put(nameKey, r[1]);
            l.add(m);
        }
        return l;
    }

    static String name(String[][] rows, String id) {
        if (id != null) for (String[] r : rows) if (r[0].equals(id)) return r[1];
        return null;
    }

    static List<Map<String, Object>> cities(String countryId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] c : CITIES) if (countryId == null || countryId.isEmpty() || c[2].equals(countryId)) l.add(opt(c[0], c[1]));
        return l;
    }

    static List<Map<String, Object>> majors(String degreeId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] m : MAJORS) {
            if (degreeId == null || degreeId.isEmpty() || ("," + m[3] + ",").contains("," + degreeId + ",")) l.add(opt(m[0], m[1]));
        }
        return l;
    }

    static List<Integer> years() {
        List<Integer> l = new ArrayList<>();
        for (int y = Calendar.getInstance().get(Calendar.YEAR); y >= 1950; y--) l.add(y);
        return l;
    }

    static List<Integer> months() {
        List<Integer> l = new ArrayList<>();
        for (int m = 1; m <= 12; m++) l.add(m);
        return l;
    }

    /** The app-wide settings object (SettingsModel). */
    static Map<String, Object> appSettings(String root) {
        Map<String, Object> s = new LinkedHashMap<>();
        for (String k : new String[]{"facebook", "linked_in", "email", "resume_menu", "groups_menu", "donations_menu",
                "home_menu", "meetings_menu", "gallery_menu", "mentorship_menu"}) s.put(k, true);
        s.put("deny_edit_education", false);
        s.put("deny_edit_personal", false);
        s.put("buttons_color", "#1E88E5");
        s.put("background_color", "#FFFFFF");
        s.put("mobile_logo", root + "uploads/logo");
        s.put("mobile_cover", root + "uploads/cover");
        s.put("mobile_background", root + "uploads/background");
        return s;
    }

    static Map<String, Object> field(String name, String type, String label, boolean required, List<Map<String, Object>> options) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("name", name);
        f.put("type", type);
        f.put("label", label);
        f.put("required", required);
        f.put("default_value", "date".equals(type) && "date_of_birth".equals(name) ? "mm-dd-yyyy" : "");
        if (options != null) f.put("options", options);
        return f;
    }

    static Map<String, Object> section(String id, Object... fields) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        List<Object> values = new ArrayList<>();
        for (Object f : fields) values.add(f);
        s.put("values", values);
        s.put("extra_fields", new ArrayList<>());
        return s;
    }

    /** A step-2 extra field (ExtraField); drop-down choices carry their label as "text". */
    static Map<String, Object> extra(String id, String type, String label, boolean required, String[][] values) {
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("labels", label);
        options.put("required", required);
        if (values != null) {
            List<Map<String, Object>> l = opts(values);
            for (Map<String, Object> v : l) v.put("text", v.get("name"));
            options.put("values", l);
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("field_type", type);
        e.put("field_options", options);
        return e;
    }

    /** The registration step 2 form (Step2Model_Base); faculties and majors carry degree_id / college_id. */
    static Map<String, Object> step2Form() {
        List<Map<String, Object>> colleges = new ArrayList<>(), majors = new ArrayList<>();
        for (String[] d : DEGREES) {
            for (String[] c : COLLEGES) {
                Map<String, Object> o = opt(c[0], c[1]);
                o.put("text", c[1]);
                o.put("degree_id", Integer.parseInt(d[0]));
                o.put("college_id", Integer.parseInt(c[0]));
                colleges.add(o);
            }
            for (String[] m : MAJORS) {
                if (!("," + m[3] + ",").contains("," + d[0] + ",")) continue;
                Map<String, Object> o = opt(m[0], m[1]);
                o.put("text", m[1]);
                o.put("degree_id", Integer.parseInt(d[0]));
                o.put("college_id", Integer.parseInt(m[2]));
                majors.add(o);
            }
        }
        Map<String, Object> f = new LinkedHashMap<>();
        Map<String, Object> university = field("ed_i", "select", "University", true, opts(UNIVERSITIES));
        university.put("default_value", UNIVERSITY_NAME);
        Map<String, Object> education = section("1", university,
                field("ed_d", "select", "Degree", true, opts(DEGREES)), field("ed_c", "select", "Faculty", true, colleges),
                field("ed_m", "select", "Major", true, majors), field("ed_l", "select", "Country", true, opts(COUNTRIES)),
                field("edu_start_date", "date", "Start date", true, null), field("edu_end_date", "date", "End date", false, null));
        education.put("extra_fields", Collections.singletonList(extra("2", "select", "Grade", false, GPAS)));
        f.put("education", education);
        f.put("othereducation", section("2", field("other_institution", "text", "Institution", false, null),
                field("other_degree", "text", "Degree", false, null), field("other_major", "text", "Major", false, null),
                field("other_location", "text", "Location", false, null), field("other_start_date", "date", "Start date", false, null),
                field("other_end_date", "date", "End date", false, null)));
        f.put("workexperince", section("3", field("ex_t", "text", "Job title", true, null),
                field("ex_c", "text", "Company", true, null), field("ex_industry", "select", "Industry", true, opts(INDUSTRIES)),
                field("ex_l", "select", "Location", false, opts(COUNTRIES)), field("exp_start_date", "date", "Start date", true, null),
                field("exp_end_date", "date", "End date", false, null)));
        f.put("country", field("country", "text", "City", true, null));
        f.put("extra_fields", Collections.singletonList(extra("1", "text", "Student ID", true, null)));
        f.put("photo", field("photo", "file", "Photo", false, null));
        f.put("university_number", field("university_number", "text", "University number", false, null));
        f.put("member_type", field("member_type", "select", "Member type", true, opts(MEMBER_TYPES)));
        f.put("gender", field("gender", "select", "Gender", true, opts(GENDERS)));
        f.put("phone", field("phone", "text", "Mobile number", true, null));
        f.put("date_of_birth", field("date_of_birth", "date", "Date of birth", true, null));
        f.put("is_step3", true);
        return f;
    }

    /** A 1x1 PNG, the bytes behind seeded images. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
}
