/*
 * Collects a nickname and avatar during profile completion, then moves on to SelectSexActivity.
 * Picture choosing, camera, crop and edit results are handed to TakePictureFromSystem. The new
 * avatar comes back as a ViewMgr HEAD_IMG_UPDATE command, which shows the bitmap and sets flag.
 * The next button only proceeds when flag is set and the trimmed nickname is 2 to 12 characters
 * long.
 */
package com.lanravik.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.TakePictureFromSystem;

@ContentView(R.layout.activity_personal_info)
public class PersonalInofActivity extends Activity implements BaseViewCallBack{

	@ViewInject(R.id.layout_personal_info)
	private LinearLayout mLayoutInfo;

	@ViewInject(R.id.et_name)
	private EditText mEditName;

	@ViewInject(R.id.btn_next) 
	private Button mBtnNext;
	
	@ViewInject(R.id.img_icon)
	private ImageView mImgIcon;
	private TakePictureFromSystem mIcon;
	
	private Context context;
	/**
	 * Becomes true only when a HEAD_IMG_UPDATE arrives, and nothing resets it, so it records that
	 * an avatar has been chosen on this screen.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ViewUtils.inject(this);
		// Registering with ViewMgr is what lets the avatar result reach UpdateViews; it is undone
		// in onDestroy.
		ViewMgr.getIns().RegisterView(this);

		mIcon = TakePictureFromSystem.getIns().init(this);

	}

	@OnClick(R.id.img_title_left)
	private void onClickBack(View view) {
		finish();
	}

	@OnClick({R.id.btn_next, R.id.img_icon, R.id.layout_personal_info, R.id.et_name, R.id.layout_info})
	private void OnClickView(View view) {
		switch (view.getId()) {
		case R.id.btn_next:	
			String name = mEditName.getText().toString().trim();
			// Despite its name, bWrongName is true when the name is non-empty; the later range
			// check means "A" fails, while "Al" (length 2) and any 12-character name pass.
			boolean bWrongName = (name != null && !name.equals(""));
			if (!bWrongName) {
				Toast.makeText(context, "忘了输入昵称了吧！", Toast.LENGTH_SHORT).show();
				
			} else if(name.length() > 1 && name.length() < 13){
				if(flag == false){
					Toast.makeText(context, "亲，上传头像让别人认识你啊！", Toast.LENGTH_SHORT).show();
				}else{
					// The nickname is written into DataMgr's user data before the next screen
					// opens, and this screen stays open underneath.
					DataMgr.getIns().getUserData().getCompleteUserInfo().setNickName(name);
					startActivity(new Intent(this, SelectSexActivity.class));
				}
			}else{
				Toast.makeText(context, "昵称长度应该为2-12位", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_icon:
			mIcon.choicePic(this);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each request code goes to its TakePictureFromSystem step only when the result is
		// RESULT_OK, so a cancelled camera, pick, crop or edit does nothing.
		switch (requestCode) {
		case TakePictureFromSystem.REQUEST_CODE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				mIcon.onTakeCameraResult(this, resultCode, data);
			}
			break;
		case TakePictureFromSystem.REQUEST_CODE_PICK:
			if (resultCode == Activity.RESULT_OK) {
				mIcon.onPickPhotoResult(this, resultCode, data);
			}
			break;
		case TakePictureFromSystem.REQUEST_CODE_PHOTO_CROP:
			if (resultCode == RESULT_OK) {// 判断是否选择照片
				mIcon.onSelectImgResultTwo(resultCode,data);
			}
			break;
		case TakePictureFromSystem.REQUEST_CODE_EDITPIC:
			if (resultCode == RESULT_OK) {
				mIcon.onEditImgResult(resultCode,data);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		switch (szCmd) {
		case ViewMgr.HEAD_IMG_UPDATE:	//更换头像	
				// wParam must be a Bitmap; setting flag here is the only way the next button gets
				// past the avatar check.
				mImgIcon.setImageBitmap((Bitmap)wParam);
				flag = true;
			break;
		case ViewMgr.EXIT_SYSTEM:
			finish();
		}
	}
	
}
