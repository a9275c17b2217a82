/*
 * Shows a pre-capture tutorial for one document type. ID documents and barcodes get an image
 * layout, and every other type gets a text layout. newInstance stores the type and an orientation
 * in the arguments, and onCreate reads them back. onCreateView builds the chosen layout and wires
 * the capture button to the hosting activity's TutorialActionListener; on the image layout it also
 * wires a checkbox to ToggleHelper. The tutorial image depends on the document type,
 * CameraTracker's device orientation and the stored orientation, and it is chosen again on each
 * configuration change; on every resume the screen's text is posted as a Descriptor on the default
 * EventBus.
 */
package com.lanlazo.misnap.misnapworkflow.ui.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.config.DocumentType;
import com.lanlazo.misnap.utils.CameraTracker;
import com.lanlazo.misnap.misnapworkflow.DrawableIds;
import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.StringIds;
import com.lanlazo.misnap.misnapworkflow.ViewIds;
import com.lanlazo.misnap.misnapworkflow.helpers.ToggleHelper;
import com.lanlazo.misnap.values.Descriptor;

import org.greenrobot.eventbus.EventBus;

/**
 * Tutorial screen of the manual theme. It shows an image tutorial for ID documents and barcodes
 * and a text tutorial for other document types.
 */

public class FTManualTutorialFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_DOC_CHECKER = "KEY_DOC_CHECKER";
    private static final String KEY_ORIENTATION = "KEY_ORIENTATION";

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so taps after detaching reach no
     * listener.
     */
    private TutorialActionListener mListener;
    private DocumentType mDocChecker;
    /**
     * Set on the first capture tap and never cleared here, so onNextRequested fires at most once
     * per fragment instance.
     */
    private boolean mClicked;
    /**
     * Assigned only when the image layout is inflated; setTutorialImage writes into it.
     */
    private ImageView mImageView;
    /**
     * Configuration orientation constant, taken first from the arguments and then from each
     * configuration change.
     */
    private int mOrientation;

    /**
     * ORIENTATION_SQUARE counts as landscape, so any other value, such as portrait, selects the
     * portrait images.
     */
    private boolean isLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE ||
            mOrientation == Configuration.ORIENTATION_SQUARE;
    }

    /**
     * Picks one of three images for each document family. A CameraTracker device orientation of 2
     * takes priority over the stored orientation; otherwise isLandscape chooses between the
     * landscape and portrait images. For example, a passport with posState 1 and mOrientation
     * ORIENTATION_SQUARE gets tutorial_passport_landscape. A type matching none of the four
     * branches leaves the image unchanged. Both callers guard it with the same document check that
     * selects the image layout.
     */
    private void setTutorialImage() {
        int posState = CameraTracker.getDeviceOrientation(requireActivity());
        if (mDocChecker.isPassport()) {
            if (posState == 2) {
                mImageView.setImageResource(DrawableIds.tutorial_passport_device_landscape);
            } else if (isLandscape()) {
                mImageView.setImageResource(DrawableIds.tutorial_passport_landscape);
            } else {
                mImageView.setImageResource(DrawableIds.tutorial_passport_portrait);
            }
        } else if (mDocChecker.isIdCardFront() || mDocChecker.isDriverLicense()) {
            if (posState == 2) {
                mImageView.setImageResource(DrawableIds.tutorial_id_device_landscape);
            } else if (isLandscape()) {
                mImageView.setImageResource(DrawableIds.tutorial_id_landscape);
            } else {
                mImageView.setImageResource(DrawableIds.tutorial_id_portrait);
            }
        } else if (mDocChecker.isIdCardBack()) {
            if (posState == 2) {
                mImageView.setImageResource(DrawableIds.tutorial_id_back_device_landscape);
            } else if (isLandscape()) {
                mImageView.setImageResource(DrawableIds.tutorial_id_back_landscape);
            } else {
                mImageView.setImageResource(DrawableIds.tutorial_id_back_portrait);
            }
        } else if (mDocChecker.isBarcodes()) {
            if (posState == 2) {
                mImageView.setImageResource(DrawableIds.tutorial_barcode_device_landscape);
            } else if (isLandscape()) {
                mImageView.setImageResource(DrawableIds.tutorial_barcode_landscape);
            } else {
                mImageView.setImageResource(DrawableIds.tutorial_barcode_portrait);
            }
        }
    }

    /**
     * Interface describing actions to take based on fragment events.
     */
    public interface TutorialActionListener {
        /**
         * Action for event which triggers user request for next screen
         */
        void onNextRequested();
    }

    /**
     * Use this factory method to create a new instance of this
     * fragment using the provided parameters.
     *
     * @param docType The type of document.
     * @param orientation the screen orientation
     * @return A new instance of fragment FTManualTutorialFragment.
     */
    public static FTManualTutorialFragment newInstance(DocumentType docType, int orientation) {
        // Arguments are kept when the system recreates the fragment, unlike constructor
        // parameters, so onCreate can always read these keys back.
        FTManualTutorialFragment fragment = new FTManualTutorialFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_DOC_CHECKER, docType);
        args.putInt(KEY_ORIENTATION, orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TutorialActionListener; a failed cast is rethrown with the
            // context's description.
            mListener = (FTManualTutorialFragment.TutorialActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Registered only on the image layout's checkbox, so ToggleHelper is changed only for ID
     * documents and barcodes.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // inverse, since we add "remember choice" but ToggleHelper has an "enable" method.
        ToggleHelper.setEnabled(getContext(), !isChecked, mDocChecker);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before redrawing so isLandscape sees the new orientation.
        mOrientation = newConfig.orientation;

        // Same condition that chose the image layout, so only a screen that has the image is
        // refreshed.
        if (mDocChecker.isAnyIdDocument() || mDocChecker.isBarcodes()) {
            setTutorialImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        mDocChecker = (DocumentType) getArguments().getSerializable(KEY_DOC_CHECKER);
        mOrientation = getArguments().getInt(KEY_ORIENTATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // This same check also decides the checkbox handling below and which text onResume posts.
        if (mDocChecker.isAnyIdDocument() || mDocChecker.isBarcodes()) { // use the image method
            view = inflater.inflate(LayoutIds.ft_manual_tutorial_image, container, false);
            // populate the text view
            TextView textView = (TextView) view.findViewById(ViewIds.tutorial_image_text);
            // The tutorial string holds HTML markup, and fromHtml turns it into styled text.
            Spanned htmlAsSpanned = Html.fromHtml(getString(StringIds.tutorial_text));
            textView.setText(htmlAsSpanned);
            mImageView = (ImageView) view.findViewById(ViewIds.tutorial_image);
            setTutorialImage();
        } else { // text tutorial
            view = inflater.inflate(LayoutIds.ft_manual_tutorial_text, container, false);
            // populate the text views
            TextView titleView = (TextView) view.findViewById(ViewIds.tutorial_title);
            TextView tutorialTextView = (TextView) view.findViewById(ViewIds.tutorial_text);
            Spanned htmlAsSpanned = Html.fromHtml(getString(StringIds.tutorial_text));
            tutorialTextView.setText(htmlAsSpanned);
            // Only the text layout has a title: checks get their own title, and all other types
            // reaching this branch get the default one.
            if (mDocChecker.isCheck()) {
                titleView.setText(getString(StringIds.tutorial_title_check));
            } else {
                titleView.setText(getString(StringIds.tutorial_title_default));
            }
        }

        // add the listener to the button
        Button capture = (Button) view.findViewById(ViewIds.tutorial_capture_button);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps once the host has detached and any tap after the first.
                if (mListener != null && !mClicked) {
                    mClicked = true;
                    mListener.onNextRequested();
                }
            }
        });

        // On the image layout the checkbox drives ToggleHelper; on the text layout it is hidden.
        CheckBox helpCheckBox = (CheckBox) view.findViewById(ViewIds.tutorial_checkbox);
        if (mDocChecker.isAnyIdDocument() || mDocChecker.isBarcodes()){
            helpCheckBox.setOnCheckedChangeListener(this);
        } else { // hide for the text tutorial
            helpCheckBox.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the same title and text the screen shows as one plain string. ID documents and
        // barcodes have no title view, so only their body text is included.
        StringBuilder stringBuilder = new StringBuilder();
        if (mDocChecker.isCheck()) {
            stringBuilder.append(getString(StringIds.tutorial_title_check));
            // Appending a Spanned keeps only its characters, so styling is dropped, and title and
            // text are joined with no separator.
            stringBuilder.append(Html.fromHtml(getString(StringIds.tutorial_text)));
        } else if (mDocChecker.isAnyIdDocument() || mDocChecker.isBarcodes()) {
            stringBuilder.append(Html.fromHtml(getString(StringIds.tutorial_text)));
        } else {
            stringBuilder.append(getString(StringIds.tutorial_title_default));
            stringBuilder.append(Html.fromHtml(getString(StringIds.tutorial_text)));
        }

        // Posted on every resume, so returning to this screen sends the text again; the value 2000
        // is passed to Descriptor as is.
        EventBus.getDefault().post(new Descriptor(stringBuilder.toString(), 2000));
    }
}
