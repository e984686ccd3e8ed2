/*
 * Holds app version limits and a message as public fields with no accessors.
 */
package ops.hungerbox.com.hungerboxops.model;

public class VersionManagementModel {
    public int newestVersion;
    public int versionSupported;
    public String data;
    public boolean isCancelable;
}
