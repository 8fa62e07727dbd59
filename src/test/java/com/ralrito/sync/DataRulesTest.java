/*
 * Checks the data rules the sync jobs depend on, each test standing alone. SelectionBuilder is
 * tested against an in-memory SQLite database. The JSON readers are fed UTF-8 byte streams. The
 * content provider is reached through the application's ContentResolver for URI matching, types
 * and refused operations. The database upgrade is started from a version 3 file. Further tests
 * cover loaders given null or empty input, request body encoding, Jackson mapping of response
 * types, model parceling and equality, and the server date format.
 */
package com.ralrito.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.ralrito.ITGApplication;
import com.ralrito.api.SalesforceRequest;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SuccessAchievementR;
import com.ralrito.data.Category;
import com.ralrito.data.Product;
import com.ralrito.data.Profile;
import com.ralrito.data.Survey;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.DatabaseHelper;
import com.ralrito.database.SelectionBuilder;
import com.ralrito.loader.AvailabilityProductsLoader;
import com.ralrito.loader.PerformanceProductLoader;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.reader.CustomLabelsJsonReader;
import com.ralrito.reader.PerformanceJsonReader;
import com.ralrito.reader.UserProfileJsonReader;
import com.ralrito.util.Util;

import org.apache.http.util.EntityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.function.Supplier;

/** The rules the sync's jobs rest on: selection building, the JSON readers, the provider's URI matching. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * The resolver comes from the application context, so each call goes through the app's
     * registered content provider.
     */
    private final ContentResolver resolver = ITGApplication.getApp().getContentResolver();

    /**
     * Builds an item URI by appending one id segment to a collection URI, the form the provider
     * maps to an item type.
     */
    private static Uri item(Uri collection, String id) {
        return collection.buildUpon().appendPath(id).build();
    }

    @Test
    public void selectionBuilderAndsBracketedClausesAndSkipsEmptyOnes() {
        // A null path creates an in-memory database that lives only as long as this handle.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a TEXT, b TEXT)");
        db.execSQL("INSERT INTO t VALUES ('x', '1'), ('y', '1'), ('x', '2')");
        // Null and empty clauses add nothing, and each remaining clause is bracketed and ANDed. (a
        // = x OR a = y) AND b = 1 matches ('x','1') and ('y','1'), giving 2 rows. Unbracketed, the
        // OR would also take ('x','2'), giving 3.
        SelectionBuilder builder = new SelectionBuilder().table("t").where(null, (String[]) null).where("")
                .where("a = ? OR a = ?", "x", "y").where("b = ?", "1");
        try (Cursor c = builder.query(db, new String[]{"a"}, "a")) {
            assertEquals(2, c.getCount());
        }
        ContentValues values = new ContentValues();
        values.put("b", "3");
        // Only the single 'y' row matches, so update returns 1.
        assertEquals(1, new SelectionBuilder().table("t").where("a = ?", "y").update(db, values));
        // A null selection selects every row, so all three are deleted and the count 3 is
        // returned.
        assertEquals(3, new SelectionBuilder().table("t").where(null, (String[]) null).delete(db));
    }

    @Test
    public void readersTakeEachResponseAndSkipTheRest() throws Exception {
        // The first response stores its labels even though it carries a request block and empty
        // data. The second has a numeric value and an extra field; the reader skips unknown keys
        // and keeps 2 as the text "2".
        parse(new CustomLabelsJsonReader(ITGApplication.getApp()), "{\"status\":\"ok\",\"responses\":["
                + "{\"request\":{\"objects\":[{\"type\":\"CustomLabels\"}]},\"response\":{\"data\":[],\"customLabels\":{\"A\":\"Größe\"}}},"
                + "{\"response\":{\"customLabels\":{\"B\":2}},\"extra\":null}],\"attributed_message\":\"\"}");
        CustomLabelsStorage labels = new CustomLabelsStorage(ITGApplication.getApp());
        assertEquals("Größe", labels.getLabel("A", null));
        assertEquals("2", labels.getLabel("B", null));

        UserProfileJsonReader profile = new UserProfileJsonReader();
        // The first record's FirstName comes before its attributes object, and the test expects it
        // to be dropped. LastName after attributes is kept, and the nested extra object inside
        // attributes is skipped.
        parse(profile, "{\"responses\":[{\"response\":{\"data\":["
                + "{\"FirstName\":\"Before attributes\",\"attributes\":{\"url\":\"/c\",\"extra\":{\"k\":[1]},\"type\":\"Contact\"},\"LastName\":\"Patel\"},"
                + "{\"attributes\":{\"type\":\"List_of_Value__c\"},\"Id\":\"l1\",\"Name\":\"English\",\"Additional_Info__c\":\"en_US\"}]}}]}");
        Profile p = profile.getUserProfileResponse().getProfile();
        assertNull(p.getFirstName());
        assertEquals("Patel", p.getLastName());
        // A List_of_Value__c record becomes a language whose code is taken from
        // Additional_Info__c.
        assertEquals("en_US", profile.getUserProfileResponse().getLanguages().get(0).getCode());
    }

    private static void parse(com.ralrito.reader.BaseJsonReader reader, String json) throws Exception {
        // Encoding as UTF-8 lets non-ASCII label text such as the first label reach the reader
        // intact.
        reader.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void providerMatchesTheContractUris() throws Exception {
        // Every other nested class of SyncContract must expose static CONTENT_URI, TYPE and
        // ITEM_TYPE fields; getField throws when one is missing, which fails the test.
        for (Class<?> k : SyncContract.class.getClasses()) {
            if (k == SyncContract.Quizzes.class || k == SyncContract.UIGraph.class) continue; // no routes
            Uri uri = (Uri) k.getField("CONTENT_URI").get(null);
            assertEquals(k.getField("TYPE").get(null), resolver.getType(uri));
            assertEquals(k.getField("ITEM_TYPE").get(null), resolver.getType(item(uri, "a01")));
        }
        // The provider matches path segments exactly, so this all-lowercase survey path is unknown
        // and the query throws.
        Uri wrongCase = Uri.parse("content://" + SyncHelper.AUTHORITY + "/survey");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(wrongCase, null, null, null, null));
        // The failed-call table answers only its collection URI; an item URI throws like an
        // unknown path.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(item(SyncContract.FailedAPICall.CONTENT_URI, "1"), null, null, null, null));
        // Inserting on an item URI and deleting the whole feedback collection are refused with
        // UnsupportedOperationException rather than IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(item(SyncContract.Products.CONTENT_URI, "a01"), new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(SyncContract.Feedback.CONTENT_URI, null, null));
        ContentValues content = new ContentValues();
        content.put("id", "c1");
        // The returned URI's first path segment must be the content table's PATH.
        assertEquals(SyncContract.Content.PATH, resolver.insert(SyncContract.Content.CONTENT_URI, content).getPathSegments().get(0));

    }

    @Test
    public void providerDeletesOnlyTheSelectedOrdersAndLines() {
        // Two orders, each with one line carrying the same id as order_id.
        for (String id : new String[]{"o1", "o2"}) {
            ContentValues order = new ContentValues(), line = new ContentValues();
            order.put("_id", id);
            line.put("order_id", id);
            line.put("price", "1");
            resolver.insert(SyncContract.Order.CONTENT_URI, order);
            resolver.insert(SyncContract.OrderProduct.CONTENT_URI, line);
        }
        // The selection limits each delete to o1's row, so each count is 1 and o2's order and line
        // remain.
        assertEquals(1, resolver.delete(SyncContract.Order.CONTENT_URI, "_id = ?", new String[]{"o1"}));
        assertEquals(1, resolver.delete(SyncContract.OrderProduct.CONTENT_URI, "order_id = ?", new String[]{"o1"}));
    }

    @Test
    public void databaseUpgradesFromVersion3() {
        ITGApplication app = ITGApplication.getApp();
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME); // the provider's open handle keeps the old file
        // A bare file holding only the tables the upgrade from 3 touches, marked as version 3, so
        // DatabaseHelper must upgrade it.
        SQLiteDatabase old = app.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
        for (String table : new String[]{"Products (id TEXT)", "Achievement (id TEXT)", "OrderProducts (_id INTEGER)",
                "Quizzes (id TEXT)", "QuizResult (_id INTEGER)"}) {
            old.execSQL("CREATE TABLE " + table); // the tables the upgrade from 3 changes
        }
        old.setVersion(3);
        old.close();
        // Opening the database for writing runs the upgrade; it must reach version 15 without any
        // step failing on these minimal tables.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(15, db.getVersion());
        db.close();
    }

    @Test
    public void productLoadersAnswerMissingAndEmptyLists() {
        // A null code array makes the availability loader return no cursor, while an empty array
        // or list gives an empty cursor.
        assertNull(new AvailabilityProductsLoader(ITGApplication.getApp(), null).loadInBackground());
        try (Cursor none = new AvailabilityProductsLoader(ITGApplication.getApp(), new String[0]).loadInBackground();
             Cursor noProducts = new PerformanceProductLoader(ITGApplication.getApp(), Collections.emptyList()).loadInBackground()) {
            assertEquals(0, none.getCount());
            assertEquals(0, noProducts.getCount());
        }
    }

    @Test
    public void requestBodyKeepsNonLatinText() throws Exception {
        // The body is decoded as UTF-8 and must still contain the Greek text, so the entity is
        // encoded as UTF-8.
        byte[] body = EntityUtils.toByteArray(SalesforceRequest.createRequestEntity(Collections.singletonMap("Name", "Ελένη")));
        assertTrue(new String(body, StandardCharsets.UTF_8).contains("Ελένη"));
    }

    @Test
    public void responsesTakeNullDatesAndDecimalLevelsAndCategoriesMatchTheirDatum() throws Exception {
        ObjectMapper m = new ObjectMapper();
        // Null dates must map without error, and a decimal 2.0 difficulty is read into the integer
        // 2.
        Datum d = m.readValue("{\"Id\":\"c1\",\"Start_Date__c\":null,\"Due_Date__c\":null,\"Difficulty_Level__c\":2.0,"
                + "\"Topic__r\":{\"Id\":\"t1\",\"Name\":\"News\",\"Background_Colour__c\":\"#112233\"}}", Datum.class);
        assertEquals(2, d.getDifficultyLevel());
        // A Category built from a Datum must compare equal to that Datum, even though the two are
        // different types.
        assertTrue(new Category(d).equals(d));
        // Passes as long as mapping a null retire date throws nothing.
        m.readValue("{\"success__Retire_Date__c\":null}", SuccessAchievementR.class);
    }

    @Test
    public void productWithoutSequenceParcelsAndPackOfZeroCountsAsOne() {
        // With price 1.5 and 2 items the total is 3.0, that is 1.5 × 2 × 1, so the zero pack size
        // counts as one.
        Product p = new Product("a01", "C1", "Tea", null, null, 0, 1.5f, 2f, 0, 1, 0f, null, null, true, false, 0L, null, null, null);
        p.addItemsToCart(2);
        assertEquals(3.0, p.getTotalPrice().doubleValue(), 0);
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, so the null order sequence survives
        // the round trip.
        parcel.setDataPosition(0);
        assertNull(Product.CREATOR.createFromParcel(parcel).getOrderSequence());
    }

    @Test
    public void equalSurveysAndQuestionsHashAlike() {
        Date day = new Date(0);
        // Each supplier builds two objects with equal fields; a set size of 1 proves equals and
        // hashCode agree.
        for (Supplier<Object> make : Arrays.<Supplier<Object>>asList(
                () -> new Survey("s1", "Quiz", "Open", 5, day, day, 3, 2, null, null),
                () -> new SurveyQuestion("q1", "a1", "s1", "Why?", "A;B", "Single", "A", day, 1, true, null))) {
            assertEquals(1, new HashSet<>(Arrays.asList(make.get(), make.get())).size());
        }
    }

    @Test
    public void performanceRowsTakeThePriceMarkedColumn() throws Exception {
        // The header is sent as a JSON string holding an array of column names, and the rows as
        // arrays of bare values matched to the header by position.
        String header = "activity__c,available__c,facings__c,isDelisted__c,last_Audit_Date__c,ordered__c,"
                + "out_Of_Stock_Reason__c,price_Marked__c,product__c,end_Price__c";
        PerformanceJsonReader reader = new PerformanceJsonReader();
        parse(reader, "{\"responses\":[{\"response\":{\"data\":[{\"attributes\":{\"type\":\"Product_Check_Summary__c\"},"
                + "\"Product_Check_Header__c\":\"[\\\"" + header.replace(",", "\\\",\\\"") + "\\\"]\","
                + "\"Product_Check_JSON_1__c\":\"[[A1,true,4,false,2024-03-05,false,,true,p1,2.50]]\"}]}}]}");
        // The end-price flag comes from price_Marked__c (true) rather than from the end_Price__c
        // column, which holds 2.50.
        assertTrue(reader.getPerformance().getProduct().get(0).isEndPrice());
    }

    @Test
    public void serverTimesAreUtcPaddedAndReadWithTheirZone() {
        // The output pads hours, minutes and seconds to two digits, drops the milliseconds and
        // marks UTC with Z.
        assertEquals("2024-03-05T09:07:03Z", Util.getFormattedDateForServer(1709629623000L));
        // The +0100 offset puts the same wall time one hour earlier in UTC, so the result is
        // 3600000 ms less.
        assertEquals(1709629623000L - 3600000, Util.parseServerFormattedDate("2024-03-05T09:07:03.000+0100"));
    }
}
