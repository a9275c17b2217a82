/*
 * Draws a barcode-scan overlay over a camera preview: shade views and a scan window are tied to
 * portrait or landscape guides, a toggle button mirrors a setting exchanged over EventBus, and a
 * 10-second timer swaps the overlay for timeout views. onCreate parses capture settings from the
 * Activity intent's JSON extra; the orientation checks need those settings before onCreateView
 * runs. onResume shows the overlay, starts the timer, registers on the bus and posts a "GET"
 * Request. onPause reverses each of those steps. The fields toggled, buttonEnabled and handler are
 * shared across these callbacks.
 */
package com.lanlazo.misnap.misnapworkflow.ui.overlay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.barcode.scan.BarcodeOptions;
import com.lanlazo.misnap.utils.CameraTracker;
import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.misnapworkflow.DrawableIds;
import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.StringIds;
import com.lanlazo.misnap.misnapworkflow.ViewIds;
import com.lanlazo.misnap.values.Descriptor;
import com.lanlazo.misnap.values.LabeledCode;
import com.lanlazo.misnap.values.PreviewSizeEvent;
import com.lanlazo.misnap.values.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BarcodeOverlayFragment extends Fragment implements View.OnClickListener {

    /**
     * Built once in onCreate and read by isPortrait and isLandscape, so it must exist before
     * onCreateView or onConfigurationChanged runs.
     */
    private CaptureSettings jobSettings;

    private ImageButton toggleButton;

    /**
     * Flipped by clicks, overwritten by LabeledCode events and reset to false in onPause.
     */
    boolean toggled = false;
    /**
     * Set only by LabeledCode events; until one arrives it stays false, so updateToggleButton
     * hides the button.
     */
    boolean buttonEnabled;

    /**
     * Created in onResume and nulled in onPause, so onPause relies on onResume having run first.
     */
    private Handler handler;
    /**
     * Runs 10000 ms after onResume unless onPause removes it first; it shows the timeout views,
     * then posts the timeout message and a BarcodeOptions event.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setOverlayVisible(true);
            EventBus.getDefault().post(new Descriptor(StringIds.timeoutMessage, 2000));
            EventBus.getDefault().post(new BarcodeOptions(3));
        }
    };

    /**
     * Set the size of the Preview View to the size given by the PreviewSizeEvent
     *
     * @param previewSize the size to set the preview to
     */
    private void setPreviewSize(View view, PreviewSizeEvent previewSize) {
        // Center the Preview Frame on the Capture View
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The cast requires the view's parent to be a FrameLayout; a different parent throws
        // ClassCastException.
        params.gravity = Gravity.CENTER;
        params.width = previewSize.getWidth();
        params.height = previewSize.getHeight();
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Cloning keeps every constraint from the layout XML and only rewires these edges. For
     * example, with portrait false the scan window and top/bottom shades attach to the landscape
     * guides, while the side shades attach to the same guides in both cases.
     */
    private void applyLayoutConstraints(View view, boolean portrait) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(ViewIds.overlayLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(ViewIds.leftShade, ConstraintSet.RIGHT, ViewIds.leftGuide, ConstraintSet.LEFT);
        constraintSet.connect(ViewIds.rightShade, ConstraintSet.LEFT, ViewIds.rightGuide, ConstraintSet.RIGHT);

        if (portrait) {
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.TOP, ViewIds.portraitTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.BOTTOM, ViewIds.portraitBottomGuide, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.topShade, ConstraintSet.BOTTOM, ViewIds.portraitTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.bottomShade, ConstraintSet.TOP, ViewIds.portraitBottomGuide, ConstraintSet.TOP);
        } else {
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.TOP, ViewIds.landscapeTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.BOTTOM, ViewIds.landscapeBottomGuide, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.topShade, ConstraintSet.BOTTOM, ViewIds.landscapeTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.bottomShade, ConstraintSet.TOP, ViewIds.landscapeBottomGuide, ConstraintSet.TOP);
        }

        // Nothing in the ConstraintSet affects the screen until it is applied here.
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Sets an absolute rotation rather than adding to the current one, so repeated calls on
     * configuration changes do not accumulate.
     */
    private void rotateIcon(View view, boolean landscape) {
        ImageView imageView = view.findViewById(ViewIds.timeoutImage);
        if (landscape) {
            imageView.setRotation(90);
        }
        else {
            imageView.setRotation(0);
        }
    }

    // When present is true, the timeout views replace the overlay controls
    private void setOverlayVisible (boolean present) {
        // getView() is null before onCreateView and after the view is destroyed, so this works
        // only while the view exists.
        getView().findViewById(ViewIds.overlayLayout).setVisibility(present ? View.GONE : View.VISIBLE);
        getView().findViewById(ViewIds.timeoutImage).setVisibility(present ? View.VISIBLE : View.GONE);
        getView().findViewById(ViewIds.timeoutPanel).setVisibility(present ? View.VISIBLE : View.GONE);
    }

    /**
     * True only for orientation mode 1 or 4 with device orientation 1. When the device orientation
     * is not 1, both this and isLandscape return false, so the layout uses the landscape guides
     * and the icon keeps rotation 0.
     */
    private boolean isPortrait() {
        return (jobSettings.getOrientationMode() == 1
                || jobSettings.getOrientationMode() == 4) && CameraTracker.getDeviceOrientation(requireActivity()) == 1;
    }

    private boolean isLandscape() {
        return (jobSettings.getOrientationMode() == 2
                || jobSettings.getOrientationMode() == 3) && CameraTracker.getDeviceOrientation(requireActivity()) == 1;
    }

    /**
     * The button image is not redrawn here; it changes only when updateToggleButton runs from a
     * LabeledCode event or from onPause.
     */
    private void toggleSetting() {
        toggled = !toggled;
        EventBus.getDefault().post(new Request("SET", toggled));
    }

    /**
     * A disabled button is hidden whatever the value of toggled.
     */
    private void updateToggleButton() {
        if (!buttonEnabled) {
            toggleButton.setVisibility(View.GONE);
        } else {
            toggleButton.setVisibility(View.VISIBLE);
            if (toggled) {
                toggleButton.setImageResource(DrawableIds.toggleOn);
            } else {
                toggleButton.setImageResource(DrawableIds.toggleOff);
            }
            toggleButton.postInvalidate();
        }
    }

    /**
     * Read the job settings from the passed in Activity Intent's Extras
     *
     * @param savedInstanceState the previously saved state, or null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject conditionsJson;
        try {
            // A missing extra or malformed JSON throws, and the catch falls back to an empty
            // JSONObject so that CaptureSettings is still created.
            String jsonString = requireActivity().getIntent().getStringExtra("misnap.lanlazo.com.JobSettings");
            conditionsJson = new JSONObject(jsonString);
        } catch (Exception e) {
            conditionsJson = new JSONObject();
            e.printStackTrace();
        }
        jobSettings = new CaptureSettings(conditionsJson);
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.barcodeOverlay, container, false);

        toggleButton = view.findViewById(ViewIds.toggleButton);
        toggleButton.setOnClickListener(this);

        // Both layout choices are recomputed in onConfigurationChanged, because the device
        // orientation read by these checks can change.
        applyLayoutConstraints(view, isPortrait());
        rotateIcon(view, isLandscape());
        return view;
    }

    /**
     * Show the overlay controls, schedule the timeout, register with the EventBus
     * and request the current toggle state
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i("TAG", "onResume");

        // Undoes any earlier timeout that hid the overlay controls.
        setOverlayVisible(false);

        handler = new Handler();
        // The no-argument Handler binds to the current thread's Looper, which is the main thread
        // here, so the timeout touches views on the UI thread.
        handler.postDelayed(timeoutRunnable, 10000);

        // Register for application events
        EventBus.getDefault().register(this);

        // Registration comes before this post so that events answering it can reach this
        // fragment's subscribers.
        EventBus.getDefault().post(new Request("GET"));
    }

    /**
     * Un-register from events, cancel the timeout and reset the toggle button
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");


        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Drops the pending timeout so it cannot fire while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // Only toggled is reset; buttonEnabled keeps its last value until the next LabeledCode
        // event.
        toggled = false;
        updateToggleButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the layout constraints and icon rotation for the new orientation, using the
        // same checks as onCreateView.
        applyLayoutConstraints(getView(), isPortrait());
        rotateIcon(getView(), isLandscape());
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the toggle button are ignored.
        if (v.getId() == ViewIds.toggleButton) {
            toggleSetting();
        }
    }

    /**
     * Resize the preview view to the actual camera preview frame's size.
     *
     * @param previewSize The actual camera preview size
     */
    @Subscribe(sticky = true)
    public void onEstablishedPreviewSizeStickyEvent(PreviewSizeEvent previewSize){
        // As a sticky subscriber, this receives the last posted PreviewSizeEvent as soon as
        // onResume registers, even if the size was posted earlier. It runs on the posting thread.
        setPreviewSize(getView(), previewSize);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabeledCode labeledCode) {
        // Code -1 hides the button, 0 shows it off and 1 shows it on; any other code leaves both
        // fields unchanged but still refreshes the button.
        switch (labeledCode.code) {
            case -1: {
                buttonEnabled = false;
                toggled = false;
                break;
            }
            case 0: {
                buttonEnabled = true;
                toggled = false;
                break;
            }
            case 1: {
                buttonEnabled = true;
                toggled = true;
                break;
            }
        }
        updateToggleButton();
    }
}
