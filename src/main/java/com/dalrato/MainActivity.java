/*
 * Hosts the React Native root component and routes Android callbacks to shared handlers in
 * AppPackageList. Activity results also go to its callback manager, and permission results go to
 * its permission package. A custom delegate builds the root component's launch options from the
 * intent that started the activity.
 */
package com.dalrato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
	@Override
	protected String getMainComponentName() {
		return "MobeyeReact";
	}

	@Override
	protected ReactActivityDelegate createReactActivityDelegate() {
		return new MainActivityDelegate(this, getMainComponentName());
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook callback manager after React has dispatched them to
        // its own listeners.
        AppPackageList.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults are forwarded, so the results of every permission request, whatever
        // its request code, reach the pending JavaScript callback.
        AppPackageList.getPermissionPackage().handlePermissionsResults(grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The splash screen is shown before super.onCreate starts loading React, so it is up
        // before the React view.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
    }

	public static class MainActivityDelegate extends ReactActivityDelegate {
        private Bundle initialProps = null;
		private final Activity activity ;

		public MainActivityDelegate(Activity activity, String mainComponentName) {
			super(activity, mainComponentName);
			this.activity = activity ;
		}

        @Override
        protected Bundle getLaunchOptions() {
            // Launch options are rebuilt from the activity's current intent on each call. With no
            // activity, the last value is returned, which starts as null.
            if (activity != null) {
                initialProps = AppPackageList.buildInitialState(activity.getApplicationContext(), activity.getIntent());
            }

            return initialProps;
        }
	}
}
