/*
 * Gson type token for reading a JSON array as a list of UserInfo2.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class IdentityListToken extends TypeToken<List<UserInfo2>> {
	IdentityListToken() {
	}
}
