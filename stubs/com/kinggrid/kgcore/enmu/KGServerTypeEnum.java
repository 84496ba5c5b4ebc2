/*
 * Stand-in for com.kinggrid.kgcore.enmu.KGServerTypeEnum of the PDF e-signature SDK (not served by
 * the registries here): the kind of signature server a PdfSignature4KG names.
 */
package com.kinggrid.kgcore.enmu;

public enum KGServerTypeEnum {
    AUTO
}
