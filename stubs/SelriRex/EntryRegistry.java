// Stand-in for the host engine that loads the ad-report operations: the registry of value lists by query and
// dependency: publishing a list hands it to the subscribers of that key.
package SelriRex;

import java.util.Hashtable;
import java.util.Vector;

public class EntryRegistry {
    private final Hashtable<String, Vector> lists = new Hashtable<String, Vector>();
    private final Hashtable<String, Vector<EntriesCallback>> subscribers = new Hashtable<String, Vector<EntriesCallback>>();

    public void subscribe(String query, DependencyKey key, EntriesCallback callback) {
        subscribers.computeIfAbsent(query + "|" + key, k -> new Vector<EntriesCallback>()).add(callback);
    }

    public Vector lookup(String query, DependencyKey key) {
        return lists.get(query + "|" + key);
    }

    public void publish(String query, DependencyKey key, Vector values) {
        lists.put(query + "|" + key, values);
        for (EntriesCallback callback : subscribers.getOrDefault(query + "|" + key, new Vector<EntriesCallback>())) {
            callback.notifyListener(values);
        }
    }
}
