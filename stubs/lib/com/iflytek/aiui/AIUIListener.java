// Stand-in for the iFlytek AIUI speech SDK (com.iflytek.aiui): the event callback; only the
// members this app calls.
package com.iflytek.aiui;

public interface AIUIListener {

	void onEvent(AIUIEvent event);
}
