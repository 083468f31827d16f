package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.emoji.FaceConversionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Validates a login by posting the stored cook code and user id. It reports 5 with the server
 * response or fail + 5 with the exception message.
 */
public class PersonalThread extends PublicTread {
	private Context context;
	private String cuid;
	private String elCuID;

	/**
	 * The elCuID argument is sent as CookCode, and cuid as CusID.
	 */
	public PersonalThread(Handler handler, Context context, String cuid,
			String elCuID) {
		this.cuid = cuid;
		this.elCuID = elCuID;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		// The FaceConversionUtil call runs before the request, so it is finished by the time
		// message 5 is sent.
		FaceConversionUtil.getInstace().getFileText(context);
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("CookCode", elCuID);
			params.put("CusID", cuid);
			String s = HttpUtils.post(context, params, "api/Person/LoginValidate?");
			sendMessage(5, s);
		} catch (Exception e) {
			sendMessage(fail + 5, e.getMessage());
			e.printStackTrace();
		}
	}

}
