/*
 * Receives the login result extras that are also sent by broadcast.
 */
package cn.rallatra.mforce.logic;

import android.os.Bundle;

public interface LoginCallback {
	void onResult(Bundle result);
}
