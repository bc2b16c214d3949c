/*
 * Each call builds a fresh Gson and Retrofit pair and returns a proxy of the given interface.
 * BoxIbizaFile values go through BoxIbizaFileSerializer, and other types through Gson's field
 * reflection.
 */
package com.garberex.compta.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garberex.compta.MyApplication;
import com.garberex.compta.R;
import com.garberex.compta.entities.BoxIbizaFile;
import com.garberex.compta.entities.serializer.BoxIbizaFileSerializer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST clients of the firm's backend, whose address is the base_url setting.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(BoxIbizaFile.class, new BoxIbizaFileSerializer())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.getAppContext().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }
}
