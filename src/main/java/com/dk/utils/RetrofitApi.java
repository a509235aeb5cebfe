/*
 * Declares one Retrofit GET of "json.php", relative to the client's base URL, returning
 * StoreModel.
 */
package com.dk.utils;

import com.dk.models.StoreModel;

import retrofit.Call;
import retrofit.http.GET;

public interface RetrofitApi {
    @GET("json.php")
    Call<StoreModel> getStoreData();
}
