/*
 * Runs the flow that unlocks the full version. Static helpers build an intent that carries the
 * public key, a trial flag, the trial length and an external-app route, then start this activity
 * with it. onCreate reads those extras, sets up the billing helper asynchronously and then queries
 * the inventory. If the one-time product or the subscription is already owned, it records that and
 * closes; otherwise it offers the trial subscription or the one-time purchase, or hands off to the
 * unlock hub app. Purchase results arrive in onActivityResult, pass into the helper and reach the
 * listener built by getPurchaseFinishedListener.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.log.ActivityLogTabs;

public class ActivityBuyFullVersion extends Activity
{
	/**
	 * Intent extra keys: getBuyFullVersionActivityIntent writes them and onCreate reads them back.
	 */
	public static final String PUBLIC_KEY = "publickey";
	private static final String SUBSCRIPTION_OPTION = "subscriptionoption";
	private static final String SUBSCRIPTION_OPTION_NUMBER_OF_DAYS = "subscriptionoptionnumberofdays";
	private static final String BUY_THROUGH_AUTOAPPS = "buythroughautoapps";
	/**
	 * Set to this in onCreate so the anonymous listeners and dialogs can reach the activity; it
	 * stays null until onCreate runs.
	 */
	private Activity context;
	// The helper object
	IabHelper mHelper;
	/**
	 * Copied from the PUBLIC_KEY extra and handed to IabHelper for signature checks.
	 */
	String publicKey;

	/**
	 * Owning either product counts as the full version. The one-time product is bought through
	 * launchPurchaseFlow and the subscription through launchSubscriptionPurchaseFlow.
	 */
	public static final String FULL_VERSION_SKU = "full";
	public static final String FULL_VERSION_SUBSCRIPTION_SKU = "fullsub";

	/**
	 * Stays visible while setup and the inventory query run; it is dismissed on setup failure or
	 * when the query returns.
	 */
	ProgressDialog progressPurchase = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		// Shown at once because setup and the query both finish later, in callbacks.
		progressPurchase = new ProgressDialog(context);
		progressPurchase.setTitle("Checking purchase...");
		progressPurchase.show();

		publicKey = getIntent().getStringExtra(PUBLIC_KEY);
		final boolean hasTrial = getIntent().getBooleanExtra(SUBSCRIPTION_OPTION, false);
		// Defaults to 7 days when the extra is absent. The value is only used in the trial prompt
		// text.
		final int numberOfDays = getIntent().getIntExtra(SUBSCRIPTION_OPTION_NUMBER_OF_DAYS, 7);
		final boolean shouldUseAutoApps = getIntent().getBooleanExtra(BUY_THROUGH_AUTOAPPS, false);
		

		// Create the helper, passing it our context and the public key to verify
		// signatures with
		mHelper = new IabHelper(this, publicKey);
		insertLogBuy("Starting Purchase Activity");

		// Start setup. This is asynchronous and the specified listener
		// will be called
		// once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result)
			{
				// On setup failure the activity stays open until the user presses OK on the
				// dialog, which calls finish.
				if (!result.isSuccess())
				{
					String message = "Can't do in app purchases on this device... Sorry!\n\n" + result.getMessage();
					insertLogBuy(message);
					com.fenvolia.common.Util.dismissDialog(progressPurchase);
					DialogOk.show(context, "Billing not supported", message, new Runnable() {
						@Override
						public void run()
						{
							finish();
						}
					});
				}
				else
				{
					// queryInventoryAsync can throw IllegalStateException while the helper is busy
					// with another operation; the catch below handles that case.
					try
					{
						insertLogBuy("Checking purchases");
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inventory)
							{
								com.fenvolia.common.Util.dismissDialog(progressPurchase);
								if (result.isFailure())
								{
									String text = "Purchase not successful... " + result.getMessage();
									Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
									insertLogBuy(text);
									finish();
								}
								else
								{
									// The result goes to Util.setFullBought whether it is true or
									// false.
									boolean fullBought = inventory.hasPurchase(FULL_VERSION_SKU) || inventory.hasPurchase(FULL_VERSION_SUBSCRIPTION_SKU);
									Util.setFullBought(context, fullBought);
									if (fullBought)
									{
										String text = "Full version already bought. Unlocking...";
										Toast.makeText(context, text, Toast.LENGTH_LONG).show();
										insertLogBuy(text);
										finish();
									}
									else
									{
										// Built once so the trial dialog's Purchase button and the
										// no-trial path share the same listener.
										final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = getPurchaseFinishedListener();
										// With a trial, the Trial button starts the subscription
										// flow and the Purchase button goes to unlockFullVersion;
										// without a trial, unlockFullVersion runs directly.
										if (hasTrial)
											Dialog2Choices.show(context, "Trial", "Would you like to trial the app and unlock it for free for " + numberOfDays + " days?\n\nAfter the " + numberOfDays + " days are up you can either subscribe to the app for a monthly fee, or simply buy the unlock key to activate it permanently.", "Trial", "Purchase", new Runnable() {
												@Override
												public void run()
												{
													launchTrialPurchasing();
												}
											}, new Runnable() {

												@Override
												public void run()
												{
													unlockFullVersion(shouldUseAutoApps, purchaseFinishedListener);
												}
											});
										else unlockFullVersion(shouldUseAutoApps, purchaseFinishedListener);
									}
								}
							}

							// Chooses the unlock route: either the external hub app, or the
							// one-time product with request code 10001 and an empty payload
							// string.
							public void unlockFullVersion(boolean shouldUseAutoApps, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener)
							{
								if (shouldUseAutoApps) purchaseThroughAutoApps();
								else mHelper.launchPurchaseFlow(context, ActivityBuyFullVersion.FULL_VERSION_SKU, 10001, purchaseFinishedListener, "");
							}
						});
					}
					catch (IllegalStateException e)
					{
						// The notice is posted through UIHandler, and this branch does not finish
						// the activity.
						new UIHandler().post(new Runnable() {

							@Override
							public void run()
							{
								DialogOk.show(context, "In Progress...", "Another operation is in progress.\n\nPlease try again and if it strill doesn't work please contact me.\n\nThank you.");
							}
						});
					}
				}
			}

		});

	}

	/**
	 * Every log line from this flow is filed under the "Purchase" category.
	 */
	private void insertLogBuy(String text)
	{
		ActivityLogTabs.insertLog(context, text, "Purchase");
	}

	/**
	 * Whichever branch runs, the hand-off happens only after the user presses OK, records an
	 * analytics event and then finishes this activity.
	 */
	public void purchaseThroughAutoApps()
	{
		insertLogBuy("Going through AutoApps");
		boolean installed = com.fenvolia.common.Util.isAppInstalled(context, "com.fenvolia.autoappshub");
		if (installed)
		{
			insertLogBuy("AutoApps is installed");
			DialogOk.show(context, "Unlock", "AutoApps serves as an unlock key to get access to the full version of this app.\n\nOpening 'AutoApps' app so you can unlock this app there.", new Runnable() {
				@Override
				public void run()
				{
					Intent intent = new Intent();
					// Opens the hub's main activity directly and passes this app's package name as
					// an extra.
					intent.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.activity.ActivityMain"));
					intent.putExtra("com.fenvolia.common.EXTRA_PACKAGE_NAME", context.getPackageName());
					startActivity(intent);
					Analytics.trackEvent(context, "GetFullVersion", "AutoApps", "Installed");
					finish();
				}
			});

		}
		else
		{
			insertLogBuy("AutoApps is not installed");
			DialogOk.show(context, "Unlock", "To unlock this app, get the AutoApps app.\n\nThere you can unlock every Tasker Plugin by this developer and access other cool AutoApps related features!\n\nCick OK to get it now!", new Runnable() {
				@Override
				public void run()
				{
					// The hub is not installed, so its store listing opens instead.
					startActivity(Advertisement.getFullVersionFromMarketIntent("com.fenvolia.autoappshub"));
					Analytics.trackEvent(context, "GetFullVersion", "AutoApps", "Not Installed");
					finish();
				}
			});
		}
	}

	/**
	 * The helper returns true when it consumed the result; only otherwise does the superclass
	 * receive it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void launchTrialPurchasing()
	{
		// The null listener makes the overload below fall back to getPurchaseFinishedListener.
		launchTrialPurchasing(null);
	}

	public void launchTrialPurchasing(IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener)
	{
		if (purchaseFinishedListener == null) purchaseFinishedListener = getPurchaseFinishedListener();
		// Uses the same request code, 10001, as the one-time flow, so both results come back
		// through onActivityResult into mHelper.
		mHelper.launchSubscriptionPurchaseFlow(context, FULL_VERSION_SUBSCRIPTION_SKU, 10001, purchaseFinishedListener, "");
	}

	/**
	 * On failure it shows a short toast (0 is Toast.LENGTH_SHORT). On success with either
	 * full-version product it shows a dialog and records the purchase. A success with any other
	 * product shows nothing. finish runs in every case.
	 */
	public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener()
	{
		return new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isFailure())
				{
					Toast.makeText(context, "Purchase not successful... " + result.getMessage(), 0).show();
				}
				else if (purchase.getSku().equals(ActivityBuyFullVersion.FULL_VERSION_SKU) || purchase.getSku().equals(ActivityBuyFullVersion.FULL_VERSION_SUBSCRIPTION_SKU))
				{
					DialogOk.show(context, "Success!", "You are now running the full version!");
					Util.setFullBought(context, true);
				}
				finish();
			}
		};
	}

	/**
	 * Does nothing unless isLite is true. Each int is a string resource id whose text is a
	 * preference key. Clicking that preference offers the purchase, and OK starts the purchase
	 * activity without a trial. Returning true marks the click as handled.
	 */
	public static void setFullVersionClickHandlers(final PreferenceActivity context, final String publicKey, int[] preferences, final boolean isLite, final boolean shouldBuyThroughAutoApps)
	{
		if (isLite) for (int preferenceKey : preferences)
		{
			Preference pref = context.findPreference(context.getString(preferenceKey));
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					if (isLite)
						DialogOkCancel.show(context, "Not supported", "Can only be used in the full version. Buy now?", new Runnable() {
							@Override
							public void run()
							{
								startBuyFullVersionActivity(context, publicKey,shouldBuyThroughAutoApps);
							}
						});
					return true;
				}
			});
		}
	}

	public static void startBuyFullVersionActivity(Context context, String publicKey, boolean shouldBuyThroughAutoApps)
	{
		// The no-trial overload passes false and a null day count.
		startBuyFullVersionActivity(context, publicKey, false, null, shouldBuyThroughAutoApps);
	}

	public static void startBuyFullVersionActivity(Context context, String publicKey, boolean hasTrial, Integer numberOfTrialDays, boolean shouldBuyThroughAutoApps)
	{
		Intent intentBuyFull = getBuyFullVersionActivityIntent(context, publicKey, hasTrial, numberOfTrialDays, shouldBuyThroughAutoApps);
		context.startActivity(intentBuyFull);
	}

	public static Intent getBuyFullVersionActivityIntent(Context context, String publicKey, boolean hasTrial, Integer numberOfTrialDays, boolean shouldBuyThroughAutoApps)
	{
		Intent intentBuyFull = new Intent(context, ActivityBuyFullVersion.class);
		intentBuyFull.putExtra(PUBLIC_KEY, publicKey);
		intentBuyFull.putExtra(SUBSCRIPTION_OPTION, hasTrial);
		intentBuyFull.putExtra(SUBSCRIPTION_OPTION_NUMBER_OF_DAYS, numberOfTrialDays);
		intentBuyFull.putExtra(BUY_THROUGH_AUTOAPPS, shouldBuyThroughAutoApps);
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, and callers may pass any Context.
		intentBuyFull.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intentBuyFull;
	}

	/**
	 * Without the hub route, it asks the user to choose. The first button starts the purchase
	 * activity with hasOption as the trial flag, and the second opens the store page for
	 * seperateFullVersionPackage. With the hub route it skips the dialog. BadTokenException,
	 * thrown when the context's window is gone, becomes a toast instead.
	 */
	public static void showDialogInAppOrSeparate(final Context context, final String seperateFullVersionPackage, final String publicKey, final boolean hasOption, final Integer numberOfTrialDays, final boolean shouldBuyThroughAutoApps)
	{
		try
		{
			String title = hasOption ? "Unlock options" : "Full options";
			// A null day count shows as 7, for example "Get free 7 day trial..."; a count of 14
			// shows "Get free 14 day trial...".
			String text = hasOption ? "Get free " + (numberOfTrialDays == null ? 7 : numberOfTrialDays) + " day trial to unlock the app or buy unlock key from Google Play?" : "Get full version in-app, or get a separate app from Google Play?";
			String option1 = hasOption ? "Trial" : "In-App";
			String option2 = hasOption ? "Unlock Key" : "Separate";
			if (!shouldBuyThroughAutoApps)
				Dialog2Choices.show(context, title, text, option1, option2, new Runnable() {
					@Override
					public void run()
					{
						startBuyFullVersionActivity(context, publicKey, hasOption, numberOfTrialDays, shouldBuyThroughAutoApps);
					}
				}, new Runnable() {
					@Override
					public void run()
					{
						context.startActivity(Advertisement.getFullVersionFromMarketIntent(seperateFullVersionPackage));
					}
				});
			else startBuyFullVersionActivity(context, publicKey, hasOption, numberOfTrialDays, shouldBuyThroughAutoApps);
		}
		catch (WindowManager.BadTokenException e)
		{
			Toast.makeText(context, "Buy full version cancelled", Toast.LENGTH_SHORT).show();
		}
	}

}
