/*
 * Shows the signed-in user's profile page: avatar, nickname, a count of users who like them, and a
 * menu of sub-views. onCreateView runs initView, which registers a broadcast receiver and finds
 * the controls, then initValue, which fills data from the GSApplication user objects and starts
 * ListLoveThread. Background threads report back through handler by message code, while the
 * receiver pushes title changes through viewChange. The receiver is removed in onDestroyView, and
 * the four menu views created in initValue are closed in onDestroy.
 */
package com.sybetia.pczylove.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.LoveActivity;
import com.sybetia.pczylove.activity.SetActivity;
import com.sybetia.pczylove.dialog.PhotoDialog;
import com.sybetia.pczylove.receiver.ViewChangeReceiver;
import com.sybetia.pczylove.thread.ListLoveThread;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.thread.UpdateImageThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.view.AccountView;
import com.sybetia.pczylove.view.GalleryView;
import com.sybetia.pczylove.view.MakeFriendView;
import com.sybetia.pczylove.view.SelfDataView;
import com.sybetia.pczylove.view.UserMenuChick;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends PublicFragment {
	
	private View view;
	
	private Button btn_love, btn_set;
	
	private LinearLayout ll_top, ll_menu, ll_user_info;
	
	private ImageView iv_top;
	
	private TextView tv_title, tv_like;
	
	/**
	 * Set from the customer's sex in initValue and then passed to UserMenuChick, so it must be
	 * decided before that constructor runs.
	 */
	private boolean isboy = false;
	
	private ViewChangeReceiver viewChangeReceiver;
	
	private AccountView accountView;
	private GalleryView galleryView;
	private MakeFriendView makeFriendView;
	private SelfDataView selfDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user, null);
		initView();
		initValue();
		return view;
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		// Registered on the host activity for the "Intent_Action_View_Change" action; each
		// registration made here when the view is created is paired with the unregister in
		// onDestroyView.
		viewChangeReceiver = new ViewChangeReceiver(viewChange);
		getActivity().registerReceiver(viewChangeReceiver, new IntentFilter("Intent_Action_View_Change"));
		
		ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
		ll_menu = (LinearLayout) view.findViewById(R.id.ll_user_menu);
		ll_user_info = (LinearLayout) view.findViewById(R.id.ll_user_info);
		iv_top = (ImageView) view.findViewById(R.id.iv_top);
		btn_love = (Button) view.findViewById(R.id.btn_love);
		btn_set = (Button) view.findViewById(R.id.btn_set);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_like = (TextView) view.findViewById(R.id.tv_like);
	}
	
	/**
	 * 初始化数据，逻辑
	 */
	private void initValue(){
		// 加载界面数据
		try {
			// Any read in this try can throw JSONException; if one does, the rest of the block is
			// skipped, so isboy stays false, no header colour is set and the like-count thread
			// never starts.
			String url = GSApplication.getInstance().getUser_2().getString("FileImg");
			iv_top.setTag(url);
			tv_title.setText(GSApplication.getInstance().getUser_2().getString(
					"NickName"));
			DisplayImageOptions options = ImageLoaderInit.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, iv_top, options);
			// 是否是男的
			if (GSApplication.getInstance().getNatural().getString("CuSex").equals("男")) {
				isboy = true;
				ll_top.setBackgroundResource(R.color.item_blue);
			} else{
				ll_top.setBackgroundResource(R.color.item_red);
			}
			// 有多少人喜爱我
			ListLoveThread listLoveThread = new ListLoveThread(handler, getActivity(),
					GSApplication.getInstance().getCuid(), 1);
			listLoveThread.start();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// 点击切换界面
		btn_love.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoveActivity.class);
				startActivity(intent);
			}
		});
		iv_top.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new PhotoDialog(getActivity(), photoClickListener).show();
			}
		});
		btn_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SetActivity.class);
				startActivity(intent);
			}
		});
		
		accountView = new AccountView(getActivity());
		galleryView = new GalleryView(getActivity());
		makeFriendView = new MakeFriendView(getActivity());
		selfDataView = new SelfDataView(getActivity());
		
		// The four views built just above are handed to UserMenuChick together with isboy, and
		// setItemView(0) selects the first menu item when the page opens.
		new UserMenuChick(getActivity(), ll_menu, ll_user_info, makeFriendView, galleryView, accountView, selfDataView,
				isboy).setItemView(0);
	}
	
	/**
	 * 视图切换
	 */
	ViewChangeReceiver.ViewChange viewChange = new ViewChangeReceiver.ViewChange() {
		
		@Override
		public void itenChange(int what, String msg) {
			// Only code 14 is acted on: its message text replaces the header title.
			switch (what) {
			case 14:
				tv_title.setText(msg);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 服务器通讯
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on every message, including failures, so the dialog shown in setImage
			// closes whatever the upload result.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 16:
				try {
					// Reads the "personnel" field as a string and parses it as an array; for
					// example, three entries make tv_like show "3人喜欢".
					String result = new JSONObject(msg.obj.toString())
							.getString("personnel");
					JSONArray jArray = new JSONArray(result);
					if (jArray != null) {
						tv_like.setText(jArray.length() + "人喜欢");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					JSONObject jObject = new JSONObject(msg.obj.toString());
					if(jObject.getBoolean("result")){
						String imageid = jObject.getString("FileID");	
						JSONObject jsonObject1 = new JSONObject();
						JSONObject customer = new JSONObject();
						customer.put("CuFile", imageid);
						jsonObject1.put("T_CM_Customer", customer);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					new JSONObject(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Threads report failures as PublicTread.fail plus their request code, so subtracting
			// fail recovers that code; a failed like-list fetch, for example, arrives as fail + 16
			// and maps back to 16.
			if (msg.what > PublicTread.fail) {
				switch (msg.what - PublicTread.fail) {
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		// Unregistered here rather than in onDestroy, so that it mirrors the registration made
		// each time the view is created.
		getActivity().unregisterReceiver(viewChangeReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// These fields are set only in initValue, so this relies on onCreateView having run for
		// this fragment.
		accountView.close();
		galleryView.close();
		makeFriendView.close();
		selfDataView.close();
		super.onDestroy();
	}
	
	/**
	 * 打开图库点击时间
	 */
	PhotoDialog.ClickListener photoClickListener = new PhotoDialog.ClickListener() {
		@Override
		public void yesClick(int item) {
			// Item 1 opens the gallery picker with request code 1; item 2 opens the camera with
			// request code 2; any other item does nothing.
			switch (item) {
			case 1: {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Started on the host activity, so the picked image comes back to the activity's
				// onActivityResult under request code 1 rather than to this fragment.
				getActivity().startActivityForResult(intent, 1);
				break;
			}
			case 2: {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera is told to write cacheimage.jpg under Contents.imagepath only when
				// external storage is mounted; otherwise the intent goes out with no output
				// location.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Contents.imagepath
									+ "cacheimage.jpg")));// 保存图片的路径。
				}
				getActivity().startActivityForResult(intent, 2);
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void noClick() {
		}
	};
	
	/**
	 * Shows the bitmap at once, then opens a progress dialog and starts an upload of files for the
	 * current customer; handler dismisses the dialog when the thread reports back.
	 */
	public void setImage(Bitmap b, String files){
		iv_top.setImageBitmap(b);
		ProgressDialogOperate.showProgressDialog(getActivity());
		UpdateImageThread updateImageThread = new UpdateImageThread(handler, getActivity(), GSApplication
				.getInstance().getCuid(), files, "0");
		updateImageThread.start();
	}

	@Override
	protected void ClickListener(View v) {
		
	}

}
