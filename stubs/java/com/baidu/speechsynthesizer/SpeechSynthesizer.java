/*
 * Stand-in for the Baidu speech SDK's synthesizer (com.baidu.speechsynthesizer.SpeechSynthesizer), written from
 * ReadTxt's SpeekUtil. It hands the text on to Android's TextToSpeech and calls the listener, on the main thread, as
 * speaking goes: onStartWorking when a text is given, onSpeechStart, onSpeechProgressChanged (characters spoken),
 * onSpeechFinish when it is done, onSpeechPause / onCancel when stopped, onError when the engine fails. Of the
 * parameters, "spd" and "pit" (5 is normal) and "lan" reach the engine; the API key, app id and model files of the
 * online engine are not needed.
 */
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizer {

	private final SpeechSynthesizerListener listener;
	private final TextToSpeech tts;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<>();
	/** Texts given before the engine was ready; spoken once it is. */
	private final List<String> pending = new ArrayList<>();
	/** Utterances spoken and not yet finished, paused or cancelled. */
	private final Set<String> speaking = new HashSet<>();
	private int count;

	private SpeechSynthesizer(Context context, SpeechSynthesizerListener listener) {
		this.listener = listener;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(final int status) {
				main.post(new Runnable() {
					@Override
					public void run() {
						if (status == TextToSpeech.SUCCESS) {
							List<String> texts = new ArrayList<>(pending);
							pending.clear();
							for (String text : texts) {
								say(text);
							}
						} else {
							pending.clear();
							SpeechSynthesizer.this.listener.onError(SpeechSynthesizer.this,
									new SpeechError(status, "TextToSpeech did not start"));
						}
					}
				});
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(final String id) {
				post(id, false, new Runnable() {
					@Override
					public void run() {
						SpeechSynthesizer.this.listener.onSpeechStart(SpeechSynthesizer.this);
					}
				});
			}

			@Override
			public void onRangeStart(String id, int start, final int end, int frame) {
				post(id, false, new Runnable() {
					@Override
					public void run() {
						SpeechSynthesizer.this.listener.onSpeechProgressChanged(SpeechSynthesizer.this, end);
					}
				});
			}

			@Override
			public void onDone(String id) {
				post(id, true, new Runnable() {
					@Override
					public void run() {
						SpeechSynthesizer.this.listener.onSpeechFinish(SpeechSynthesizer.this);
					}
				});
			}

			@Override
			public void onError(final String id) {
				post(id, true, new Runnable() {
					@Override
					public void run() {
						SpeechSynthesizer.this.listener.onError(SpeechSynthesizer.this,
								new SpeechError(TextToSpeech.ERROR, "TextToSpeech failed on " + id));
					}
				});
			}
		});
	}

	public static SpeechSynthesizer newInstance(int mode, Context context, String holder,
			SpeechSynthesizerListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	public void setAppId(String appId) {
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public void speak(String text) {
		listener.onStartWorking(this);
		if (!pending.isEmpty() || !say(text)) {
			pending.add(text);
		}
	}

	public void pause() {
		stop();
		listener.onSpeechPause(this);
	}

	public void cancel() {
		stop();
		listener.onCancel(this);
	}

	private void stop() {
		pending.clear();
		speaking.clear();
		tts.stop();
	}

	/** Hands one text to the engine; false when the engine is not ready for it yet. */
	private boolean say(String text) {
		tts.setSpeechRate(scale("spd"));
		tts.setPitch(scale("pit"));
		if ("ZH".equalsIgnoreCase(params.get("lan"))) {
			tts.setLanguage(Locale.CHINESE);
		}
		String id = "speech-" + (++count);
		speaking.add(id);
		if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) == TextToSpeech.SUCCESS) {
			return true;
		}
		speaking.remove(id);
		return false;
	}

	/** A 0-9 parameter as a factor, 5 being 1.0. */
	private float scale(String key) {
		try {
			return Math.max(1, Integer.parseInt(params.get(key))) / 5f;
		} catch (NumberFormatException e) {
			return 1f;
		}
	}

	/** Runs a callback on the main thread if the utterance is still live; the last one for it also ends it. */
	private void post(final String id, final boolean last, final Runnable callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (last ? speaking.remove(id) : speaking.contains(id)) {
					callback.run();
				}
			}
		});
	}
}
