/*
 * Collects a confirmed HCN code and a challan image for a CMS payment, uploads the image, then
 * posts the slip details to the server. The payment arrives as a serialized intent extra and
 * supplies the amount, the location and the transaction reference. The image comes either from the
 * gallery, through a MediaStore query, or from the camera, into a fixed app file; both routes set
 * mCurrentPhotoPath and imageReady. Submit runs in order: the field checks, ImageUploadTask, the
 * handleImageComplete callback, then an HTTP post of UploadCmsSlip. Only a success value of 1
 * opens the success screen.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.activity.ImageUploadResponseHandler;
import ops.hungerbox.com.hungerboxops.model.CmsPayment;
import ops.hungerbox.com.hungerboxops.model.UploadCmsSlip;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ImageParamModel;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.tasks.ImageUploadTask;
import ops.hungerbox.com.hungerboxops.util.ImageUtil;

/**
 * Acts as the upload task's result handler, so the upload's outcome comes back into this activity
 * through handleImageComplete.
 */
public class CmsPaymentDetailsActivity extends AppCompatActivity implements ImageUploadResponseHandler {
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result, so
     * the two values must differ.
     */
    private static final int PICK_FROM_CAMERA = 101;
    private static final int PICK_FROM_GALLERY = 102;
    Toolbar toolbar;
    TextView tvTitle, tvLocation, tvAmount;
    EditText etHcnCode, etReHcnCode;
    Button btUpload, btSubmit;
    CmsPayment cmsPayment;
    /**
     * Target file of the current camera capture, or null when no file could be made.
     * ImageDataHandleTask reads it again after the camera returns.
     */
    File cameraPicDest;
    /**
     * Path of the image to upload. It is set by a gallery pick or by a finished camera capture,
     * and uploadImageToServer reads it.
     */
    String mCurrentPhotoPath;
    /**
     * Set once a usable image path exists and never cleared, so a later refused or cancelled pick
     * keeps the earlier image selected.
     */
    boolean imageReady = false;
    ProgressBar pbLoad;
    /**
     * A single request body reused across attempts; each submit overwrites its fields.
     */
    UploadCmsSlip uploadCmsSlip = new UploadCmsSlip();
    /**
     * URL returned by the image upload, which submit sends as the slip's file URL.
     */
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_payment_details);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);

        btSubmit = findViewById(R.id.btn_submit);
        btUpload = findViewById(R.id.bt_upload_challan);
        pbLoad = findViewById(R.id.pb_load);

        etHcnCode = findViewById(R.id.et_hcn_code);
        etReHcnCode = findViewById(R.id.et_re_hcn_code);

        tvLocation = findViewById(R.id.tv_location);
        tvAmount = findViewById(R.id.tv_amount);

        tvTitle.setText("CMS Form");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // The caller must pass a CmsPayment under this key, because the last lines of onCreate
        // read its amount and location from it.
        cmsPayment = (CmsPayment) intent.getSerializableExtra("PaymentResponse");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImagePicker();
            }
        });

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToServer();
            }
        });

        tvAmount.setText(cmsPayment.getAmount());
        tvLocation.setText(cmsPayment.getLocationResponse().getLocation().getName());
    }

    private void sendToServer() {
        checkAllFieldThenSubmit();
    }

    /**
     * Checks run top to bottom and stop at the first failure, which puts the focus and the error
     * on that field. The two codes are compared after trimming, so "AB12 " and "AB12" match, while
     * "AB12" and "AB13" flag the re-entry field. Only when every check passes is the trimmed code
     * stored on the slip and the upload started.
     */
    private void checkAllFieldThenSubmit() {
        if (TextUtils.isEmpty(etHcnCode.getText())) {
            etHcnCode.requestFocus();
            etHcnCode.setError("Please Enter A Valid HCN Code");
        } else if (etHcnCode.getText().toString().trim().equals("")) {
            etHcnCode.requestFocus();
            etHcnCode.setError("Please Enter A Valid HCN Code");
        } else if (TextUtils.isEmpty(etReHcnCode.getText())) {
            etReHcnCode.requestFocus();
            etReHcnCode.setError("Please Enter A Valid HCN Code");
        } else if (etReHcnCode.getText().toString().trim().equals("")) {
            etReHcnCode.requestFocus();
            etReHcnCode.setError("Please Enter A Valid HCN Code");
        } else if (!etHcnCode.getText().toString().trim().equals(etReHcnCode.getText().toString().trim())) {
            etReHcnCode.requestFocus();
            etReHcnCode.setError("Please Enter A Valid HCN Code");
        } else {
            uploadCmsSlip.setSupervisorSlipRef(etHcnCode.getText().toString().trim());
            uploadImageToServer();
        }
    }

    private void uploadImageToServer() {

        // With no image ready, no request is made and Submit stays enabled.
        if (!imageReady) {
            Toast.makeText(getApplicationContext(), "Please select an Image", Toast.LENGTH_SHORT).show();
            return;
        }

        // Submit stays disabled while the request is in flight, to stop duplicate submissions.
        // A failed upload or slip post turns it back on; success navigates away.
        btSubmit.setEnabled(false);
        pbLoad.setVisibility(View.VISIBLE);

        ImageParamModel imageParamModel = new ImageParamModel();
        imageParamModel.setUrl(UrlConstant.BASE_URL + "api/users/uploadImageToS3");
        imageParamModel.setFilePath(mCurrentPhotoPath);
        imageParamModel.setOps("1");
        imageParamModel.setAwsFields(new LinkedHashMap<>());
        // The upload runs in ImageUploadTask, and its result arrives later through
        // handleImageComplete, which posts the slip only on success.
        new ImageUploadTask(this, imageParamModel).execute();
    }

    /**
     * Scales dp by the screen density relative to 160 dpi, the baseline where one dp is one pixel.
     * For example, 175 dp on a 480 dpi screen gives 175 × 3 = 525 pixels. CmsQrCodeActivity also
     * uses it to size its QR bitmap.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Gallery sends an ACTION_PICK for MediaStore images with PICK_FROM_GALLERY, and Camera goes
     * through captureImage; both results return through onActivityResult.
     */
    private void selectImagePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Challan Option");
        builder.setMessage("How do you want upload challan?");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent gIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gIntent, PICK_FROM_GALLERY);
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                captureImage();
            }
        });
        builder.show();

    }

    public void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        cameraPicDest = null;
        // A cancelled capture keeps an earlier pick: the path becomes the camera's file only once
        // a capture has finished.
        String pickedPath = mCurrentPhotoPath;
        try {
            cameraPicDest = createImageFile();
        } catch (IOException ex) {

        }
        mCurrentPhotoPath = pickedPath;
        // When no file could be made, the IOException above is swallowed, no camera is launched
        // and the tap has no visible effect.
        if (cameraPicDest != null) {
            // The authority string has to match the FileProvider declared for this app, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(this, "ops.hungerbox.com.fileprovider", cameraPicDest);
            // Every camera app that may handle the intent needs access to the output file
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // With EXTRA_OUTPUT set, the camera writes the full image into cameraPicDest instead
            // of returning it in the result intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
        }
    }

    /**
     * Always returns the same file name, so each capture overwrites the previous one. As a side
     * effect it also sets mCurrentPhotoPath, which captureImage puts back until a capture finishes.
     */
    private File createImageFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, "Challan image.jpg");
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results go to a background task whatever the result code is; the task itself
        // turns a result other than RESULT_OK into null.
        if (requestCode == PICK_FROM_CAMERA) {
            ImageDataHandleTask imageDataHandleTask = new ImageDataHandleTask(requestCode, resultCode, data);
            imageDataHandleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == PICK_FROM_GALLERY) {
            if (data != null) {
                Uri selectedImage = data.getData();
                // The DATA column holds a file-system path, which is what mCurrentPhotoPath and
                // the upload's file path expect.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // A picker may give no cursor, no row or no file path; such an item is refused.
                String picturePath = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                if (picturePath == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    Toast.makeText(getApplicationContext(), "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                    return;
                }
                mCurrentPhotoPath = picturePath;
                // Keeps the text after the last slash: for example,
                // "/storage/emulated/0/DCIM/IMG_1.jpg" gives "IMG_1.jpg", which the upload button
                // shows.
                String fileName = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("/") + 1);

                btUpload.setText(fileName);
                imageReady = true;
                // On this accepted path the cursor is non-null, since picturePath could only be
                // read from it; the refused path above closes it too.
                cursor.close();
            } else {
                // A cancelled gallery pick returns null data, and any earlier image stays
                // selected.
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the file through ImageUtil, reads its EXIF orientation to turn the bitmap by 90, 180
     * or 270 degrees, then records the path, shows the file name on the upload button and marks
     * the image ready. If ExifInterface cannot read the file, the IOException leaves the path and
     * imageReady unchanged.
     */
    private void uploadImageToImageView(String mCurrentPhotoPath) throws IOException {
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(mCurrentPhotoPath, 1500, 0);

        ExifInterface ei = new ExifInterface(mCurrentPhotoPath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImage(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(bitmap, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:

                break;
        }

        this.mCurrentPhotoPath = mCurrentPhotoPath;
        String fileName = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("/") + 1);
        btUpload.setText(fileName);
        imageReady = true;
    }

    /**
     * Rotates the whole bitmap, and createBitmap with filtering on returns a new bitmap sized to
     * the rotated bounds, so a 90-degree turn of 400×300 yields 300×400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    /**
     * Callback from ImageUploadTask. The returned URL becomes the slip's file URL; a failed upload
     * posts nothing and lets Submit be tapped again.
     */
    @Override
    public void handleImageComplete(boolean success, String imageUrl) {
        // The URL is stored even on failure, but submit reads it only after a successful upload.
        this.imageUrl = imageUrl;
        Log.e("imageUrl", String.valueOf(imageUrl));
        pbLoad.setVisibility(View.GONE);
        if (!success) {
            btSubmit.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Image Upload Failed Please Re-try", Toast.LENGTH_SHORT).show();
            return;
        }
        submit();
    }

    /**
     * Builds the request from the payment's transaction reference, the uploaded URL and the
     * trimmed HCN code, then posts it with SimpleHttpAgent. One listener gets the parsed
     * UploadCmsSlip and the other gets errors.
     */
    private void submit() {
        uploadCmsSlip.setTxnRef(cmsPayment.getTxnRef());
        uploadCmsSlip.setOpsApp(1);
        uploadCmsSlip.setFileUrl(this.imageUrl);
        // Set again here, so the body carries the field's text as it stands when the upload
        // finishes.
        uploadCmsSlip.setSupervisorSlipRef(etHcnCode.getText().toString().trim());

        String url = UrlConstant.CMS_UPLOAD_DETAILS;
        pbLoad.setVisibility(View.VISIBLE);
        SimpleHttpAgent<UploadCmsSlip> httpAgent = new SimpleHttpAgent<>(CmsPaymentDetailsActivity.this, url, new ResponseListener<UploadCmsSlip>() {
            @Override
            public void response(UploadCmsSlip response) {
                pbLoad.setVisibility(View.GONE);
                // Only success == 1 moves on. Any other value hides the spinner and leaves the
                // user on this screen, with Submit usable again.
                if (response.getSuccess() == 1) {
                    navigateToNextActivity();
                } else {
                    btSubmit.setEnabled(true);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // A network or server error shows its message and lets the user tap Submit again.
                btSubmit.setEnabled(true);
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                pbLoad.setVisibility(View.GONE);
            }
        }, UploadCmsSlip.class);
        httpAgent.post(uploadCmsSlip, new HashMap<String, JsonSerializer>());
    }

    private void navigateToNextActivity() {
        // This activity is not finished, so it stays on the back stack beneath the success screen.
        Intent intent1 = new Intent(this, CmsInitiatePaymentSuccessActivity.class);
        startActivity(intent1);
    }

    private void exitActivity() {
        Intent intent = new Intent(this, HardwareHealthActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and HardwareHealthActivity is then started, so both back
        // and the toolbar arrow lead there.
        super.onBackPressed();
        exitActivity();
    }

    /**
     * Turns a camera result into an image file path, or null when there is none.
     */
    class ImageDataHandleTask extends AsyncTask<Void, Void, String> {
        int resultCode;
        Intent data;
        int requestCode;

        public ImageDataHandleTask(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.requestCode = requestCode;
            this.data = data;
        }

        @Override
        protected String doInBackground(Void... params) {
            Bitmap bitmap;
            // On RESULT_OK the path of cameraPicDest is returned; if it is null, createImageFile
            // supplies the path of the same fixed file.
            if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {

                if (cameraPicDest != null) {
                    return cameraPicDest.getAbsolutePath();
                } else {
                    File photoFile;
                    try {
                        photoFile = createImageFile();
                        return photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (data != null && requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
                if (cameraPicDest != null) {
                    return cameraPicDest.getAbsolutePath();
                } else {
                    if (data.getExtras() != null) {
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }
                }
            }

            // Any result other than RESULT_OK, such as a cancelled capture, yields null.
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            if (filePath != null) {
                try {
                    uploadImageToImageView(filePath);
                    btSubmit.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No image selected", Toast.LENGTH_LONG).show();
            }
        }
    }
}
