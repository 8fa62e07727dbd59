package com.ralrito.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralrito.ITGApplication;
import com.ralrito.data.Profile;
import com.ralrito.database.DatabaseHelper;
import com.ralrito.database.SelectionBuilder;
import com.ralrito.loader.AvailabilityProductsLoader;
import com.ralrito.loader.PerformanceProductLoader;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.reader.CustomLabelsJsonReader;
import com.ralrito.reader.UserProfileJsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The rules the sync's jobs rest on: selection building, the JSON readers, the provider's URI matching. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final ContentResolver resolver = ITGApplication.getApp().getContentResolver();

    private static Uri item(Uri collection, String id) {
        return collection.buildUpon().appendPath(id).build();
    }

    @Test
    public void selectionBuilderAndsBracketedClausesAndSkipsEmptyOnes() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a TEXT, b TEXT)");
        db.execSQL("INSERT INTO t VALUES ('x', '1'), ('y', '1'), ('x', '2')");
        SelectionBuilder builder = new SelectionBuilder().table("t").where(null, (String[]) null).where("")
                .where("a = ? OR a = ?", "x", "y").where("b = ?", "1");
        try (Cursor c = builder.query(db, new String[]{"a"}, "a")) {
            assertEquals(2, c.getCount());
        }
        ContentValues values = new ContentValues();
        values.put("b", "3");
        assertEquals(1, new SelectionBuilder().table("t").where("a = ?", "y").update(db, values));
        assertEquals(3, new SelectionBuilder().table("t").where(null, (String[]) null).delete(db));
    }

    @Test
    public void readersTakeEachResponseAndSkipTheRest() throws Exception {
        parse(new CustomLabelsJsonReader(ITGApplication.getApp()), "{\"status\":\"ok\",\"responses\":["
                + "{\"request\":{\"objects\":[{\"type\":\"CustomLabels\"}]},\"response\":{\"data\":[],\"customLabels\":{\"A\":\"Größe\"}}},"
                + "{\"response\":{\"customLabels\":{\"B\":2}},\"extra\":null}],\"attributed_message\":\"\"}");
        CustomLabelsStorage labels = new CustomLabelsStorage(ITGApplication.getApp());
        assertEquals("Größe", labels.getLabel("A", null));
        assertEquals("2", labels.getLabel("B", null));

        UserProfileJsonReader profile = new UserProfileJsonReader();
        parse(profile, "{\"responses\":[{\"response\":{\"data\":["
                + "{\"FirstName\":\"Before attributes\",\"attributes\":{\"url\":\"/c\",\"extra\":{\"k\":[1]},\"type\":\"Contact\"},\"LastName\":\"Patel\"},"
                + "{\"attributes\":{\"type\":\"List_of_Value__c\"},\"Id\":\"l1\",\"Name\":\"English\",\"Additional_Info__c\":\"en_US\"}]}}]}");
        Profile p = profile.getUserProfileResponse().getProfile();
        assertNull(p.getFirstName());
        assertEquals("Patel", p.getLastName());
        assertEquals("en_US", profile.getUserProfileResponse().getLanguages().get(0).getCode());
    }

    private static void parse(com.ralrito.reader.BaseJsonReader reader, String json) throws Exception {
        reader.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void providerMatchesTheContractUris() throws Exception {
        for (Class<?> k : SyncContract.class.getClasses()) {
            if (k == SyncContract.Quizzes.class || k == SyncContract.UIGraph.class) continue; // no routes
            Uri uri = (Uri) k.getField("CONTENT_URI").get(null);
            assertEquals(k.getField("TYPE").get(null), resolver.getType(uri));
            assertEquals(k.getField("ITEM_TYPE").get(null), resolver.getType(item(uri, "a01")));
        }
        Uri wrongCase = Uri.parse("content://" + SyncHelper.AUTHORITY + "/survey");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(wrongCase, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(item(SyncContract.FailedAPICall.CONTENT_URI, "1"), null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(item(SyncContract.Products.CONTENT_URI, "a01"), new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(SyncContract.Feedback.CONTENT_URI, null, null));
        ContentValues content = new ContentValues();
        content.put("id", "c1");
        assertEquals(SyncContract.Content.PATH, resolver.insert(SyncContract.Content.CONTENT_URI, content).getPathSegments().get(0));

    }

    @Test
    public void providerDeletesOnlyTheSelectedOrdersAndLines() {
        for (String id : new String[]{"o1", "o2"}) {
            ContentValues order = new ContentValues(), line = new ContentValues();
            order.put("_id", id);
            line.put("order_id", id);
            line.put("price", "1");
            resolver.insert(SyncContract.Order.CONTENT_URI, order);
            resolver.insert(SyncContract.OrderProduct.CONTENT_URI, line);
        }
        assertEquals(1, resolver.delete(SyncContract.Order.CONTENT_URI, "_id = ?", new String[]{"o1"}));
        assertEquals(1, resolver.delete(SyncContract.OrderProduct.CONTENT_URI, "order_id = ?", new String[]{"o1"}));
    }

    @Test
    public void databaseUpgradesFromVersion3() {
        ITGApplication app = ITGApplication.getApp();
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME); // the provider's open handle keeps the old file
        SQLiteDatabase old = app.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
        for (String table : new String[]{"Products (id TEXT)", "Achievement (id TEXT)", "OrderProducts (_id INTEGER)",
                "Quizzes (id TEXT)", "QuizResult (_id INTEGER)"}) {
            old.execSQL("CREATE TABLE " + table); // the tables the upgrade from 3 changes
        }
        old.setVersion(3);
        old.close();
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(15, db.getVersion());
        db.close();
    }

    @Test
    public void productLoadersAnswerMissingAndEmptyLists() {
        assertNull(new AvailabilityProductsLoader(ITGApplication.getApp(), null).loadInBackground());
        try (Cursor none = new AvailabilityProductsLoader(ITGApplication.getApp(), new String[0]).loadInBackground();
             Cursor noProducts = new PerformanceProductLoader(ITGApplication.getApp(), Collections.emptyList()).loadInBackground()) {
            assertEquals(0, none.getCount());
            assertEquals(0, noProducts.getCount());
        }
    }
}
