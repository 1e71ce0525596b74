/*
 * Builds small vehicle trees with TreeHelper and checks three things. First, the order
 * getSortedNodes gives and the nodes that show at an expand level. Second, that a key search keeps
 * the matches along with their parent groups and cuts the other vehicles out of the children
 * lists. Third, that sortTree puts alarmed, then online, then offline vehicles first within a
 * group. The helpers build group and vehicle Nodes with fixed extra arguments, so only id, parent
 * group and name vary.
 */
package com.symetia.treeview.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symetia.baselibary.AlarmState;
import com.symetia.treeview.entity.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The vehicle tree: building it from groups and vehicles, searching it, ordering by state. */
@RunWith(RobolectricTestRunner.class)
public class TreeHelperTest {

    private static Node group(int id, int parent, String name) {
        return new Node(id, parent, name, name, 0);
    }

    private static Node vehicle(String id, int group, String plate) {
        return new Node(id, -1, group, plate, plate, 4, "admin", "", 1, "127.0.0.1", 1, 15, 0);
    }

    private static List<String> names(List<Node> nodes) {
        List<String> names = new ArrayList<>();
        for (Node n : nodes) {
            names.add(n.getName());
        }
        return names;
    }

    @Test
    public void buildsTheTreeGroupsBeforeVehicles() {
        List<Node> data = new ArrayList<>(Arrays.asList(
                vehicle("1001", 1, "BUS-01"), group(1, 0, "Fleet"), group(2, 1, "Depot"),
                vehicle("1002", 2, "VAN-02")));
        // The input is scrambled: BUS-01, Fleet, Depot, VAN-02. The output is depth-first with
        // sub-groups ahead of vehicles: Fleet, then its sub-group Depot with Depot's VAN-02, then
        // Fleet's own BUS-01.
        List<Node> sorted = TreeHelper.getSortedNodes(data, 1);
        assertEquals(Arrays.asList("Fleet", "Depot", "VAN-02", "BUS-01"), names(sorted));
        assertTrue(sorted.get(0).isRoot());
        // Fleet's two children are the sub-group Depot and the vehicle BUS-01.
        assertEquals(2, sorted.get(0).getChildren().size());
        // level 1 expanded: the root's children show, the sub-group's vehicle does not
        assertEquals(Arrays.asList("Fleet", "Depot", "BUS-01"), names(TreeHelper.filterVisibleNode(sorted)));
    }

    @Test
    public void searchKeepsMatchesWithTheirGroupsAndPrunesTheRest() {
        List<Node> data = new ArrayList<>(Arrays.asList(group(1, 0, "Fleet"), group(2, 1, "Depot"),
                vehicle("1001", 1, "BUS-01"), vehicle("1002", 2, "VAN-02")));
        List<Node> sorted = TreeHelper.getSortedNodes(data, 0);
        // The search starts from the root nodes with an empty list to fill. The key "van" is lower
        // case and still matches VAN-02.
        List<Node> result = TreeHelper.filterNodeByKey(TreeHelper.getRootNodes(sorted), new ArrayList<>(), "van");
        assertTrue(names(result).containsAll(Arrays.asList("VAN-02", "Depot", "Fleet")));
        assertFalse(names(result).contains("BUS-01"));
        // The search cuts the nodes themselves: Fleet's own children list loses BUS-01 and keeps
        // only Depot.
        assertEquals(Arrays.asList("Depot"), names(sorted.get(0).getChildren()));
    }

    @Test
    public void sortPutsAlarmedThenOnlineVehiclesFirst() {
        Node fleet = group(1, 0, "Fleet");
        Node offline = vehicle("1", 1, "A-offline");
        Node online = vehicle("2", 1, "B-online");
        Node alarm = vehicle("3", 1, "C-alarm");
        // Both are online; alarm also gets the alarm state, and offline keeps its default state.
        online.setOlState(1);
        alarm.setOlState(1);
        alarm.setAlarmState(AlarmState.ALARM);
        List<Node> sorted = TreeHelper.getSortedNodes(new ArrayList<>(Arrays.asList(fleet, offline, online, alarm)), 1);
        // By name the vehicles would run A, B, C. The result C, B, A shows that sortTree orders by
        // state, and the group stays ahead of its vehicles.
        assertEquals(Arrays.asList("Fleet", "C-alarm", "B-online", "A-offline"), names(TreeHelper.sortTree(sorted)));
    }
}
