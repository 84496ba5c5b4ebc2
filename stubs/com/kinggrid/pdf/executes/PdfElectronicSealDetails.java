/*
 * Stand-in for com.kinggrid.pdf.executes.PdfElectronicSealDetails of the PDF e-signature SDK (not
 * served by the registries here): the list of seals a PdfSignature4KG stamped into a document,
 * read back from their stamp annotations.
 */
package com.kinggrid.pdf.executes;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class PdfElectronicSealDetails {

    private final List<Signinfo> seals = new ArrayList<>();

    /** Reads the seals of every page, in page order. */
    public void execute(PDDocument document) throws java.io.IOException, GeneralSecurityException {
        seals.clear();
        for (int p = 1; p <= document.getNumberOfPages(); p++) {
            for (PDAnnotation annotation : document.getPage(p - 1).getAnnotations()) {
                if (PdfSignature4KG.isSeal(annotation)) {
                    COSDictionary record = annotation.getCOSObject();
                    seals.add(new Signinfo(record.getString(PdfSignature4KG.SEAL_NAME), p,
                            record.getString(PdfSignature4KG.SEAL_KEY_SN), record.getString(PdfSignature4KG.SEAL_DATE),
                            PdfSignature4KG.certificate(record).getSubjectX500Principal().getName()));
                }
            }
        }
    }

    public List<Signinfo> getSeals() {
        return seals;
    }

    /** One seal: its name, page (from 1), key serial number, time and the signer certificate's subject. */
    public static class Signinfo {
        private final String signName;
        private final int pagen;
        private final String keySN;
        private final String signDate;
        private final String signer;

        Signinfo(String signName, int pagen, String keySN, String signDate, String signer) {
            this.signName = signName;
            this.pagen = pagen;
            this.keySN = keySN;
            this.signDate = signDate;
            this.signer = signer;
        }

        @Override
        public String toString() {
            return signName + " (page " + pagen + ", key " + keySN + ", " + signDate + ", " + signer + ")";
        }
    }
}
