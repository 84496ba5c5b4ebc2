/*
 * Stand-in for Velocity 1.7's org.apache.velocity.runtime.log.NullLogChute, which UReport 2's page
 * renderer (RenderPageServletAction) hands to its VelocityEngine as "runtime.log.logsystem".
 * Velocity 1.7 cannot stand beside Velocity 2.3, which the project's own templates use, and
 * Velocity 2 logs through slf4j and ignores that setting: the class only has to exist.
 */
package org.apache.velocity.runtime.log;

public class NullLogChute {
}
