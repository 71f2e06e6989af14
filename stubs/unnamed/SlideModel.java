/*
 * Stand-in for the image-slider library's slide model, as the app's obfuscated build names it:
 * one slide's image URL, title and scale type.
 */
package unnamed;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {

    public final String imageUrl;
    public final String title;
    public final ScaleTypes scaleType;

    public SlideModel(String imageUrl, String title, ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.scaleType = scaleType;
    }
}
