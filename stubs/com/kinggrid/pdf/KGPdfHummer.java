/*
 * Stand-in for com.kinggrid.pdf.KGPdfHummer of the PDF e-signature SDK (not served by the registries
 * here; the real one signs through a signature server that can't be had). It opens the PDF with
 * PDFBox, stamps the PdfSignature4KG seals with the key of the certificate given by
 * setCertificate (doSignature), runs DeleteSignature and PdfElectronicSealDetails (doExecute),
 * verifies the seals and reads their certificates back, and saves a changed document to the
 * output stream.
 */
package com.kinggrid.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kinggrid.pdf.executes.DeleteSignature;
import com.kinggrid.pdf.executes.PdfElectronicSealDetails;
import com.kinggrid.pdf.executes.PdfSignature4KG;

import org.apache.pdfbox.pdmodel.PDDocument;

public class KGPdfHummer {

    private final PDDocument document;

    /** Where a changed document is saved; null for an instance that only reads. */
    private final FileOutputStream output;

    private final List<Object> executes = new ArrayList<>();

    private PdfSignature4KG pdfSignature;

    private int pagen;

    private PrivateKey key;

    private X509Certificate certificate;

    private KGPdfHummer(String source, Object password, FileOutputStream output) throws IOException {
        File file = new File(source);
        this.document = password == null ? PDDocument.load(file)
                : PDDocument.load(file, password instanceof byte[] ? new String((byte[]) password) : password.toString());
        this.output = output;
    }

    /** Reads the PDF (password: the owner password, or null) to verify or list its seals. */
    public static KGPdfHummer createInstance(String source, Object password, boolean readAll) throws IOException {
        return new KGPdfHummer(source, password, null);
    }

    /** Reads the PDF to change it (e.g. remove seals); doExecute saves the result to output. */
    public static KGPdfHummer createInstance(String source, Object password, boolean readAll, FileOutputStream output,
            boolean append) throws IOException {
        return new KGPdfHummer(source, password, output);
    }

    /**
     * Reads the PDF to seal it; doSignature saves the sealed document to output. The stand-in
     * works in memory, so it writes nothing into tempDir.
     */
    public static KGPdfHummer createSignature(String source, Object password, boolean readAll, FileOutputStream output,
            File tempDir, boolean append) throws IOException {
        return new KGPdfHummer(source, password, output);
    }

    /** The PKCS#12 key store whose first key signs the seals' records. */
    public void setCertificate(FileInputStream keyStore, String storePassword, String keyPassword)
            throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(keyStore, storePassword == null ? null : storePassword.toCharArray());
        for (String alias : Collections.list(store.aliases())) {
            if (store.isKeyEntry(alias)) {
                key = (PrivateKey) store.getKey(alias, keyPassword == null ? null : keyPassword.toCharArray());
                certificate = (X509Certificate) store.getCertificate(alias);
                return;
            }
        }
        throw new GeneralSecurityException("No private key in the key store");
    }

    /** The seal doSignature stamps, besides those added with addExecute; null for none. */
    public void setPdfSignature(Object pdfSignature) {
        this.pdfSignature = (PdfSignature4KG) pdfSignature;
    }

    /** The page (from 1) that doExecute's actions work on; 0 for every page. */
    public void setPagen(int pagen) {
        this.pagen = pagen;
    }

    public void addExecute(PdfSignature4KG execute) {
        executes.add(execute);
    }

    public void addExecute(DeleteSignature execute) {
        executes.add(execute);
    }

    public void addExecute(PdfElectronicSealDetails execute) {
        executes.add(execute);
    }

    /** Stamps the seals and saves the document to the output stream. */
    public void doSignature() throws IOException, GeneralSecurityException {
        if (pdfSignature != null) {
            pdfSignature.execute(document, key, certificate);
        }
        for (Object execute : executes) {
            if (execute instanceof PdfSignature4KG) {
                ((PdfSignature4KG) execute).execute(document, key, certificate);
            }
        }
        document.save(output);
    }

    /** Runs the added actions; saves the document to the output stream when one changed it. */
    public void doExecute() throws IOException, GeneralSecurityException {
        boolean changed = false;
        for (Object execute : executes) {
            if (execute instanceof DeleteSignature) {
                ((DeleteSignature) execute).execute(document, pagen);
                changed = true;
            } else if (execute instanceof PdfElectronicSealDetails) {
                ((PdfElectronicSealDetails) execute).execute(document);
            }
        }
        if (changed && output != null) {
            document.save(output);
        }
    }

    /** One line per seal: its page, name, signer and whether it is intact; a note when there is none. */
    public String verifySignatures() throws IOException {
        return PdfSignature4KG.verifyAll(document);
    }

    /** The certificates that signed the document's seals, in page order. */
    public List<Certificate> getSignatureCertificates() throws IOException, GeneralSecurityException {
        return PdfSignature4KG.certificates(document);
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
