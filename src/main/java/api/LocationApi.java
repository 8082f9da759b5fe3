/*
 * Form-posts one latitude and longitude pair to the server's location path as a Retrofit call
 * whose response has no body.
 */
package api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The store's server: the driver's position.
 */
public interface LocationApi {
    @FormUrlEncoded
    @POST("location")
    Call<Void> sendLocation(@Field("latitude") double latitude, @Field("longitude") double longitude);
}
