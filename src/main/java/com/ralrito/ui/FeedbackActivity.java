/*
 * Collects a subject, a message and a category for a feedback item and queues it for upload.
 * Categories come from a content provider through a CursorLoader and fill a spinner whose first
 * entry is a placeholder. Sending needs both text fields filled and a category other than the
 * placeholder. The feedback is then inserted as a row in the local provider, an upload sync is
 * requested instead of a direct network call, and the confirmation screen is opened.
 */
package com.ralrito.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Feedback;
import com.ralrito.data.FeedbackCategory;
import com.ralrito.database.Tables;
import com.ralrito.pref.OutletPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.util.SelectorHelper;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final int CATEGORY_LOADER_ID = 100;

    /**
     * Placeholder that is always the first spinner item. Its label is set in onCreate, and onClick
     * recognises it with equals. Being static, one instance serves every FeedbackActivity.
     */
    private static final FeedbackCategory EMPTY_CATEGORY = new FeedbackCategory();

    private TextView headerTextView;
    private EditText subjectEditText;
    private EditText descEditText;
    private Spinner categorySpinner;
    private TextView sendButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback, true);
        setTitle(CustomLabelsManager.getLabel("$CP_HelpCentre_HelpCentre"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The label is set again on each creation, so the placeholder follows the current custom
        // labels.
        EMPTY_CATEGORY.setLabel(CustomLabelsManager.getLabel("$CP_HelpCentre_Category"));
        headerTextView = findViewById(R.id.tv_header);
        subjectEditText = findViewById(R.id.et_subject);
        descEditText = findViewById(R.id.et_desc);
        sendButton = findViewById(R.id.btn_send);
        ViewCompat.setElevation(sendButton, Util.convertDpToPixels(2, getResources()));

        sendButton.setText(CustomLabelsManager.getLabel("$CP_HelpCentre_Send"));
        sendButton.setOnClickListener(this);

        categorySpinner = findViewById(R.id.s_category);
        categorySpinner.setPrompt(CustomLabelsManager.getLabel("$CP_HelpCentre_Category"));

        headerTextView.setTextColor(getThemeManager().getPrimaryColor());
        subjectEditText.setTextColor(getThemeManager().getTextColor());
        subjectEditText.setHint(CustomLabelsManager.getLabel("$CP_HelpCentre_Subject"));
        descEditText.setTextColor(getThemeManager().getTextColor());
        descEditText.setHint(CustomLabelsManager.getLabel("$CP_HelpCentre_Message"));

        SelectorHelper.applySelector(this, sendButton, R.drawable.rounded_button_no_stroke);
        getThemeManager().tintViewBackground(subjectEditText, getThemeManager().getPrimaryColor());
        getThemeManager().tintViewBackground(descEditText, getThemeManager().getPrimaryColor());

        // Starts the category loader or reconnects to an existing one. Its result arrives in
        // onLoadFinished, which fills the spinner.
        getLoaderManager().initLoader(CATEGORY_LOADER_ID, null, this);
    }

    @Override
    public void onClick(View v) {
        // Three conditions must all hold: the subject is not empty, the message is not empty, and
        // the selected category does not equal the placeholder. If any fails, a warning dialog is
        // shown and nothing is stored.
        if (!TextUtils.isEmpty(subjectEditText.getText()) && !TextUtils.isEmpty(descEditText.getText()) && !categorySpinner.getSelectedItem().equals(EMPTY_CATEGORY)) {
            sendFeedback();
        } else {
            showDialog(AlertDialogFragment.newInstance(CustomLabelsManager.getLabel("$CP_HelpCentre_Warning")));
        }
    }

    private void sendFeedback() {
        OutletPreferences preferences = new OutletPreferences(this);
        // The account id comes from outlet preferences, the user id from the REST client and the
        // contact id from the stored profile. The source is fixed to "Customer Application", and
        // the category gives its value rather than its label.
        Feedback feedback = new Feedback(
                preferences.getAccount().getId(),
                getRestClient().getClientInfo().userId,
                new SettingsPreferences(this).getProfile().getContactId(),
                subjectEditText.getText().toString(),
                descEditText.getText().toString(),
                "Customer Application",
                ((FeedbackCategory) categorySpinner.getSelectedItem()).getValue());
        // The row is inserted before the sync is requested, so the upload pass can find it.
        getContentResolver().insert(SyncContract.Feedback.CONTENT_URI, Tables.TableFeedback.getContentValues(feedback));
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_UPLOAD_FEEDBACK, this);
        // The confirmation screen opens on top, and this form stays below it in the back stack.
        FeedbackConfirmationActivity.startActivity(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the whole category table with no projection, filter or sort order, so the
        // categories appear in the order the provider returns them.
        return new CursorLoader(
                this,
                SyncContract.FeedbackCategory.CONTENT_URI,
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The placeholder goes first so a fresh spinner starts on it. For example, a cursor with
        // two rows gives a list of three items.
        List<FeedbackCategory> categoryList = new ArrayList<>();
        categoryList.add(EMPTY_CATEGORY);
        // A redelivered cursor (e.g. after rotation) was already walked to its end.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            categoryList.add(Tables.TableFeedbackCategory.cursorToFeedbackCategory(data));
        }
        // Both overrides set the text from getLabel, because ArrayAdapter would otherwise show
        // each item's toString().
        ArrayAdapter<FeedbackCategory> adapter = (new ArrayAdapter<FeedbackCategory>(this, android.R.layout.simple_spinner_item, categoryList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getLabel());
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setText(getItem(position).getLabel());
                return view;
            }
        });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
    }

    /**
     * The adapter's list holds objects built from the rows, not the cursor, so there is nothing to
     * detach here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //NOP
    }

    public static void startActivity(final Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
