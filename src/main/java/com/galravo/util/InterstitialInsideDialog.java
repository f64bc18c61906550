/*
 * Builds a promotion dialog from the interstitial list that InternalPrDialog's loader stores in
 * preferences. It keeps entries whose link is still available, picks one at random with the first
 * two weighted, and shows its cached image. It falls back to a bundled image and a fixed link when
 * the list is missing, empty or malformed. Image clicks increment the per-link counter that
 * Helper.isPrLinkAvailable reads, then open the store page. Returns false without showing anything
 * when neither a link nor the fixed logo image is usable; otherwise it sizes the views, shows the
 * dialog and returns true.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.sweetwonderland.R;
import com.badlogic.gdx.math.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialInsideDialog {
	private Activity parentActivity;
	/**
	 * The chosen store query, read at click time, so later reassignments affect the listener.
	 */
	private String prLink = "";
	
	/**
	 * Constructor
	 * */
	public InterstitialInsideDialog(Activity _activity) {
	  this.parentActivity = _activity;
	}
	
	/**
	 * ShowDialogInterstitialExit
	 * */
	public Boolean ShowDialogInterstitialExit(){
        final Dialog dialog = new Dialog(this.parentActivity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_interstitial_inside);

        // Must run before the width and height computations below.
        Helper.initSizeParam(this.parentActivity);

        List<View> listComps = new ArrayList<View>();
        
        // get data from preferences
	    ImageView imgPrGame = (ImageView) dialog.findViewById(R.id.imgPrGame);
	    
	    String str = this.parentActivity.getSharedPreferences("PrApps_SweetWonderland", Context.MODE_PRIVATE).getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");
	    
	    // A cache miss makes getBitmapFromUrl download inside this call.
	    File pathStorage = Helper.getCacheDir(parentActivity);
	    
	    if(!"".equals(str)){
		    try{	    	    
		       
		       String[] arrImage = str.split("@__@");
		       
		       List<InternalPrEntity> lst1 = new ArrayList<InternalPrEntity>();
		       
		       // Walks (image, link) pairs; an odd-length list makes arrImage[i+1] throw, and the
		       // catch applies the default image.
		       for(int i=0; i<arrImage.length; i += 2)
			    	if(Helper.isPrLinkAvailable(parentActivity, arrImage[i+1])){	    			
		    			lst1.add(new InternalPrEntity(arrImage[i], arrImage[i + 1]));
		    		}
		    		 
		    	// With at least two entries, the first two get three copies each: [A,B,C] becomes
		    	// [A,A,A,B,B,B,C], giving A and B 3/7 odds each and C 1/7.
		    	if(lst1.size()>1){
			    	 lst1.add(1, lst1.get(1));
			    	 lst1.add(1, lst1.get(1));
			    	 lst1.add(0, lst1.get(0));
			    	 lst1.add(0, lst1.get(0));
		    	}
	    		
	    		// An empty list makes nextInt(0) throw IllegalArgumentException, which falls to
	    		// the catch and the default image.
	    		int r = (new Random()).nextInt(lst1.size());
	    		
	    		 Bitmap b = Helper.getBitmapFromUrl(pathStorage, lst1.get(r).bitmapUrl);
	    		 this.prLink = lst1.get(r).prLink;
	    		
	    		if(b != null)
	    			imgPrGame.setImageBitmap(b);
	    		else{
	    			 // set default image
	    			 imgPrGame.setBackgroundResource(R.drawable.pr_cookie_star);
	    			 this.prLink = "id=com.galravo.cookiestar";
	    		 }	    
		    }
		    catch(Exception ex){
		    	// set default image
	   			 imgPrGame.setBackgroundResource(R.drawable.pr_cookie_star);
	   			 this.prLink = "id=com.galravo.cookiestar";
		    }
	    }
	    else{
	    	 // set default image
	    	 imgPrGame.setBackgroundResource(R.drawable.pr_cookie_star);
	    	 this.prLink = "id=com.galravo.cookiestar";
	    }
	    
	    listComps.add(imgPrGame);
	    
	    // Click event image
	    imgPrGame.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Set preferences here
                if(GameHelper.isHaveNetwork(parentActivity)){
	        		String pr = prLink;	        			
	    			
	        		// The counter lives in a preferences file named after the link, under the same
	        		// key. The first click stores 1, and clicks are counted only while online,
	        		// though the store opens either way.
	        		SharedPreferences ps = parentActivity.getSharedPreferences(pr, Context.MODE_PRIVATE);
	        		
    	    		int numberOfClicks = ps.getInt(pr, -1);
    	    		
    	    		if(numberOfClicks == -1)
    	    			numberOfClicks = 1;
    	    		else
    	    			numberOfClicks++;
         	    	    
    	    		SharedPreferences.Editor ed = ps.edit();
    	    		ed.putInt(pr, numberOfClicks);
    	    		ed.commit();
	        	}
    	    	   
	        	Helper.gotoApp(parentActivity, prLink);	 		        			        	
	        }
	    });
	    
        // cancel dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				d.dismiss();
			}
		});
        
        // Rechecked for the final link, which may be the fallback, so an already clicked fallback
        // also counts as unavailable.
        Boolean prLinkAvailable = Helper.isPrLinkAvailable(parentActivity, this.prLink);
        
        Bitmap b = Helper.getBitmapFromUrl(pathStorage, "http://studio.example/logo/pr_studio.jpg");
	    
        // No usable link and no logo: return without showing. No link but a logo: a coin flip
        // either returns false or shows the logo with a more-apps click that replaces the earlier
        // listener.
        if(prLinkAvailable == false && b == null)
        	 return false;
        else if(prLinkAvailable == false && b != null){ // random and assign
        	 if(MathUtils.randomBoolean()){
        		 return false;
        	 }
        	 else{
        		 imgPrGame.setImageBitmap(b);
        		 imgPrGame.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                	Helper.moreApp(parentActivity);
		                }
		            });
        	 }
        }      
      
	   	// Close button
	   	 Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
	   	 btnClose.setOnClickListener(new View.OnClickListener() {
		              @Override
		              public void onClick(View v) {
		            	  dialog.dismiss();
		              }
		  });
	   	 listComps.add(btnClose);
       
        // Adjust layout size
        LinearLayout containerPr = (LinearLayout) dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams params = containerPr.getLayoutParams();
		// Same 640x960 reference scaling as the exit dialog, e.g. 500x400 on 720x1280 at density 2
		// gives 281x266.
		int w = params.width * Helper.displayWidth / 640;
		int h = params.height * Helper.displayHeight / 960;
		w /= Helper.displayScale;
		h /= Helper.displayScale;
		containerPr.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		
        Helper.resizeControls(listComps, parentActivity);
        
        // Shown only after all sizes are set.
        dialog.show();
        
        return true;
    }
}
