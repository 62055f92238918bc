/*
 * Decides where the app goes at launch, then closes itself. On each resume it compares the
 * installed version code with the one cached in ACache; a newer install overwrites that cache
 * entry, clears the cached user and opens the splash page. Otherwise the cached user decides: none
 * opens the splash page, a conflicted user just finishes, and any other user starts the XMPP login
 * and opens the main page. Destroying the activity blanks the cached user name and password
 * entries.
 */
package com.ralrofen.mpwh.activity;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.am.utility.cache.ACache;
import com.ralrofen.mpwh.R;
import com.ralrofen.sociality.lib.app.BaseActivity;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.config.ACacheKeyConfig;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.xmpp.XMPPManager;

/**
 * 启动页
 */
public class DispatcherActivity extends BaseActivity implements ActivityIntentConfig, IntentExtraDataKeyConfig, ACacheKeyConfig {

	@Override
	public void initUI() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Routing runs on every resume, not only on create, and each path ends by finishing this
		// activity.
		initParams();
	}

	private void initParams() {

		try {
			ACache aCache = ACache.get(mContext);
			int lastVersionCode = 0;
			// A missing or empty entry counts as version 0, so a fresh install with any positive
			// version code takes the reset path.
			String lastVersionCodeString = aCache.getAsString("acache_key_version_code");
			if (!TextUtils.isEmpty(lastVersionCodeString)) {
				lastVersionCode = Integer.parseInt(lastVersionCodeString);
			}
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// a newer installed version drops the cached user and starts from the splash page
			if (versionCode > lastVersionCode) {
				// The new version is stored before leaving, so the next launch skips the reset.
				// For example, cached "3" with installed 4 resets once; the next launch sees 4
				// against 4 and reads the cached user.
				aCache.put("acache_key_version_code", "" + versionCode);
				CacheUtils.getInstance().setUserBean(null);
				openPage("Splash");
				finish();
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info can't be read, the version check is skipped and routing falls
			// through to the cached user.
			e.printStackTrace();
		}

		UserBean userBean = CacheUtils.getInstance().getUserBean();
		if (userBean == null) {
			openPage("Splash");
		} else {
			// A conflicted user only finishes this activity; no page is opened.
			if (userBean.isConflict()) {
				finish();
				return;
			} else {
				boolean isAppSupportPatternLock = mResources.getBoolean(R.bool.app_support_pattern_lock);
				XMPPManager.getInstance().login();
				ActivityUtils.openPageMain(mContext, isAppSupportPatternLock);
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs whenever this activity is destroyed, so the cached credentials are overwritten with
		// empty strings even after a successful route.
		ACache.get(mContext).put("acache_user_name", "");
		ACache.get(mContext).put("acache_pass_word", "");
	}
}
