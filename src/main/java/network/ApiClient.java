package network;

import com.garlevel.entregador.util.Constant;

import api.LocationApi;
import retrofit2.Retrofit;

/**
 * The Retrofit client of the store's server at Constant.BASE_URL; made anew when that setting changes.
 */
public class ApiClient {
    private static ApiClient instance;
    private final String baseUrl = Constant.BASE_URL;
    private final LocationApi service = new Retrofit.Builder().baseUrl(baseUrl).build().create(LocationApi.class);

    public static ApiClient getInstance() {
        if (instance == null || !instance.baseUrl.equals(Constant.BASE_URL)) {
            instance = new ApiClient();
        }
        return instance;
    }

    public LocationApi getService() {
        return service;
    }
}
