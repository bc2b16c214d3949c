/*
 * Declares the Retrofit endpoints of the accounting web service. Each method only describes a
 * request and returns a Call, which the caller must execute or enqueue to send it. Every method
 * except user passes the Authorization and X-WSSE header values on each call. The @Path arguments
 * replace the braced segments of the relative URL.
 */
package com.garberex.compta.activity.service;

import com.google.gson.JsonObject;
import com.garberex.compta.entities.BoxIbizaFile;
import com.garberex.compta.entities.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Class service for entreprise web service
 */
public interface Entreprise {

    @GET("api/user/verifpin/{codePin}")
    Call<JsonObject> getVerifPin(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader, @Path("codePin") String codePin);

    @GET("api/compta/{ibizaId}/choix")
    Call<JsonObject> getChoices(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader, @Path("ibizaId") String ibizaId);

    /**
     * The BoxIbizaFile goes out as the request body, converted by whatever converter the Retrofit
     * instance is built with.
     */
    @POST("api/compta/{ibizaId}/sendtobox")
    Call<JsonObject> postBox(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader, @Path("ibizaId") String ibizaId, @Body BoxIbizaFile boxIbiza);

    @GET("api/me")
    Call<User> me(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader);

    @GET("api/ged/{ibizaId}")
    Call<JsonObject> gedGet(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader, @Path("ibizaId") String ibizaId);

    /**
     * Differs from getGedFolder only by the extra literal files segment:
     * api/ged/{ibizaId}/files/{fileId} against api/ged/{ibizaId}/{folderID}.
     */
    @GET("api/ged/{ibizaId}/files/{fileId}")
    Call<JsonObject> getGedFile(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader, @Path("ibizaId") String ibizaId, @Path("fileId") String fileId);

    @GET("api/ged/{ibizaId}/{folderID}")
    Call<JsonObject> getGedFolder(@Header("Authorization") String authorization, @Header("X-WSSE") String wsseHeader, @Path("ibizaId") String ibizaId, @Path("folderID") String folderID);

    /**
     * Unlike every other endpoint here, this one sends no Authorization or X-WSSE header.
     */
    @GET("api/users/{user}")
    Call<User> user(@Path("user") String userId);

}
