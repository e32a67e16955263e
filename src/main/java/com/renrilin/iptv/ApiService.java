/*
 * Declares one form-encoded POST to api/track-visitor that sends the device ID as the device_id
 * field.
 */
package com.renrilin.iptv;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("api/track-visitor")
    Call<ApiResponse> trackVisitor(@Field("device_id") String deviceId);
}
