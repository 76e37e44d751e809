/*
 * Wraps each GradsGate API call as a method that builds a URL, a JSON or multipart body and a
 * parser, then hands them to send. send runs the request on OkHttp's background threads and turns
 * the HTTP status, the answer's "status" flag and any parse failure into one exception carrying a
 * message for the user. It then posts the outcome to the main thread through the shared Handler.
 * The parser sets what the caller gets: a whole Gson-mapped object, a list under one key, one
 * string field, or a bare acknowledgement. All calls share one OkHttpClient, Gson and Handler
 * through the lazy singleton, and BASE_URL must be set before the first call.
 */
package com.zalnevik.gradsgate.library.application;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalnevik.gradsgate.library.activity.gallery.MainGalleryContainerActivity;
import com.zalnevik.gradsgate.library.listener.DeleteListener;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.listener.SignUpListener;
import com.zalnevik.gradsgate.library.model.Colleague;
import com.zalnevik.gradsgate.library.model.ConnectResponse;
import com.zalnevik.gradsgate.library.model.Connection;
import com.zalnevik.gradsgate.library.model.ConnectionResponse;
import com.zalnevik.gradsgate.library.model.FeedItem;
import com.zalnevik.gradsgate.library.model.FeedResponse;
import com.zalnevik.gradsgate.library.model.Message;
import com.zalnevik.gradsgate.library.model.Notification;
import com.zalnevik.gradsgate.library.model.Profile;
import com.zalnevik.gradsgate.library.model.SettingsModel;
import com.zalnevik.gradsgate.library.model.SubMessage;
import com.zalnevik.gradsgate.library.model.cv.CVMapper;
import com.zalnevik.gradsgate.library.model.donate.DonateMapper;
import com.zalnevik.gradsgate.library.model.gallery.GalleryMapper;
import com.zalnevik.gradsgate.library.model.group.GroupCategoryData;
import com.zalnevik.gradsgate.library.model.group.GroupMembersModel;
import com.zalnevik.gradsgate.library.model.group.GroupsMapper;
import com.zalnevik.gradsgate.library.model.group.InvitePeopleModel;
import com.zalnevik.gradsgate.library.model.meeting.MeetingMapper;
import com.zalnevik.gradsgate.library.model.meeting.MeetingsMapper;
import com.zalnevik.gradsgate.library.model.option.CreateEventPostFormData;
import com.zalnevik.gradsgate.library.model.option.CreatePostFormData;
import com.zalnevik.gradsgate.library.model.option.EducationInformationOptions;
import com.zalnevik.gradsgate.library.model.option.ExperienceInformationOptions;
import com.zalnevik.gradsgate.library.model.option.LanguageInformationOptions;
import com.zalnevik.gradsgate.library.model.option.Option;
import com.zalnevik.gradsgate.library.model.option.PersonalInfoOptions;
import com.zalnevik.gradsgate.library.model.option.SearchOptions;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the GradsGate API (paths relative to BASE_URL, token as the last path segment). Every
 * listener is called once, on the main thread, with either a result or an exception.
 */
public class NetworkController {

    /** Ends in "/api/"; set by GradsGateApplication together with NewNetworkController.init. */
    public static String BASE_URL;

    /**
     * Message used when no better text is available: a transport failure, an answer that is not a
     * JSON object, a 2xx answer that cannot be parsed, or a "status": false answer without a
     * "message".
     */
    private static final String GENERIC_ERROR = "something wrong please try again later";
    /**
     * Content type of every JSON body built by json(String) and json(JSONObject).
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static NetworkController instance;

    /**
     * One client for every call, so all requests share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so deliver runs every listener on the UI thread even though OkHttp
     * calls back on its own threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads asking at the same moment still get the same single
     * instance.
     */
    public static synchronized NetworkController getInstance() {
        if (instance == null) {
            instance = new NetworkController();
        }
        return instance;
    }

    /**
     * Receives the answer's root object only after send has checked the HTTP status and the
     * "status" flag; returning null or throwing turns into the generic error.
     */
    private interface Parser<T> {
        T parse(JsonObject root);
    }

    /**
     * value is null whenever e is set; deliver forces this even when a value was passed.
     */
    private interface Result<T> {
        void done(T value, Exception e);
    }

    // ---- request helpers ----

    /** BASE_URL + path (+ "/" + token when token is given) + query pairs; null query values are left out. */
    private static HttpUrl url(String path, boolean withToken, String token, String... query) {
        // BASE_URL must be a valid http or https URL here, because HttpUrl.get throws otherwise;
        // addPathSegments splits path on "/", so a value such as "a/b" adds two segments.
        HttpUrl.Builder builder = HttpUrl.get(BASE_URL).newBuilder().addPathSegments(path);
        if (withToken) {
            // A null token still adds an empty last segment, so the URL keeps its shape; with
            // token "abc" and BASE_URL ".../api/", "get-feed" becomes ".../api/get-feed/abc".
            builder.addPathSegment(token == null ? "" : token);
        }
        // Arguments are read as key, value pairs; with an odd count the last key has no value and
        // is dropped by the i + 1 < length test.
        for (int i = 0; i + 1 < query.length; i += 2) {
            // A null value leaves its key out, whereas nz turns null into "" so the key is still
            // sent empty: ("type", "", "page", null) gives only "?type=".
            if (query[i + 1] != null) {
                builder.addQueryParameter(query[i], query[i + 1]);
            }
        }
        return builder.build();
    }

    private static RequestBody json(String body) {
        return RequestBody.create(JSON, body);
    }

    /**
     * A null JSONObject is sent as an empty object "{}" rather than failing.
     */
    private static RequestBody json(JSONObject body) {
        return json(body == null ? "{}" : body.toString());
    }

    /** A form with the non-null entries of data as text parts. */
    private static MultipartBody.Builder form(Map<String, String> data) {
        // FORM type makes this a multipart/form-data body, which the upload endpoints take for
        // both text fields and files.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Entries with a null value are skipped, so the key is absent from the form
                // instead of being sent as empty text.
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /** Adds file as part field; a null file adds nothing. */
    private static MultipartBody.Builder addFile(MultipartBody.Builder builder, String field, File file) {
        if (file != null) {
            // The MIME type is guessed from the file name only: "photo.png" gives image/png, and a
            // name with an unknown extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart(field, file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        }
        return builder;
    }

    /**
     * Used where a query key must always appear, because url drops keys whose value is null.
     */
    private static String nz(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the text form of a JSON primitive, so 1 becomes "1" and true becomes "true"; a
     * missing field, null, an object or an array gives null.
     */
    private static String field(JsonObject root, String name) {
        JsonElement element = root.get(name);
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    /**
     * Maps the whole root object onto type; fields the answer lacks keep Gson's defaults.
     */
    private <T> Parser<T> object(Class<T> type) {
        return root -> gson.fromJson(root, type);
    }

    /**
     * The parameterized Type lets Gson build List<type> instead of a list of generic maps.
     */
    private <T> Parser<List<T>> list(String key, Class<T> type) {
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        // A missing or null key gives an empty list, so a list call succeeds with no items instead
        // of failing; a value that is not an array makes Gson throw, which send reports as the
        // generic error.
        return root -> root.has(key) && !root.get(key).isJsonNull()
                ? gson.<List<T>>fromJson(root.get(key), listType) : new ArrayList<T>();
    }

    /**
     * A missing or non-primitive field parses to null, which send reports as the generic error, so
     * callers of string parsers need that field in every successful answer.
     */
    private static Parser<String> string(String key) {
        return root -> field(root, key);
    }

    /**
     * Never null, so any 2xx JSON object not flagged "status": false counts as success whatever
     * else it holds.
     */
    private static final Parser<Object> ACK = root -> Boolean.TRUE;

    /**
     * Posts even when a call is already on the main thread, so a listener always runs later and
     * never inside the call that started it.
     */
    private <T> void deliver(Result<T> result, T value, Exception e) {
        handler.post(() -> result.done(e == null ? value : null, e));
    }

    /**
     * Sends the request; a non-2xx answer fails with the body's "message" (else the raw body), a 2xx
     * answer with "status": false fails with its "message", a transport failure or an unreadable
     * answer fails with the generic text.
     */
    private <T> void send(Request request, Parser<T> parser, Result<T> result) {
        // enqueue returns at once; the callbacks below run on OkHttp's worker threads, which is
        // why each path ends in deliver.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException text is dropped, so a timeout, a DNS failure and no network all
                // reach the listener as the same generic message.
                deliver(result, null, new Exception(GENERIC_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                JsonObject root = null;
                try {
                    // The body can be read only once, so it is kept in body for the error message
                    // used when the answer is not JSON.
                    body = response.body() == null ? null : response.body().string();
                    // A null or non-JSON body makes the parser throw, and the catch leaves root
                    // null; a JSON array or bare value also leaves root null.
                    JsonElement element = new JsonParser().parse(body);
                    root = element.isJsonObject() ? element.getAsJsonObject() : null;
                } catch (Exception ignored) {
                    // not JSON: root stays null
                } finally {
                    // Closes the response on every path, including a failed read, so the
                    // connection goes back to the pool.
                    response.close();
                }
                // Read before the status checks because both the non-2xx path and the "status":
                // false path use it.
                String message = root == null ? null : field(root, "message");
                if (!response.isSuccessful()) {
                    // Order of choice: the JSON "message", then the raw body text, then the
                    // generic text; a 422 with {"message":"Email taken"} reports "Email taken",
                    // and a 500 with an HTML page reports that HTML.
                    deliver(result, null, new Exception(message != null ? message
                            : body == null || body.isEmpty() ? GENERIC_ERROR : body));
                    return;
                }
                // A 2xx answer that is not a JSON object, such as "[]" or plain text, is a failure
                // with the generic text.
                if (root == null) {
                    deliver(result, null, new Exception(GENERIC_ERROR));
                    return;
                }
                // Only a real JSON false fails here; a missing status, true, "false" as a string
                // or 0 all go on to the parser.
                JsonElement status = root.get("status");
                if (status != null && status.isJsonPrimitive() && status.getAsJsonPrimitive().isBoolean()
                        && !status.getAsBoolean()) {
                    deliver(result, null, new Exception(message != null ? message : GENERIC_ERROR));
                    return;
                }
                // Parser exceptions, such as a Gson type mismatch, are caught so one bad field
                // cannot crash the OkHttp thread.
                try {
                    T value = parser.parse(root);
                    // A null result counts as a failure, so a listener never gets both a null
                    // value and a null exception.
                    deliver(result, value, value == null ? new Exception(GENERIC_ERROR) : null);
                } catch (Exception e) {
                    deliver(result, null, new Exception(GENERIC_ERROR));
                }
            }
        });
    }

    private <T> void get(HttpUrl url, Parser<T> parser, Result<T> result) {
        send(new Request.Builder().url(url).header("Accept", "application/json").get().build(), parser, result);
    }

    private <T> void post(HttpUrl url, RequestBody body, Parser<T> parser, Result<T> result) {
        send(new Request.Builder().url(url).header("Accept", "application/json").post(body).build(), parser, result);
    }

    /** POST with only query parameters (empty JSON body), answered with an acknowledgement. */
    private void post(HttpUrl url, SaveObjectListener listener) {
        // Sends "{}" because OkHttp needs a body for POST; the data travels in the query string.
        post(url, json("{}"), ACK, (v, e) -> listener.done(e));
    }

    private void post(HttpUrl url, RequestBody body, SaveObjectListener listener) {
        post(url, body, ACK, (v, e) -> listener.done(e));
    }

    /**
     * Pairs are read as key, value like url's query; an odd trailing key is dropped. A null value
     * leaves its key out because JSONObject.put removes the mapping for null.
     */
    private static JSONObject jsonOf(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // The cast makes a non-String key throw ClassCastException, which the catch
                // swallows, returning the pairs put so far.
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception ignored) {
            // keys are never null
        }
        return object;
    }

    // ---- auth / settings ----

    /** Same flow as NewNetworkController.socialRegister (social-register, then myprofile). */
    public void socialSignUpRequest(String type, JSONObject data, SignUpListener listener) {
        // The Kotlin callback must return Unit; its result is posted again through deliver, so
        // this listener runs on the main thread no matter which thread called back.
        NewNetworkController.getInstance().socialRegister(type, data, (user, e) -> {
            deliver(listener::done, user, e);
            return Unit.INSTANCE;
        });
    }

    public void forgotPassword(String email, SaveObjectListener listener) {
        post(url("forgot-password", false, null), json(jsonOf("email", email)), listener);
    }

    /**
     * Needs no token; callers keep the result in GradsGateApplication.settingsModel.
     */
    public void getSettings(GetObjectListener<SettingsModel> listener) {
        get(url("get-settings", false, null), object(SettingsModel.class), listener::done);
    }

    /**
     * The "verified" field comes back as text, so a JSON true arrives as "true" and 1 as "1"; an
     * answer without it fails.
     */
    public void getVerification(String token, GetObjectListener<String> listener) {
        get(url("verification-status", true, token), string("verified"), listener::done);
    }

    public void saveUserToken(String playerId, String token, SaveObjectListener listener) {
        post(url("save-player-id", true, token), json(jsonOf("player_id", playerId)), listener);
    }

    /**
     * A missing "data" key gives an empty list rather than an error.
     */
    public void getUserSettings(String token, FindListener<SettingsModel> listener) {
        get(url("get-user-settings", true, token), list("data", SettingsModel.class), listener::done);
    }

    /**
     * value is put as an int, so the JSON body holds a number, not a string.
     */
    public void saveSettingsRequest(String settingId, int value, String token, SaveObjectListener listener) {
        post(url("save-user-settings", true, token), json(jsonOf("id", settingId, "value", value)), listener);
    }

    // ---- feed, posts, comments, likes ----

    public void feedRequest(String type, String page, String token, GetObjectListener<FeedResponse> listener) {
        get(url("get-feed", true, token, "type", nz(type), "page", page), object(FeedResponse.class), listener::done);
    }

    public void groupFeedRequest(String groupId, String page, String token, GetObjectListener<FeedResponse> listener) {
        get(url("group-feed", true, token, "group_id", groupId, "page", page), object(FeedResponse.class), listener::done);
    }

    /**
     * nz sends group_id empty when there is no group, since a null value would leave the key out
     * of the query.
     */
    public void postRequest(String postId, String groupId, String token, GetObjectListener<FeedItem> listener) {
        get(url("get-post", true, token, "post_id", postId, "group_id", nz(groupId)), object(FeedItem.class), listener::done);
    }

    /**
     * A null file still makes a one-item list; addFile skips it, so the post goes out without
     * images.
     */
    public void saveNewPost(File file, Map<String, String> data, String postType, String token, SaveObjectListener listener) {
        saveNewPost(Collections.singletonList(file), data, postType, token, listener);
    }

    /**
     * Each file is sent under the same "images[]" name, one part per file, in list order; null
     * entries are skipped.
     */
    public void saveNewPost(List<File> files, Map<String, String> data, String postType, String token, SaveObjectListener listener) {
        MultipartBody.Builder builder = form(data);
        for (File file : files) {
            addFile(builder, "images[]", file);
        }
        post(url("create-post", true, token, "type", postType), builder.build(), listener);
    }

    public void deletePost(String postId, String token, DeleteListener listener) {
        // Same acknowledgement path as the SaveObjectListener helpers, only reported through
        // DeleteListener.
        post(url("delete-post", true, token, "post_id", postId), json("{}"), ACK, (v, e) -> listener.done(e));
    }

    public void saveNewComment(String postId, String body, String token, SaveObjectListener listener) {
        post(url("add-comment", true, token), json(jsonOf("post_id", postId, "body", body)), listener);
    }

    public void deleteComment(String commentId, String token, DeleteListener listener) {
        post(url("delete-comment", true, token, "comment_id", commentId), json("{}"), ACK, (v, e) -> listener.done(e));
    }

    public void changeLikePostStatus(String postId, String token, SaveObjectListener listener) {
        // Each call toggles the like on the server side as the name says; the answer is taken only
        // as an acknowledgement.
        post(url("like-post", true, token, "post_id", postId), listener);
    }

    public void changeLikeCommentStatus(String commentId, String token, SaveObjectListener listener) {
        post(url("like-comment", true, token, "comment_id", commentId), listener);
    }

    public void getLikes(String postId, String token, FindListener<Connection> listener) {
        get(url("get-likes", true, token, "post_id", postId), list("data", Connection.class), listener::done);
    }

    public void getPostData(String token, GetObjectListener<CreatePostFormData> listener) {
        get(url("get-post-fields", true, token), object(CreatePostFormData.class), listener::done);
    }

    // ---- jobs, events ----

    public void joinJOB(String postId, String token, GetObjectListener<String> listener) {
        // Succeeds only if the answer carries "event_status_txt"; that text is what the listener
        // receives.
        post(url("apply-job", true, token, "post_id", postId), json("{}"), string("event_status_txt"), listener::done);
    }

    public void getEventPostData(String token, GetObjectListener<CreateEventPostFormData> listener) {
        get(url("get-event-fields", true, token), object(CreateEventPostFormData.class), listener::done);
    }

    public void joinEvent(String eventId, String token, GetObjectListener<String> listener) {
        post(url("join-event", true, token, "event_id", eventId), json("{}"), string("event_status_txt"), listener::done);
    }

    public void getEventPeople(String eventId, String token, FindListener<Profile> listener) {
        get(url("event-people", true, token, "event_id", eventId), list("data", Profile.class), listener::done);
    }

    public void getNotAttended(String eventId, String token, FindListener<Profile> listener) {
        get(url("event-not-attended", true, token, "event_id", eventId), list("data", Profile.class), listener::done);
    }

    /**
     * A null body is sent as "{}".
     */
    public void invite(String eventId, String token, JSONObject body, SaveObjectListener listener) {
        post(url("event-invite", true, token, "event_id", eventId), json(body), listener);
    }

    // ---- profile, CV ----

    public void profileRequest(String token, GetObjectListener<Profile> listener) {
        // Makes every call's URL differ, for example random=8.1E11 one time and a different number
        // the next, so no two requests share a URL.
        String random = String.valueOf(Math.random() * System.currentTimeMillis());
        get(url("myprofile", true, token, "random", random), object(Profile.class), listener::done);
    }

    public void otherProfileRequest(String userId, String token, GetObjectListener<Profile> listener) {
        get(url("profile", true, token, "user_id", userId), object(Profile.class), listener::done);
    }

    public void updatePersonalInfo(JSONObject body, String token, SaveObjectListener listener) {
        post(url("update-personal-info", true, token), json(body), listener);
    }

    public void getPersonalInfoData(String token, GetObjectListener<PersonalInfoOptions> listener) {
        get(url("get-personal-info-fields", true, token), object(PersonalInfoOptions.class), listener::done);
    }

    /**
     * Needs no token, so the URL has no trailing token segment.
     */
    public void getCitiesByCountry(String countryId, FindListener<Option> listener) {
        get(url("get-cities", false, null, "country_id", countryId), list("data", Option.class), listener::done);
    }

    public void updateSocialInfo(JSONObject body, String token, SaveObjectListener listener) {
        post(url("update-social-profile", true, token), json(body), listener);
    }

    public void getEducationInfoData(String token, GetObjectListener<EducationInformationOptions> listener) {
        get(url("get-education-fields", true, token), object(EducationInformationOptions.class), listener::done);
    }

    /**
     * Both keys are always sent, empty when an id is null; the query order is degree_id then
     * university_id.
     */
    public void getMajorByUniversityOrDegree(String universityId, String degreeId, FindListener<Option> listener) {
        get(url("get-majors", false, null, "degree_id", nz(degreeId), "university_id", nz(universityId)),
                list("data", Option.class), listener::done);
    }

    /**
     * The same endpoint serves both kinds of entry; the boolean only picks the type query value,
     * "other" or "education".
     */
    public void saveEducationObject(boolean otherEducation, JSONObject body, String token, SaveObjectListener listener) {
        post(url("save-education", true, token, "type", otherEducation ? "other" : "education"), json(body), listener);
    }

    public void deleteEducationObject(boolean otherEducation, JSONObject body, String token, SaveObjectListener listener) {
        post(url("delete-education", true, token, "type", otherEducation ? "other" : "education"), json(body), listener);
    }

    public void getExperienceInfoData(String token, GetObjectListener<ExperienceInformationOptions> listener) {
        get(url("get-experience-fields", true, token), object(ExperienceInformationOptions.class), listener::done);
    }

    public void saveExperienceObject(JSONObject body, String token, SaveObjectListener listener) {
        post(url("save-experience", true, token), json(body), listener);
    }

    public void deleteExperienceObject(JSONObject body, String token, SaveObjectListener listener) {
        post(url("delete-experience", true, token), json(body), listener);
    }

    public void getLanguageInfoData(String token, GetObjectListener<LanguageInformationOptions> listener) {
        get(url("get-language-fields", true, token), object(LanguageInformationOptions.class), listener::done);
    }

    public void saveLanguageObject(JSONObject body, String token, SaveObjectListener listener) {
        post(url("save-language", true, token), json(body), listener);
    }

    public void deleteLanguageObject(JSONObject body, String token, SaveObjectListener listener) {
        post(url("delete-language", true, token), json(body), listener);
    }

    public void updateProfilePhoto(File image, String token, SaveObjectListener listener) {
        post(url("update-profile-photo", true, token), addFile(form(null), "photo", image).build(), listener);
    }

    public void updateCoverProfilePhoto(File image, String token, SaveObjectListener listener) {
        post(url("update-cover-photo", true, token), addFile(form(null), "cover_photo", image).build(), listener);
    }

    /**
     * A null array is sent as an empty PDF part, so the request still carries a "resume" field.
     */
    public void updateResumePDF(byte[] pdf, String token, SaveObjectListener listener) {
        // The file name is fixed to "resume.pdf" whatever the bytes hold.
        RequestBody body = form(null).addFormDataPart("resume", "resume.pdf",
                        RequestBody.create(MediaType.parse("application/pdf"), pdf == null ? new byte[0] : pdf))
                .build();
        post(url("upload-resume", true, token), body, listener);
    }

    public void getCVRequest(String token, GetObjectListener<CVMapper> listener) {
        get(url("get-resume", true, token), object(CVMapper.class), listener::done);
    }

    // ---- alumni, connections ----

    public void getSearchData(String token, GetObjectListener<SearchOptions> listener) {
        get(url("get-search-fields", true, token), object(SearchOptions.class), listener::done);
    }

    public void searchRequest(String name, String gradYear, String majorId, String countryId, String degreeId,
                              String page, String token, FindListener<Colleague> listener) {
        get(url("search", true, token, "name", name, "grad_year", gradYear, "major_id", majorId,
                "country_id", countryId, "degree_id", degreeId, "page", page), list("data", Colleague.class), listener::done);
    }

    /**
     * The page number is turned into text for the query, so page 0 sends "page=0".
     */
    public void connectionRequest(int page, String token, GetObjectListener<ConnectionResponse> listener) {
        get(url("my-connections", true, token, "page", String.valueOf(page)), object(ConnectionResponse.class), listener::done);
    }

    public void profileConnectRequest(String userId, String token, GetObjectListener<ConnectResponse> listener) {
        // Sent as POST with an empty body; the Gson-mapped answer, not just an acknowledgement,
        // goes to the listener.
        post(url("connect", true, token, "user_id", userId), json("{}"), object(ConnectResponse.class), listener::done);
    }

    public void colleaguesYouMayKnowRequest(String token, FindListener<Colleague> listener) {
        get(url("colleagues-you-may-know", true, token), list("data", Colleague.class), listener::done);
    }

    // ---- messages, notifications ----

    public void messageRequest(String token, FindListener<Message> listener) {
        get(url("get-messages", true, token), list("messages", Message.class), listener::done);
    }

    /**
     * Other side's messages come back under "data", unlike messageRequest, which reads "messages".
     */
    public void messageRequestFormUser(String otherUserId, String token, FindListener<SubMessage> listener) {
        get(url("get-conversation", true, token, "user_id", otherUserId), list("data", SubMessage.class), listener::done);
    }

    public void sendNewMessage(String receiverUserId, String body, String token, SaveObjectListener listener) {
        post(url("send-message", true, token), json(jsonOf("receiver_id", receiverUserId, "body", body)), listener);
    }

    public void setMessagesAsRead(String token, SaveObjectListener listener) {
        post(url("read-messages", true, token), listener);
    }

    public void notificationRequest(String token, FindListener<Notification> listener) {
        get(url("get-notifications", true, token), list("data", Notification.class), listener::done);
    }

    public void setNotificationsAsRead(String token, SaveObjectListener listener) {
        post(url("read-notifications", true, token), listener);
    }

    /**
     * A missing "count" parses to null and fails with the generic text; a non-numeric count makes
     * getAsInt throw, which fails the same way.
     */
    public void getNotificationsCount(String type, String token, GetObjectListener<Integer> listener) {
        get(url("notifications-count", true, token, "type", type),
                root -> root.has("count") ? Integer.valueOf(root.get("count").getAsInt()) : null, listener::done);
    }

    // ---- groups ----

    public void getGroupCategoryData(GetObjectListener<GroupCategoryData> listener) {
        get(url("get-group-categories", false, null), object(GroupCategoryData.class), listener::done);
    }

    public void getGroupInvitePeopleData(String token, GetObjectListener<InvitePeopleModel> listener) {
        get(url("get-invite-people", true, token), object(InvitePeopleModel.class), listener::done);
    }

    /**
     * Form fields come first, then the "image" part and then the "cover_image" part; either file
     * may be null and is then left out.
     */
    public void createNewGroup(File image, File cover, Map<String, String> data, String token, SaveObjectListener listener) {
        post(url("create-group", true, token), addFile(addFile(form(data), "image", image), "cover_image", cover).build(), listener);
    }

    public void joinGroup(String groupId, String token, GetObjectListener<String> listener) {
        // Succeeds only if the answer has a "join_status" field, which is passed on as text.
        post(url("join-group", true, token, "group_id", groupId), json("{}"), string("join_status"), listener::done);
    }

    public void inviteJoinGroup(String groupId, String userId, String token, GetObjectListener<String> listener) {
        post(url("invite-to-group", true, token, "group_id", groupId, "user_id", userId), json("{}"),
                string("message"), listener::done);
    }

    public void groupListRequest(String page, String token, GetObjectListener<GroupsMapper> listener) {
        get(url("get-groups", true, token, "page", page), object(GroupsMapper.class), listener::done);
    }

    public void groupMembersRequest(String groupId, String token, GetObjectListener<GroupMembersModel> listener) {
        get(url("group-members", true, token, "group_id", groupId), object(GroupMembersModel.class), listener::done);
    }

    // ---- gallery, donations, meetings ----

    public void galleryListRequest(MainGalleryContainerActivity.TapType tab, String albumId, String page,
                                   GetObjectListener<GalleryMapper> listener) {
        // Any tab other than ALBUM, null included, asks for "photos".
        String type = tab == MainGalleryContainerActivity.TapType.ALBUM ? "albums" : "photos";
        get(url("get-gallery", false, null, "type", type, "album_id", nz(albumId), "page", page),
                object(GalleryMapper.class), listener::done);
    }

    public void donateListRequest(String page, String token, GetObjectListener<DonateMapper> listener) {
        get(url("get-donations", true, token, "page", page), object(DonateMapper.class), listener::done);
    }

    public void donateRequest(String projectId, String token, GetObjectListener<DonateMapper> listener) {
        get(url("donate", true, token, "project_id", projectId), object(DonateMapper.class), listener::done);
    }

    public void setDonate(String projectId, String amount, String type, String token, GetObjectListener<String> listener) {
        post(url("set-donate", true, token), json(jsonOf("project_id", projectId, "amount", amount, "type", type)),
                string("message"), listener::done);
    }

    /**
     * The boolean is sent as "1" or "0"; page may be null and is then left out of the query.
     */
    public void meetingListRequest(boolean isMentors, String page, String token, GetObjectListener<MeetingsMapper> listener) {
        get(url("get-meetings", true, token, "page", page, "is_mentors", isMentors ? "1" : "0"),
                object(MeetingsMapper.class), listener::done);
    }

    public void meetingSlotsRequest(String meetingId, String date, String token, GetObjectListener<MeetingMapper> listener) {
        get(url("get-meeting-slots", true, token, "meeting_id", meetingId, "date", date), object(MeetingMapper.class), listener::done);
    }

    public void bookMeeting(String meetingId, String date, String time, String token, SaveObjectListener listener) {
        post(url("book-meeting", true, token), json(jsonOf("meeting_id", meetingId, "date", date, "time", time)), listener);
    }
}
