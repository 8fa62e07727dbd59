package com.renmelia.etpushsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmelia.etpushsdk.util.LandingPageSettings;

/**
 * Presents a activity that shows a landing page via a WebView.  
 * 
 */

public class ETLandingPagePresenter extends Activity 
{
	
	//
	// Methods
	//
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        this.setTitle("Loading...");
        
        // Setup the layout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, 
            LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(ll);
        layout.setGravity(Gravity.CENTER);

        if (LandingPageSettings.showDoneButton())
            addDoneButton(layout);
        
        // Get the URL
        String url = null;
        if(this.getIntent().hasExtra("_x"))
        {
            url = this.getIntent().getExtras().getString("_x");
        }
        else if (this.getIntent().hasExtra("_od"))
        {
            url = this.getIntent().getExtras().getString("_od");
        }
        else
        {
            this.setTitle("No website URL found in payload.");
        }
        
        if(url != null)
        {
	        // Setup the web view
	        WebView webview = new WebView(this);
	        LinearLayout.LayoutParams web = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.FILL_PARENT, 
		            LinearLayout.LayoutParams.FILL_PARENT);
		    web.weight = 0.9f;
	        webview.setLayoutParams(web);      
	        webview.getSettings().setAllowFileAccess(false);
	        webview.loadUrl(url);
	        webview.getSettings().setJavaScriptEnabled(true);
	        layout.addView(webview);
	        webview.setWebViewClient(new LandingPageWebViewClient(this));
        }
        
        setContentView(layout);
    }
    
    
    /**
     * Add a 'DONE' button to the top of the screen.
     * 
     * @param parent the parent Layout of the Button
     * @return if the method succeeded, returns the Button object, else null is returned
     */
    private Button addDoneButton(LinearLayout parent)
    {
    	// argument checking
    	if (parent == null)
    		return null;
    	
        // Setup the done button
        Button done = new Button(this);
        done.setText("DONE");
        LinearLayout.LayoutParams b = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
        b.gravity = Gravity.LEFT;
		b.weight = 0.1f;
		done.setLayoutParams(b);
		done.setOnClickListener(new DoneButtonClickListener(this));
		parent.addView(done);
		
		return done;

    }
	
}
