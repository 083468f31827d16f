// Stand-in for ShareSDK's PlatformDb (the sign-in and share service, which no registry serves):
// the signed-in local account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;

	void setUser(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
