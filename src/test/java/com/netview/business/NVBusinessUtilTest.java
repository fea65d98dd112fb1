package com.netview.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NVBusinessUtilTest {

    @Test
    public void usernameIsFourToThirtyTwoPlainCharacters() {
        assertEquals(NVBusinessUtil.ERR_USERNAME_EMPTY, NVBusinessUtil.validateUsername(""));
        assertEquals(NVBusinessUtil.ERR_USERNAME_EMPTY, NVBusinessUtil.validateUsername(null));
        assertEquals(NVBusinessUtil.ERR_USERNAME_LENGTH, NVBusinessUtil.validateUsername("abc"));
        assertEquals(NVBusinessUtil.ERR_USERNAME_LENGTH, NVBusinessUtil.validateUsername("a234567890123456789012345678901234"));
        assertEquals(NVBusinessUtil.ERR_USERNAME_CHARS, NVBusinessUtil.validateUsername("ali ce"));
        assertEquals(0, NVBusinessUtil.validateUsername("alice.b_1@x-y"));
    }

    @Test
    public void passwordIsSixToThirtyTwoCharacters() {
        assertEquals(NVBusinessUtil.ERR_PASSWORD_EMPTY, NVBusinessUtil.validatePassword(""));
        assertEquals(NVBusinessUtil.ERR_PASSWORD_LENGTH, NVBusinessUtil.validatePassword("12345"));
        assertEquals(0, NVBusinessUtil.validatePassword("123456"));
    }

    @Test
    public void emailNeedsOneAtAndADottedDomain() {
        assertEquals(NVBusinessUtil.ERR_EMAIL_EMPTY, NVBusinessUtil.validateEmail(""));
        assertEquals(NVBusinessUtil.ERR_EMAIL_FORMAT, NVBusinessUtil.validateEmail("alice@example"));
        assertEquals(NVBusinessUtil.ERR_EMAIL_FORMAT, NVBusinessUtil.validateEmail("a@b@example.com"));
        assertEquals(0, NVBusinessUtil.validateEmail("alice@example.com"));
    }

    @Test
    public void cameraNameIsOneToThirtyTwoCharactersNotOnlyBlanks() {
        assertEquals(NVBusinessUtil.ERR_CAMERA_NAME_EMPTY, NVBusinessUtil.validateCameraName("   "));
        assertEquals(NVBusinessUtil.ERR_CAMERA_NAME_LENGTH, NVBusinessUtil.validateCameraName("123456789012345678901234567890123"));
        assertEquals(0, NVBusinessUtil.validateCameraName("Hall"));
    }

    @Test
    public void romVersionIsTheLastNumericPartOfTheFirmware() {
        assertEquals(7, NVBusinessUtil.getCameraRomVerNum("3.1.7"));
        assertEquals(12, NVBusinessUtil.getCameraRomVerNum("12"));
        assertEquals(0, NVBusinessUtil.getCameraRomVerNum(null));
        assertEquals(0, NVBusinessUtil.getCameraRomVerNum("3.1.beta"));
    }
}
