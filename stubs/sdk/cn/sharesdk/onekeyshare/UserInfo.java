// Stand-in for ShareSDK's sample UserInfo (the sign-up details of the third-party-login sample,
// which no registry serves). The app only passes it on and prints it, so it holds nothing.
package cn.sharesdk.onekeyshare;

public class UserInfo {
}
