// Stand-in for the host engine that loads the ad-report operations: the base of scripting targets (_scheme://name).
package SelriRex;

import java.util.Vector;

public abstract class CustomTarget implements Target {
    protected String scheme = "";

    public abstract Target createTarget(String name, boolean unused);

    public abstract String getProperty(String name, boolean replace);

    public abstract Vector getPropertyNames(String name, boolean unused);

    public abstract void setProperty(String name, String value) throws ReplicationException;
}
