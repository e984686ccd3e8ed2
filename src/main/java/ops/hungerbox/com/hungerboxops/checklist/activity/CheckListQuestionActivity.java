/*
 * Runs one checklist on screen, one question at a time: it fetches the question set for the
 * checklist id passed in the intent, then shows each unanswered question in a freshly inflated
 * card. A left swipe checks the inputs shown for that question, sends the answer, then moves to
 * the next question; after the last one it opens the points screen. All per-question state (index,
 * answer object, upload params, chosen photo path and the imageReady flag) lives in shared fields
 * that setView resets. Photos come from the gallery or the camera, after the storage and camera
 * permissions are granted, and are previewed before upload. Network failures from any request land
 * in showError, whose Retry reloads the whole list from the first question.
 */
package ops.hungerbox.com.hungerboxops.checklist.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.checklist.model.Answers_data;
import ops.hungerbox.com.hungerboxops.checklist.model.ChecklistAnswer;
import ops.hungerbox.com.hungerboxops.checklist.model.ChecklistQuestion;
import ops.hungerbox.com.hungerboxops.checklist.model.Question_data;
import ops.hungerbox.com.hungerboxops.checklist.util.DigitsInputFilter;
import ops.hungerbox.com.hungerboxops.checklist.util.OnSwipeTouchListener;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ImageParamModel;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.SimpleHttpAgent;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;
import ops.hungerbox.com.hungerboxops.tasks.ImageUploadTask;
import ops.hungerbox.com.hungerboxops.util.ImageUtil;

public class CheckListQuestionActivity extends AppCompatActivity implements ImageUploadResponseHandler {
    CardView cvQuestionLayout;
    /**
     * Request codes that tell camera, gallery and permission results apart; 103 is also reused
     * when launching the app settings screen.
     */
    private static final int PICK_FROM_CAMERA = 101;
    private static final int PICK_FROM_GALLERY = 102;
    private static final int SETTING_REQUEST_CODE = 103;
    /**
     * Question entries of the first question set, filled by setQuestionData; null until the fetch
     * succeeds.
     */
    private Answers_data[] questions;
    /**
     * Position in questions of the question on screen; may pass the last index, which setView
     * treats as the end of the checklist.
     */
    int currentIndex = 0;
    /**
     * True once a photo for the current question has been previewed; it decides between an image
     * upload and a plain answer post, and setView resets it for each question.
     */
    boolean imageReady = false;
    boolean isUploadMandatory = false;
    ViewGroup insertLayoutView;
    /**
     * Answer being built for the current question; recreated in setView and filled step by step in
     * checkDataAndSubmit.
     */
    private ChecklistAnswer checklistAnswer;
    long checklistSetId;
    int totalQuestion;
    /**
     * Upload parameters for the current question, used only when a photo is sent.
     */
    private ImageParamModel imageParamModel;
    TextView tvQuestion;
    /**
     * Absolute path of the photo chosen or captured for the current question, or an empty string
     * after setView resets it.
     */
    String mCurrentPhotoPath;
    Animation swipeLeftAnimation;
    TextView tvQuestionNumber;
    String imageFileName;
    EditText etTemp;
    RatingBar ratingBar;
    Button btSubmit;
    ImageView ivTime;
    ImageView ivBackButton;
    /**
     * Server id of the current answer entry; it replaces {cid} in the answer URL for both the
     * plain post and the image upload.
     */
    String checklistAnswerId;
    RadioGroup rgOption;
    RadioButton rbYes;
    RadioButton rbNo;
    TextView tvQuestionsNumber;
    Button btUploadPic;
    ImageView ivUploadPic;
    EditText etComment;
    ProgressBar pbQuestionComplete;
    TextView tvVendorName;
    TextView tvMissionType;
    LayoutInflater layoutInflater;
    ProgressBar pbLoad;
    ProgressBar pbLoadQuestion;
    LottieAnimationView ltSwipeLeft;
    RelativeLayout rlContainer;
    /**
     * Answer type of the current question, compared against the fixed type strings used in setView
     * and checkDataAndSubmit.
     */
    private String questionType;
    View view;
    /**
     * Target file handed to the camera app; null when the file path could not be built.
     */
    File cameraPicDest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View lookups must follow setContentView, and the question fetch needs pbLoad bound first
        // because it shows the spinner straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list_question);
        btSubmit = findViewById(R.id.bt_submit);
        ivTime = findViewById(R.id.iv_clock);
        tvQuestionNumber = findViewById(R.id.tv_question_number);
        tvMissionType = findViewById(R.id.tv_mission_type);
        pbQuestionComplete = findViewById(R.id.pb_question_complete);
        tvQuestionsNumber = findViewById(R.id.tv_questions_number);
        tvVendorName = findViewById(R.id.tv_vendor_name);
        layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pbLoad = findViewById(R.id.pb_load);
        ltSwipeLeft = findViewById(R.id.lt_swipe_left);
        ivBackButton = findViewById(R.id.iv_back_button);
        insertLayoutView = findViewById(R.id.ll_question_container);
        cvQuestionLayout = findViewById(R.id.cv_question_layout);
        rlContainer = findViewById(R.id.rl_container);
        showingSwipeAnimation();
        ivTime.setImageResource(R.drawable.clock_small);
        statusBarClr();
        // A missing extra falls back to 0, which is still sent to the server as the checklist id.
        checklistSetId = getIntent().getLongExtra("question_id", 0);
        getQuestionList(checklistSetId);
        swipeLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_from_right);
        // Both the outer container and the card get a swipe listener, so a left swipe over either
        // one starts validation of the current question.
        rlContainer.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                swipeLeft(false);
            }
        });

        cvQuestionLayout.setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeLeft() {
                swipeLeft(false);
            }
        });
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void showingSwipeAnimation() {
        // The hint is shown only once per install: the flag is written right after the first
        // showing and is checked on every later launch.
        SharedPreferences sharedpreferences = getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (!sharedpreferences.getBoolean("swipeLeft", false)) {
            // swipe left animation
            ltSwipeLeft.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Swipe left for next question", Toast.LENGTH_LONG).show();

            editor.putBoolean("swipeLeft", true);
            editor.apply();
        }
    }

    /**
     * fetch the checklist questions
     *
     * @param checklistSetId
     */
    private void getQuestionList(long checklistSetId) {
        // The checklist id replaces the {cid} placeholder; for example id 42 turns the path
        // segment into 42.
        String requestUrl = UrlConstant.CHECKLIST_QUESTION.replace("{cid}", "" + checklistSetId);
        pbLoad.setVisibility(View.VISIBLE);
        new SimpleHttpAgent<>(this, requestUrl, new ResponseListener<ChecklistQuestion>() {
            @Override
            public void response(ChecklistQuestion checklistQuestion) {
                pbLoad.setVisibility(View.GONE);
                // An empty body or one without data is treated like a failed request, so the user
                // gets Retry and Cancel.
                if (checklistQuestion == null || checklistQuestion.getData() == null) {
                    showError("No Question Available!");
                } else {
                    long serverTime = checklistQuestion.getData().getTime();
                    // Only the first question set is checked, and the check is strict: with
                    // serverTime 1000 and endTime 1000 the checklist counts as over.
                    long endTime = checklistQuestion.getData().getQuestion_set().getQuestion_set_data().get(0).getEnd_time();
                    if (serverTime < endTime) {
                        setQuestionData(checklistQuestion);
                    } else {
                        showError("Time over for this checklist");
                    }
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String message) {
                pbLoad.setVisibility(View.GONE);
                if (errorCode == NO_NET_CONNECTION || errorCode == TIMED_OUT) {
                    showError("No Internet Connection");
                } else {
                    showError(message);
                }
            }
        }, ChecklistQuestion.class).get();
    }

    /**
     * rendering data
     *
     * @param checklistQuestion
     */
    private void setQuestionData(ChecklistQuestion checklistQuestion) {
        // Answers of the first question set become the question list; totalQuestion follows its
        // length, so an empty set sends setView straight to the end screen.
        questions = checklistQuestion.getData().getQuestion_set().getQuestion_set_data().get(0).getAnswers().getAnswers_data();
        totalQuestion = questions.length;
        tvMissionType.setText(checklistQuestion.getData().getName());
        setView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * set the question data view
     */
    private void setView() {
        // For example with 5 questions, index 5 is past the last one, so the end screen opens
        // instead of a card.
        if (currentIndex > totalQuestion - 1) {
            navigateToNextActivity();
            return;
        }
        // The id, type and upload rule are read before the answered check, so they are also set
        // for questions that are skipped.
        Question_data questionData = questions[currentIndex].getQuestion().getQuestion_data();
        checklistAnswerId = questions[currentIndex].getChecklist_answer_id();
        questionType = questionData.getAnswer_type();
        isUploadMandatory = questionData.isIs_upload_mandatory();
        // Answered questions are skipped without validation: swipeLeft(true) calls moveToNext,
        // which increments the index and calls setView again, so runs of answered questions are
        // passed in one chain of calls.
        if (questions[currentIndex].getIs_answered()) {
            swipeLeft(true);
            return;
        }
        // A new card is inflated for each question, so every input starts in its layout-default
        // state, and all widget fields are rebound to the new card.
        view = layoutInflater.inflate(R.layout.question_view_radio_option, null);
        tvQuestion = view.findViewById(R.id.tv_question_text);
        ratingBar = view.findViewById(R.id.ratingBar);
        etComment = view.findViewById(R.id.et_comment);
        btUploadPic = view.findViewById(R.id.bt_upload_pic);
        ivUploadPic = view.findViewById(R.id.iv_upload_pic);
        rgOption = view.findViewById(R.id.rg_option);
        rbYes = view.findViewById(R.id.rb_yes);
        rbNo = view.findViewById(R.id.rb_no);
        etTemp = view.findViewById(R.id.et_temp);
        pbLoadQuestion = view.findViewById(R.id.pb_load_question);
        // File name depends only on the question index, e.g. Upload_Image_2.jpg for the third
        // question, so retaking a photo for the same question reuses the same path.
        imageFileName = "Upload_Image_" + currentIndex + ".jpg";
        tvQuestion.setText(questions[currentIndex].getQuestion().getQuestion_data().getQuestion());
        tvQuestionNumber.setText("Question " + (currentIndex + 1) + " of " + totalQuestion);
        tvQuestionsNumber.setText("Question " + (currentIndex + 1));

        // Per-question state is reset here so a photo or answer from the previous question cannot
        // leak into this one.
        imageReady = false;
        mCurrentPhotoPath = "";
        checklistAnswer = new ChecklistAnswer();
        imageParamModel = new ImageParamModel();
        checklistAnswer.setId(questionData.getId());
        imageParamModel.setChecklistSetId("" + checklistSetId);
        // Image-only questions do not set a question id on the upload params; other types do.
        if (!questionType.equals("image")) {
            imageParamModel.setQuestionId(questionData.getId());
        }
        // Progress counts the question on screen as done, e.g. question index 2 of 8 gives 3 / 8 *
        // 100 = 37.5, cut to 37.
        ObjectAnimator animation = ObjectAnimator.ofInt(pbQuestionComplete, "progress", new Double(((currentIndex + 1) / (double) totalQuestion) * 100).intValue());
        animation.setDuration(500); // 0.5 second
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        // Each case makes visible only the inputs that apply; checkDataAndSubmit later decides
        // what to validate purely from which inputs are visible.
        switch (questionData.getAnswer_type()) {
            // Temperature questions always show the comment field, and checkDataAndSubmit makes
            // that field required for this type.
            case "temperature_check":
                etTemp.setVisibility(View.VISIBLE);
                etTemp.setFilters(new InputFilter[]{new DigitsInputFilter(Integer.MAX_VALUE, 1, Double.POSITIVE_INFINITY)});
                etComment.setVisibility(View.VISIBLE);
                etComment.setHint(R.string.comment_hint);
                etComment.setMinLines(1);
                if (questionData.getCan_upload()) {
                    ivUploadPic.setVisibility(View.INVISIBLE);
                    btUploadPic.setVisibility(View.VISIBLE);
                }
                // The old card is removed before the new one is added, so only one question is in
                // the container at a time.
                insertLayoutView.removeAllViews();
                insertLayoutView.addView(view);
                break;
            case "boolean":
                rgOption.setVisibility(View.VISIBLE);
                if (questionData.getCan_upload()) {
                    btUploadPic.setVisibility(View.VISIBLE);
                }
                if (questionData.getCan_comment()) {
                    etComment.setVisibility(View.VISIBLE);
                }
                insertLayoutView.removeAllViews();
                insertLayoutView.addView(view);
                break;
            // Image questions always show the upload button, whatever getCan_upload returns, and
            // checkDataAndSubmit requires a photo for them.
            case "image":
                btUploadPic.setVisibility(View.VISIBLE);
                ivUploadPic.setVisibility(View.INVISIBLE);
                if (questionData.getCan_comment()) {
                    etComment.setVisibility(View.VISIBLE);
                }
                insertLayoutView.removeAllViews();
                insertLayoutView.addView(view);
                break;
            case "text":
                etComment.setVisibility(View.VISIBLE);
                if (questionData.getCan_upload()) {
                    ivUploadPic.setVisibility(View.INVISIBLE);
                    btUploadPic.setVisibility(View.VISIBLE);
                }
                insertLayoutView.removeAllViews();
                insertLayoutView.addView(view);
                break;
            case "rating":
                ratingBar.setVisibility(View.VISIBLE);
                if (questionData.getCan_upload()) {
                    btUploadPic.setVisibility(View.VISIBLE);
                }
                if (questionData.getCan_comment()) {
                    etComment.setVisibility(View.VISIBLE);
                }
                insertLayoutView.removeAllViews();
                insertLayoutView.addView(view);
                break;
        }
        // Choosing a photo first goes through the permission check, which opens the picker only
        // once both permissions are held.
        btUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();
            }
        });
    }

    /**
     * swipe screen left animation
     *
     * @param isAnswered
     */
    public void swipeLeft(boolean isAnswered) {
        // An answered question moves on without any checks; an unanswered one is validated and
        // sent, but only while the index is still inside the list.
        if (isAnswered) {
            moveToNext();
        } else if (currentIndex <= totalQuestion - 1) {
            // Clearing focus before validation puts the typed comment behind us so its text is
            // read as entered.
            etComment.clearFocus();
            checkDataAndSubmit();
        }
    }

    /**
     * checking validation and submit data
     */
    private void checkDataAndSubmit() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Checks run in a fixed order: temperature, rating, yes/no, photo, comment; the first
        // failing check shows a message and returns, so nothing is sent and the index stays put.
        if (etTemp.getVisibility() == View.VISIBLE) {
            String temperature = etTemp.getText().toString().trim();
            if (TextUtils.isEmpty(temperature)) {
                if (questionType.equals("temperature_check")) {
                    Toast.makeText(getApplicationContext(), "Please enter the Temperature!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Accepted ranges are 35.0 to 41.0 (Celsius) and 95.0 to 106.0 (Fahrenheit): 37.2 and
            // 98.6 pass, while 50.0 or 30.0 show the recalibrate warning.
            double temp_ans = Double.parseDouble(temperature);
            if (((temp_ans >= 35.0) && (temp_ans <= 41.0)) || ((temp_ans >= 95.0) && (temp_ans <= 106.0))) {
                checklistAnswer.setTemperatureAns(temp_ans);
            } else {
                String warnMessage = "Temperatures between 35.0-41.0 degree C and 95.0-106.0 degree F are allowed. Please recalibrate your thermometer";
                Toast.makeText(getApplicationContext(), warnMessage, Toast.LENGTH_LONG).show();
                return;

            }
        }
        if (ratingBar.getVisibility() == View.VISIBLE) {
            // A rating of 0 stars counts as no answer; any other value is cast down to an int, so
            // 3.5 is stored as 3.
            if (ratingBar.getRating() == 0) {
                Toast.makeText(getApplicationContext(), "Please provide the ratings!", Toast.LENGTH_SHORT).show();
                return;
            } else {
                checklistAnswer.setRating((int) ratingBar.getRating());
            }
        }
        if (rgOption.getVisibility() == View.VISIBLE) {
            // With neither option picked, the answer is stored as false, the same as No.
            if (rbYes.isChecked()) {
                checklistAnswer.setBooleanAns(true);
            } else {
                checklistAnswer.setBooleanAns(false);
            }
        }
        // For non-image types a photo is required only when the question says upload is mandatory,
        // and fileUrl is filled only when a photo is ready; image questions always need a photo
        // and leave fileUrl untouched.
        if (btUploadPic.getVisibility() == View.VISIBLE) {
            if (!questionType.equals("image")) {
                if (isUploadMandatory) {
                    if (!imageReady) {
                        btUploadPic.startAnimation(shake);
                        Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        checklistAnswer.setFileUrl("1");
                    }
                } else if (imageReady) {
                    checklistAnswer.setFileUrl("1");
                }
            } else {
                if (questionType.equals("image")) {
                    if (!imageReady) {
                        btUploadPic.startAnimation(shake);
                        Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        if (etComment.getVisibility() == View.VISIBLE) {
            String comment = etComment.getText().toString().trim();
            // A blank comment blocks only text and temperature questions; for the other types it
            // is sent as an empty comment.
            if (TextUtils.isEmpty(comment) && (questionType.equals("text"))) {
                etComment.startAnimation(shake);
                etComment.setError("Please provide comment!");
                return;
            } else if (TextUtils.isEmpty(comment) && questionType.equals("temperature_check")) {
                etComment.startAnimation(shake);
                etComment.setError("Please provide name!");
                return;
            }

            // Text questions keep the typed text as their answer, while other types keep it as a
            // side comment.
            if (questionType.equals("text")) {
                checklistAnswer.setTextAns(comment);
            } else {
                checklistAnswer.setComment(comment);
            }

        }
        // With a photo, the answer object goes along with the image upload; without one it is
        // posted as JSON, so each question is sent by exactly one of the two paths.
        if (imageReady) {
            uploadImageToServer();
        } else {
            submitAnswerToServer();
        }
        // The screen moves on as soon as the request is started, without waiting for the reply; a
        // later failure shows the error popup over whatever question is on screen then.
        if (currentIndex == totalQuestion - 1) {
            navigateToNextActivity();
        } else {
            moveToNext();
        }
    }

    /**
     * move to next question
     */

    void moveToNext() {
        // setView may increment the index again through skipped answered questions before the
        // entry animation runs.
        currentIndex++;
        setView();
        cvQuestionLayout.startAnimation(swipeLeftAnimation);
    }

    /**
     * if condition satisfies show image picker
     */
    void requestPermission() {
        // Both permissions are requested together when either one is missing, and the answer comes
        // back in onRequestPermissionsResult under SETTING_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, SETTING_REQUEST_CODE);
        } else {
            selectImagePicker();
        }
    }

    /**
     * navigate to next screen
     */

    public void navigateToNextActivity() {
        // This activity is not finished here, so it stays below the points screen on the back
        // stack.
        Intent intent = new Intent(getApplicationContext(), PointSucessActivity.class);
        startActivity(intent);
    }

    /**
     * select image picker option
     */
    private void selectImagePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Photo Option");
        builder.setMessage("How do you want upload photo?");
        // The positive button opens the gallery and the negative button the camera; both results
        // come back in onActivityResult.
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_FROM_GALLERY);
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                captureImage();
            }
        });
        builder.show();
    }

    /**
     * capture image accordingly the platform selection
     */

    public void captureImage() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so that a failed file creation leaves it null and the camera is not
        // started with a stale target.
        cameraPicDest = null;
        try {
            cameraPicDest = createImageFile();
        } catch (IOException e) {
        }
        // When the target path cannot be built nothing is launched and no message is shown.
        if (cameraPicDest != null) {
            Uri imageUri = FileProvider.getUriForFile(this, "ops.hungerbox.com.fileprovider", cameraPicDest);

// grant permission
            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            // Each app that can take the capture intent is granted read and write access to the
            // content URI, so whichever camera app the user picks can write the full-size picture
            // into the file.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(i, PICK_FROM_CAMERA);
        }
    }

    private File createImageFile() throws IOException {
        // No file is created on disk here; only the path inside the app's external Pictures folder
        // is built and remembered in mCurrentPhotoPath.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results are handled on a background task; gallery results are handled inline on
        // the main thread.
        if (requestCode == PICK_FROM_CAMERA) {
            ImageDataHandleTask task = new ImageDataHandleTask(requestCode, resultCode, data);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == PICK_FROM_GALLERY) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // No cursor, no row or no path in DATA (newer Android often gives none): the
                // picture cannot be read as a file, so none is taken.
                String picturePath = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                // A non-null path can only have come from a row of a non-null cursor, so the close
                // further down always has a cursor to close.
                if (picturePath == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    Toast.makeText(getApplicationContext(), "No File Selected", Toast.LENGTH_SHORT).show();
                    return;
                }
                mCurrentPhotoPath = picturePath;
                try {
                    uploadImageToImageView(picturePath);
                    imageReady = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // an unreadable picture is not uploaded
                    imageReady = false;
                }
                String imageName = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("/") + 1);
                cursor.close();
            } else {
                Toast.makeText(getApplicationContext(), "No File Selected", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Turns a camera result into the path of the picture to preview, off the main thread, then
     * loads the preview on the main thread; the photo itself is written by the camera app into
     * cameraPicDest.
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
        protected String doInBackground(Void... voids) {
            Bitmap bitmap = null;
            String picturePath = null;
            // With RESULT_OK the path of cameraPicDest is returned, or a freshly built path when
            // that field is null; any other result code ends with null, which shows the no-image
            // message.
            if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                if (cameraPicDest != null) {
                    picturePath = cameraPicDest.getAbsolutePath();
                    return picturePath;
                } else {
                    File temp = null;
                    try {
                        temp = createImageFile();
                        picturePath = temp.getAbsolutePath();
                        return picturePath;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (data != null) {
                if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                    if (cameraPicDest != null) {
                        picturePath = cameraPicDest.getAbsolutePath();
                    } else {
                        if (data.getExtras() != null) {
                            bitmap = (Bitmap) data.getExtras().get("data");
                        }
                    }
                }
                return picturePath;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String picturePath) {
            super.onPostExecute(picturePath);
            if (picturePath != null) {
                try {
                    uploadImageToImageView(picturePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No image selected", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * function to upload Image to ImageView
     *
     * @param imagePath
     * @throws IOException
     */
    private void uploadImageToImageView(String imagePath) throws IOException {
        // The picture is decoded through ImageUtil and then turned upright from its EXIF tag;
        // orientations other than 90, 180 and 270 degrees, including missing tags, leave the
        // bitmap as decoded.
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(imagePath, 256, 0);
        ExifInterface ei = new ExifInterface(imagePath);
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
        ivUploadPic.setVisibility(View.VISIBLE);
        ivUploadPic.setImageBitmap(bitmap);
        mCurrentPhotoPath = imagePath;
        // Button shows the part after the last slash, e.g. a path ending in
        // /Pictures/Upload_Image_2.jpg shows Upload_Image_2.jpg.
        String result = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("/") + 1);
        btUploadPic.setText(result);
        // Set last, so it becomes true only after the bitmap was decoded and shown; an exception
        // above leaves it as it was.
        imageReady = true;
    }

    /**
     * Returns a new bitmap rotated clockwise by the angle, with filtering on for smoother edges.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * function for uploading the image to server
     */

    private void uploadImageToServer() {
        // Same answer URL as the plain post; the task gets the answer object as well as the file,
        // so answer and photo go up together.
        String requestUrl = UrlConstant.CHECKLIST_ANSWER.replace("{cid}", "" + checklistAnswerId);
        imageParamModel.setUrl(requestUrl);
        imageParamModel.setFilePath(mCurrentPhotoPath);
        imageParamModel.setAwsFields(new LinkedHashMap<String, String>());
        ImageUploadTask task = new ImageUploadTask(this, imageParamModel, checklistAnswer);
        task.execute();
    }

    /**
     * function for taking response once image successfully uploaded to server
     *
     * @param hasError
     * @param message
     */

    @Override
    public void handleImageComplete(boolean hasError, String message) {
        // Success is silent; only failures open the Retry/Cancel popup.
        if (hasError) {
            showError(message);
        }
    }

    /**
     * these function handle popup for giving permission
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result must be granted for the picker to open; one denial is enough to take the
        // other branches.
        if (requestCode == SETTING_REQUEST_CODE) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                selectImagePicker();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                requestPermission();
            } else {
                // When the prompt will no longer appear, a dialog that cannot be dismissed offers
                // the app settings screen or closing the checklist.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage("You have to give all permission to continue");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startAppSettingsConfigActivity();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startAppSettingsConfigActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // onActivityResult does nothing for this request code, so after returning from settings
        // the user has to tap the upload button again.
        startActivityForResult(intent, SETTING_REQUEST_CODE);
    }

    /**
     * error handler for displaying error
     *
     * @param message
     */

    public void showError(String message) {
        // Retry always refetches the question list, whichever request failed, and walks it again
        // from the first question: a question whose answer did not reach the server is not marked
        // answered, so it is asked again. Cancel closes the screen.
        GenericPopUpFragment frag = GenericPopUpFragment.newInstance(message, "Retry", "Cancel", new GenericPopUpFragment.OnFragmentInteractionListener() {

            @Override
            public void onPositiveInteraction() {
                // Retry starts over from the first question after the new list arrives.
                currentIndex = 0;
                getQuestionList(checklistSetId);
            }

            @Override
            public void onNegativeInteraction() {
                finish();
            }
        });

        // The popup cannot be dismissed by back or outside taps, so the user must pick Retry or
        // Cancel.
        frag.setCancelable(false);

        FragmentManager fragManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the popup be added even when a late network callback
        // arrives after the activity state was saved.
        fragManager.beginTransaction().add(frag, "success").commitAllowingStateLoss();
    }

    /**
     * function for submitting the data to server
     */

    public void submitAnswerToServer() {
        // A successful reply is ignored; only errors reach the user, through the same popup as a
        // failed fetch.
        String requestUrl = UrlConstant.CHECKLIST_ANSWER.replace("{cid}", "" + checklistAnswerId);
        SimpleHttpAgent<ChecklistAnswer> simpleHttpAgent = new SimpleHttpAgent<>(this, requestUrl,
                new ResponseListener<ChecklistAnswer>() {
                    @Override
                    public void response(ChecklistAnswer checklistAnswer) {
                    }
                },
                new ContextErrorListener() {
                    @Override
                    public void handleError(int errorCode, String message) {
                        if (errorCode == NO_NET_CONNECTION || errorCode == TIMED_OUT) {
                            showError("No Internet Connection");
                        } else {
                            showError(message);
                        }
                    }
                }, ChecklistAnswer.class);
        // The answer built in checkDataAndSubmit is posted with no custom JSON serializers.
        simpleHttpAgent.post(checklistAnswer, new HashMap<String, JsonSerializer>());
    }

    /**
     * set the status bar colour
     */

    public void statusBarClr() {
        Window window = getWindow();
        // The translucent flag must be cleared and the bar-background flag set for
        // setStatusBarColor to take effect; the color itself is only applied on Lollipop and
        // later.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.gradient_10));
    }
}
