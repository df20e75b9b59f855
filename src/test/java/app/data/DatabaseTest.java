/*
 * Robolectric tests for Database, which is opened writable on the application before each test.
 * Six codes are inserted first: five for user 1 with statuses 0, 0, -1 and -2, one of them
 * undated, and one for user 2. The tests check how getCodes filters by status and orders by date,
 * how insertCode handles alias, description and a repeated code, and how getUsers works by id.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    Database database;

    @Before
    public void open() {
        database = new Database(RuntimeEnvironment.getApplication());
        database.openWritableDatabase();
        // The arguments are code, user id, alias, description, date, status and three numbers, the
        // last of which is the weight (70 here, checked later).
        database.insertCode("ok-old", 1, null, null, "2024-01-05 10:00:00", 0, 30, 1750, 70);
        database.insertCode("ok-new", 1, null, null, "2024-03-05 10:00:00", 0, 30, 1750, 71);
        database.insertCode("trash", 1, null, null, "2024-02-05 10:00:00", -1, 30, 1750, 72);
        database.insertCode("bad", 1, null, null, "2024-04-05 10:00:00", -2, 30, 1750, 73);
        database.insertCode("undated", 1, null, null, null, 0, 30, 1750, 74);
        database.insertCode("other-user", 2, null, null, "2024-05-05 10:00:00", 0, 30, 1750, 75);
    }

    /**
     * Reduces codes to their names, so lists compare in order.
     */
    static List<String> codes(List<Code> list) {
        List<String> names = new ArrayList<>();
        for (Code code : list)
            names.add(code.code);
        return names;
    }

    @Test
    public void getCodesFiltersByStatusNewestFirst() {
        // Dates descending put bad (April), ok-new, trash and ok-old in that order, with undated
        // last. Status 0 keeps the 0 rows, -1 only -1, -2 both -2 and -1, -3 both 0 and -1, and 1
        // every row of user 1.
        assertEquals(List.of("ok-new", "ok-old", "undated"), codes(database.getCodes(1, 0)));
        assertEquals(List.of("trash"), codes(database.getCodes(1, -1)));
        assertEquals(List.of("bad", "trash"), codes(database.getCodes(1, -2)));
        assertEquals(List.of("ok-new", "trash", "ok-old", "undated"), codes(database.getCodes(1, -3)));
        assertEquals(List.of("bad", "ok-new", "trash", "ok-old", "undated"), codes(database.getCodes(1, 1)));
        // A user with no codes gets an empty list.
        assertEquals(List.of(), codes(database.getCodes(3, 0)));
    }

    @Test
    public void insertCodeStoresAliasAndDescriptionAndKeepsTheFirstRowOfADuplicateCode() {
        database.insertCode("named", 1, "morning", "before training", "2024-06-05 10:00:00", 0, 30, 1750, 70);
        assertEquals("morning", database.getCode("named").alias);
        assertEquals("before training", database.getCode("named").description);
        // Inserting the same code again with other values leaves the first row as it was: status
        // 0, weight 70.
        database.insertCode("ok-old", 1, null, null, "2025-01-01 10:00:00", -1, 40, 1800, 90);
        Code code = database.getCode("ok-old");
        assertEquals(0, code.status);
        assertEquals(70f, code.weight, 0);
        // An unknown code gives null.
        assertNull(database.getCode("missing"));
    }

    @Test
    public void getUsersAllOrOneById() {
        // On the empty table, Ann and Bob get ids 1 and 2, so getUsers(2) is Bob.
        database.db.execSQL("INSERT INTO t_users (us_nickname, us_birthday, us_gender, us_height) VALUES ('Ann', '01/01/1990', 0, 165), ('Bob', '01/01/1980', 1, 180)");
        // -1 lists every user; an id with no row (7) gives an empty list.
        assertEquals(2, database.getUsers(-1).size());
        List<User> bob = database.getUsers(2);
        assertEquals(1, bob.size());
        assertEquals("Bob", bob.get(0).nickname);
        assertEquals(180f, bob.get(0).height, 0);
        assertEquals(0, database.getUsers(7).size());
    }
}
