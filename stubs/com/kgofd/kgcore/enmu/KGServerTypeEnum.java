/*
 * Stand-in for com.kgofd.kgcore.enmu.KGServerTypeEnum of the OFD e-signature SDK (not served by the
 * registries here): the kind of signature server an OfdElectronicSeal4KG names.
 */
package com.kgofd.kgcore.enmu;

public enum KGServerTypeEnum {
    AUTO_GM
}
