/*
 * Shows a gesture-pattern screen that either checks a drawn pattern against the server or
 * registers a new one, depending on the intent's "type" extra (0 checks, any other value sets).
 * onCreate binds the views, adds click listeners, shows the stored username and starts a
 * background load of the user photo. Each finished gesture reaches onGestureCodeInput, which posts
 * the code to HandAction.ashx with "ha" set to "1" to verify or "0" to set. A result of 1 closes
 * this screen and opens Web with a URL carrying the user id and the code. Setting needs the same
 * pattern drawn twice, and firstCode keeps the first drawing between callbacks.
 */
package cn.net.fenmevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fenmevel.util.AppUtil;
import cn.net.fenmevel.util.RequestRestClient;
import cn.net.fenmevel.view.GestureContentView;
import cn.net.fenmevel.view.GestureDrawline;
import cn.net.fenmevel.view.RoundImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验手势密码类
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra keys that ObtainExtraData reads; the verify-or-set choice uses the separate
	 * "type" extra instead.
	 */
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    /** 手机号码 */
	private String mParamPhoneNumber;
	/** 意图 */
	private int mParamIntentCode;


	/**退出时间 */
	private long mExitTime = 0;

	/** 用户头像 */
	private RoundImageView mImgUserLogo;

	/** 顶部显示的布局 */
	private RelativeLayout mTopLayout;

	/** 文字:标题 */
	private TextView mTextTitle;

	/** 文字:取消 */
	private TextView mTextCancel;

	/** 文字:欢迎 */
	private TextView mTextPhoneNumber;

	/** 手势密码显示 */
	private TextView mTextTip;

	/** 手势密码外层容器 */
	private FrameLayout mGestureContainer;

	/** 手势密码 */
	private GestureContentView mGestureContentView;

	/** 文字:重新登录 */
	private TextView mTextForget;	
	
	/**
	 * 上面设置过的手势密码
	 */
	private String firstCode = null;


	/**
	 * Written by the download thread and read on the main thread once message 0x1122 arrives; it
	 * stays null if the stream cannot be decoded.
	 */
	private Bitmap bitmap ;
	
	 private Handler handler ;

	 
	 
	/**
	 * 设置用户logo
	 */
     private void setmImgUserLogo()  
     {  
     
        // Created on the calling main thread, so handleMessage runs there, where setImageBitmap
        // must be called.
        final Handler handler = new Handler()   
         {  
             public void handleMessage(Message msg)   
             {  
                 switch (msg.what)   
                 {  
                     case 0x1122:  
                     mImgUserLogo.setImageBitmap(bitmap);  
                     break;  
                 }  
                }  
          };  

         // The network read runs off the main thread, and the URL comes from the stored
         // "userphoto" property. The message is sent even after an exception, so the image view
         // then gets whatever bitmap holds.
         new Thread()   
         {  
             public void run()   
             {  
                 try  
                {        
                   URL url = new URL(AppUtil.GetPropertyValue(GestureVerifyActivity.this, "userphoto")); 
                    InputStream is = url.openStream();   
                    bitmap = BitmapFactory.decodeStream(is); 
                     is.close();  
                }catch(Exception e)   
                 {  
                     e.printStackTrace();  
               }  
                 handler.sendEmptyMessage(0x1122);  
            }  
         }.start();  
     }  

     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpViews calls findViewById. setUpViews must also run
		// before setUpListeners and the welcome setText, or they would work on null fields.
		setContentView(R.layout.activity_gesture_verify);
		ObtainExtraData();
		setUpViews();
		setUpListeners();
		  mTextPhoneNumber.setText(String.format("欢迎您，%s",AppUtil.GetPropertyValue(this, "username")));
	  //设置用户LOGO 
		  setmImgUserLogo();
	}

	/**
	 * 获取上个activity传过来的值
	 */
	private void ObtainExtraData() {
		mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
		// Falls back to 0 when the extra is absent.
		mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
	}


	private void setUpViews() {
		mTopLayout = findViewById(R.id.top_layout);
	
		mTextTitle = findViewById(R.id.text_title);
		mTextCancel = findViewById(R.id.text_cancel);
		 mImgUserLogo = this.findViewById(R.id.user_logo);
		mTextPhoneNumber = findViewById(R.id.text_phone_number);
		mTextTip = findViewById(R.id.text_tip);
		mGestureContainer = findViewById(R.id.gesture_container);
		mTextForget = findViewById(R.id.text_forget_gesture);

		// 初始化一个显示各个点的viewGroup
		mGestureContentView = new GestureContentView(this, false,"",
				new GestureDrawline.GestureCallBack() {
 
					@Override
					public void onGestureCodeInput(String inputCode) {
						
						//0 验证手势密码，1为设置手势密码
						if(getIntent().getIntExtra("type", 0)==0) {
							verify(inputCode);
						}else{

							set(inputCode);
						}
					}

					@Override
					public void checkedSuccess() {

					}

					private void set(final String inputCode) {
						mTextTip.setText(R.string.setup_gesture_pattern);

						// On the first drawing the code is stored and the pad is cleared at once,
						// so the next drawing is compared against it.
						if (firstCode == null) {
							firstCode = inputCode;
							mGestureContentView.clearDrawlineState(0L);
							mTextTip.setText(getString(R.string.reset_gesture_code));
						}else {
							// firstCode is not reset on a mismatch, so later drawings are still
							// compared with the same first pattern.
							if (firstCode.equals(inputCode)) {
								
			                    // Same endpoint as verify; "ha" = "0" marks a set request.
			                    RequestParams params = new RequestParams();
			                    params.put("un", AppUtil.GetPropertyValue(GestureVerifyActivity.this, "userid"));
			                    params.put("pwd", inputCode);		
			                    params.put("ha", "0");
			                 RequestRestClient.post("HandAction.ashx", params, new JsonHttpResponseHandler() {
			                    	
		   		                     @Override
		   		                	  public void onSuccess(int statusCode, org.apache.http.Header[] headers,
		   		                	    JSONObject jsonObject) {
		   		                       try {
		   		                    	// A result of 1 means success; any other value shows the
		   		                    	// server's "message". A missing key throws JSONException,
		   		                    	// which is only printed and leaves the screen unchanged.
		   		                    	if(jsonObject.getInt("result")==1){
		   		                    		Toast.makeText(GestureVerifyActivity.this,"设置成功", Toast.LENGTH_SHORT).show();
		   		                    		mGestureContentView.clearDrawlineState(0L);
		   		                    		 // finish only marks the activity to close, so the
		   		                    		 // intent built afterwards is still started.
		   		                    		 GestureVerifyActivity.this.finish();
		   		                    		Intent intent = new Intent(GestureVerifyActivity.this,Web.class);
		   		             			 intent.putExtra("url", String.format("http://www.insure-portal.example/APP/HandLogin.aspx?un=%s&hpwd=%s",AppUtil.GetPropertyValue(GestureVerifyActivity.this, "userid"),inputCode));
		   		             				GestureVerifyActivity.this.startActivity(intent);	 
		   		                    	}
		   		                    	else{
		   		                    		//设置失败
		   		                    		Toast.makeText(GestureVerifyActivity.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
		   		                    		mGestureContentView.clearDrawlineState(0L);
		   		                    	}
		   		                         
		   		                       } catch (JSONException e) {
		   		                         e.printStackTrace();
		   		                       }
		   		                	  }
		   		                	});
								
							} else {
								//两次手势不一致
								mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>两次手势密码不一致,重新绘制手势密码</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils.loadAnimation(
										GestureVerifyActivity.this, R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								// Uses a delay of 1300 instead of the 0 used on success paths,
								// while the tip shakes.
								mGestureContentView.clearDrawlineState(1300L);
							}
						}
					}

                    //判断密码长度是否有效（至少4个点）
					private boolean isInputPassValidate(String inputPassword) {
						// A code needs at least 4 characters: "123" gives false and "1234" gives
						// true, and null or empty gives false.
						if ( TextUtils.isEmpty(inputPassword)
								|| inputPassword.length() < 4) {
							return false;
						}
						return true;
					}

					 

					private void verify(final String inputCode) {

	                    RequestParams params = new RequestParams();
	                    params.put("un", AppUtil.GetPropertyValue(GestureVerifyActivity.this, "userid"));
	                    params.put("pwd", inputCode);		
	                    // "ha" = "1" asks the server to check the pattern rather than store it.
	                    params.put("ha", "1");
	                 RequestRestClient.post("HandAction.ashx", params, new JsonHttpResponseHandler() {
	                    	
   		                     @Override
   		                	  public void onSuccess(int statusCode, org.apache.http.Header[] headers,
   		                	    JSONObject jsonObject) {
   		                       try {
   		                    	// The pad is cleared before the result is read, for success and
   		                    	// failure alike; checkedFail then clears it again with the 1300
   		                    	// delay.
   		                    	mGestureContentView.clearDrawlineState(0L);
   		                    	if(jsonObject.getInt("result")==1){
   		                    	//密码正确，访问登录页面
   		                    		checkedSuccess(inputCode);
   		             		
   		                    	}
   		                    	else{
   		                    		checkedFail();
   		                    	}
   		                         
   		                       } catch (JSONException e) {
   		                         e.printStackTrace();
   		                       }
   		                	  }
   		                	});
					}

					
					// Overload that takes the code, separate from the empty checkedSuccess()
					// override; the code goes into the Web URL as hpwd next to the user id.
					public void checkedSuccess(String inputCode) {

						mGestureContentView.clearDrawlineState(0L);
						Toast.makeText(GestureVerifyActivity.this,"密码正确", Toast.LENGTH_LONG).show();
								GestureVerifyActivity.this.finish();
						Intent intent = new Intent(GestureVerifyActivity.this,Web.class);
	                     intent.putExtra("url", String.format("http://www.insure-portal.example/APP/HandLogin.aspx?un=%s&hpwd=%s",AppUtil.GetPropertyValue(GestureVerifyActivity.this, "userid"),inputCode));
					
						
								GestureVerifyActivity.this.startActivity(intent);
					}

					@Override
					public void checkedFail() {

						mGestureContentView.clearDrawlineState(1300L);
						// The tip is made visible in case the layout hides it, then shows the red
						// error text.
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(
								GestureVerifyActivity.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
					}
				});
		// 设置手势解锁显示到界面
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void setUpListeners() {
		// Both text views share this activity's onClick, which tells them apart by view id.
		mTextCancel.setOnClickListener(this);
		mTextForget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Cancel closes the screen without opening anything.
		case R.id.text_cancel:
			finish();
			break;
		// Forgotten gesture: opens the login page in Web, then closes this screen so Back does not
		// return to it.
		case R.id.text_forget_gesture:
			//重新登录
			//跳转到登录界面
			intent = new Intent(GestureVerifyActivity.this,Web.class);
			intent.putExtra("url", "http://www.insure-portal.example/app/members/login.aspx"); 
			
			startActivity(intent);
			finish();
			break;
		}
	}
}
