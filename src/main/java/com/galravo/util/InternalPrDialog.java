/*
 * Shows the exit-confirmation dialog and prefetches promotion images in the background.
 * ShowDialogConfirmExit wires the yes, more-games and no buttons, then scales the container and
 * buttons with Helper's display values. initConfirmDialog picks the cache directory before
 * starting PhotosLoader, which reads that field. PhotosLoader occasionally refreshes two promotion
 * lists from WSConsumeHelper, stores them in the "PrApps_SweetWonderland" preferences and
 * downloads their images through Helper.getBitmapFromUrl. InterstitialInsideDialog later reads the
 * interstitial list from the same preferences key.
 */
package com.galravo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galravo.sweetwonderland.PikachuActivity;
import com.galravo.sweetwonderland.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InternalPrDialog {
	private PikachuActivity parentActivity;
	private int indexImg = 0;
	/**
	 * Request id passed to callInternalPr to fetch the interstitial list.
	 */
	final private String INTERSTITIAL_ID = "1000";
	/**
	 * Preferences key shared with InterstitialInsideDialog, which reads the stored interstitial
	 * list.
	 */
	public static String PR_DATA_INTERSTITIAL = "PrInterstitial_SweetWonderland";
	/**
	 * Set by initConfirmDialog before the loader thread starts; the thread writes images into it.
	 */
	private File cacheDir;

	/***
	 * Constructor
	 * */
	public InternalPrDialog(PikachuActivity _activity) {
		this.parentActivity = _activity;
	}

	/***
	 * ShowDialogConfirmExit
	 * */
	public void ShowDialogConfirmExit() {
		// Cancelling, for example with the back key, only dismisses the dialog.
		final Dialog dialog = new Dialog(this.parentActivity,
				R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);

		// cancel dialog
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				d.dismiss();
			}
		});

		// Yes
		Button okBtn = (Button) dialog.findViewById(R.id.btnYes);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the activity finishes so its window does not
				// outlive the activity.
				dialog.dismiss();
				parentActivity.finish();
			}
		});
		
		Button moreAppBtn = (Button) dialog.findViewById(R.id.btnMoreApp);
		moreAppBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				parentActivity.logClick("Exit Dialog", "MoreGame");
				Helper.moreApp(parentActivity);
			}
		});

		// No
		Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		// Adjust layout size
		Helper.initSizeParam(parentActivity);

		List<View> listComps = new ArrayList<View>();
		listComps.add(okBtn);
		listComps.add(noBtn);
		listComps.add(moreAppBtn);
		
		LinearLayout containerPr = (LinearLayout) dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams params = containerPr.getLayoutParams();
		// Uses a 640x960 reference, then divides by density. With 720x1280 at density 2, a
		// declared 500x400 gives 562 then 281, and 533 then 266. FrameLayout.LayoutParams assumes
		// a FrameLayout parent.
		int w = params.width * Helper.displayWidth / 640;
		int h = params.height * Helper.displayHeight / 960;
		w /= Helper.displayScale;
		h /= Helper.displayScale;
		containerPr.setLayoutParams(new FrameLayout.LayoutParams(w, h));

		// adjust layout size
		Helper.resizeControls(listComps, parentActivity);
	}

	/***
	 * initConfirmDialog
	 * */
	public void initConfirmDialog() {
		// Same directory choice as Helper.getCacheDir, but the result is kept in the field for the
		// loader thread.
		try {
			// Find the dir to save cached images
			String sdState = android.os.Environment.getExternalStorageState();
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				File sdDir = android.os.Environment.getExternalStorageDirectory();
				cacheDir = new File(sdDir, "SweetWonderlandCache");
			} else
				// Bo nho trong may
				cacheDir = this.parentActivity.getCacheDir();

			if (!cacheDir.exists())
				cacheDir.mkdirs();

			// load images from internet
			PhotosLoader photosLoaderThread = new PhotosLoader();
			// The loader runs just below normal priority.
			photosLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

			// run thread
			if (photosLoaderThread.getState() == Thread.State.NEW) {
				photosLoaderThread.start();
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * PhotosLoader: downloads the promotion images into the cache dir
	 * */
	class PhotosLoader extends Thread {
		public void run() {
			try {
				// The whole download is skipped when offline, and any exception ends it silently.
				if (GameHelper.isHaveNetwork(parentActivity)) {
					// load multi banner
					String result = parentActivity.getSharedPreferences("PrApps_SweetWonderland", Context.MODE_PRIVATE).getString("PrAppsData_SweetWonderland", "");
					
					int r = (new Random()).nextInt(5);
					
					// The stored list is refetched when it is empty, or on a 1-in-5 chance (r ==
					// 0); otherwise the cached copy is used.
					if ("".equals(result) || r==0) {
						result = WSConsumeHelper.callInternalPr(parentActivity, "35");
						
						SharedPreferences prs = parentActivity.getSharedPreferences("PrApps_SweetWonderland", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = prs.edit();
						ed.putString("PrAppsData_SweetWonderland", result);
						ed.commit();
					}
					
					// Entries alternate image URL and link, so even indexes hold images: 10 parts
					// make 5 pairs, of which at most 4 images are fetched.
					String[] arrImage = result.split("@__@");

					// vòng lặp doiwn hết hình về máy
					int countImage = Math.min(4, arrImage.length / 2);
					for (int i = 0; i < countImage; i++) {
						Helper.getBitmapFromUrl(cacheDir, arrImage[i * 2]);
					}
					
					String dataInterstitial = parentActivity.getSharedPreferences("PrApps_SweetWonderland", Context.MODE_PRIVATE).getString(PR_DATA_INTERSTITIAL, "");
					
					int m = (new Random()).nextInt(4);
										
					// The interstitial list refreshes when empty, or on a 1-in-4 chance.
					if ("".equals(dataInterstitial) || m==0) {
						dataInterstitial = WSConsumeHelper.callInternalPr(parentActivity, INTERSTITIAL_ID);
						
						SharedPreferences prs = parentActivity.getSharedPreferences("PrApps_SweetWonderland", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = prs.edit();
						ed.putString(PR_DATA_INTERSTITIAL, dataInterstitial);
						ed.commit();
					}
					
					String[] arrImageInter = dataInterstitial.split("@__@");

					// vòng lặp doiwn hết hình về máy
					int countImageInter = arrImageInter.length / 2;
					for (int i = 0; i < countImageInter; i++) {
						Helper.getBitmapFromUrl(cacheDir, arrImageInter[i * 2]);
					}
					
					// Fixed image that InterstitialInsideDialog shows when no promotion link is
					// available.
					Helper.getBitmapFromUrl(cacheDir, "http://studio.example/logo/pr_studio.jpg");
				}
			} catch (Exception ex) {
			}
		}
	}
}
