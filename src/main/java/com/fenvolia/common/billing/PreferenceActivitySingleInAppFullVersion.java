/*
 * Base settings screen that adds in-app unlock handling to a plugin configuration activity. After
 * creation it stores the public key as a screen preference and checks lite status through a
 * callback; in full mode it closes the ads dialog and may finish. Once ads close in lite mode, it
 * asks whether to unlock and routes to the trial-or-key dialog, a plain full-version prompt, or
 * the in-app-or-separate dialog. Subclasses steer this by overriding the protected hooks for the
 * key, trial offer, trial days, separate package, benefits text and hub routing.
 */
package com.fenvolia.common.billing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.DialogInfo;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public abstract class PreferenceActivitySingleInAppFullVersion<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingle<TIntent>
{
	/**
	 * This is what getPublicKey returns by default; a subclass that overrides getPublicKey changes
	 * the key for every caller below.
	 */
	private static final String PUBLIC_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqrKJS0nWb1xXWJVBCOICp5PHQ8bj6jUfJFeT8IOE2gp3bvDQadPm/SiLQeyNv4sl2x0jH6RVTPYGR1PqGr5HAiQWLA3K1uVl+T2HuUUnJiTuG0vdBsoT0nXCmST7wS29VjsfuWCFlQ5Mv3Qu1nE/mklZCvIqsS49ROGdyucVmLWS3aGvzHlyJxMWNxzAh83D+GFOr1mjPS1je3uFQjrooUun3yleQ6nE0N62CnGzGkHBRcUymIY5toLGhC1iNjKS7ERi8d+0RUoL6OzEqMJ1U9GSD0y8gh4jdjJawO+3IzVAkuSHnRCtcuoLYXto3P3GsSnYf2/knH+tYgPGJu+UEwIDAQAB";
	protected String getPublicKey()
	{
		return PUBLIC_KEY;
	}

	/**
	 * Finishes with the plugin intent only when the superclass allows it after ads; otherwise it
	 * returns false and does nothing.
	 */
	public boolean finishIfIsNoPreferenceActivity()
	{
		return shouldFinishWithTaskerIntentAfterAds()?super.finishWithTaskerIntent():false;
	}
	
	@Override
	protected void notifyException(Throwable ex)
	{
		com.fenvolia.common.Util.notifyException(context, ex);
	}

	ProgressDialog progressPurchase = null;

	@Override
	protected void doAfterOnCreated()
	{
		super.doAfterOnCreated();
		// Stored under "publickeysetting" before the lite check starts.
		Preferences.setScreenPreference(this, "publickeysetting", getPublicKey());
		// Only the full-version result acts here; lite mode is handled later, in
		// doAfterClosingAds.
		isLiteWithCheck(new Action<Boolean>() {
			@Override
			public void run(Boolean isLite)
			{
				if (!isLite)
				{
					if (dialogAds != null) com.fenvolia.common.Util.dismissDialog(dialogAds);
					finishIfIsNoPreferenceActivity();						
				}
			}
		});

	}

	/**
	 * The default is false. Returning true sends purchases through the hub app and also turns off
	 * shouldShowAds.
	 */
	protected boolean shouldPurchaseThroughAutoApps()
	{
		return false;
	}

	@Override
	protected void doAfterClosingAds()
	{
		isLiteWithCheck(new Action<Boolean>() {
			@Override
			public void run(Boolean isLite)
			{
				if (!isLite) return;
				final String seperateFullVersionPackage = getSeparateFullVersionPackageName();
				DialogOkCancel.show(context, "Unlock", "Unlock app now?", new Runnable() {
					@Override
					public void run()
					{
						// Trial offers take priority. Without a trial, a null separate package
						// gives a single full-version prompt; otherwise the user chooses between
						// in-app and a separate app.
						if (offerTrial()) ActivityBuyFullVersion.showDialogInAppOrSeparate(PreferenceActivitySingleInAppFullVersion.this, seperateFullVersionPackage, getPublicKey(), true, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
						else if (seperateFullVersionPackage == null)
						{
							DialogOkCancel.show(PreferenceActivitySingleInAppFullVersion.this, "Full Version", getFullVersionSentence(), new Action<DialogInterface>() {
								@Override
								public void run(DialogInterface dialog)
								{
									// The dialog is dismissed before the purchase activity starts.
									// Cancel in the branch below may finish this screen.
									com.fenvolia.common.Util.dismissDialog(dialog);
									ActivityBuyFullVersion.startBuyFullVersionActivity(PreferenceActivitySingleInAppFullVersion.this, getPublicKey(), shouldPurchaseThroughAutoApps());
								}
							}, new Action<DialogInterface>() {
								@Override
								public void run(DialogInterface dialog)
								{
									PreferenceActivitySingleInAppFullVersion.this.finishIfIsNoPreferenceActivity();
								}
							});
						}
						else ActivityBuyFullVersion.showDialogInAppOrSeparate(PreferenceActivitySingleInAppFullVersion.this, seperateFullVersionPackage, getPublicKey(), false, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
					}
				});
			}
		});
	}

	public String getFullVersionSentence()
	{
		return "Get full version now to "+ getFullVersionBenefits() + "?";
	}

	public String getTrialVersionSentence()
	{
		return "Get 7 day trial of full version now to "+ getFullVersionBenefits() + "?";
	}

	protected boolean isLite()
	{
		// Synchronous check, unlike isLiteWithCheck, which reports the result through a callback.
		return Util.isLite(this, getPublicKey());
	}

	public void isLiteWithCheck(Action<Boolean> action)
	{
		Util.isLite(this, getPublicKey(), action);
	}

	@Override
	protected boolean shouldShowAds()
	{
		// Both ad kinds require lite without a trial; generic ads are also hidden when purchases
		// go through the hub.
		return isLiteNoTrial() && !shouldPurchaseThroughAutoApps();
	}

	@Override
	protected boolean shouldShowAdsAdmob()
	{
		return isLiteNoTrial();
	}

	protected boolean isLiteNoTrial()
	{
		// Hook; by default it is just isLite.
		return isLite();
	}

	protected String getFullVersionBenefits()
	{
		return "disable these ads";
	}

	protected String getSeparateFullVersionPackageName()
	{
		return null;
	}

	protected boolean offerTrial()
	{
		return false;
	}

	protected Integer getNumberOfTrialDays()
	{
		// The default of 7 matches the fallback that showDialogInAppOrSeparate and
		// ActivityBuyFullVersion use.
		return 7;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for accept, cancel and help; any other item gets the superclass result.
		boolean returnValue = true;
		if (item.getItemId() == R.id.config_accept)
		{
			finishWithTaskerIntent();
		}
		else if (item.getItemId() == R.id.config_cancel)
		{
			finish();
		}
		else if (item.getItemId() == R.id.config_help)
		{
			DialogInfo dialogInfo = new DialogInfo(this);
			dialogInfo.show();
		}
		else
		{
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_info_tasker, menu);
		// The menu is inflated before super runs, so the superclass sees these items.
		return super.onCreateOptionsMenu(menu);
	}
}
