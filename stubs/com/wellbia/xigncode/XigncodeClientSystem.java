// Stand-in for the anti-cheat engine's callback interface.
package com.wellbia.xigncode;

public interface XigncodeClientSystem {

	interface Callback {
		void OnHackDetected(int code, String info);

		int SendPacket(byte[] buffer);

		void OnLog(String msg);
	}
}
