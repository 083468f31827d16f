/*
 * Posts a reply with the user id, post status, content and a DcID. The int constructor argument is
 * stored as type and selects the HttpUtils.post overload. The result is reported as 10 with the
 * response or fail + 10 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RepliseInfoThread extends PublicTread{

		private Context context;
		private String cuid;
		private String dcid;
		private String vreid;
		private String content;
		private  String postStatus;
		private int type;
		/**
		 * The vreid argument is stored in type, not in the vreid field.
		 */
		public RepliseInfoThread(Handler handler, Context context,String cuid,String postStatus,String dcid,int vreid,String content) {
			this.cuid=cuid;
			this.content=content;
			this.postStatus=postStatus;
			this.dcid=dcid;
			this.type=vreid;
			this.context=context;
			this.handler = handler;
		}
		@Override
		public void run() {
			super.run();
			
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("CusID",cuid);
				params.put("postStatus",postStatus);
				params.put("Content",content);
				params.put("DcID", dcid);
				params.put("vreid",vreid);
				// The int overload is chosen here by the caller's number, so the same thread can
				// reach different requests.
				String s=HttpUtils.post(context,params,type);
				sendMessage(10,s);
			} catch (Exception e) {
				sendMessage(fail + 10, e.getMessage());
				e.printStackTrace();
			}
		}

}
