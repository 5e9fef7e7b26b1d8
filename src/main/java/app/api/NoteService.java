package app.api;

import app.model.AuthResponse;
import app.model.folder.FolderListResponse;
import app.model.note.Note;
import app.model.note.NoteListResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The app server's REST API. {@code authorization} is "Bearer " + the Firebase ID token (registerUser
 * sends the bare token). Bodies are form fields, the upload is multipart, answers are JSON.
 */
public interface NoteService {

    @POST("api/register")
    Call<AuthResponse> registerUser(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("api/fcm-token")
    Call<AuthResponse> sendFirebaseToken(@Header("Authorization") String authorization, @Field("fcmToken") String fcmToken);

    @GET("api/folders")
    Call<FolderListResponse> listFolders(@Header("Authorization") String authorization);

    /** Answers the user's whole folder list, the new folder included. */
    @FormUrlEncoded
    @POST("api/folders")
    Call<FolderListResponse> createFolder(@Header("Authorization") String authorization, @Field("name") String name);

    @GET("api/notes")
    Call<NoteListResponse> listNotes(@Header("Authorization") String authorization);

    /** Uploads a recorded note; {@code words} is the JSON list of its words. Answers the created note. */
    @Multipart
    @POST("api/notes")
    Call<Note> uploadNote(@Header("Authorization") String authorization, @Part MultipartBody.Part audio,
                          @Part("title") RequestBody title, @Part("createdAt") RequestBody createdAt,
                          @Part("updatedAt") RequestBody updatedAt, @Part("words") RequestBody words);

    @DELETE("api/notes/{noteId}")
    Call<AuthResponse> deleteNote(@Header("Authorization") String authorization, @Path("noteId") int noteId);

    @FormUrlEncoded
    @PUT("api/notes/{noteId}/title")
    Call<AuthResponse> updateNoteTitle(@Header("Authorization") String authorization, @Path("noteId") int noteId,
                                       @Field("title") String title);

    @FormUrlEncoded
    @PUT("api/notes/{noteId}/folder")
    Call<AuthResponse> assignNoteToFolder(@Header("Authorization") String authorization, @Path("noteId") int noteId,
                                          @Field("folderId") int folderId);

    /** Answers the receiver's FCM token in {@code firebaseToken}. */
    @FormUrlEncoded
    @POST("api/notes/{noteId}/share")
    Call<AuthResponse> shareNote(@Header("Authorization") String authorization, @Path("noteId") int noteId,
                                 @Field("email") String email);

    /** Replaces the word {@code prevWordId} of the note by {@code word} ("" deletes it). */
    @FormUrlEncoded
    @POST("api/notes/{noteId}/words")
    Call<AuthResponse> modifyWords(@Header("Authorization") String authorization, @Path("noteId") int noteId,
                                   @Field("prevWordId") int prevWordId, @Field("word") String word,
                                   @Field("startSecond") String startSecond, @Field("durationSecond") String durationSecond);
}
