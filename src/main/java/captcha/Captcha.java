package captcha;

import android.graphics.Bitmap;

/**
 * One captcha of the demo passbook flow: its picture and the text that answers it.
 */
public class Captcha {

    private final String answer;

    private final Bitmap image;

    public Captcha(String answer, Bitmap image) {
        this.answer = answer;
        this.image = image;
    }

    public String getAnswer() {
        return answer;
    }

    public Bitmap getImage() {
        return image;
    }
}
