package com.melsatra.manager;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of the devices shown on the device list. The same camera can arrive twice, once
 * from the cloud list and once from the LAN search; both are kept as one entry, matched by serial
 * number.
 */
public class NVDeviceNodeManager {

    private final List<NVDeviceNode> nodes = new ArrayList<NVDeviceNode>();

    public int size() {
        return nodes.size();
    }

    public NVDeviceNode get(int index) {
        return nodes.get(index);
    }

    public void clear() {
        nodes.clear();
    }

    public void remove(int index) {
        nodes.remove(index);
    }

    /**
     * Appends the node, or merges it with the entry of the same serial number. The merged entry is
     * the cloud node (the one with a device id) carrying the LAN node's address and key, and it
     * keeps the old entry's place. Returns true when the node was new to the list.
     */
    public boolean addAndMergeDeviceNode(NVDeviceNode node) {
        for (int i = 0; i < nodes.size(); i++) {
            NVDeviceNode old = nodes.get(i);
            if (old.serialNumber != null && old.serialNumber.equals(node.serialNumber)) {
                NVDeviceNode cloud = isLanNode(node) ? old : node;
                NVDeviceNode lan = (cloud == node) ? old : node;
                if (lan.address != null) {
                    cloud.address = lan.address;
                }
                if (lan.key != null) {
                    cloud.key = lan.key;
                }
                nodes.set(i, cloud);
                return false;
            }
        }
        nodes.add(node);
        return true;
    }

    /** Only the cloud gives device ids; a node found on the LAN has none. */
    private static boolean isLanNode(NVDeviceNode node) {
        return node.deviceID == null;
    }
}
