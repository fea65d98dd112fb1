/*
 * Stand-in for the maker's shared library (com.netview.*), which is not available to this project.
 * Only the members the app uses are declared.
 */
package com.netview.business;

import java.util.regex.Pattern;

/**
 * Input rules shared by the app and the cloud service. Each validator returns 0 for a valid value,
 * otherwise one of the ERR_ codes below.
 */
public class NVBusinessUtil {

    public static final int ERR_USERNAME_EMPTY       = 101;
    public static final int ERR_USERNAME_LENGTH      = 102;
    public static final int ERR_USERNAME_CHARS       = 103;
    public static final int ERR_PASSWORD_EMPTY       = 201;
    public static final int ERR_PASSWORD_LENGTH      = 202;
    public static final int ERR_EMAIL_EMPTY          = 301;
    public static final int ERR_EMAIL_FORMAT         = 302;
    public static final int ERR_CAMERA_NAME_EMPTY    = 401;
    public static final int ERR_CAMERA_NAME_LENGTH   = 402;

    private static final Pattern USERNAME_PATTERN = Pattern.compile("[A-Za-z0-9_.@-]+");
    private static final Pattern EMAIL_PATTERN    = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** 4 to 32 characters: letters, digits and _ . @ - */
    public static int validateUsername(String username) {
        if (username == null || username.isEmpty()) {
            return ERR_USERNAME_EMPTY;
        }
        if (username.length() < 4 || username.length() > 32) {
            return ERR_USERNAME_LENGTH;
        }
        if (!USERNAME_PATTERN.matcher(username).matches()) {
            return ERR_USERNAME_CHARS;
        }
        return 0;
    }

    /** 6 to 32 characters. */
    public static int validatePassword(String password) {
        if (password == null || password.isEmpty()) {
            return ERR_PASSWORD_EMPTY;
        }
        if (password.length() < 6 || password.length() > 32) {
            return ERR_PASSWORD_LENGTH;
        }
        return 0;
    }

    public static int validateEmail(String email) {
        if (email == null || email.isEmpty()) {
            return ERR_EMAIL_EMPTY;
        }
        if (!EMAIL_PATTERN.matcher(email).matches()) {
            return ERR_EMAIL_FORMAT;
        }
        return 0;
    }

    /** 1 to 32 characters, not only blanks. */
    public static int validateCameraName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return ERR_CAMERA_NAME_EMPTY;
        }
        if (name.length() > 32) {
            return ERR_CAMERA_NAME_LENGTH;
        }
        return 0;
    }

    /**
     * Firmware generation number of a camera's firmware string: its last dot-separated part
     * ("3.1.7" gives 7); 0 when there is none or it is not a number.
     */
    public static int getCameraRomVerNum(String firmware) {
        if (firmware == null) {
            return 0;
        }
        try {
            return Integer.parseInt(firmware.substring(firmware.lastIndexOf('.') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
