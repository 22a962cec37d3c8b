// Stand-in for the host engine that loads the ad-report operations: a template tag as read: its attributes.
package SelriRex;

import java.util.Vector;

public class TagReader {
    public final Vector<TagAttribute> attributes = new Vector<TagAttribute>();
}
