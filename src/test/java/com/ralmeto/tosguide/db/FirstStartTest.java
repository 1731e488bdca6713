/*
 * Checks that the application's start copies the three shipped databases into the app's database
 * folder byte for byte, and that the copies work. It also checks that a changed copy is replaced
 * when the start runs again, and that a helper which finds its file unreadable when opening it
 * still gives a working database. Each test first clears the helper singletons, so every helper is
 * built against this test's application and data folder.
 */
package com.ralmeto.tosguide.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralmeto.tosguide.MyApplication;
import com.ralmeto.tosguide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing must come before any helper is used, or a helper would keep the previous test's
        // Context and open files in that test's folder.
        Rows.resetHelpers();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Compares the raw resource with the file at the path the helpers open. The file name doubles
     * as the assertion message, so a failure names the database.
     */
    private void assertShipped(String fileName, int rawId) throws Exception {
        try (InputStream raw = app.getResources().openRawResource(rawId)) {
            assertArrayEquals(fileName, raw.readAllBytes(),
                    Files.readAllBytes(app.getDatabasePath(fileName).toPath()));
        }
    }

    @Test
    public void startCopiesTheThreeDatabasesWhereTheHelpersReadThem() throws Exception {
        // Robolectric builds the manifest's application and runs its onCreate, so the copies
        // already exist when the test body starts.
        assertTrue(app instanceof MyApplication);
        assertShipped("tos_new_other.sqlite", R.raw.tos_new);
        assertShipped("tosstory.db", R.raw.tosstory);
        assertShipped("card.db", R.raw.card);

        // the first screen's query finds the shipped tables
        CardDBHelper cards = CardDBHelper.getInstance(app);
        // The shipped databases hold only the schema, so a row is inserted before the query that
        // the first screen makes.
        Rows.insert(cards, "wiki", "number", 1, "name", "a");
        assertEquals(1, cards.queryAllCard().size());
    }

    @Test
    public void aChangedDatabaseIsReplacedAtTheNextStart() throws Exception {
        File card = app.getDatabasePath("card.db");
        // Three bytes give a file of a different length from the shipped one.
        Files.write(card.toPath(), new byte[]{1, 2, 3});
        app.onCreate();
        assertShipped("card.db", R.raw.card);

        byte[] sameSize = Files.readAllBytes(card.toPath());
        // Flipping the low bit of the last byte keeps the length the same and changes the content,
        // so a length check alone would not catch this change.
        sameSize[sameSize.length - 1] ^= 1;
        Files.write(card.toPath(), sameSize);
        app.onCreate();
        assertShipped("card.db", R.raw.card);
    }

    @Test
    public void aDatabaseFoundCorruptWhenOpenedIsRestored() throws Exception {
        // A full page of 'x' bytes is written after the start has run. No header check at start
        // catches it, and it is only found when the helper opens the file during the insert.
        byte[] garbage = new byte[4096];
        Arrays.fill(garbage, (byte) 'x');
        Files.write(app.getDatabasePath("card.db").toPath(), garbage);
        Files.write(app.getDatabasePath("tos_new_other.sqlite").toPath(), garbage);

        // the helpers as the start makes them
        CardDBHelper cards = CardDBHelper.getInstance(app, true);
        Rows.insert(cards, "wiki", "number", 1, "name", "a");
        assertEquals(1, cards.queryAllCard().size());
        DBHelper others = DBHelper.getInstance(app, true);
        Rows.insert(others, "craft", "icon_name", "craft_0001", "number", 1);
        assertEquals(1, others.queryAllCraft().size());
    }
}
