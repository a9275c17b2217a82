/*
 * Speaks announcements through Android TextToSpeech. The constructor registers with the default
 * EventBus, and onEvent passes each posted Descriptor's text or resource id to the inner
 * TtsSpeaker. TtsSpeaker schedules the speech on a Handler after the number of milliseconds in the
 * descriptor's flags. Call release to unregister and shut down the engine; after that, speaker is
 * null and events are ignored.
 */
package com.lanlazo.misnap.misnapworkflow_UX2.speech;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import com.lanlazo.misnap.values.Descriptor;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A class to abstract out the details of speech announcement on Android.
 * <p/>
 * Uses event bus to receive messages to speak.
 */
@SuppressLint("NewApi")
public class SpeechAnnouncer {
	/**
	 * Holds the application context rather than the caller's. It must be set before TtsSpeaker is
	 * built, because TtsSpeaker uses it for the engine and for string lookup.
	 */
	private Context appContext;
	private TtsSpeaker speaker;

	@SuppressWarnings("unused")
	public SpeechAnnouncer(Context context) {
		this(context, null);
	}

	public SpeechAnnouncer(Context context, String language) {
		appContext = context.getApplicationContext();
		speaker = new TtsSpeaker(language);
		EventBus.getDefault().register(this);
	}

	/**
	 * Returns true when any enabled spoken-feedback accessibility service has a settings activity
	 * name. It returns false below API 14, when there is no manager, or when any exception is
	 * swallowed.
	 */
	public static boolean isScreenReaderActive(Context context) {
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

				if (am != null) {
					List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

					if (runningServices != null) {
						for (AccessibilityServiceInfo service : runningServices) {
							if (service != null && service.getSettingsActivityName() != null) {
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return false;
	}

	public void release() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if (speaker != null) {
			speaker.shutdown();
			speaker = null;
		}

		appContext = null;
	}

	// A code of -1 means the descriptor carries its text as a string instead of a resource id
	@Subscribe
	public void onEvent(final Descriptor descriptor) {
		if (speaker != null) {
			// The flags value is used as the delay in milliseconds before speaking.
			if (descriptor.code == -1) {
				speaker.speakDelayed(descriptor.label, descriptor.flags);
			} else {
				speaker.speakResource(descriptor.code, descriptor.flags);
			}
		}
	}

	/**
	 * An abstraction class around the details of speaking with the TextToSpeech object.
	 */
	private class TtsSpeaker {
		/**
		 * A Handler built without a Looper binds to the constructing thread. SpeechAnnouncer must
		 * therefore be created on a Looper thread, and speech runs there.
		 */
		private Handler handler = new Handler();
		private TextToSpeech tts;

		public TtsSpeaker(final String language) {
			tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int i) {
					// The language is applied only in the init callback, once the engine is ready.
					// A null language keeps the engine default.
					if (language != null) {
						tts.setLanguage(new Locale(language));
					}
				}
			});
		}

		public void shutdown() {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}

			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
		}

		public void speakResource(int resId, int flags) {
			speakDelayed(appContext.getResources().getString(resId), flags);
		}

		public void speakDelayed(final String text, int delay) {
			if (handler != null) {
				// Cancels any announcement still waiting, so only the latest is spoken. For
				// example, two descriptors posted 500 ms apart, each with a 2000 ms delay, speak
				// only the second one, at 2500 ms.
				handler.removeCallbacksAndMessages(null);
			}
			if (tts != null && text != null) {
				if (text != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Stopping first and then using QUEUE_FLUSH cuts off any speech in
							// progress.
							tts.stop();

							//noinspection deprecation
							tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
						}
					}, delay);
				}
			}
		}
	}
}
