/* Stand-in for the platform's form plug-in interface (not the real one): a marker for plug-ins that get
 * close and confirm call-backs. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
