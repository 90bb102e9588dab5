/*
 * Retrofit interface for the server's calls. It declares fixed-path GETs for categories, the
 * privacy policy and the WhatsApp link, and GETs whose full address the caller passes. It also
 * declares form-encoded POSTs that send single fields or a map as fields, and one multipart POST
 * for the profile with an image part. Each method returns a Call that runs only when it is
 * executed or enqueued, and the Gson converter installed by ApiClient turns the JSON reply into
 * the named response type.
 */
package com.privivel.networks;

import com.privivel.models.BookResponse;
import com.privivel.models.CategoryResponse;
import com.privivel.models.CommonResponse;
import com.privivel.models.HomeContentResponse;
import com.privivel.models.PrivacyPolicyResponse;
import com.privivel.models.ProfileResponse;
import com.privivel.models.RegisterMobileResponse;
import com.privivel.models.WhatsappLinkResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * The server's calls. The GET calls that take a url get the whole address, built by the caller
 * on Constants.WebServicePath.
 */
public interface ApiService {

    /**
     * A relative path joined to the client's base url, so it follows WebServicePath.
     */
    @GET("categories")
    Call<CategoryResponse> category();

    @GET
    Call<HomeContentResponse> getHomeContent(@Url String url);

    @GET
    Call<BookResponse> getBookDetails(@Url String url);

    @GET
    Call<BookResponse> myFavoriteBooks(@Url String url);

    @GET
    Call<ProfileResponse> getProfile(@Url String url);

    /**
     * Sent as two form fields, user_id and search_key.
     */
    @FormUrlEncoded
    @POST("search_book")
    Call<BookResponse> getSearchedBook(@Field("user_id") String userId, @Field("search_key") String searchKey);

    @FormUrlEncoded
    @POST("start_end_read_book")
    Call<CommonResponse> startEndReadBook(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("add_to_highlight")
    Call<CommonResponse> addToHighlight(@FieldMap Map<String, String> params);

    /**
     * The same map shape serves adding and removing; the tests send fb_book_id and fb_user_id.
     */
    @FormUrlEncoded
    @POST("add_to_favourite")
    Call<CommonResponse> addToFavourite(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("remove_from_favourite")
    Call<CommonResponse> removeFromFavourite(@FieldMap Map<String, String> params);

    @GET("privacy_policy")
    Call<PrivacyPolicyResponse> getPrivacyPolicy();

    @GET("whatsapp_link")
    Call<WhatsappLinkResponse> getWhatsappLink();

    /**
     * Text fields go into the map as RequestBody parts, alongside the image part.
     */
    @Multipart
    @POST("update_profile")
    Call<CommonResponse> updateUserProfile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part imageFile);

    /**
     * The mobile and password entries of the map become the form fields.
     */
    @FormUrlEncoded
    @POST("register_mobile")
    Call<RegisterMobileResponse> registerMobile(@FieldMap Map<String, String> params);
}
