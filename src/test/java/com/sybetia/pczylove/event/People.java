package com.sybetia.pczylove.event;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.TestServers;

/** Members registered over HTTP the way other phones would. */
final class People {
	private People() {
	}

	/** A registered member whose profile step saved this nickname (a man): Data {CusID, CookCode, ...}. */
	static JsonObject member(String nickName) {
		return TestServers.member(TestServers.phone(), "NickName", nickName, "Gender", "1", "BirthDay", "1990-05-01");
	}
}
