/*
 * Lets an operator record a cash deposit against their wallet due. On opening, it loads the due
 * amount and the bank list, then collects an amount, a bank, a date up to today and a challan
 * photo from the gallery or camera. Submit runs a fixed chain: field checks in
 * checkAllFieldThenSubmit, an image upload in uploadImageToServer, the upload result in
 * handleImageComplete, and finally the challan post in submitChallan. The fields walletDue,
 * depositResponse, bankId, mCurrentPhotoPath, imageReady and imageUrl carry state between these
 * asynchronous steps. A successful post opens the success screen, and a failed upload or post
 * enables Submit again.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.activity.ImageUploadResponseHandler;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.BankDetails;
import ops.hungerbox.com.hungerboxops.model.BankDetailsResponse;
import ops.hungerbox.com.hungerboxops.model.UploadChallan;
import ops.hungerbox.com.hungerboxops.model.WalletDue;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ImageParamModel;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.tasks.ImageUploadTask;
import ops.hungerbox.com.hungerboxops.util.ImageUtil;

public class UploadChallanActivity extends AppCompatActivity implements ImageUploadResponseHandler {
    EditText etDate, etAmount;
    Spinner spBankDetails;
    Button btUploadChallan, btSubmit;
    TextView tvTitle, tvDueAmount;
    ProgressBar pbLoad;
    /**
     * Id of the chosen bank as text, set only when a real bank row is picked; submitChallan copies
     * it into the deposit again.
     */
    String bankId;
    /**
     * Absolute path of the image to upload. createImageFile overwrites it as a side effect, so
     * captureImage saves and restores it around that call.
     */
    String mCurrentPhotoPath;
    Toolbar toolbar;
    ImageView ivHistory;
    /**
     * Becomes true once a gallery path or a finished capture has been accepted;
     * uploadImageToServer refuses to start while it is false.
     */
    boolean imageReady = false;
    LinearLayout llNoPending;
    private final static int PICK_FROM_CAMERA = 101;
    private final static int PICK_FROM_GALLERY = 102;
    /**
     * Target file handed to the camera; it is null when createImageFile threw.
     */
    File cameraPicDest;
    RelativeLayout rvUploadChallan;
    /**
     * Starts empty and is replaced only by a response whose wallet list has entries; submitChallan
     * reads its first entry.
     */
    WalletDue walletDue;
    UploadChallan uploadChallan;
    /**
     * Filled across the screen: the spinner sets the bank id, the checks set the date and typed
     * amount, and submitChallan adds the rest before nesting it in uploadChallan.
     */
    UploadChallan.DepositResponse depositResponse;
    /**
     * Set by handleImageComplete from the upload result and read by submitChallan as the challan's
     * file URL.
     */
    String imageUrl;
    private boolean flagNotCallAttendance = false;

    /**
     * Binds the views, wires the buttons and starts the due-amount and bank-list requests; both
     * requests share pbLoad, so whichever answers first hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_challan);
        etDate = findViewById(R.id.et_date);
        etAmount = findViewById(R.id.et_amount);
        spBankDetails = findViewById(R.id.sp_bank_detail);
        btUploadChallan = findViewById(R.id.bt_upload_challan);
        btSubmit = findViewById(R.id.bt_submit);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvDueAmount = findViewById(R.id.tv_due_amount);
        pbLoad = findViewById(R.id.pb_load);
        toolbar = findViewById(R.id.tb_global);
        ivHistory = findViewById(R.id.iv_history);
        llNoPending = findViewById(R.id.tv_no_pending);
        rvUploadChallan = findViewById(R.id.rl_challan_upload);
        walletDue = new WalletDue();
        uploadChallan = new UploadChallan();
        depositResponse = new UploadChallan.DepositResponse();
        tvTitle.setText("Upload Challan");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The history icon of the shared toolbar is shown on this screen and opens
        // ChallanHistoryActivity.
        ivHistory.setVisibility(View.VISIBLE);
        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryChallan();
            }
        });
        setDueAmountText();
        setBankSpinner();
        btUploadChallan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImagePicker();
            }
        });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChallanToServer();
            }
        });
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today. Month indexes are zero-based and MM pads them, so
                // index 2 is written as 03.
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);

                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(UploadChallanActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        mcurrentDate.set(Calendar.YEAR, selectedyear);
                        mcurrentDate.set(Calendar.MONTH, selectedmonth);
                        mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);
                        // Stored as year-month-day, four, two and two Latin digits whatever the
                        // device's locale, which is the form sent as the deposit date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String formattedDate = sdf.format(mcurrentDate.getTime());
                        etDate.setText(formattedDate);
                    }
                }, mYear, mMonth, mDay);
                // Later days cannot be picked, so the deposit date is always today or earlier.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

    }

    /**
     * The gallery result returns to onActivityResult under PICK_FROM_GALLERY; the camera route
     * goes through captureImage and returns under PICK_FROM_CAMERA.
     */
    private void selectImagePicker() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Upload Challan Option");
        alertDialog.setMessage("How do you want upload challan?");
        alertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_FROM_GALLERY);

            }
        });
        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                captureImage();
            }
        });
        alertDialog.show();
    }

    private void sendChallanToServer() {
        checkAllFieldThenSubmit();
    }

    /**
     * Fetches the wallet due; a null response only hides the progress bar, and a failure shows a
     * toast without the retry popup.
     */
    private void setDueAmountText() {
        pbLoad.setVisibility(View.VISIBLE);
        String url = UrlConstant.WALLET_DUE;
        new SimpleHttpAgent<>(this, url, new ResponseListener<WalletDue>() {
            @Override
            public void response(WalletDue walletDueResponse) {
                pbLoad.setVisibility(View.GONE);
                if (walletDueResponse != null) {
                    // The first entry's amount is shown without its sign, so -500 reads as Rs 500.
                    // An empty list swaps the form for the no-pending view and leaves walletDue
                    // empty.
                    if (walletDueResponse.getWallet().size() > 0) {
                        tvDueAmount.setText("Rs " + Math.abs(walletDueResponse.getWallet().get(0).getAmount()));
                        walletDue = walletDueResponse;
                    } else {
                        rvUploadChallan.setVisibility(View.GONE);
                        llNoPending.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                pbLoad.setVisibility(View.GONE);
                Toast.makeText(UploadChallanActivity.this.getApplicationContext(), "Unable to load your due amount", Toast.LENGTH_SHORT).show();
            }
        }, WalletDue.class).get();
    }

    /**
     * Loads the bank list into the spinner; only this request's failure opens the retry popup.
     */
    private void setBankSpinner() {
        pbLoad.setVisibility(View.VISIBLE);
        String url = UrlConstant.BANK_DETAIL;
        new SimpleHttpAgent<>(this, url, new ResponseListener<BankDetailsResponse>() {
            @Override
            public void response(BankDetailsResponse bankDetailsResponse) {
                pbLoad.setVisibility(View.GONE);
                updateSpinner(bankDetailsResponse.getBankDetails());
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                pbLoad.setVisibility(View.GONE);
                // A lost connection and a timeout share one message; every other error code gets
                // the generic one.
                if (errorCode == NO_NET_CONNECTION || errorCode == TIMED_OUT) {
                    showError("Please check your internet connection");
                } else {
                    showError("Some Error Occurred.Please Retry");
                }
            }
        }, BankDetailsResponse.class).get();
    }

    /**
     * Position 0 holds the "Select Bank" placeholder, so spinner position i maps to
     * bankDetails.get(i - 1); with three banks, position 3 is the bank at index 2.
     */
    private void updateSpinner(final ArrayList<BankDetails> bankDetails) {
        ArrayList<String> bankDetailsDisplayList = new ArrayList<String>();
        bankDetailsDisplayList.add("Select Bank");
        for (BankDetails details : bankDetails) {
            bankDetailsDisplayList.add(details.getBankDetails());
        }
        ArrayAdapter<String> categoryArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankDetailsDisplayList);
        categoryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBankDetails.setAdapter(categoryArrayAdapter);
        spBankDetails.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared on every selection, so going back to the placeholder leaves no bank id
                // and checkAllFieldThenSubmit stops at the bank check.
                depositResponse.setBankAccountId(null);
                if (i != 0) {
                    bankId = String.valueOf(bankDetails.get(i-1).getId());
                    depositResponse.setBankAccountId(bankId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void showHistoryChallan() {
        startActivity(new Intent(this, ChallanHistoryActivity.class));
    }

    private void updateLabel(Calendar myCalendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        etDate.setText(sdf.format(myCalendar.getTime()));

    }


    /**
     * Starts the camera with a FileProvider URI for createImageFile's file as EXTRA_OUTPUT, so the
     * photo is written to that file.
     */
    public void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraPicDest = null;
        // A cancelled capture keeps an earlier pick: the path becomes the camera's file only once
        // a capture has finished.
        String pickedPath = mCurrentPhotoPath;
        try {
            cameraPicDest = createImageFile();
        } catch (IOException e) {
            // without a destination file the camera is not started
        }
        mCurrentPhotoPath = pickedPath;

        if (cameraPicDest != null) {
            Uri photoURI = FileProvider.getUriForFile(this, "ops.hungerbox.com.fileprovider", cameraPicDest);
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Every activity that can handle the capture intent gets read and write access to the
            // URI, because the camera app runs in another package.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
        }
    }


    /**
     * The name is fixed in the app's external pictures directory, so each capture overwrites the
     * one before it.
     */
    private File createImageFile() throws IOException {
        // Get the directory for the app's private pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = new File(storageDir, "Challan image" + ".jpg");
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Camera results are resolved off the main thread by ImageDataHandleTask. Gallery results are
     * resolved here by asking the content resolver for the item's DATA column, which is the file
     * path later uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FROM_CAMERA) {
            flagNotCallAttendance = true;
            ImageDataHandleTask handleTask = new ImageDataHandleTask(requestCode, resultCode, data);
            // Runs on the thread pool rather than the default serial executor, so it does not
            // queue behind other AsyncTasks.
            handleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == PICK_FROM_GALLERY) {
            flagNotCallAttendance = true;

            if (data != null) {
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                // A picker may give no cursor, no row or no file path; such an item is refused.
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                String picturePath = null;
                if (cursor != null && cursor.moveToFirst()) {
                    picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                }
                if (picturePath == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    Toast.makeText(getApplicationContext(), "Unable to read the selected image", Toast.LENGTH_SHORT).show();
                    return;
                }
                mCurrentPhotoPath = picturePath;
                // Keeps everything after the last slash, so a path ending in /Pictures/Challan
                // image.jpg shows Challan image.jpg on the button. A path with no slash is shown
                // whole, since -1 + 1 is 0.
                String fileName = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("/") + 1);
                btUploadChallan.setText(fileName);
                imageReady = true;
                // The cursor is closed only after its path has been copied.
                cursor.close();
            } else {
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a camera result into the captured file's path, or null, and on the main thread hands
     * that path to uploadImageToImageView.
     */
    class ImageDataHandleTask extends AsyncTask<Void, Void, String> {
        int resultCode;
        int requestCode;
        Intent data;


        public ImageDataHandleTask(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.requestCode = requestCode;
            this.data = data;

        }

        @Override
        protected String doInBackground(Void... params) {


            // With RESULT_OK the destination file's path is returned. If no destination was made,
            // a fresh createImageFile path is tried. A result other than RESULT_OK skips both
            // blocks and returns null.
            if ((requestCode == PICK_FROM_CAMERA) && (resultCode == RESULT_OK)) {
                if (cameraPicDest != null) {
                    return cameraPicDest.getAbsolutePath();
                } else {
                    try {
                        return createImageFile().getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            if ((data != null) && (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK)) {
                if (cameraPicDest != null) {
                    return cameraPicDest.getAbsolutePath();
                }
                Bitmap photo = null;
                if (data.getExtras() != null) {
                    photo = (Bitmap) data.getExtras().get("data");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            if (imagePath != null) {
                try {
                    uploadImageToImageView(imagePath);
                    // Submit is visible from the start (layout); this keeps it shown.
                    btSubmit.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    // If the file's EXIF data cannot be read, only the stack trace is printed and
                    // this attempt does not set imageReady.
                    e.printStackTrace();
                }
            } else {
                // A cancelled capture ends here. imageReady and the restored path are left
                // unchanged, so an earlier pick can still be submitted.
                Toast.makeText(getApplicationContext(), "No image selected", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void handleImageComplete(boolean status, String imageUrl) {
        // The URL is stored before submitChallan runs, because the challan request reads it from
        // this field. A failed upload posts nothing and lets Submit be tapped again.
        this.imageUrl = imageUrl;
        Log.e("imageUrl", String.valueOf(this.imageUrl));
        pbLoad.setVisibility(View.GONE);
        if (!status) {
            btSubmit.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Image Upload Failed Please Re-try", Toast.LENGTH_SHORT).show();
            return;
        }
        submitChallan();
    }


    /**
     * Decodes the file through ImageUtil and reads its EXIF orientation, turning the bitmap 90,
     * 180 or 270 degrees for the matching tags; any other tag, undefined included, leaves it as
     * decoded. The path is recorded and imageReady set only after these steps, so a file whose
     * EXIF read throws is never marked ready.
     */
    private void uploadImageToImageView(String currentPhotoPath) throws IOException {
        Bitmap bitmap;
        bitmap = ImageUtil.decodeSampledBitmapFromResource(
                currentPhotoPath,
                1500,
                0);
        ExifInterface ei = new ExifInterface(currentPhotoPath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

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
        }
        mCurrentPhotoPath = currentPhotoPath;
        String fileName = currentPhotoPath.substring(currentPhotoPath.lastIndexOf("/") + 1);
        btUploadChallan.setText(fileName);
        imageReady = true;

    }

    /**
     * Sends the file at mCurrentPhotoPath through ImageUploadTask. The task is handed this
     * activity as its ImageUploadResponseHandler, and handleImageComplete continues the chain from
     * there.
     */
    private void uploadImageToServer() {
        // Because this check runs after the field checks, the image message appears only once
        // every field has passed.
        if (!imageReady) {
            Toast.makeText(getApplicationContext(), "Please select an Image", Toast.LENGTH_SHORT).show();
            return;
        }
        // Submit stays disabled while the upload and post are in flight so a second tap cannot
        // start another upload. A failed upload or challan post enables it again.
        btSubmit.setEnabled(false);
        pbLoad.setVisibility(View.VISIBLE);
        ImageParamModel model = new ImageParamModel();
        model.setUrl(UrlConstant.BASE_URL+"api/users/uploadImageToS3");
        model.setFilePath(mCurrentPhotoPath);
        model.setOps("1");
        model.setAwsFields(new LinkedHashMap<String, String>());
        new ImageUploadTask(this, model).execute();
    }

    private void checkAllFieldThenSubmit() {
        String amount = etAmount.getText().toString();
        String date = etDate.getText().toString();
        // Fields are checked in this order: amount, bank, date, then the loaded due. The first
        // failure stops submission, and the image check happens afterwards in uploadImageToServer.
        if (TextUtils.isEmpty(amount)) {
            etAmount.setError("Please Enter A Valid Amount");
            return;
        }
        // The error is drawn on the spinner's selected row: setError shows the error mark, and the
        // row text turns red and reads Please Select A Bank.
        if(depositResponse.getBankAccountId()==null)
        {
         TextView errorText = (TextView)spBankDetails.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText("Please Select A Bank");
            return;
        }
        if (TextUtils.isEmpty(date)) {
            Toast.makeText(getApplicationContext(), "Please select a date", Toast.LENGTH_SHORT).show();
            return;
        }
        // The challan names the loaded wallet due, so nothing is sent while it failed to load.
        if (walletDue.getWallet().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Unable to load your due amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed amount goes into depositAmount; submitChallan sets amount separately, from the
        // loaded due.
        depositResponse.setDepositDate(date);
        depositResponse.setDepositAmount(amount);
        uploadImageToServer();
    }

    /**
     * Completes the deposit from the first wallet entry, its user wallet id and its signed amount.
     * A due of -500 is posted as -500, even though the screen showed Rs 500, alongside the typed
     * deposit amount. The method is fixed as cash, and the request is posted with an empty
     * serializer map.
     */
    private void submitChallan() {
        uploadChallan.setFileUrl(imageUrl);
        uploadChallan.setOpsApp(1);
        depositResponse.setUserWalletId(walletDue.getWallet().get(0).getUserWalletId());
        // Copied from bankId, the last real bank picked; checkAllFieldThenSubmit has already
        // refused a null bank id.
        depositResponse.setBankAccountId(bankId);
        depositResponse.setAmount(walletDue.getWallet().get(0).getAmount());
        depositResponse.setMethod("cash");
        uploadChallan.setDeposit(depositResponse);
        String url = UrlConstant.UPLOAD_CHALLAN;
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<>(this, url, new ResponseListener<UploadChallan>() {
            @Override
            public void response(UploadChallan uploadChallan) {
                pbLoad.setVisibility(View.GONE);
                // Only a success value of 1 moves on. Any other value hides the progress bar, says
                // so and lets Submit be tapped again.
                if (uploadChallan.getSuccess() == 1) {
                    navigateToNextActivity();
                } else {
                    btSubmit.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Challan not submitted, please retry", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorMessage) {
                btSubmit.setEnabled(true);
                Toast.makeText(UploadChallanActivity.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                pbLoad.setVisibility(View.GONE);
            }
        }, UploadChallan.class).post(uploadChallan, new HashMap<String, JsonSerializer>());
    }


    private void navigateToNextActivity() {
        startActivity(new Intent(this, UploadChallanSuccessActivity.class));
    }

    /**
     * Returns a new filtered bitmap turned by the matrix. A turn of 90 or 270 degrees swaps the
     * sides, so 1500 by 1000 becomes 1000 by 1500.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Shows a popup that cannot be dismissed by tapping outside: Retry requests both the bank list
     * and the due amount again, and Cancel closes this screen. commitAllowingStateLoss adds the
     * popup even after the activity state was saved, where a plain commit would throw.
     */
    public void showError(String message) {
        final GenericPopUpFragment fragment = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {
            @Override
            public void onPositiveInteraction() {
                setBankSpinner();
                setDueAmountText();
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });
        fragment.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(fragment, "success").commitAllowingStateLoss();
    }
}
