/*
 * Wraps a Retrofit service in callback methods for an Android client. Each method builds a
 * request, enqueues it, and reports to a two-slot listener: one slot carries the result and the
 * other an error. Login, register and social register each chain into a profile fetch with the
 * token they get back, and fill one User before the listener fires. Failed calls get their error
 * text from the two helper methods. The companion's init sets the base URL and the shared
 * instance, and it must run before anything else here.
 */
package com.zalnevik.gradsgate.library.application

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalnevik.gradsgate.library.model.Profile
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model_Base
import com.zalnevik.gradsgate.library.model.Step2Models.Step3Model_Base
import com.zalnevik.gradsgate.library.model.Step2Models.StepObj2ToJson
import com.zalnevik.gradsgate.library.model.Step2Models.StepObj3ToJson
import com.zalnevik.gradsgate.library.model.User
import com.zalnevik.gradsgate.library.model.event_workshops.CompanyJob
import com.zalnevik.gradsgate.library.model.event_workshops.ResponseCompanyJob
import com.zalnevik.gradsgate.library.model.event_workshops.ResponseWorkshopsJob
import com.zalnevik.gradsgate.library.model.event_workshops.WorkshopsJob
import com.zalnevik.gradsgate.library.model.request.LoginRequest
import com.zalnevik.gradsgate.library.model.request.RegisterRequest
import com.zalnevik.gradsgate.library.model.response.LoginResponse
import com.zalnevik.gradsgate.library.model.Step2Models.General_Base
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date

/**
 * Holds no mutable state of its own beyond the two properties below. Listeners receive either a
 * value or an error, though a successful call with an empty body can deliver null in both slots.
 */
class NewNetworkController {

    /**
     * Read once, when an instance is constructed, so it uses whatever BASE_URL held at that
     * moment. Gson maps request and response bodies to the model classes.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        // Answers reach the listeners on the main thread, where they touch views.
        .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
        .build()


    /**
     * Declared after retrofit because property initializers run top to bottom; moving it above
     * would read an uninitialized retrofit.
     */
    val service: GradsGateService = retrofit.create(GradsGateService::class.java)

    /**
     * Returns the same fixed message whatever the throwable is, so network faults, timeouts and
     * parse errors all look alike to callers.
     */
    fun getExceptionFromThrowable(throwable: Throwable): java.lang.Exception {
        return Exception("something wrong please try again later")
    }

    /**
     * Used for every non-2xx answer in this class. A null response yields a null errorString and
     * ends in the fixed message.
     */
    fun <T> getExceptionFromResponse(response: Response<T>?): java.lang.Exception {
        // the error body can only be consumed once
        val errorString = response?.errorBody()?.string()
        // For example, an error body of {"message":"Invalid email"} yields Exception("Invalid
        // email").
        return try {
            val message = JSONObject(errorString).getString("message")
            Exception(message)
        } catch (e: Exception) {
            if (errorString == null) {
                Exception("something wrong please try again later")
            } else {
                Exception(errorString)
            }
        }
    }

    /**
     * Two chained calls: the login request, then getUserProfile with the returned token. The
     * listener fires exactly once, from whichever step ends the chain.
     */
    fun login(
        email: String,
        password: String,
        listener: (User?, java.lang.Exception?) -> Unit
    ) {
        val request = LoginRequest(email, password)
        // Callbacks run on the main thread through the executor set on retrofit.
        service.login(request).enqueue(object : Callback<LoginResponse?> {
            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }

            override fun onResponse(
                call: Call<LoginResponse?>,
                response: Response<LoginResponse?>
            ) {
                if (response.isSuccessful) {
                    // A null body also fails this check, since null == true is false, so an empty
                    // 2xx reply gets the fixed message.
                    if (response.body()?.status == true) {
                        // Starts from the login reply's token and universityId; the profile step
                        // below overwrites universityId.
                        val user = User().apply {
                            token = response.body()?.token
                            universityId = response.body()?.universityId
                        }
                        // user.token may be null here; getUserProfile then sends an empty string.
                        getUserProfile(
                            user.token
                        ) { profile, exception ->
                            if (exception == null) {
                                // A successful profile call with an empty body leaves profile
                                // null, so these fields become null and both flags false, yet the
                                // user is still delivered.
                                user.apply {
                                    firstName = profile?.personalInformation?.firstName
                                    lastName = profile?.personalInformation?.lastName
                                    photo = profile?.personalInformation?.photo
                                    userId = profile?.personalInformation?.profileId
                                    this.email = profile?.personalInformation?.email
                                    // Replaces the value taken from the login reply, even with
                                    // null when the profile has no social part.
                                    universityId = profile?.socialProfile?.universityId
                                    verified = profile?.isVerified ?: false
                                    emailVerified = profile?.isEmailVerified ?: false
                                    redirectURL = profile?.redirectURL
                                }
                                listener(user, null)
                            } else {
                                listener(null, exception)
                            }
                        }
                    } else {
                        listener(null, Exception("something wrong please try again later"))
                    }
                } else {
                    // Non-2xx answers skip the profile step entirely.
                    listener(null, getExceptionFromResponse(response))
                }
            }
        })
    }


    /**
     * Follows the same two-step chain as login, but reports the server's own message when status
     * is false.
     */
    fun register(
        email: String,
        password: String,
        firstName: String,
        lastName: String,
        listener: (User?, java.lang.Exception?) -> Unit
    ) {
        // The password fills two of the request's fields.
        val request = RegisterRequest(email, password, password, firstName, lastName)
        service.register(request).enqueue(object : Callback<LoginResponse?> {
            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }

            override fun onResponse(
                call: Call<LoginResponse?>,
                response: Response<LoginResponse?>
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.status == true) {
                        val user = User().apply {
                            token = response.body()?.token
                            universityId = response.body()?.universityId
                        }
                        getUserProfile(
                            user.token
                        ) { profile, exception ->
                            if (exception == null) {
                                // this. is needed for firstName, lastName and email because the
                                // method parameters of the same names would otherwise shadow the
                                // User properties.
                                user.apply {
                                    this.firstName = profile?.personalInformation?.firstName
                                    this.lastName = profile?.personalInformation?.lastName
                                    photo = profile?.personalInformation?.photo
                                    userId = profile?.personalInformation?.profileId
                                    this.email = profile?.personalInformation?.email
                                    universityId = profile?.socialProfile?.universityId
                                    verified = profile?.isVerified ?: false
                                    emailVerified = profile?.isEmailVerified ?: false
                                    redirectURL = profile?.redirectURL
                                }
                                listener(user, null)
                            } else {
                                listener(null, exception)
                            }
                        }
                    } else {
                        // Prefers the body's message; only when it is absent does the fixed
                        // message go out.
                        response.body()?.message?.let {message ->
                            listener(null, Exception(message))
                        } ?: let {
                            listener(null, Exception("something wrong please try again later"))
                        }
                    }
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }
        })
    }

    /**
     * Converts the JSONObject into a plain map before sending, then runs the same profile chain as
     * login.
     */
    fun socialRegister(
        type: String,
        data: JSONObject,
        listener: (User?, java.lang.Exception?) -> Unit
    ) {
        // Gson serializes the JSONObject by reflection over its fields rather than its JSON text,
        // so the pairs come back nested under its internal map field, which the next steps unwrap.
        val requestBody = Gson().toJson(data)
        // Numbers inside come back as Double, because Gson reads untyped numbers that way.
        val map =
            Gson().fromJson<HashMap<String, HashMap<String, Any>>>(
                requestBody,
                object : TypeToken<HashMap<String?, HashMap<String?, Any?>?>?>() {}.type
            ) as HashMap<*, *>
        // If "nameValuePairs" is absent or not a map, the request is sent with an empty body map.
        service.socialRegister(map["nameValuePairs"] as? HashMap<String, Any> ?: HashMap(), type)
            .enqueue(object : Callback<LoginResponse?> {
                override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                    listener(null, getExceptionFromThrowable(t))
                }

                override fun onResponse(
                    call: Call<LoginResponse?>,
                    response: Response<LoginResponse?>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.status == true) {
                            val user = User().apply {
                                token = response.body()?.token
                                universityId = response.body()?.universityId
                            }
                            getUserProfile(
                                user.token
                            ) { profile, exception ->
                                if (exception == null) {
                                    // No this. is needed here, as no parameter shadows these User
                                    // properties.
                                    user.apply {
                                        firstName = profile?.personalInformation?.firstName
                                        lastName = profile?.personalInformation?.lastName
                                        photo = profile?.personalInformation?.photo
                                        userId = profile?.personalInformation?.profileId
                                        email = profile?.personalInformation?.email
                                        universityId = profile?.socialProfile?.universityId
                                        verified = profile?.isVerified ?: false
                                        emailVerified = profile?.isEmailVerified ?: false
                                        redirectURL = profile?.redirectURL
                                    }
                                    listener(user, null)
                                } else {
                                    listener(null, exception)
                                }
                            }
                        } else {
                            listener(null, Exception("something wrong please try again later"))
                        }
                    } else {
                        listener(null, getExceptionFromResponse(response))
                    }
                }
            })
    }


    /**
     * Feeds login, register and socialRegister, and can also be called on its own with any saved
     * token.
     */
    fun getUserProfile(
        userToken: String?,
        listener: (Profile?, java.lang.Exception?) -> Unit
    ) {
        // A new value for every call: random 0.25 times a clock of 4000 ms gives "1000.0". It goes
        // to the service with the token.
        val random = (Math.random() * Date().time).toString()
        service.profile(userToken.orEmpty(), random).enqueue(object : Callback<Profile?> {
            override fun onResponse(call: Call<Profile?>, response: Response<Profile?>) {
                if (response.isSuccessful) {
                    // A 2xx reply with no body delivers (null, null).
                    listener(response.body(), null)
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }

            override fun onFailure(call: Call<Profile?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }
        })
    }

    /**
     * Delivers only the list inside the reply; a missing body or list gives (null, null).
     */
    fun getCompanyList(
        userToken: String?,
        listener: (List<CompanyJob>?, java.lang.Exception?) -> Unit
    ) {
        // Built the same way as in getUserProfile, so each call sends a different value.
        val random = (Math.random() * Date().time).toString()
        service.companyList(userToken.orEmpty(), random)
            .enqueue(object : Callback<ResponseCompanyJob?> {
                override fun onResponse(
                    call: Call<ResponseCompanyJob?>,
                    response: Response<ResponseCompanyJob?>
                ) {
                    if (response.isSuccessful) {
                        val job = response.body()
                        listener(job?.companyJobList, null)
                    } else {
                        listener(null, getExceptionFromResponse(response))
                    }
                }

                override fun onFailure(call: Call<ResponseCompanyJob?>, t: Throwable) {
                    listener(null, getExceptionFromThrowable(t))
                }
            })
    }

    /**
     * Like getCompanyList, but also sends event_id; a null id goes out as an empty string.
     */
    fun getWorkshopsList(
        userToken: String?,
        event_id: String?,
        listener: (List<WorkshopsJob>?, java.lang.Exception?) -> Unit
    ) {
        val random = (Math.random() * Date().time).toString()
        service.workshopsList(
            userToken.orEmpty(),
            random,
            event_id.orEmpty()
        ).enqueue(object : Callback<ResponseWorkshopsJob?> {
            override fun onResponse(
                call: Call<ResponseWorkshopsJob?>,
                response: Response<ResponseWorkshopsJob?>
            ) {
                if (response.isSuccessful) {
                    val job = response.body()
                    // A missing body or list gives (null, null).
                    listener(job?.workshopsJobList, null)
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }

            override fun onFailure(call: Call<ResponseWorkshopsJob?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }
        })
    }

    /**
     * Takes no token, unlike the other step methods.
     */
    fun getStep2Data(listener: (Step2Model_Base?, java.lang.Exception?) -> Unit) {
        service.getStep2Data().enqueue(object : Callback<Step2Model_Base?> {
            override fun onResponse(
                call: Call<Step2Model_Base?>,
                response: Response<Step2Model_Base?>
            ) {
                if (response.isSuccessful) {
                    listener(response.body(), null)
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }

            override fun onFailure(call: Call<Step2Model_Base?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }
        })
    }

    /**
     * A null token is sent as an empty string.
     */
    fun getStep3Data(
        token: String?,
        listener: (Step3Model_Base?, java.lang.Exception?) -> Unit
    ) {
        service.getStep3Data(token.orEmpty()).enqueue(object : Callback<Step3Model_Base?> {
            override fun onResponse(
                call: Call<Step3Model_Base?>,
                response: Response<Step3Model_Base?>
            ) {
                if (response.isSuccessful) {
                    listener(response.body(), null)
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }

            override fun onFailure(call: Call<Step3Model_Base?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }
        })
    }


    /**
     * Its listener takes strings, not exceptions: the success message or the error text, each
     * possibly null.
     */
    fun checkIam(
        token: String?,
        listener: (String?, String?) -> Unit
    ) {
        service.checkIam(token.orEmpty()).enqueue(object : Callback<General_Base?> {
            override fun onResponse(call: Call<General_Base?>, response: Response<General_Base?>) {
                if (response.isSuccessful) {
                    // A 2xx reply with no body or no message yields (null, null).
                    listener(response.body()?.message, null)
                } else {
                    // Only the text is kept, taken from the same parsing as the other methods.
                    listener(null, getExceptionFromResponse(response).message)
                }
            }

            override fun onFailure(call: Call<General_Base?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t).message)
            }
        })
    }

    /**
     * The first listener slot is only ever true or null, never false; a false or missing status
     * arrives as an error.
     */
    fun saveStep2Data(
        token: String,
        data: StepObj2ToJson,
        listener: (Boolean?, java.lang.Exception?) -> Unit
    ) {
        // The reply is parsed into the same type that was sent.
        service.setStep2Data(token, data).enqueue(object : Callback<StepObj2ToJson?> {
            override fun onResponse(
                call: Call<StepObj2ToJson?>,
                response: Response<StepObj2ToJson?>
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.status == true) {
                        listener(true, null)
                    } else {
                        listener(null, Exception("something wrong please try again later"))
                    }
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }

            override fun onFailure(call: Call<StepObj2ToJson?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }
        })
    }


    /**
     * The data goes out as a raw String, not a model object.
     */
    fun saveStep3Data(
        token: String,
        data: String,
        listener: (Boolean?, java.lang.Exception?) -> Unit
    ) {
        service.setStep3Data(token, data).enqueue(object : Callback<StepObj3ToJson?> {
            override fun onResponse(
                call: Call<StepObj3ToJson?>,
                response: Response<StepObj3ToJson?>
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.status == true) {
                        listener(true, null)
                    } else {
                        // The error carries the body's message, which is null when the body or its
                        // message is absent.
                        listener(null, Exception(response.body()?.message))
                    }
                } else {
                    listener(null, getExceptionFromResponse(response))
                }
            }

            override fun onFailure(call: Call<StepObj3ToJson?>, t: Throwable) {
                listener(null, getExceptionFromThrowable(t))
            }
        })
    }

    /**
     * Holds the shared instance and the base URL used to build it.
     */
    companion object {
        /**
         * Read through getInstance(); access before init throws.
         */
        private lateinit var mInstance: NewNetworkController
        /**
         * Lets Java callers invoke it as a static method on the class.
         */
        @JvmStatic
        fun getInstance(): NewNetworkController = mInstance

        /**
         * Must run before the first use of getInstance() or BASE_URL; both are lateinit and throw
         * UninitializedPropertyAccessException if read earlier. Calling it again replaces the
         * instance with one built on the new base URL.
         */
        fun init(baseUrl: String) {
            // Assigned before the constructor runs, because the retrofit initializer reads
            // BASE_URL during construction.
            BASE_URL = baseUrl
            // Instances obtained earlier keep the old Retrofit and base URL; only later
            // getInstance() calls see this one.
            mInstance = NewNetworkController()
        }

        /**
         * Public and settable from anywhere, but a change takes effect only for instances built
         * afterwards.
         */
        lateinit var BASE_URL: String
    }
}
