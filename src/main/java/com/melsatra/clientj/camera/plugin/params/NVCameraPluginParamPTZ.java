package com.melsatra.clientj.camera.plugin.params;

/**
 * One pan/tilt move. left / up give the direction on each axis, the degrees how far (0 = no move
 * on that axis).
 */
public class NVCameraPluginParamPTZ {

    public boolean left;
    public int leftDegree;
    public boolean up;
    public int upDegree;

    public NVCameraPluginParamPTZ() {
    }
}
