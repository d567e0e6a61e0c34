package incometax;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.norrerio.pf.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IntroSlideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IntroSlideFragment extends Fragment {

    private View rootView;
    private int slideIndex;
    Context context;

    private AppCompatImageView slideImage;

    private void bindViews(View v) {
        slideImage = v.findViewById(R.id.ivIntroSlideImage);
    }

    public IntroSlideFragment() {
        // Required empty public constructor
    }

    /**
     * The slide index is also kept in the fragment arguments and the context is taken again
     * on attach, so an instance recreated through the empty constructor keeps both.
     */
    public static IntroSlideFragment newInstance(Context context, int position) {
        IntroSlideFragment fragment = new IntroSlideFragment();

        fragment.slideIndex = position;
        fragment.context = context;
        Bundle args = new Bundle();
        args.putInt("slideIndex", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slideIndex = getArguments().getInt("slideIndex", slideIndex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_intro_slide, container, false);
        try{
            bindViews(rootView);

            // Any failure while binding or loading the slide image is only printed. The inflated
            // view is still returned.
            Glide.with(context).load(slideIndex).into(slideImage);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }
}
