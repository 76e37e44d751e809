/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation from these
 * annotations, and each method returns a Call that sends nothing until it is executed or enqueued.
 * Register, login and social register answer with a LoginResponse, and most other endpoints take
 * the user token as a path segment. Step 2 fields are fetched without a token and saved as a model
 * object. Step 3 is saved from a prebuilt JSON body, which the extension function below takes as a
 * plain string.
 */
package com.zalnevik.gradsgate.library.application

import com.zalnevik.gradsgate.library.model.Profile
import com.zalnevik.gradsgate.library.model.Step2Models.General_Base
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model_Base
import com.zalnevik.gradsgate.library.model.Step2Models.Step3Model_Base
import com.zalnevik.gradsgate.library.model.Step2Models.StepObj2ToJson
import com.zalnevik.gradsgate.library.model.Step2Models.StepObj3ToJson
import com.zalnevik.gradsgate.library.model.event_workshops.ResponseCompanyJob
import com.zalnevik.gradsgate.library.model.event_workshops.ResponseWorkshopsJob
import com.zalnevik.gradsgate.library.model.request.LoginRequest
import com.zalnevik.gradsgate.library.model.request.RegisterRequest
import com.zalnevik.gradsgate.library.model.response.LoginResponse

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GradsGateService {

    /**
     * Register and login post their request objects as the JSON body, and both are answered with
     * the same LoginResponse type.
     */
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    @POST("register")
    fun register(@Body registerRequest: RegisterRequest): Call<LoginResponse>

    @Headers("Content-Type: application/json",
        "Accept: application/json")
    @POST("login")
    fun login(@Body loginRequest: LoginRequest): Call<LoginResponse>

    /**
     * Fills {userToken} from the argument, and Retrofit URL-encodes path values unless told
     * otherwise.
     */
    @GET("iam-verification/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    fun checkIam(@Path("userToken") userToken: String): Call<General_Base>

    @GET("get-step2-fields")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * This call takes no token, so the step 2 field request is identical for every user.
     */
    fun getStep2Data(): Call<Step2Model_Base>

    @GET("get-step3-field/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    fun getStep3Data(@Path("userToken") userToken: String): Call<Step3Model_Base>

    @POST("save-step2/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * The object is sent as the body, and the reply is parsed back into the same StepObj2ToJson
     * type.
     */
    fun setStep2Data(@Path("userToken") userToken: String, @Body obj: StepObj2ToJson): Call<StepObj2ToJson>


    @POST("save-step3/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * The body is ready-made JSON; the String overload below wraps it so the Gson converter does
     * not quote it again as a string literal.
     */
    fun setStep3Data(@Path("userToken") userToken: String, @Body obj: RequestBody): Call<StepObj3ToJson>


    @GET("listing-companies-jobs/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * random is passed through as a query parameter exactly as the caller gives it.
     */
    fun companyList(
        @Path("userToken") userToken: String,
        @Query("random") random: String
    ): Call<ResponseCompanyJob>

    @GET("event/work-shops/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * Both random and event_id go into the query string, while the token stays in the path.
     */
    fun workshopsList(
        @Path("userToken") userToken: String,
        @Query("random") random: String,
        @Query("event_id") event_id: String
    ): Call<ResponseWorkshopsJob>

    @GET("myprofile/{userToken}")
    @Headers("Content-Type: application/json",
        "Accept: application/json")
    fun profile(@Path("userToken") userToken: String, @Query("random") random: String): Call<Profile>

    @Headers("Content-Type: application/json",
        "Accept: application/json")
    /**
     * The map is serialized as the JSON object body, so its keys become field names, while type
     * travels in the query string rather than the body.
     */
    @POST("social-register")
    fun socialRegister(@Body data: HashMap<String, Any>, @Query("type") type: String): Call<LoginResponse>
}

/**
 * Sends the ready-made JSON string as the body as it is.
 */
fun GradsGateService.setStep3Data(userToken: String, json: String): Call<StepObj3ToJson> =
    setStep3Data(userToken, RequestBody.create(MediaType.parse("application/json"), json))
