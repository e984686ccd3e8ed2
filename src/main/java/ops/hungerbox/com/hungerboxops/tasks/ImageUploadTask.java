package ops.hungerbox.com.hungerboxops.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import ops.hungerbox.com.hungerboxops.checklist.activity.ImageUploadResponseHandler;
import ops.hungerbox.com.hungerboxops.checklist.model.ChecklistAnswer;
import ops.hungerbox.com.hungerboxops.model.ImageResponse;
import ops.hungerbox.com.hungerboxops.network.BaseHttpAgent;
import ops.hungerbox.com.hungerboxops.network.ImageParamModel;

/**
 * Uploads an image off the main thread and reports to the handler on the main thread.
 * Without a checklist answer the handler gets (true, uploaded image URL), or (false, null) when
 * the upload failed. With one it gets (true, error message) when the upload failed, otherwise
 * (false, null).
 */
public class ImageUploadTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final ImageUploadResponseHandler handler;
    private final ImageParamModel imageParamModel;
    private final ChecklistAnswer checklistAnswer;

    public <H extends Context & ImageUploadResponseHandler> ImageUploadTask(H handler, ImageParamModel imageParamModel) {
        this(handler, imageParamModel, null);
    }

    public <H extends Context & ImageUploadResponseHandler> ImageUploadTask(H handler, ImageParamModel imageParamModel,
                                                                           ChecklistAnswer checklistAnswer) {
        this.context = handler.getApplicationContext();
        this.handler = handler;
        this.imageParamModel = imageParamModel;
        this.checklistAnswer = checklistAnswer;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (checklistAnswer != null) {
            return BaseHttpAgent.uploadImage(context, imageParamModel.getFilePath(), imageParamModel, checklistAnswer);
        }
        String body = BaseHttpAgent.uploadImage(context, imageParamModel.getFilePath(), imageParamModel);
        try {
            return new Gson().fromJson(body, ImageResponse.class).getImage().getImageFile();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handler.handleImageComplete(result != null, result);
    }
}
