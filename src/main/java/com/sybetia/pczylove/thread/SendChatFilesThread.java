/*
 * Uploads one chat image. run shrinks the file at path through Bimp, converts it to bytes, and
 * wraps them in a PhotoBean that uses the path as its file name. It posts that photo with the
 * current CookCode as form data to api/IM/SendChatFiles. The reply goes to sendMessage as
 * FLAG_UPAVATAR_SUCCESS together with type; any failure goes as fail + FLAG_UPAVATAR_FAIL with the
 * exception text.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.sybetia.pczylove.dbhelper.ChatMsgBean;
import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpFormData;
import com.sybetia.pczylove.util.album.Bimp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @描述：发送文件的消息线程
 */
public class SendChatFilesThread extends PublicTread {
	
	/**
	 * 上传成功
	 */
	public final static int FLAG_UPAVATAR_SUCCESS = 112;
	
	/**
	 * 上传失败
	 */
	public final static int FLAG_UPAVATAR_FAIL = 113;
	
	/**
	 * Each run call appends one photo to this list, so after a single run it holds exactly that
	 * photo.
	 */
	private ArrayList<PhotoBean> list  = new ArrayList<PhotoBean>();
	
	private Context context;
	/** 文件路径  */
	private String path;
	/** 文件格式 */
	private int type;

	public SendChatFilesThread(Handler handler, Context context, String path ,String type) {
		
		super();
		this.handler = handler;
		this.context = context;
		this.path = path;
		// type becomes 2 only when the given string equals the image message type; for any other
		// value it keeps the int default of 0.
		if (type.equals(ChatMsgBean.MessageType.image.toString()))
			this.type=2;
	}

	@Override
	public void run() {
		super.run();
		try {

			Bitmap bitmap = Bimp.revitionImageSize(path);
			
			byte[] bt = Bimp.getByteFromBitmap(bitmap);
			
			PhotoBean photo = new PhotoBean();
			photo.setFileName(path);
			photo.setFileByte(bt);
			list.add(photo);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", GSApplication.getInstance().getCookCode());
			
			String url = "api/IM/SendChatFiles?";
			String s = HttpFormData.post(list, map, url);
			sendMessage(FLAG_UPAVATAR_SUCCESS, s,type);
		} catch (Exception e) {
			if (e!=null) {
				sendMessage(PublicTread.fail + FLAG_UPAVATAR_FAIL, e.toString());
			}
			e.printStackTrace();
		}
	}

}
