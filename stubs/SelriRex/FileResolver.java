// Stand-in for the host engine that loads the ad-report operations: resolves a script's file path against its
// base directory.
package SelriRex;

public class FileResolver {
    public static String resolve(ExecutionContext context, String path) {
        return java.nio.file.Path.of(context.baseDirectory).resolve(path).toString();
    }
}
