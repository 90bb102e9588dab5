/*
 * Lets the signed-in user edit first name, last name and mobile number, optionally attach a new
 * photo from the camera or gallery, and send it all as one multipart request. onCreate fills the
 * fields from stored preferences, wires the back, photo and submit buttons, and loads the stored
 * image URL into both the round and the background image views. A photo choice goes through
 * openCamera or openGallery and returns in onActivityResult under request code 0 or 1.
 * CompressImageTask then shrinks it, stores the result in the imageFile field and previews it.
 * updateProfile reads imageFile to attach the image, and on a successful response saves the names
 * and number to preferences and leaves the screen.
 */
package com.privivel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.privivel.models.CommonResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Common;
import com.privivel.utils.Constants;
import com.privivel.utils.ImageCompressor;
import com.privivel.utils.LatoRegularEditText;
import com.privivel.utils.PreferencesHandler;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class UpdateProfileActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners, dialogs and the async task can use the activity as their
     * Context.
     */
    Activity activity;

    CircleImageView profileImageView;
    ImageView backgroundImageView;

    BottomSheetDialog bottomSheetDialog;

    /**
     * Set to 0 for camera and 1 for gallery when a choice is made from the picker sheet on
     * Marshmallow and later.
     */
    int picker_value = 0;

    /**
     * Compressed photo written by CompressImageTask.onPostExecute; it stays null until a photo has
     * been processed, and while null updateProfile sends no image part.
     */
    File imageFile;
    /**
     * Absolute path of the file last made by createImageFile; the camera branch of
     * onActivityResult reads it because the camera app writes into that file instead of returning
     * a path.
     */
    String path = "";

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        activity = this;

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        profileImageView = findViewById(R.id.profile_image);
        backgroundImageView = findViewById(R.id.background_image);

        final LatoRegularEditText inputFirstName = findViewById(R.id.input_first_name);
        final LatoRegularEditText inputLastName = findViewById(R.id.input_last_name);
        final LatoRegularEditText inputMobile = findViewById(R.id.input_mobile);

        // A stored value of "N/A" is treated as no value, so the field is left empty instead of
        // showing that text; the same rule applies to last name and mobile below.
        if (!PreferencesHandler.getStringPreference(activity, "USER_FIRST_NAME").equals("N/A")) {
            inputFirstName.setText(PreferencesHandler.getStringPreference(activity, "USER_FIRST_NAME"));
        }

        if (!PreferencesHandler.getStringPreference(activity, "USER_LAST_NAME").equals("N/A")) {
            inputLastName.setText(PreferencesHandler.getStringPreference(activity, "USER_LAST_NAME"));
        }

        if (!PreferencesHandler.getStringPreference(activity, "USER_MOBILE").equals("N/A")) {
            inputMobile.setText(PreferencesHandler.getStringPreference(activity, "USER_MOBILE"));
        }

        findViewById(R.id.frame_camera).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // From API 23 both storage and camera need runtime grants before the picker is
                // built; older releases grant them at install, so the else branch shows the picker
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow
                    int storagePermission = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    int cameraPermission = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.CAMERA);
                    // The dialog appears if either permission is missing; the picker is not built
                    // on this path.
                    if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setTitle("Permission needed");

                        alertDialog.setMessage("We need permissions for camera and accessing" +
                                " storage from this device . " +
                                "Kindly grant this permission so that you can capture" +
                                " image or upload image from gallery.");
                        // The grant result arrives in onRequestPermissionsResult, which reopens
                        // the picker only if a bottomSheetDialog built by an earlier tap is still
                        // held in the field.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Grant",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Requesting the permission.
                                        ActivityCompat.requestPermissions(activity, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA}, 1);
                                    }
                                });

                        // With only a positive button and no cancel, the dialog closes only
                        // through Grant.
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                    }
                    else {
                        // A new sheet is built on every tap; the field keeps the latest one so
                        // onRequestPermissionsResult can show it again.
                        bottomSheetDialog = new BottomSheetDialog(activity);
                        bottomSheetDialog.setContentView(R.layout.dialog_image_picker);

                        // findViewById on the sheet returns null if the inflated layout lacks the
                        // row, so the listener is attached only when the row exists.
                        if (bottomSheetDialog.findViewById(R.id.lvCamera) != null) {
                            bottomSheetDialog.findViewById(R.id.lvCamera).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The sheet is dismissed before the camera launches, so it is
                                    // not still showing when the result returns.
                                    bottomSheetDialog.dismiss();
                                    picker_value = 0;
                                    openCamera();
                                }
                            });
                        }

                        if (bottomSheetDialog.findViewById(R.id.lvGallery) != null) {
                            bottomSheetDialog.findViewById(R.id.lvGallery).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bottomSheetDialog.dismiss();
                                    picker_value = 1;
                                    openGallery();
                                }
                            });
                        }

                        bottomSheetDialog.show();
                    }
                }
                else {
                    // Pre-Marshmallow path: the same picker, but picker_value is not updated here.
                    bottomSheetDialog = new BottomSheetDialog(activity);
                    bottomSheetDialog.setContentView(R.layout.dialog_image_picker);

                    if (bottomSheetDialog.findViewById(R.id.lvCamera) != null) {
                        bottomSheetDialog.findViewById(R.id.lvCamera).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomSheetDialog.dismiss();
                                openCamera();
                            }
                        });
                    }

                    if (bottomSheetDialog.findViewById(R.id.lvGallery) != null) {
                        bottomSheetDialog.findViewById(R.id.lvGallery).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomSheetDialog.dismiss();
                                openGallery();
                            }
                        });
                    }

                    bottomSheetDialog.show();
                }
            }
        });

        findViewById(R.id.layout_update_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: connectivity, first name, last name, mobile; the first
                // failure shows a toast and stops. isEmpty does not trim, so a field holding only
                // spaces passes.
                if (Common.isInternetConnected(activity)) {
                    if (inputFirstName.getText().toString().isEmpty()) {
                        Common.showToast(activity, "Enter first name");
                    }
                    else if (inputLastName.getText().toString().isEmpty()) {
                        Common.showToast(activity, "Enter last name");
                    }
                    else if (inputMobile.getText().toString().isEmpty()) {
                        Common.showToast(activity, "Enter mobile number");
                    }
                    else {
                        // Each value becomes a text part keyed by the server field name; user_id
                        // comes from preferences, not from the form.
                        HashMap<String, RequestBody> parameters = new HashMap<>();

                        parameters.put("user_id", RequestBody.create(MediaType.parse("text/html"),
                                PreferencesHandler.getStringPreference(activity, "USER_ID")));

                        parameters.put("mobile", RequestBody.create(MediaType.parse("text/html"),
                                inputMobile.getText().toString()));

                        parameters.put("first_name", RequestBody.create(MediaType.parse("text/html"),
                                inputFirstName.getText().toString()));

                        parameters.put("last_name", RequestBody.create(MediaType.parse("text/html"),
                                inputLastName.getText().toString()));

                        // The raw strings are passed as well so they can be written to preferences
                        // once the server accepts them.
                        updateProfile(parameters, inputFirstName.getText().toString(),
                                inputLastName.getText().toString(), inputMobile.getText().toString());
                    }
                }
                else {
                    Common.showToast(activity, activity.getString(R.string.no_internet_connection_found));
                }
            }
        });

        // Offline, both image views keep whatever the layout sets, because no load is started.
        if (Common.isInternetConnected(activity)) {
            try {
                // The background load starts only after the profile image succeeds, using the same
                // URL; if the profile load fails, the avatar drawable and a gray background are
                // applied instead.
                Picasso.get().load(PreferencesHandler.getStringPreference(activity, "USER_IMAGE"))
                        .into(profileImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Picasso.get().load(PreferencesHandler.getStringPreference(activity, "USER_IMAGE"))
                                        .into(backgroundImageView, new Callback() {
                                            @Override
                                            public void onSuccess() { }

                                            @Override
                                            public void onError(Exception error) {
                                                backgroundImageView.setImageDrawable(null);
                                                backgroundImageView.setBackgroundColor(
                                                        activity.getResources().getColor(R.color.colorGray1));
                                            }
                                        });
                            }

                            @Override
                            public void onError(Exception error) {
                                profileImageView.setImageResource(R.drawable.avatar);
                                backgroundImageView.setImageDrawable(null);
                                backgroundImageView.setBackgroundColor(
                                        activity.getResources().getColor(R.color.colorGray1));
                            }
                        });
            }
            catch (Exception e) {
                // Handles exceptions thrown while the request is set up, applying the same
                // fallback as onError.
                e.printStackTrace();
                profileImageView.setImageResource(R.drawable.avatar);
                backgroundImageView.setImageDrawable(null);
                backgroundImageView.setBackgroundColor(
                        activity.getResources().getColor(R.color.colorGray1));
            }
        }
    }

    /**
     * Launches image capture with an output file and request code 0; if no activity can handle the
     * intent, nothing happens. API 23+ passes a FileProvider content URI, and getUriForFile needs
     * the "com.privivel.provider" authority to match a provider declared for the app. Older
     * releases pass a plain file URI.
     */
    void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (intent.resolveActivity(getPackageManager()) != null) {
                try {
                    // This local shadows the imageFile field; only the path field, set inside
                    // createImageFile, carries the target file to onActivityResult.
                    File imageFile = createImageFile();

                    Uri imageUri = FileProvider.getUriForFile(activity,
                            "com.privivel.provider", imageFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivityForResult(intent, 0);
                }
                catch (Exception ex) {
                    // Any failure, whether creating the file or building the URI, is logged and
                    // reported with a toast instead of launching the camera.
                    ex.printStackTrace();
                    Common.showToast(activity, activity.getString(R.string.error_open_camera));
                }
            }
        }
        else {
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                try {
                    File photoFile = createImageFile();

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(intent, 0);
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    Common.showToast(activity, activity.getString(R.string.error_open_camera));
                }
            }
        }
    }

    /**
     * Builds a name like JPEG_<yyyyMMdd>_<HHmmss>_, and createTempFile adds a unique suffix plus
     * ".jpg", so two captures in the same second still get different files. Locale.US keeps the
     * digits ASCII on any device locale. An IOException from an unwritable Pictures folder reaches
     * the caller, which catches it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        path = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Both branches use request code 1 behind a chooser. API 23+ uses ACTION_GET_CONTENT for any
     * image provider, whose URIs may lack a file path. Older releases pick directly from the media
     * store.
     */
    void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        }
        else {
            Uri galleryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, galleryUri);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        }
    }

    /**
     * Results are routed by request code; any result other than RESULT_OK, such as a cancel, is
     * ignored. Camera results reuse the path field; gallery results resolve a path from the
     * returned URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                // The camera wrote into the file at path, so that file is compressed directly. A
                // fresh task is built each time because an AsyncTask instance can execute only
                // once.
                new CompressImageTask(activity, profileImageView, backgroundImageView).execute(path);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // This local shadows the path field, so a gallery pick never overwrites the camera
                // target path.
                String path = null;
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        // For content URIs, the media store DATA column is asked for a file path;
                        // any other URI, such as a file URI, already carries its path.
                        if (selectedImageUri.toString().startsWith("content")) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn,
                                    null, null, null);

                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                path = cursor.getString(columnIndex);
                            }
                            // The cursor is closed whether or not a row was found.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        else {
                            path = selectedImageUri.getPath();
                        }

                        // A null path (no DATA row or value) triggers the stream fallback, which
                        // decodes the image, saves a copy through saveBitmap and compresses that
                        // copy; a copy that could not be written is not compressed.
                        if (path == null) {
                            InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                            if (imageStream != null) {
                                // The whole image is decoded into memory so it can be saved as a
                                // file that ImageCompressor can read by path.
                                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                                imageStream.close();
                                if (bitmap != null && (path = saveBitmap(bitmap)) != null) {
                                    new CompressImageTask(activity, profileImageView, backgroundImageView).
                                            execute(path);
                                }
                            }
                        }
                        else {
                            new CompressImageTask(activity, profileImageView, backgroundImageView).
                                    execute(path);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG named IMG_<current millis>.jpg under
     * Pictures/Constants.MEDIA_IMAGE. Returns null when creating or writing the file failed.
     */
    private String saveBitmap(Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Constants.MEDIA_IMAGE);

        try {
            // The result of mkdirs is not checked; a folder that could not be made shows up later
            // as a FileNotFoundException, and the method then returns null.
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        catch (Exception e) {
            Log.d("Error", e.toString());
        }

        // The millisecond timestamp keeps names distinct between saves.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/" + Constants.MEDIA_IMAGE,
                "IMG_" + System.currentTimeMillis() + ".jpg");

        // A failed createNewFile is only logged; FileOutputStream below creates the file itself or
        // throws.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            // Quality 100 keeps the full image here; size reduction is left to CompressImageTask.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both grants must be present and granted, in the requested order: storage, then camera.
        // The request code is not checked.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (bottomSheetDialog != null) {
                bottomSheetDialog.show();
            }
        }
    }

    /**
     * Shows the loading overlay, builds the request with the text parts and an optional image
     * part, and sends it asynchronously. Retrofit delivers the callbacks on the Android main
     * thread, where both callbacks hide the overlay.
     */
    void updateProfile(HashMap<String, RequestBody> parameters, final String userFirstName,
                       final String userLastName, final String mobileNumber) {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);

        MultipartBody.Part imageBody = null;
        if (imageFile != null) {
            // The part is named "image_file" and carries the compressed file's own name with a
            // wildcard media type.
            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), imageFile);
            imageBody = MultipartBody.Part.createFormData("image_file",
                    imageFile.getName(), requestFile);
        }

        // A new service proxy is created from the shared client on each submit.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<CommonResponse> call = apiService.updateUserProfile(parameters, imageBody);

        call.enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call,
                                   @NonNull Response<CommonResponse> response) {
                findViewById(R.id.layout_loading).setVisibility(View.GONE);

                // Retrofit returns a null body for non-2xx responses or ones that could not be
                // converted, which leads to the generic server-error toast.
                CommonResponse commonResponse = response.body();

                if (commonResponse != null) {
                    // The server message is shown whether the status is true or false; only a true
                    // status saves the values and closes the screen.
                    Common.showToast(activity, commonResponse.getMessage());

                    if (commonResponse.isStatus()) {
                        // Preferences change only after the server accepts the update, so the next
                        // visit prefills the accepted values; USER_IMAGE is not changed here.
                        PreferencesHandler.setStringPreference(activity, "USER_FIRST_NAME", userFirstName);
                        PreferencesHandler.setStringPreference(activity, "USER_LAST_NAME", userLastName);
                        PreferencesHandler.setStringPreference(activity, "USER_MOBILE", mobileNumber);

                        onBackPressed();
                    }
                }
                else {
                    Common.showToast(activity, activity.getString(R.string.server_error_update_profile));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
                // On a network or conversion failure only the overlay is hidden; no message is
                // shown.
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs ImageCompressor.compressImage off the main thread while a progress dialog blocks input,
     * then stores and previews the result. As an inner class it writes the enclosing activity's
     * imageFile field directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class CompressImageTask extends AsyncTask<String, Void, String> {

        private final WeakReference<Activity> activityWeakReference;
        ProgressDialog progressDialog;

        private final WeakReference<CircleImageView> imageViewWeakReference;
        private final WeakReference<ImageView> imageViewBackgroundWeakReference;

        CompressImageTask(Activity context, CircleImageView imageView, ImageView imageViewBackground) {
            activityWeakReference = new WeakReference<>(context);
            // The dialog is built in the constructor, so the task must be created on the main
            // thread while the activity is alive.
            progressDialog = new ProgressDialog(activityWeakReference.get());

            imageViewWeakReference = new WeakReference<>(imageView);
            imageViewBackgroundWeakReference = new WeakReference<>(imageViewBackground);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing image");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // A missing or null path skips compression and passes null to onPostExecute.
            if (strings.length == 0 || strings[0] == null)
                return null;

            return ImageCompressor.compressImage(strings[0]);
        }

        @Override
        protected void onPostExecute(String string) {
            // imageFile is set before decoding, so submit uses the compressed file even if the
            // preview fails.
            imageFile = new File(string);

            CircleImageView imageView = imageViewWeakReference.get();
            ImageView imageViewBackground = imageViewBackgroundWeakReference.get();

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 decodes at full color depth, four bytes per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bitmap = BitmapFactory.decodeFile(string, options);

                imageView.setImageBitmap(bitmap);
                imageViewBackground.setImageBitmap(bitmap);
            }
            catch (Exception e) {
                // Decode or view failures are logged, and the dialog below is still dismissed.
                e.printStackTrace();
            }

            progressDialog.dismiss();
        }
    }
}
