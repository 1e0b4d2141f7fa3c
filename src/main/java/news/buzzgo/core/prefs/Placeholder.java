/*
 * An empty class whose constructor ignores its int argument.
 */
package news.buzzgo.core.prefs;

public class Placeholder {
    public Placeholder(int i) {
    }
}
