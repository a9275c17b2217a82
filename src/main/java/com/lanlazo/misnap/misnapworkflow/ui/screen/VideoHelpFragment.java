/*
 * Shows the video help screen with a main message chosen by the capture-check flag plus an HTML
 * bullet list. It passes the user's continue or dismiss choice to the host context's HelpListener.
 * Each time the screen resumes, it posts the same text on the default EventBus so that
 * SpeechAnnouncer can read it aloud.
 */
package com.lanlazo.misnap.misnapworkflow.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.StringIds;
import com.lanlazo.misnap.misnapworkflow.ViewIds;
import com.lanlazo.misnap.values.Descriptor;

import org.greenrobot.eventbus.EventBus;

// Implementation of the MiSnap Video Help UI Fragment,
// which displays the Video Help view.
public class VideoHelpFragment extends Fragment {
    /**
     * The host context implements this. Because of actionTaken, at most one of the two methods is
     * called per fragment instance.
     */
    public interface HelpListener {
        void onDismiss();

        void onContinue();
    }

    private static final String KEY_WILL_CAPTURE_CHECK = "KEY_WILL_CAPTURE_CHECK";

    private HelpListener listener;
    /**
     * Set by the first handled click and never cleared, so any later click on either button is
     * ignored for this fragment instance.
     */
    private boolean actionTaken;
    private boolean willCaptureCheck;

    /**
     * Create the fragment through this factory. onCreate reads the flag from the arguments bundle,
     * and getArguments() is null on a fragment built without one.
     */
    public static VideoHelpFragment newInstance(boolean keyWillCaptureCheck) {
        VideoHelpFragment fragment = new VideoHelpFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WILL_CAPTURE_CHECK, keyWillCaptureCheck);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement HelpListener. Otherwise the cast fails and a ClassCastException
        // naming the context stops the attach.
        try {
            listener = (HelpListener) context;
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
        View helpView = inflater.inflate(LayoutIds.fragment_video_help, container, false);

        TextView video_help_main = (TextView) helpView.findViewById(ViewIds.video_help_main);
        TextView video_help_bullets = (TextView) helpView.findViewById(ViewIds.video_help_bullets);
        // The bullet resource is parsed as HTML, so its markup renders as formatting rather than
        // as literal tags.
        video_help_bullets.setText(Html.fromHtml(getString(StringIds.video_help_bullets_text)));


        // The flag only picks the main message; the bullet list is the same in both cases.
        if (willCaptureCheck) {
            video_help_main.setText(getString(StringIds.video_help_check_text));
        } else {
            video_help_main.setText(getString(StringIds.video_help_default_text));
        }

        Button continueButton = (Button) helpView.findViewById(ViewIds.video_help_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after detach. Together with actionTaken, this means a
                // double tap or taps on both buttons report only one outcome.
                if (listener != null && !actionTaken) {
                    actionTaken = true;
                    listener.onContinue();
                }
            }
        });

        Button dismissButton = (Button) helpView.findViewById(ViewIds.video_help_dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !actionTaken) {
                    actionTaken = true;
                    listener.onDismiss();
                }
            }
        });

        return helpView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This builds the spoken form of the screen: the main text, then the bullets. Appending
        // the parsed HTML keeps only its characters, so tags are not read aloud. It is posted on
        // every resume, so returning to the screen repeats the announcement.
        StringBuilder sb = new StringBuilder();
        if (willCaptureCheck) {
            sb.append(getString(StringIds.video_help_check_text));
            sb.append(Html.fromHtml(getString(StringIds.video_help_bullets_text)));
        } else {
            sb.append(getString(StringIds.video_help_default_text));
            sb.append(Html.fromHtml(getString(StringIds.video_help_bullets_text)));
        }

        EventBus.getDefault().post(new Descriptor(sb.toString(), 2000));
    }
}
