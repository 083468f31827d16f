/*
 * Collects the recommended person's relation, gender, birthday, height and location, and passes
 * them on in one ReportedSubmitItem. Each row opens a picker dialog whose listener writes the
 * choice into that row's TextView. The location listener also stores province, city and district
 * in item at once. next() reads gender from the RadioGroup and the other fields from the
 * TextViews, stops while any is blank, copies them into item and starts the next step for a
 * result.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.LocationPickerDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.model.ReportedSubmitItem;

/**
 * 红娘推荐第一步：填写被推荐人的关系、性别、生日、身高和所在地。
 * The next step is AddDynamicActivity in recommendation mode (extra "recommend"), which adds the
 * photos and the recommendation text and submits. It answers RESULT_OK after submitting, and this
 * screen then closes too; "上一步" there comes back here with the entries kept.
 */
public class RecommendedInfoActivity extends DefaultActivity {

	/**
	 * Request code that onActivityResult matches, so only the next step's RESULT_OK closes this
	 * screen.
	 */
	private static final int REQUEST_RECOMMEND = 1;

	private LinearLayout ll_his_relationship, ll_his_birthday, ll_his_height, ll_his_address;
	private TextView tv_relationship, tv_his_birthdate, tv_his_height, tv_his_address;
	private RadioGroup rbs_gender;
	/**
	 * One item serves the whole screen: the location listener fills it as soon as a place is
	 * picked, and next() fills the rest. A second "next" after coming back reuses the same object.
	 */
	private ReportedSubmitItem item = new ReportedSubmitItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommended_info);
		// The title bar must be added before setTopAll and btn_two are used; btn_two becomes the
		// visible "next" button.
		addTitleView();
		setTopAll(R.drawable.back, R.string.recomended_information, 0);
		btn_two.setText(R.string.next);
		btn_two.setVisibility(View.VISIBLE);
		initView();
	}

	private void initView() {
		ll_his_relationship = (LinearLayout) findViewById(R.id.ll_his_relationship);
		ll_his_birthday = (LinearLayout) findViewById(R.id.ll_his_birthday);
		ll_his_height = (LinearLayout) findViewById(R.id.ll_his_height);
		ll_his_address = (LinearLayout) findViewById(R.id.ll_his_address);
		tv_relationship = (TextView) ll_his_relationship.findViewById(R.id.tv_relationship);
		tv_his_birthdate = (TextView) ll_his_birthday.findViewById(R.id.tv_his_birthdate);
		tv_his_height = (TextView) ll_his_height.findViewById(R.id.tv_his_height);
		tv_his_address = (TextView) ll_his_address.findViewById(R.id.tv_his_address);
		rbs_gender = (RadioGroup) findViewById(R.id.rbs_gender);

		ll_his_relationship.setOnClickListener(this);
		ll_his_birthday.setOnClickListener(this);
		ll_his_height.setOnClickListener(this);
		ll_his_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for the title bar's shared clicks; btn_two is then handled in
		// this switch like the rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_his_relationship:
			new PickerPalDialog(this, getString(R.string.recomended_releaship), "RelationShip",
					clickListener, tv_relationship).show();
			break;
		case R.id.ll_his_birthday:
			new DateDialog(this, getString(R.string.recomended_birthday), "Birthday",
					dateClickListener, tv_his_birthdate, -5, -65).show();
			break;
		case R.id.ll_his_height:
			new PickerPalDialog(this, getString(R.string.recomended_height), "High",
					clickListener, tv_his_height).show();
			break;
		case R.id.ll_his_address:
			new LocationPickerDialog(this, getString(R.string.recomended_address), "Province",
					locationClickListener, tv_his_address).show();
			break;
		// btn_two comes from the title bar and is routed here because this activity is the shared
		// click listener.
		case R.id.btn_two:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * Gender is taken from the checked radio button; with neither checked sex stays null and the
	 * form is refused.
	 */
	private void next() {
		String sex = null;
		switch (rbs_gender.getCheckedRadioButtonId()) {
		case R.id.rb_male:
			sex = "男";
			break;
		case R.id.rb_female:
			sex = "女";
			break;
		default:
			break;
		}
		// The location is checked only through its TextView text, which the location listener sets
		// together with item's province, city and district.
		if (sex == null || TextUtils.isEmpty(tv_relationship.getText()) || TextUtils.isEmpty(tv_his_birthdate.getText())
				|| TextUtils.isEmpty(tv_his_height.getText()) || TextUtils.isEmpty(tv_his_address.getText())) {
			Toast.makeText(this, "请完整的填写信息", Toast.LENGTH_SHORT).show();
			return;
		}
		item.setmRelation(tv_relationship.getText().toString());
		item.setmSex(sex);
		item.setmBirthday(tv_his_birthdate.getText().toString());
		// The height keeps the picker's "cm"; SubmitMatchmakerThread strips it.
		item.setmHeight(tv_his_height.getText().toString());
		Intent intent = new Intent(this, AddDynamicActivity.class);
		// The whole item travels as an Intent extra, so ReportedSubmitItem has to be Serializable
		// or Parcelable.
		intent.putExtra("recommend", item);
		startActivityForResult(intent, REQUEST_RECOMMEND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or back from the next step leaves this screen open with its entries.
		if (requestCode == REQUEST_RECOMMEND && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * The picker listener is shared by the relationship and height rows; it fills whichever
	 * TextView it was built with.
	 */
	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String text, int item, String key) {
			textview.setText(text);
		}

		@Override
		public void noClick() {
		}
	};

	DateDialog.ClickListener dateClickListener = new DateDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String year, String month, String date, String key) {
			// Example: the values 1990, 05 and 01 are shown as "1990-05-01". The parts are joined
			// exactly as the dialog gives them, with no padding added here.
			textview.setText(year + "-" + month + "-" + date);
		}

		@Override
		public void noClick() {
		}
	};

	LocationPickerDialog.ClickListener locationClickListener = new LocationPickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String province, String city, String district, String key) {
			// Shown joined, as the profile screens show a location; kept apart for the request.
			textview.setText(province + city + district);
			item.setmProvince(province);
			item.setmCity(city);
			item.setmRegion(district);
		}

		@Override
		public void noClick() {
		}
	};
}
