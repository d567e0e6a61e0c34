/*
 * Supplies one slide for the daimajia image slider, loading its URL into an image view stretched
 * to fill the slide. GIF URLs are loaded with Glide as animated images and hide the loading bar
 * once ready. Any other URL is passed to the base class's image(...) setter. The new views then go
 * to bindEventAndShow before being returned.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.norrerio.pf.R;

public class SliderImageView extends BaseSliderView {

    private  View rootView;
    private  AppCompatImageView imageView;
    private ProgressBar loadingBar;
    private String imageUrl;
    private Context context;

    public SliderImageView(Context context,String imageUrl) {
        super(context);

        this.context=context;
        this.imageUrl=imageUrl;
    }

    @Override
    public View getView() {
         // A fresh view is inflated on each call, replacing the fields set by any earlier call.
         rootView = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);
        imageView=  rootView.findViewById(R.id.daimajia_slider_image); imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadingBar =  rootView.findViewById(R.id.loading_bar);

        String mimeType = FileUtils.getMimeTypeFromUrl(imageUrl);
        // Groups as contains(".gif") || (mimeType non-null and equal to image/gif), so ".gif"
        // anywhere in the URL, including its query, selects the GIF path.
        if (imageUrl.contains(".gif")|| mimeType != null && mimeType.equalsIgnoreCase("image/gif")) {

            Glide.with(context)
                    .asGif()
                    .load(imageUrl)
                    .listener(new RequestListener<GifDrawable>() {
                                  @Override
                                  public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                      // Returning false lets Glide carry on with its default error
                                      // handling; the loading bar stays visible on failure, since
                                      // only onResourceReady hides it.
                                      return false;
                                  }

                                  @Override
                                  public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                      if (loadingBar.getVisibility() == View.VISIBLE) {
                                          loadingBar.setVisibility(View.GONE);
                                      }
                                      // Returning false lets Glide still put the GIF into
                                      // imageView and start its animation.
                                      return false;
                                  }
                              }
                    )
                    .into(imageView);
        } else {
            image(imageUrl);
        }

        bindEventAndShow(rootView, imageView);
        return rootView;
    }
}
