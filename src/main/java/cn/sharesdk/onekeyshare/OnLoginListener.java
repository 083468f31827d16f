/*
 * Callbacks for sign-up with a UserInfo and sign-in with an account and result map.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

public interface OnLoginListener{
	boolean onSignUp(UserInfo info);
	boolean onSignin(String account, HashMap<String, Object> res);
}
