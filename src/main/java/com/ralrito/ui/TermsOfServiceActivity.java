/*
 * Displays the terms text stored in the synced content provider. onCreate tints the logo and body
 * with theme colors, starts a loader under TOS_LOADER_ID and shows progress. onCreateLoader
 * queries the content rows whose content_type is "Terms & Conditions". onLoadFinished then turns
 * the first row into a KnowledgeItem, using its header as the title and its body as the text.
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

public class TermsOfServiceActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int TOS_LOADER_ID = 100;
    private TextView tvBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_terms_of_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ImageView) findViewById(R.id.iv_logo)).setColorFilter(getThemeManager().getPrimaryColor());
        tvBody = (TextView) findViewById(R.id.tv_body);
        tvBody.setTextColor(getThemeManager().getTextColor());

        getLoaderManager().initLoader(TOS_LOADER_ID, null, this);
        showProgress();

    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TermsOfServiceActivity.class));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only TOS_LOADER_ID is served; any other id gets null.
        if (id == TOS_LOADER_ID) {
            // A null projection returns all columns, and a null sort order leaves the order of
            // rows to the provider.
            return new CursorLoader(
                    this,
                    SyncContract.Content.CONTENT_URI,
                    null,
                    "content_type = ? ",
                    new String[]{"Terms & Conditions"},
                    null
            );
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first matching row is used; with no rows the title and body stay as onCreate
        // left them, and progress is hidden either way.
        if (cursor.moveToNext()) {
            KnowledgeItem item = Tables.TableContent.cursorToContent(cursor);
            setTitle(item.getHeader());
            tvBody.setText(item.getBody());

        }
        hideProgress();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
