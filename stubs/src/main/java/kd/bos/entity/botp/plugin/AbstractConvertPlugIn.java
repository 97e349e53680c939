/*
 * Stand-in for the host platform's AbstractConvertPlugIn: the base of a conversion's plug-ins, with
 * empty event methods.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public abstract class AbstractConvertPlugIn {
    public void afterConvert(AfterConvertEventArgs e) {
    }
}
