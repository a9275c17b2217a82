package com.lanlazo.misnap.misnapworkflow_UX2.ui.overlay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.barcode.scan.BarcodeOptions;
import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.utils.CameraTracker;
import com.lanlazo.misnap.misnapworkflow_UX2.DrawableIds;
import com.lanlazo.misnap.misnapworkflow_UX2.LayoutIds;
import com.lanlazo.misnap.misnapworkflow_UX2.ViewIds;
import com.lanlazo.misnap.misnapworkflow_UX2.WorkflowConstants;
import com.lanlazo.misnap.values.Descriptor;
import com.lanlazo.misnap.values.LabeledCode;
import com.lanlazo.misnap.values.PreviewSizeEvent;
import com.lanlazo.misnap.values.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BarcodeOverlayFragment extends Fragment implements View.OnClickListener {
    boolean rotated = false;
    boolean buttonVisible;
    private CaptureSettings jobSettings;
    private ImageButton toggleButton;
    private Handler handler;

    private void applyPreviewSize(View view, PreviewSizeEvent event) {
        // The view's layout params must be FrameLayout params; the overlay is centred and sized to
        // the preview dimensions.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = event.getWidth();
        params.height = event.getHeight();
        view.setLayoutParams(params);
        view.requestLayout();
    }

    private void updateConstraints(View rootView, boolean usesPortraitLayout) {
        ConstraintLayout constraintLayout = rootView.findViewById(ViewIds.overlayLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(ViewIds.leftPanel, ConstraintSet.RIGHT, ViewIds.leftGuide, ConstraintSet.LEFT);
        constraintSet.connect(ViewIds.rightPanel, ConstraintSet.LEFT, ViewIds.rightGuide, ConstraintSet.RIGHT);

        if(usesPortraitLayout) {
            constraintSet.connect(ViewIds.centerPanel, ConstraintSet.TOP, ViewIds.portraitTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.centerPanel, ConstraintSet.BOTTOM, ViewIds.portraitBottomGuide, ConstraintSet.TOP);
            constraintSet.connect(ViewIds.topPanel, ConstraintSet.BOTTOM, ViewIds.portraitTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.bottomPanel, ConstraintSet.TOP, ViewIds.portraitBottomGuide, ConstraintSet.TOP);
        } else {
            constraintSet.connect(ViewIds.centerPanel, ConstraintSet.TOP, ViewIds.landscapeTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.centerPanel, ConstraintSet.BOTTOM, ViewIds.landscapeBottomGuide, ConstraintSet.TOP);
            constraintSet.connect(ViewIds.topPanel, ConstraintSet.BOTTOM, ViewIds.landscapeTopGuide, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.bottomPanel, ConstraintSet.TOP, ViewIds.landscapeBottomGuide, ConstraintSet.TOP);
        }
        // Applying the set replaces the panels' constraints in one pass; the left and right panels
        // keep the same anchors in both layouts.
        constraintSet.applyTo(constraintLayout);
    }

    private void rotateIcon(View rootView, boolean usesLandscapeLayout) {
        ImageView squareTight = rootView.findViewById(ViewIds.iconImage);

        if (usesLandscapeLayout) {
            squareTight.setRotation((float) 90.0);
        } else {
            squareTight.setRotation((float) 0.0);
        }
    }

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The overlay is hidden and the icon and timeout views are shown before listeners are
            // told of the timeout.
            setViewsVisible(true);
            // Scanner timed out: switch the overlay views and notify listeners
            EventBus.getDefault().post(new Descriptor(WorkflowConstants.timeoutMessage, 2000));
            EventBus.getDefault().post(new BarcodeOptions(3));
        }
    };

    private void setViewsVisible(boolean liveCaptureRemoved) {
        getView().findViewById(ViewIds.overlayLayout).
                setVisibility(liveCaptureRemoved ? View.GONE : View.VISIBLE);
        getView().findViewById(ViewIds.iconImage).setVisibility(liveCaptureRemoved ? View.VISIBLE : View.GONE);
        getView().findViewById(ViewIds.timeoutView).setVisibility(liveCaptureRemoved ? View.VISIBLE : View.GONE);
    }

    private boolean usesPortraitLayout() {
        // The portrait constraints apply only for scan modes 1 or 4 with display rotation 90;
        // every other case uses the landscape guides.
        return (jobSettings.getBarcodeScanMode() == 1 ||
                jobSettings.getBarcodeScanMode() == 4) && CameraTracker.getDisplayRotation(requireActivity()) == Surface.ROTATION_90;
    }

    private boolean usesLandscapeLayout() {
        // The icon turns 90 degrees only for scan modes 2 or 3 at display rotation 90, otherwise
        // it stays at 0.
        return (jobSettings.getBarcodeScanMode() == 2 ||
                jobSettings.getBarcodeScanMode() == 3) && CameraTracker.getDisplayRotation(requireActivity()) == Surface.ROTATION_90;
    }

    private void toggleRotationState() {
        // The local flag flips before the new value is posted, so the request carries the state
        // being switched to.
        rotated = !rotated;
        // Notify listeners of the new rotation state
        EventBus.getDefault().post(new Request("SET", rotated));
    }

    private void updateButtonImage() {
        // A hidden button skips the image update; visibility is set on every call so a later code
        // can show it again.
        if(!buttonVisible) {
            toggleButton.setVisibility(View.GONE);
            return;
        }
        else {
            toggleButton.setVisibility(View.VISIBLE);
        }

        if(rotated) {
            toggleButton.setImageResource(DrawableIds.rotatedIcon);
        } else {
            toggleButton.setImageResource(DrawableIds.defaultIcon);
        }

        // postInvalidate allows this to be called from any thread, not only the main one.
        toggleButton.postInvalidate();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.toggleButton) {
            toggleRotationState();
        }
    }

    /**
     * Called by the system when the device configuration changes while your
     * component is running.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Constraints and icon rotation are recomputed here because the display rotation they
        // depend on may have changed.
        updateConstraints(getView(), usesPortraitLayout());
        rotateIcon(getView(), usesLandscapeLayout());
    }

    /**
     * Called to do initial creation of a fragment. Reads the job settings
     * passed in the activity's intent.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject obj;
        try {
            // A missing or malformed settings extra falls back to an empty JSON object, so
            // jobSettings is never null after onCreate.
            String stringIntentExtra = requireActivity().getIntent().getStringExtra("misnap.lanlazo.com.JobSettings");
            obj = new JSONObject(stringIntentExtra);
        } catch (Exception e) {
            obj = new JSONObject();
            e.printStackTrace();
        }
        jobSettings = new CaptureSettings(obj);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.barcodeOverlay, container, false);
        toggleButton = view.findViewById(ViewIds.toggleButton);
        toggleButton.setOnClickListener(this);

        // Layout rules are applied to the freshly inflated view, since getView() is not yet set at
        // this point.
        updateConstraints(view, usesPortraitLayout());
        rotateIcon(view, usesLandscapeLayout());
        return view;
    }

    /**
     * Get the size of the camera preview SurfaceView so that this overlay can resize itself
     * appropriately.
     *
     * @param previewSize describes the dimensions of the camera preview SurfaceView
     */
    @Subscribe(sticky = true)
    public void onEstablishedPreviewSizeStickyEvent(PreviewSizeEvent previewSize) {
        applyPreviewSize(getView(), previewSize);
    }

    /**
     * Updates the rotate button's state and visibility from the received code.
     *
     * @param event carries the rotation state code
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabeledCode event) {
        // Code 0 shows the button unrotated, 1 shows it rotated, -1 hides it; any other code keeps
        // the current state but still refreshes the button.
        switch (event.code) {
            case 0:
                rotated = false;
                buttonVisible = true;
                break;
            case 1:
                rotated = true;
                buttonVisible = true;
                break;
            case -1:
                rotated = false;
                buttonVisible = false;
                break;
            default:
                break;
        }
        updateButtonImage();
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link #onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Dropping queued callbacks stops timeoutTask from firing after pause, when the view may
        // be gone; onResume creates a new handler, so pause must follow a resume.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Rotation state resets on pause; onResume asks for the current state again rather than
        // trusting the stale flag.
        rotated = false;
        updateButtonImage();
    }

    /**
     * Called when the Fragment is resumed.
     * This is generally tied to {@link #onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("TAG", "onResume");

        setViewsVisible(false);

        handler = new Handler();
        // The timeout is armed each time the fragment resumes; 10000 ms after resume with no
        // pause, timeoutTask swaps the overlay for the timeout views.
        handler.postDelayed(timeoutTask, 10000L);

        // Registration happens after the views and timer are set up, so a sticky PreviewSizeEvent
        // delivered on register finds a view to resize.
        EventBus.getDefault().register(this);

        // Request the current rotation state
        EventBus.getDefault().post(new Request("GET"));
    }
}
