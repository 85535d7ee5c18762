/*
 * Splash screen that waits 2900 ms and then picks the next screen. If the stored user id is the
 * empty string it opens the login page in Web, and otherwise it opens the gesture check. It then
 * finishes so Back skips it.
 */
package cn.net.fenmevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.net.fenmevel.util.AppUtil;

public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent mainIntent;
				// Only an empty stored id sends the user to login; any other value goes to the
				// gesture screen.
				if("".equals(AppUtil.GetPropertyValue(Launcher.this, "userid"))){
				  mainIntent = new Intent(Launcher.this, Web.class);
				  mainIntent.putExtra("url", "http://www.insure-portal.example/app/members/login.aspx"); 
				}
				else{
				 mainIntent = new Intent(Launcher.this, GestureVerifyActivity.class);
				}

				Launcher.this.startActivity(mainIntent);

				Launcher.this.finish();
				
			}
		}, 2900);
	}

 
}
