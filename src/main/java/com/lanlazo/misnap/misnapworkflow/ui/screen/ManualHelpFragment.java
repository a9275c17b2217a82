/*
 * Shows a help overlay with HTML body text, a title that depends on whether a check will be
 * captured, and continue and close buttons. newInstance stores the check flag in the arguments,
 * onCreate reads it back, and onCreateView fills the views and wires both buttons to the hosting
 * activity's HelpActionListener. onAttach casts the host to that listener and onDetach clears it.
 * Both buttons share one mClicked flag, so only the first tap on either one reaches the listener.
 * Each resume posts the title and text as one string on the default EventBus.
 */
package com.lanlazo.misnap.misnapworkflow.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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

/**
 * This is a help overlay for the manual theme. It presents different text depending on
 * whether a check will be captured.
 */
public class ManualHelpFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String KEY_WILL_CAPTURE_CHECK = "KEY_WILL_CAPTURE_CHECK";

    private HelpActionListener mListener;
    private boolean willCaptureCheck;
    /**
     * Shared by both buttons and never reset here, so at most one of onContinue or onClose is
     * called per instance.
     */
    private boolean mClicked;

    /**
     * Interface describing actions to take based on fragment events.
     */
    public interface HelpActionListener {
        /**
         * Called from the continue button, never after onClose has been called.
         */
        void onContinue();
        /**
         * Called from the close button under the same single-tap guard.
         */
        void onClose();
    }

    /**
     * Use this factory method to create a new instance of this
     * fragment.
     *
     * @param willCaptureCheck whether a check will be captured
     * @return A new instance of fragment ManualHelpFragment.
     */
    public static ManualHelpFragment newInstance(boolean willCaptureCheck) {
        ManualHelpFragment fragment = new ManualHelpFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_WILL_CAPTURE_CHECK, willCaptureCheck);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement HelpActionListener; a failed cast is rethrown with the
            // context's description.
            mListener = (HelpActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        willCaptureCheck = getArguments().getBoolean(KEY_WILL_CAPTURE_CHECK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.manual_help, container, false);

        // populate the text views
        TextView titleView = (TextView) view.findViewById(ViewIds.help_title);
        TextView tutorialTextView = (TextView) view.findViewById(ViewIds.help_text);
        // the help text is html
        Spanned htmlAsSpanned = Html.fromHtml(getString(StringIds.help_text));
        tutorialTextView.setText(htmlAsSpanned);
        if (willCaptureCheck) {
            titleView.setText(getString(StringIds.help_title_check));
        } else {
            titleView.setText(getString(StringIds.help_title_default));
        }

        // add the listeners to the buttons
        Button continueButton = (Button) view.findViewById(ViewIds.help_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps once the host has detached and any tap after the first one on
                // either button.
                if (mListener != null && !mClicked) {
                    mClicked = true;
                    mListener.onContinue();
                }
            }
        });

        Button closeButton = (Button) view.findViewById(ViewIds.help_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && !mClicked) {
                    mClicked = true;
                    mListener.onClose();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the button guards skip the listener once the fragment has left its activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        StringBuilder stringBuilder = new StringBuilder();
        if (willCaptureCheck) {
            stringBuilder.append(getString(StringIds.help_title_check));
            // Appending the Spanned keeps only its characters, and title and text are joined with
            // no separator.
            stringBuilder.append(Html.fromHtml(getString(StringIds.help_text)));
        } else {
            stringBuilder.append(getString(StringIds.help_title_default));
            stringBuilder.append(Html.fromHtml(getString(StringIds.help_text)));
        }

        // Posted on every resume, so showing the overlay again resends the text; 2000 is passed to
        // Descriptor as is.
        EventBus.getDefault().post(new Descriptor(stringBuilder.toString(), 2000));
    }
}
