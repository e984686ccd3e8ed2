/*
 * Gson wrapper that reads a response's "data" object into an HBImage.
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class ImageResponse {
    @SerializedName("data")
    HBImage image;

    public HBImage getImage() {
        return image;
    }

    public void setImage(HBImage image) {
        this.image = image;
    }
}
