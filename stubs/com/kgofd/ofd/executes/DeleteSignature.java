/*
 * Stand-in for com.kgofd.ofd.executes.DeleteSignature of the OFD e-signature SDK (not served by the
 * registries here): KGOfdHummer.doExecute drops the seal records of the file it writes.
 */
package com.kgofd.ofd.executes;

public class DeleteSignature {
}
