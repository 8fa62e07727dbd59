/*
 * Shows a single privacy policy text loaded from the synced content provider. onCreate tints the
 * logo and body with theme colours, starts the cursor loader and shows progress. onCreateLoader
 * queries rows whose content_type is "Privacy Policy", and onLoadFinished puts the first row's
 * header into the title and its body into the text view before hiding progress.
 */
package com.ralrito.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;

public class PrivacyPolicyActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int PP_LOADER_ID = 100;
	private TextView tvBody;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setColorFilter(getThemeManager().getPrimaryColor());
        
        tvBody = (TextView) findViewById(R.id.tv_body);
        tvBody.setTextColor(getThemeManager().getTextColor());
        
        // Results arrive in onLoadFinished, which writes into tvBody, so tvBody has to be assigned
        // before this call.
        getLoaderManager().initLoader(PP_LOADER_ID, null, this);
        showProgress();
    }
    
    public static void startActivity(Context context) {
		context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
        if (id == PP_LOADER_ID) {
        	loader = new CursorLoader(this,
    				SyncContract.Content.CONTENT_URI,
    				null,
    				"content_type = ? ",
    				new String[] {"Privacy Policy"},
    				null);
        }
        return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first matching row is shown. With zero rows, the title and body keep their
		// layout defaults, yet progress is still hidden below.
		if (cursor.moveToNext()) {
		    KnowledgeItem pp = Tables.TableContent.cursorToContent(cursor);
			setTitle(pp.getHeader());
			tvBody.setText(pp.getBody());
        }
		hideProgress();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
