/*
 * Shows one tutorial page as a single image whose drawable resource id comes from the fragment
 * arguments under TARGET_IMAGE. onCreateView reads the arguments, binds the ImageView and then
 * applies the image, in that order.
 */
package com.draroren.minutocarreira.initializer.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.draroren.minutocarreira.R;

public class TutorialPageFragment extends Fragment {

    public static final String TARGET_IMAGE = "image";

    protected ImageView tutorialImage;

    /**
     * Stays 0 when the arguments lack the key.
     */
    protected int image;

    public static TutorialPageFragment newInstance(int image) {
        TutorialPageFragment f = new TutorialPageFragment();

        Bundle args = new Bundle();
        // Passed through arguments, so the id survives the fragment being recreated.
        args.putInt(TARGET_IMAGE, image);

        f.setArguments(args);
        return f;
    }

    public TutorialPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tutorial_item, container, false);

        // Extras must be read before init, which hands image to the view.
        injectExtras();
        injectViews(view);
        init();

        return view;
    }

    protected void injectExtras() {
        // Read the image resource from the fragment arguments
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey(TARGET_IMAGE)) {
                image = extras.getInt(TARGET_IMAGE);
            }
        }
    }

    private void injectViews(View view) {
        tutorialImage = view.findViewById(R.id.tutorial_image);
    }

    private void init() {
        tutorialImage.setImageResource(image);
    }

}
