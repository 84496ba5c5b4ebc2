package com.selvetec.wcp;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.configsettting.LicenseInfo;

/**
 * Tests run behind the licence check: this sets LicenseUtil's state as a verified licence of today
 * would leave it. Only the tests use it; nothing under src/main does.
 */
public final class TestLicense {

    private TestLicense() {
    }

    public static void grant() {
        LicenseInfo info = new LicenseInfo();
        info.setLicenseType(1);
        set("haveLicense", Boolean.TRUE);
        set("licenseInfo", info);
        set("verifyDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        set("verifyResult", Boolean.TRUE);
    }

    private static void set(String name, Object value) {
        try {
            Field field = LicenseUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
