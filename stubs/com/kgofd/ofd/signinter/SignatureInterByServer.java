/*
 * Stand-in for com.kgofd.ofd.signinter.SignatureInterByServer of the OFD e-signature SDK (not served
 * by the registries here): how a seal would be signed, by the signature server at serverUrl with
 * the given certificate. That server can't be had, so the stand-in only holds them.
 */
package com.kgofd.ofd.signinter;

import java.io.FileInputStream;

import com.kgofd.ofd.executes.OfdElectronicSeal4KG;

public class SignatureInterByServer {

    private final OfdElectronicSeal4KG seal;

    private final String serverUrl;

    private FileInputStream cer;

    public SignatureInterByServer(OfdElectronicSeal4KG seal, String serverUrl) {
        this.seal = seal;
        this.serverUrl = serverUrl;
    }

    public void setCer(FileInputStream cer) {
        this.cer = cer;
    }
}
