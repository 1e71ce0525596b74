/*
 * Robolectric tests of the vehicle tree on the main screen. rows flattens the adapter's Node items
 * into one string, so each wait compares the whole tree at once: grouping, online order, search
 * filtering and checked rows. tick clicks a row's check box as the list lays it out, and
 * awaitSubscription reads the last GPS subscription the server recorded. The second test ends the
 * program between two logins to check that the tree takes states from the server.
 */
package com.symetia.ceibaii.tab.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.treeview.entity.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleTreeTest extends ProgramTest {

    /** The rows the tree shows: name, then + online / - offline, ! alarm, * checked. */
    private static String rows(ListView tree) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            Node n = (Node) tree.getAdapter().getItem(i);
            // Whitespace runs collapse to single spaces so names compare as one line.
            b.append(n.getName().replaceAll("\\s+", " "));
            if (n.isLeaf()) {
                // Only leaves get state marks: the offline icon gives "-", any other icon "+", and
                // the warning icon also adds "!". So "NL-101-A+!" is an alarming online vehicle.
                b.append(n.getLogo() == R.drawable.car_offline_icon ? "-" : "+").append(n.getLogo() == R.drawable.car_warning_icon ? "!" : "");
            }
            b.append(n.isChecked() ? "*" : "").append(';');
        }
        return b.toString();
    }

    private static void await(ListView tree, String expected) {
        TestSupport.waitUntil(expected, () -> expected.equals(rows(tree)));
    }

    /** Ticks the check box on the row of that plate as the list shows it. */
    public static void tick(ListView tree, String plate) {
        // Rows are searched among laid-out children, so the wait needs every adapter item to have
        // a view on screen first.
        TestSupport.waitUntil("the rows laid out", () -> tree.getChildCount() == tree.getAdapter().getCount());
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            if (plate.equals(((TextView) row.findViewById(R.id.tree_car_codename)).getText().toString())) {
                row.findViewById(R.id.tree_car_mark).performClick();
                return;
            }
        }
        // Reached only when no laid-out row carries that plate.
        throw new AssertionError("no row " + plate);
    }

    private void awaitSubscription(String ids) {
        // endsWith means only the last gps-sub record counts, so each wait sees the subscription
        // after the latest tick.
        TestSupport.waitUntil(ids, () -> server.getRecords("gps-sub").toString().endsWith("\"ids\":" + ids + "}]"));
    }

    @Test
    public void treeShowsGroupsStatesSearchAndSubscribes() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        ListView tree = main.findViewById(R.id.carlist_tree);
        await(tree, "North Fleet (2/2);NL-101-A+!;NL-102-B+!;South Fleet (1/2);NL-201-C+!;NL-202-D-;");
        // Clicking the first group row folds North Fleet away, leaving its header.
        tree.performItemClick(null, 0, 0);
        await(tree, "North Fleet (2/2);South Fleet (1/2);NL-201-C+!;NL-202-D-;");

        EditText search = main.findViewById(R.id.carlist_search_et);
        search.setText("202");
        // The group count follows the filter: with only the offline NL-202-D matching, South Fleet
        // reads (0/1).
        await(tree, "South Fleet (0/1);NL-202-D-;");
        search.setText("");
        await(tree, "North Fleet (2/2);South Fleet (1/2);NL-201-C+!;NL-202-D-;");

        server.setOnline("2002", true);
        server.setOnline("2001", false);
        // Online vehicles sort before offline ones, so NL-202-D moves above NL-201-C.
        await(tree, "North Fleet (2/2);South Fleet (1/2);NL-202-D+;NL-201-C-;");
        server.addAlarm("2002", 1);
        await(tree, "North Fleet (2/2);South Fleet (1/2);NL-202-D+!;NL-201-C-;");

        // Ticks add ids in tick order, and a second tick drops one. The remaining [2001] is also
        // saved in the preferences.
        tick(tree, "NL-202-D");
        awaitSubscription("[\"2002\"]");
        tick(tree, "NL-201-C");
        awaitSubscription("[\"2002\",\"2001\"]");
        tick(tree, "NL-202-D");
        awaitSubscription("[\"2001\"]");
        assertEquals("[2001]", SharedPreferencesUtil.getInstance().getGPSSubscribe().toString());

        // A reloaded tree has new Node objects, so a change of identity at row 3 marks the
        // refresh. NL-201-C stays ticked afterwards.
        Object before = tree.getAdapter().getItem(3);
        main.findViewById(R.id.carlist_refresh).performClick();
        TestSupport.waitUntil("the reloaded tree", () -> tree.getAdapter().getItem(3) != before);
        await(tree, "North Fleet (2/2);South Fleet (1/2);NL-202-D+!;NL-201-C-*;");
    }

    @Test
    public void theNextLoginShowsTheServersStatesNotTheLastOnes() {
        // The second login must show the server's states after NL-202-D went offline again, not
        // the online state from before the program ended.
        ListView tree = TestSupport.loginToMain(server, "admin", "admin123").findViewById(R.id.carlist_tree);
        server.setOnline("2002", true);
        TestSupport.waitUntil("NL-202-D online", () -> rows(tree).contains("NL-202-D+;"));
        TestSupport.endProgram();
        server.setOnline("2002", false);
        ListView again = TestSupport.loginToMain(server, "admin", "admin123").findViewById(R.id.carlist_tree);
        await(again, "North Fleet (2/2);NL-101-A+!;NL-102-B+!;South Fleet (1/2);NL-201-C+!;NL-202-D-;");
    }
}
