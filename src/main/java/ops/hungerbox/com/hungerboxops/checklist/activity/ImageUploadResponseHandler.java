/*
 * Callback reporting whether an image upload finished, with a status flag and message.
 */
package ops.hungerbox.com.hungerboxops.checklist.activity;

public interface ImageUploadResponseHandler {
    void handleImageComplete(boolean status,String message);
}
