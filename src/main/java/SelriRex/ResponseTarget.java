package SelriRex;

import java.io.IOException;
import java.util.Vector;

/**
 * This target exposes the current response object through the
 * "_response" scheme.<br>
 * <br>
 * The following properties are accessible:
 * <ul>
 * <li>writefile - writes the given file to the response</li>
 * <li>header:name - sets an HTTP response header</li>
 * <li>redirect - redirects the request to the given URL</li>
 * <li>statuscode - sets the response's status code</li>
 * <li>statusdescription - sets the response's status description</li>
 * <li>buffer - enables or disables response buffering</li>
 * </ul>
 */
class ResponseTarget extends CustomTarget {
  // Response Target scheme
  public static final String RESPONSE = "_response";

  // Target's object name.
  public String name = "*";

  /**
   * The request scope is captured when the object is built; every property access is skipped when
   * it is null.
   */
  private ExecutionContext context = null;

  private RequestScope holder = null;

  /**
   * Creates a response target with the given context
   *
   * @param context
   */
  public ResponseTarget(ExecutionContext context) {
    this.context = context;
    this.holder = RequestScopes.current();

    // We support only '_response://' URI scheme.
    this.scheme = ResponseTarget.RESPONSE;
  }

  /**
   * A new target is built for each object name and shares this target's context.
   */
  @Override
  public Target createTarget(String objname, boolean unused) {
    ResponseTarget newTarget = new ResponseTarget(context);
    newTarget.name = objname;
    return newTarget;
  }

  /**
   * Only "redirect" and "buffer" can be read; any other name returns null.
   */
  @Override
  public String getProperty(String propName, boolean replace) {

    String prop = propName;
    String retval = null;

    // Text after the first colon is the property name.
    int colon = propName.indexOf(':');
    if (colon != -1) {
      prop = propName.substring(colon + 1);
    }

    if (prop.equals("redirect")) {
      if (holder != null)
        retval = holder.getResponse().getRedirect();
    } else if (prop.equals("buffer")) {
      if (holder != null)
        retval = "" + holder.getResponse().getBuffer();
    }

    return retval;
  }

  @Override
  public Vector getPropertyNames(String objname, boolean unused) {

    objname = objname == null ? "*" : objname;

    Vector ret = new Vector();
    // This list is fixed; objname does not affect it.
    String[] props = {"writefile", "header", "redirect", "statuscode", "statusdescription", "buffer"};

    for (int i = 0; i < props.length; i++) {
      ret.add(props[i]);
    }

    return ret;
  }

  @Override
  public void setProperty(String propName, String value)
      throws ReplicationException {

    String prefix = "";
    String prop = propName;

    int colon = propName.indexOf(':');
    if (colon != -1) {
      prefix = propName.substring(0, colon).toLowerCase();
      prop = propName.substring(colon + 1);
    }

    // The header prefix sets only the header, so "header:redirect" does not redirect.
    if (prefix.equals("header")) {
      if (holder != null)
        holder.getResponse().setHeader(prop, value);
      return;
    }

    // The value goes through StringUtils.toLong and is then narrowed to int.
    if (prop.equals("statuscode")) {
      if (holder != null)
        holder.getResponse().setStatusCode((int) StringUtils.toLong(value, 0));
    } else if (prop.equals("statusdescription")) {
      if (holder != null)
        holder.getResponse().setStatusDescription(value);
    } else if (prop.equals("redirect")) {
      if (holder != null)
        try {
          holder.getResponse().redirect(value);
        } catch (IOException e) {
          throw new ReplicationException("_response.redirect",
              "Could not redirect." + CoreException.describe(e));
        }
    } else if (prop.equals("writefile")) {
      if (holder != null) {
        // The path is resolved against the execution context before it is written.
        String fileName = FileResolver.resolve(context, value);
        try {
          holder.getResponse().writeFile(fileName);
        } catch (IOException e) {
          throw new ReplicationException("_response.writefile",
              "Could not write the file to response." + CoreException.describe(e));
        }
      }
    } else if (prop.equals("buffer")) {
      if (holder != null)
        holder.getResponse().setBuffer(StringUtils.toBoolean(value, false));
    }
  }
}
