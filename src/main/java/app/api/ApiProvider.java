package app.api;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client for the app's server (setting {@code server_url}), with a Gson converter. */
public class ApiProvider {

    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(KothaApplication.instance.getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
