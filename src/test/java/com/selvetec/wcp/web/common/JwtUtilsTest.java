/*
 * Checks JwtUtils on its own. A token signed for a user name verifies and yields that name as its
 * userName claim. A token whose payload is taken from another signed token fails with
 * JWTVerificationException.
 */
package com.selvetec.wcp.web.common;

import static org.junit.Assert.assertEquals;

import com.auth0.jwt.exceptions.JWTVerificationException;

import org.junit.Test;

public class JwtUtilsTest {

    @Test
    public void signedTokenVerifiesAndCarriesUserName() {
        String token = JwtUtils.sign("admin");

        JwtUtils.verify(token, "admin");
        assertEquals("admin", JwtUtils.getClaim(token, "userName"));
    }

    @Test(expected = JWTVerificationException.class)
    public void tokenWithChangedPayloadIsRefused() {
        String token = JwtUtils.sign("admin");
        String forgedToken = JwtUtils.sign("guest");
        String[] parts = token.split("\\.");
        String[] forgedParts = forgedToken.split("\\.");
        // the payload now names another user, the signature is still the one issued for "admin"
        String tampered = parts[0] + "." + forgedParts[1] + "." + parts[2];

        // The name is read from the tampered payload, so verify is handed guest and must still
        // fail on the signature.
        JwtUtils.verify(tampered, JwtUtils.getClaim(tampered, "userName"));
    }
}
