/*
 * Gson model holding the "image_file_path" string of an uploaded or returned image.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class HBImage {
    @SerializedName("image_file_path")
    String imageFile;

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
}
