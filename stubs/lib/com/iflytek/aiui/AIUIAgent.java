// Stand-in for the iFlytek AIUI speech SDK (com.iflytek.aiui): there is no speech service here.
// The agent keeps the contacts uploaded to it (sync command 13, entity data "name"/"phoneNumber"
// lines) and understands a call request given as text ("打电话给张三", "给张三打电话", ...): the
// text written with CMD_WRITE 2 and "data_type=text", or, while it records (22 .. 23), the text
// passed to speak(), which stands for the microphone. The answer is a result event (1) laid out
// as the telephone skill's: info names cnt_id "0", and data["0"] holds {"intent": {...}} with rc,
// service "telephone", semantic slots, data.result and used_state "oneNumber" / "moreContact"
// (answer "没有…" when nobody matches, rc 4 for text that is not a call request). Events reach
// the listener on the main thread. Only the members this app calls, plus speak().
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AIUIAgent {

	public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
		StandInAgent agent = new StandInAgent(listener);
		current = agent;
		return agent;
	}

	/**
	 * What the user says into the microphone: heard by the agent that is recording now.
	 */
	public static void speak(String utterance) {
		StandInAgent agent = current;
		if (agent != null) {
			agent.hear(utterance);
		}
	}

	private static volatile StandInAgent current;

	public abstract void sendMessage(AIUIMessage message);

	public abstract void destroy();

	private static class StandInAgent extends AIUIAgent {

		private static final int EVENT_RESULT = 1;
		private static final int EVENT_STATE = 3;
		private static final int EVENT_VAD = 6;
		private static final int EVENT_CMD_RETURN = 8;
		private static final int EVENT_START_RECORD = 11;
		private static final int EVENT_STOP_RECORD = 12;

		private static final int CMD_WRITE = 2;
		private static final int CMD_STOP = 6;
		private static final int CMD_WAKEUP = 7;
		private static final int CMD_SYNC = 13;
		private static final int CMD_START_RECORD = 22;
		private static final int CMD_STOP_RECORD = 23;

		private static final int STATE_IDLE = 1;
		private static final int STATE_WORKING = 3;

		private static final Pattern[] CALL_PATTERNS = {
				Pattern.compile("^(?:请)?(?:帮我)?(?:打电话给|打个电话给|打给|呼叫|拨打|拨)(.+?)(?:的电话)?$"),
				Pattern.compile("^(?:请)?(?:帮我)?给(.+?)打(?:个)?电话$")
		};

		private final Handler handler = new Handler(Looper.getMainLooper());
		private AIUIListener listener;
		private final List<String[]> contacts = new ArrayList<String[]>();
		private boolean recording;
		private int sidCount;

		StandInAgent(AIUIListener listener) {
			this.listener = listener;
		}

		@Override
		public synchronized void sendMessage(AIUIMessage message) {
			switch (message.msgType) {
				case CMD_WAKEUP:
					post(new AIUIEvent(EVENT_STATE, STATE_WORKING, 0, "", new Bundle()));
					break;
				case CMD_STOP:
					recording = false;
					post(new AIUIEvent(EVENT_STATE, STATE_IDLE, 0, "", new Bundle()));
					break;
				case CMD_START_RECORD:
					recording = true;
					post(new AIUIEvent(EVENT_START_RECORD, 0, 0, "", new Bundle()));
					break;
				case CMD_STOP_RECORD:
					if (recording) {
						recording = false;
						post(new AIUIEvent(EVENT_STOP_RECORD, 0, 0, "", new Bundle()));
					}
					break;
				case CMD_WRITE:
					if (message.params != null && message.params.contains("data_type=text") && message.data != null) {
						try {
							post(resultEvent(new String(message.data, "utf-8")));
						} catch (java.io.UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;
				case CMD_SYNC:
					post(syncContacts(message));
					break;
				default:
					break;
			}
		}

		@Override
		public synchronized void destroy() {
			recording = false;
			listener = null;
			if (current == this) {
				current = null;
			}
		}

		synchronized void hear(String utterance) {
			if (!recording) {
				return;
			}
			// speech begins, speech ends (the app then stops recording), then the answer
			post(new AIUIEvent(EVENT_VAD, 0, 0, "", new Bundle()));
			post(new AIUIEvent(EVENT_VAD, 2, 0, "", new Bundle()));
			post(resultEvent(utterance));
		}

		private void post(final AIUIEvent event) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AIUIListener target = listener;
					if (target != null) {
						target.onEvent(event);
					}
				}
			});
		}

		/**
		 * Stores the uploaded contacts and answers with the command return the app waits for.
		 */
		private AIUIEvent syncContacts(AIUIMessage message) {
			int retCode = 0;
			try {
				JSONObject sync = new JSONObject(new String(message.data, "utf-8"));
				String text = new String(Base64.decode(sync.getString("data"), Base64.DEFAULT), "utf-8");
				contacts.clear();
				for (String line : text.split("\n")) {
					if (line.trim().length() == 0) {
						continue;
					}
					JSONObject item = new JSONObject(line);
					contacts.add(new String[]{item.optString("name"), item.optString("phoneNumber")});
				}
			} catch (Exception e) {
				retCode = 1;
			}
			Bundle data = new Bundle();
			data.putInt("sync_dtype", message.arg1);
			data.putString("sid", nextSid());
			data.putString("tag", message.params == null ? "" : message.params);
			return new AIUIEvent(EVENT_CMD_RETURN, CMD_SYNC, retCode, "", data);
		}

		private String nextSid() {
			sidCount++;
			return "stand-in-" + sidCount;
		}

		/**
		 * Understands the text and lays the answer out as the telephone skill's result.
		 */
		private AIUIEvent resultEvent(String utterance) {
			String text = utterance == null ? "" : utterance.replaceAll("[\\s，。！？,.!?“”\"]", "");
			Bundle data = new Bundle();
			String info = "";
			try {
				String sid = nextSid();
				JSONObject intent = new JSONObject();
				intent.put("text", text);
				intent.put("sid", sid);
				intent.put("uuid", sid);

				String name = null;
				for (Pattern pattern : CALL_PATTERNS) {
					Matcher matcher = pattern.matcher(text);
					if (matcher.matches()) {
						name = matcher.group(1);
						break;
					}
				}
				if (name == null || name.length() == 0) {
					intent.put("rc", 4);
					intent.put("service", "");
				} else {
					intent.put("rc", 0);
					intent.put("service", "telephone");
					intent.put("save_history", true);
					intent.put("dialog_stat", "DataValid");
					JSONObject slot = new JSONObject();
					slot.put("name", "name");
					slot.put("value", name);
					JSONObject semantic = new JSONObject();
					semantic.put("intent", "DIAL");
					semantic.put("slots", new JSONArray().put(slot));
					intent.put("semantic", new JSONArray().put(semantic));

					List<String[]> matches = findContacts(name);
					JSONObject answer = new JSONObject();
					answer.put("type", "T");
					if (matches.isEmpty()) {
						answer.put("text", "通讯录中没有找到" + name);
					} else {
						JSONArray result = new JSONArray();
						for (String[] contact : matches) {
							JSONObject item = new JSONObject();
							item.put("name", contact[0]);
							item.put("phoneNumber", contact[1]);
							result.put(item);
						}
						intent.put("data", new JSONObject().put("result", result));
						intent.put("used_state", new JSONObject().put("state",
								matches.size() == 1 ? "oneNumber" : "moreContact"));
						answer.put("text", matches.size() == 1 ? "正在为您拨打" + matches.get(0)[0] : "找到多个联系人，请选择");
					}
					intent.put("answer", answer);
				}

				data.putByteArray("0", new JSONObject().put("intent", intent).toString().getBytes("utf-8"));
				JSONObject content = new JSONObject();
				content.put("dte", "utf8");
				content.put("dtf", "json");
				content.put("cnt_id", "0");
				JSONObject result = new JSONObject();
				result.put("params", new JSONObject().put("sub", "nlp"));
				result.put("content", new JSONArray().put(content));
				info = new JSONObject().put("data", new JSONArray().put(result)).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return new AIUIEvent(EVENT_RESULT, 0, 0, info, data);
		}

		/**
		 * Contacts with exactly this name; when there are none, those whose name contains it.
		 */
		private List<String[]> findContacts(String name) {
			List<String[]> exact = new ArrayList<String[]>();
			List<String[]> partial = new ArrayList<String[]>();
			for (String[] contact : contacts) {
				if (contact[0].equals(name)) {
					exact.add(contact);
				} else if (contact[0].contains(name)) {
					partial.add(contact);
				}
			}
			return exact.isEmpty() ? partial : exact;
		}
	}
}
