/*
 * Runs the manager's add-and-merge in both arrival orders of a cloud node (device ID, no address)
 * and a LAN node (address and key, no ID) for serial A. A node for serial B is added first in each
 * run. It checks each call's result, the entry count, which object is stored and the fields it
 * ends up with.
 */
package com.melsatra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import org.junit.Test;

/** The merge rule: one entry per serial, the cloud node's, carrying the LAN node's address and key. */
public class NVDeviceNodeManagerTest {

    /**
     * Sets a key only when an address is given, so a cloud-style node (null address) has neither
     * and a LAN-style node has both.
     */
    private static NVDeviceNode node(String serial, Long deviceID, String address) {
        NVDeviceNode node = new NVDeviceNode();
        node.serialNumber = serial;
        node.deviceID = deviceID;
        node.address = address;
        node.key = address == null ? null : "k";
        return node;
    }

    @Test
    public void theCloudNodeTakesTheLanAddressWhicheverArrivesFirst() {
        for (boolean lanFirst : new boolean[] { true, false }) {
            NVDeviceNodeManager manager = new NVDeviceNodeManager();
            NVDeviceNode cloud = node("A", 7L, null), lan = node("A", null, "127.0.0.1:9");
            // The first node for a serial adds an entry and returns true; a second node with the
            // same serial merges and returns false.
            assertTrue(manager.addAndMergeDeviceNode(node("B", 8L, null)));
            assertTrue(manager.addAndMergeDeviceNode(lanFirst ? lan : cloud));
            assertFalse(manager.addAndMergeDeviceNode(lanFirst ? cloud : lan));
            assertEquals(2, manager.size());
            // Index 1 because B took index 0; the stored object must be the cloud instance even
            // when the LAN node arrived first.
            assertSame(cloud, manager.get(1));
            assertEquals("127.0.0.1:9", cloud.address);
            assertEquals("k", cloud.key);
        }
    }
}
