/*
 * Shows the video timeout screen, whose icon and content description depend on the capture-check
 * flag. It reports retry or cancel to the host context's TimeoutListener. On each resume it posts
 * the matching description's resource id on the default EventBus, and SpeechAnnouncer resolves and
 * speaks that text. Create the fragment with newInstance, because onCreate reads the flag from its
 * arguments.
 */
package com.lanlazo.misnap.misnapworkflow.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.misnapworkflow.DrawableIds;
import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.StringIds;
import com.lanlazo.misnap.misnapworkflow.ViewIds;
import com.lanlazo.misnap.values.Descriptor;

import org.greenrobot.eventbus.EventBus;

// Implementation of the MiSnap Video Timeout UI Fragment,
// which displays the Video Timeout view.
public class VideoTimeoutFragment extends Fragment {
    /**
     * The host context implements this. Because of actionTaken, at most one of these methods is
     * called per fragment instance.
     */
    public interface TimeoutListener {
        void onCancel();

        void onRetry();
    }

    private static final String KEY_WILL_CAPTURE_CHECK = "KEY_WILL_CAPTURE_CHECK";

    private TimeoutListener listener;
    private boolean willCaptureCheck;
    /**
     * Set by the first handled click and never reset, so later taps on either button do nothing.
     */
    private boolean actionTaken;

    /**
     * Stores the flag in the arguments bundle. This lets the flag survive fragment recreation, and
     * onCreate depends on it being present.
     */
    public static VideoTimeoutFragment newInstance(boolean keyWillCaptureCheck) {
        VideoTimeoutFragment fragment = new VideoTimeoutFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WILL_CAPTURE_CHECK, keyWillCaptureCheck);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TimeoutListener makes the attach fail with a
        // ClassCastException naming the context.
        try {
            listener = (TimeoutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        willCaptureCheck = getArguments().getBoolean(KEY_WILL_CAPTURE_CHECK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View timeout = inflater.inflate(LayoutIds.fragment_video_timeout, container, false);

        // Any exception while setting the icon is caught and printed. The screen then shows no
        // chosen image, but the buttons below are still wired.
        try {
            ImageView mico = (ImageView) timeout.findViewById(ViewIds.video_timeout_icon);
            if (willCaptureCheck) {
                mico.setImageResource(DrawableIds.video_timeout_check_image);
                // The same description string is announced in onResume, so the spoken text matches
                // what accessibility tools report for the icon.
                mico.setContentDescription(getString(StringIds.video_timeout_check_description));
            } else {
                mico.setImageResource(DrawableIds.video_timeout_default_image);
                mico.setContentDescription(getString(StringIds.video_timeout_default_description));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button retryButton = timeout.findViewById(ViewIds.video_timeout_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null after onDetach is not possible to tell apart here, since this fragment
                // never clears it. The actionTaken check alone stops a second report.
                if (listener != null && !actionTaken) {
                    actionTaken = true;
                    listener.onRetry();
                }
            }
        });

        Button cancelButton = timeout.findViewById(ViewIds.video_timeout_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !actionTaken) {
                    actionTaken = true;
                    listener.onCancel();
                }
            }
        });

        return timeout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The -1 start value is always overwritten by one branch. A real resource id means
        // SpeechAnnouncer takes the speakResource path instead of the label path.
        int stringId = -1;
        if (willCaptureCheck) {
            stringId = StringIds.video_timeout_check_description;
        } else {
            stringId = StringIds.video_timeout_default_description;
        }

        EventBus.getDefault().post(new Descriptor(stringId));
    }
}
